/*
 * Deletes lines from a start match through an optional end match, using LinesAction in delete
 * mode; excludeBounds keeps both matching lines.
 */
package com.ibm.wps.config.edit;

public class DeleteLines extends LinesAction {
    public DeleteLines() {
        super( true );
    }

    public void addConfiguredEndPos(Position pos) {
        super.setEnd( pos );
    }

    public void addConfiguredStartPos(Position pos) {
        super.setStart( pos );
    }

    public void setExcludeBounds(boolean eb) {
        super.setSkipMatchingLine( eb );
    }
}
