package com.ibm.wps.config.edit;

import org.apache.tools.ant.BuildException;

public abstract class ListVariableAction implements EditAction {
    String name;
    String item;
    String separator;

    {
        // Defaults to path.separator, such as ";" on Windows and ":" elsewhere. The value is used
        // inside regular expressions.
        separator = System.getProperty( "path.separator" );
    }

    public void setName(String s) {
        name = s;
    }

    public void setItem( String s ) {
        item = s;
    }

    public void setSeparator( String s ) {
        separator = s;
    }

    /**
     * item as replacement text: each backslash is doubled twice, for the regexp wrapper and for
     * the matcher, so that it is written as it is.
     */
    String itemText() {
        return item.replace( "\\", "\\\\\\\\" );
    }

    /**
     * separator is not checked because it always has a default.
     */
    void check() {
        if ( name == null ) throw new BuildException( "name must be defined" );
        if ( item == null ) throw new BuildException( "item must be defined" );
    }

}
