/*
 * Holds one regular expression from Ant's regexp factory for lines an edit must leave alone;
 * appliesTo needs a pattern to have been set.
 */
package com.ibm.wps.config.edit;

import org.apache.tools.ant.util.regexp.RegexpMatcher;
import org.apache.tools.ant.util.regexp.RegexpMatcherFactory;

public class Excludes {
    private RegexpMatcher match;

    public Excludes() {
    }

    public Excludes( String p ) {
        setPattern( p );
    }

    public void setPattern( String p ) {
        match = new RegexpMatcherFactory().newRegexpMatcher();
        match.setPattern( p );
    }

    boolean appliesTo( String s ) {
        return match.matches( s );
    }
}
