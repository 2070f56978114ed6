/*
 * Tests the shortpath task off Windows, where the target property gets the source value unchanged,
 * and its rule that both source and target must be given.
 */
package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** shortpath off Windows; ShortPathWindowsTest runs its Windows branch. */
public class ShortPathTest extends AntBuild {
    @Before
    public void setUp() {
        load("shortpath");
    }

    @Test
    public void copiesTheValueOffWindows() {
        set("slash", true);
        run("shortpath");
        // Off Windows the slash setting has no effect and the backslashes remain.
        assertEquals("C:\\Program Files\\Vendor;D:\\x", prop("short"));
    }

    @Test
    public void emptySourceOrTargetFails() {
        fails("nosource", "\"source\" and \"target\" properties cannot be empty or null.");
        fails("notarget", "\"source\" and \"target\" properties cannot be empty or null.");
    }
}
