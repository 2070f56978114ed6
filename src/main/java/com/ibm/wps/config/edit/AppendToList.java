package com.ibm.wps.config.edit;

import java.util.List;
import java.util.regex.Pattern;

public class AppendToList extends ListVariableAction {
    public void apply(List contents) {
        Replace repl = new Replace();
        // With no existing assignment, the start position defaults to the end of the file.
        repl.addConfiguredStartPos(new Position( "^\\s*" + name + "\\s*=", Position.FILE_END, 0 ));
        // The end position is the same line, so only the variable's own line is edited.
        repl.addConfiguredEndPos(new Position( "^\\s*" + name + "\\s*=", Position.NONE, 0 ));
        // Lines that already hold item directly after "=" or a separator are left alone, so item
        // is not added twice. item is matched and written as plain text.
        repl.addConfiguredExcludes(new Excludes( "(=|" + separator + ")" + Pattern.quote(item) + "(" + separator + "|\\s*$)" ));
        repl.addConfiguredReplaceFilter(new ReplaceFilter( "^@END@$", name + '=' ));
        repl.addConfiguredReplaceFilter(new ReplaceFilter( "([^=])\\s*$", "\\1" + separator + itemText() ));
        // An empty value becomes just item, with no leading separator.
        repl.addConfiguredReplaceFilter(new ReplaceFilter( "=\\s*$", '=' + itemText() ));
        repl.apply( contents );
    }
}
