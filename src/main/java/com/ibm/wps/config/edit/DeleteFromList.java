package com.ibm.wps.config.edit;

import java.util.List;

public class DeleteFromList extends ListVariableAction {
    public void apply(List contents) {
        Replace repl = new Replace();
        repl.addConfiguredStartPos(new Position( "^\\s*" + name + "\\s*=", Position.NONE, 0 ));
        repl.addConfiguredEndPos(new Position( "^\\s*" + name + "\\s*=", Position.NONE, 0 ));
        // These filters remove item together with its following separators, then its preceding
        // ones, then item as the whole value. item and separator are used as regex text, and item
        // must stand between "=" or separators, so an entry that only holds it is kept.
        repl.addConfiguredReplaceFilter(new ReplaceFilter( "(=\\s*|(?<=" + separator + "))" + item + separator + "+", "\\1" ));
        repl.addConfiguredReplaceFilter(new ReplaceFilter( separator + "+" + item + "(?=" + separator + "|\\s*$)", "" ));
        repl.addConfiguredReplaceFilter(new ReplaceFilter( "=\\s*" + item + "\\s*$", "=" ));
        repl.apply( contents );
    }
}
