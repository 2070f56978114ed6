/*
 * Inserts the nested line texts at each start match using LinesAction in insert mode; pos
 * "before", or no pos, puts them above the match, and any other value below it.
 */
package com.ibm.wps.config.edit;

public class InsertLines extends LinesAction {
    public InsertLines() {
        super( false );
    }

    public void addConfiguredLine( Line l ) {
        super.addLine( l.getText() );
    }

    public void addConfiguredStartPos( Position pos ) {
        super.setStart( pos );
    }

    public void setPos( String b ) {
        if ( b.equalsIgnoreCase("before") ) {
            setSkipMatchingLine( false );
        } else {
            setSkipMatchingLine( true );
        }
    }
}
