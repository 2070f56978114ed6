package com.ibm.wps.config.edit;

import java.util.List;

public class PrependToList extends ListVariableAction
{
	public void apply(List properties)
	{
		Replace r = new Replace();
		r.addConfiguredStartPos(new Position("^\\s*"+name+"\\s*=",2,0));
		r.addConfiguredEndPos(new Position("^\\s*"+name+"\\s*=",0,0));
		// Leaves the line alone when item already directly follows "=" or a separator, so a
		// repeated run adds no duplicate.
		r.addConfiguredExcludes(new Excludes("(=|"+separator+")"+item+"("+separator+"|\\s*$)"));
		r.addConfiguredReplaceFilter(new ReplaceFilter("^@END@$",name+"="));
		r.addConfiguredReplaceFilter(new ReplaceFilter("=\\s*([^\\s])","="+item+separator+"\\1"));
		r.addConfiguredReplaceFilter(new ReplaceFilter("=\\s*$","="+item));
		// Filter order matters: the first filter turns the @END@ marker into "name=", which the
		// last filter then completes to "name=item".
		r.apply(properties);
	}
}
