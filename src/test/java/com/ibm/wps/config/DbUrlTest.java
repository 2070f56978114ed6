/*
 * Tests DbUrlTask, meaning the dburl task and its static helpers, through the db build file. Each
 * URL row goes to the dburl target as the type and url properties. The host, port and name the
 * task sets in properties h, p and n are then compared with the expected columns. Other tests
 * check that getURL and the three parse methods invert each other, that main prints the name on
 * standard output, and that buildConnection loads an embedded Derby driver from jars under
 * target/derby.
 */
package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DbUrlTest extends AntBuild {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        load("db");
    }

    /**
     * Expected value for a host or port that a URL form does not carry; rows use it where the URL
     * holds only a database name, as in jdbc:db2:SAMPLE.
     */
    private static final String U = "unspecified";
    /**
     * Each row is type, URL, expected host, expected port and expected database name; some types
     * appear with several URL forms, such as oracle with a SID, a service name and a full
     * descriptor.
     */
    private static final String[][] URLS = {
        {"db2", "jdbc:db2:SAMPLE", U, U, "SAMPLE"},
        {"db2", "jdbc:db2://h1:50000/SAMPLE", "h1", "50000", "SAMPLE"},
        {"db2_zos", "jdbc:db2://z1:446/LOC1", "z1", "446", "LOC1"},
        {"db2_zos", "jdbc:db2:LOC1", U, U, "LOC1"},
        {"cloudscape", "jdbc:db2j:wps;create=true", U, U, "wps"},
        {"derby", "jdbc:derby:/opt/db/wps;create=true", U, U, "/opt/db/wps"},
        {"oracle", "jdbc:oracle:thin:@o1:1521:ORCL", "o1", "1521", "ORCL"},
        {"oracle", "jdbc:oracle:thin:@o1:1521/svc", "o1", "1521", "svc"},
        {"oracle", "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=r1)(PORT=1522))"
            + "(CONNECT_DATA=(SID=RAC1)))", "r1", "1522", "RAC1"},
        {"sybase", "jdbc:sybase:Tds:syb:4100/cfg", "syb", "4100", "cfg"},
        {"sqlserver", "jdbc:microsoft:sqlserver://s1:1433;databaseName=wps", "s1", "1433", "wps"},
        {"sqlserver2005", "jdbc:datadirect:sqlserver://s2:1434;databaseName=jcr", "s2", "1434", "jcr"},
        {"informix", "jdbc:informix-sqli://i1:1526/wps:INFORMIXSERVER=ol", "i1", "1526", "wps"},
        {"db2_iseries", "jdbc:db2:*LOCAL/WPSDB", U, U, "WPSDB"},
        {"db2_iseries", "jdbc:as400:is1/WPSDB", "is1", U, "WPSDB"},
    };

    @Test
    public void dburlSplitsEachType() {
        // One project serves every row, so each pass overwrites type and url before running; the
        // URL is the assertion message, so a failure names its row.
        for (String[] u : URLS) {
            set("type", u[0]);
            set("url", u[1]);
            run("dburl");
            assertEquals(u[1], Arrays.asList(u[2], u[3], u[4]),
                Arrays.asList(prop("h"), prop("p"), prop("n")));
        }
        set("type", "oracle");
        set("url", "jdbc:oracle:thin:@nohost");
        // An oracle URL with no port or name after the host must make the task fail, not set
        // partial values.
        fails("dburl", "can't parse url");
    }

    /**
     * For each space-separated type, builds a URL with getURL from host "h", port "1" and name
     * "n", then parses it back; host and port are the values expected after the round trip, which
     * differ from the inputs for types whose URL form drops them.
     */
    private static void roundTrip(String types, String host, String port) {
        for (String t : types.split(" ")) {
            String url = DbUrlTask.getURL(t, "h", "1", "n");
            assertEquals(url, Arrays.asList(host, port, "n"), Arrays.asList(DbUrlTask.getHostFromURL(t, url),
                DbUrlTask.getPortFromURL(t, url), DbUrlTask.getDbnameFromURL(t, url)));
        }
    }

    @Test
    public void getUrlRoundTrips() {
        roundTrip("db2remote oracle sybase sqlserver sqlserver2005 informix", "h", "1");
        // The remote iSeries form keeps the host but not the port, so the port comes back as
        // unspecified.
        roundTrip("db2_iseries_remote", "h", U);
        // These local forms keep only the database name.
        roundTrip("db2 db2_zos cloudscape derby db2_iseries", U, U);
    }

    @Test
    public void mainPrintsTheName() {
        // main prints to System.out, so the stream is swapped for a buffer and restored in finally
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            DbUrlTask.main(new String[] {"db2remote", "jdbc:db2://h:50000/SAMPLE"});
        } finally {
            System.setOut(out);
        }
        // Only the database name is printed, in the form Name="...".
        assertEquals("Name=\"SAMPLE\"", buf.toString().trim());
    }

    @Test
    public void buildConnectionLoadsTheDriverFromTheClasspath() throws Exception {
        // Sends Derby's log file under target instead of the working directory.
        System.setProperty("derby.stream.error.file", "target/derby.log");
        StringBuilder cp = new StringBuilder();
        // The classpath string holds every file in target/derby, each followed by the platform
        // path separator.
        for (File jar : new File("target/derby").listFiles()) {
            cp.append(jar.getPath()).append(File.pathSeparator);
        }
        // Host and port are null because the derby form carries only the database path, here a
        // fresh directory in the temporary folder.
        String url = DbUrlTask.getURL("derby", null, null, tmp.getRoot() + "/db");
        try (Connection c = new DbUrlTask().buildConnection(
                "org.apache.derby.jdbc.EmbeddedDriver", url, "app", "app", cp.toString())) {
            ResultSet rs = c.createStatement().executeQuery("VALUES 1");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        // With a null classpath the same driver must fail with ClassNotFoundException naming the
        // class, which shows the first connection got its driver from the given jars.
        try {
            new DbUrlTask().buildConnection("org.apache.derby.jdbc.EmbeddedDriver", url, "app", "app", null);
            fail("the driver is not on the test classpath");
        } catch (ClassNotFoundException e) {
            assertEquals("org.apache.derby.jdbc.EmbeddedDriver", e.getMessage());
        }
    }
}
