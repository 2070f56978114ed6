/*
 * Finds the index of a line that matches a regular expression, with a fallback when nothing
 * matches on the first search: FILE_START gives 0, FILE_END gives the list size, and NONE gives
 * -1. LinesAction calls find repeatedly and passes first as true only on the first call. With
 * occurrence FIRST or LAST, each later call returns -1; ALL keeps searching from the given offset.
 * Unknown default or occurrence strings leave the current value.
 */
package com.ibm.wps.config.edit;

import java.util.List;

import org.apache.tools.ant.util.regexp.RegexpMatcher;
import org.apache.tools.ant.util.regexp.RegexpMatcherFactory;

public class Position {
    static final int NONE = 0;
    static final int FILE_START = 1;
    static final int FILE_END = 2;
    static final int ALL = 0;
    static final int FIRST = 1;
    static final int LAST = 2;
    static final int BEFORE = 0;
    static final int AFTER = 1;
    private RegexpMatcher match;
    private int defaultpos = NONE;
    private int occurrence = 0;

    public Position() {
    }

    public Position( String p, int d, int o ) {
        setPattern( p );
        defaultpos = d;
    }

    public void setPattern( String p ) {
        match = new RegexpMatcherFactory().newRegexpMatcher();
        match.setPattern( p );
    }

    public void setDefault( String dflt ) {
        if ( dflt.equalsIgnoreCase("filestart") ) {
            defaultpos = FILE_START;
        } else if (dflt.equalsIgnoreCase("fileend") ) {
            defaultpos = FILE_END;
        }
    }

    public void setOccurrence( String o ) {
        if ( o.equalsIgnoreCase("first") ) {
            occurrence = FIRST;
        } else if (o.equalsIgnoreCase("last") ) {
            occurrence = LAST;
        }
    }

    /**
     * With lines "a=1", "b=2", "a=3" and pattern ^a=, ALL returns 0 and then 2 when searched from
     * offset 1, FIRST returns 0, and LAST returns 2.
     */
    int find( List l, int offset, boolean first ) {
        
        if (!first && occurrence != ALL) {
            return -1;
        }
        
        if( offset >= l.size() && first && defaultpos == FILE_END )
            return offset;
        
        int match_pos = -1, size = l.size();
        String s;
        
        for ( int i = offset; i < size; ++i ) {
            s = (String) l.get( i );
            
            if ( match.matches( s ) ) {
                match_pos = i;
                if ( occurrence != LAST ) break;
            }
        }
        
        if ( match_pos == -1 && first ) {
            switch ( defaultpos ) {
                case FILE_START: return 0;
                case FILE_END: return l.size();
            }
        }
        return match_pos;
    }
}
