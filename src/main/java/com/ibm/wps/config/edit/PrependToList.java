package com.ibm.wps.config.edit;

import java.util.List;
import java.util.regex.Pattern;

public class PrependToList extends ListVariableAction
{
	public void apply(List properties)
	{
		Replace r = new Replace();
		r.addConfiguredStartPos(new Position("^\\s*"+name+"\\s*=",Position.FILE_END,0));
		r.addConfiguredEndPos(new Position("^\\s*"+name+"\\s*=",Position.NONE,0));
		// Leaves the line alone when item already directly follows "=" or a separator, so a
		// repeated run adds no duplicate. item is matched and written as plain text, and only the
		// first "=" on the line starts the value.
		r.addConfiguredExcludes(new Excludes("(=|"+separator+")"+Pattern.quote(item)+"("+separator+"|\\s*$)"));
		r.addConfiguredReplaceFilter(new ReplaceFilter("^@END@$",name+"="));
		r.addConfiguredReplaceFilter(new ReplaceFilter("^([^=]*)=\\s*([^\\s])","\\1="+itemText()+separator+"\\2"));
		r.addConfiguredReplaceFilter(new ReplaceFilter("^([^=]*)=\\s*$","\\1="+itemText()));
		// Filter order matters: the first filter turns the @END@ marker into "name=", which the
		// last filter then completes to "name=item".
		r.apply(properties);
	}
}
