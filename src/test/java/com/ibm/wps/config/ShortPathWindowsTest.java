package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * shortpath's Windows branch through the stand-in native library: Maven runs this class alone
 * with os.name set to "Windows 10" and java.library.path on target/native.
 */
public class ShortPathWindowsTest extends AntBuild {
    @Before
    public void setUp() {
        load("shortpath");
    }

    @Test
    public void shortensEachElement() {
        set("slash", true);
        run("shortpath");
        assertEquals("C:/PROGRA~1/Vendor;D:/x", prop("short"));
        set("slash", false);
        run("shortpath");
        assertEquals("C:\\PROGRA~1\\Vendor;D:\\x", prop("short"));
    }
}
