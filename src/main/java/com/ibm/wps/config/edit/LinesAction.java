package com.ibm.wps.config.edit;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Shared logic for inserting or deleting lines at each position found by start, optionally through
 * end. check requires start.
 */
class LinesAction implements EditAction {
    private List insertLines;
    private final boolean delete;
    private Position start;
    private Position end;
    private boolean skipMatchingLine;

    LinesAction( boolean d ) {
        delete = d;
    }
    
    public void apply( List contents ) {
        int end_pos;
        int insert_pos;
        int offset;
        boolean first = true;
        
        // first is true only for the first search. On later searches Position returns -1 unless
        // its occurrence is ALL.
        for ( offset = start.find( contents, 0, first ); offset >= 0; offset = start.find( contents, offset, first ) ) {
            insert_pos = offset;

            if ( skipMatchingLine )
                ++insert_pos; // Line AFTER found.

            if ( delete ) {
                if ( end == null ) {
                    end_pos = offset; // This line only.
                } else {
                    end_pos = end.find( contents, offset+1, first );
                    // If end never matches, the whole apply stops and nothing more is deleted.
                    if (end_pos == -1) return;
                }
                if ( skipMatchingLine )
                    --end_pos; // Line BEFORE found
                
                // Removes the inclusive range from insert_pos to end_pos. With start at 3, end
                // at 6 and matching lines skipped, indexes 4 and 5 are removed.
                while (end_pos >= insert_pos && insert_pos < contents.size()) {
                    contents.remove(insert_pos);
                    --end_pos;
                }
            }

            if ( insertLines != null ) {
                // insert_pos is one past the end only after a FILE_END default with the matching
                // line skipped; the lines then go in at the end.
                if ( insert_pos <= contents.size() )
                    contents.addAll(insert_pos, insertLines);
                else
                    contents.addAll(insert_pos - 1, insertLines);
                // Moves offset past the inserted lines so the next search does not match them
                // again.
                offset += insertLines.size();
            }
            
            // After a deletion without skipping, the next line has shifted to offset, so offset is
            // not advanced.
            if ( skipMatchingLine || delete == false )
                offset += 1; // Skip matching line
            
            first = false;
        }
    }

    void addLine( String s ) {
        if ( insertLines == null ) insertLines = new ArrayList();
        insertLines.add( s );
    }
    
    void check() {
        if ( start == null )
        throw new BuildException( "startpos must be defined" );
    }

    void setEnd( Position pos ) {
        if ( end != null ) throw new BuildException( "endpos can only be defined once" );
        end = pos;
    }

    void setSkipMatchingLine( boolean b ) {
        skipMatchingLine = b;
    }

    void setStart( Position pos ) {
        if( start != null ) throw new BuildException( "startpos can only be defined once" );
        start = pos;
    }
}
