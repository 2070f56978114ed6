/*
 * Tests the hostname, ishostlocal, findwarpath, portaladmincheck, host-splitting,
 * setspecialcharacter and setproperty tasks through targets in the misc build file. Most cases put
 * the input in property v, run one target and read the result from properties: h and d for host
 * and domain, out for the rest. Files the tasks read are created under target/work before the
 * target runs.
 */
package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The host name tasks, findwarpath, portaladmincheck, setspecialcharacter and setproperty. */
public class MiscTest extends AntBuild {
    @Before
    public void setUp() {
        load("misc");
    }

    /**
     * Returns host and domain joined by a bar, so an empty domain shows as an empty part and an
     * unset property as null.
     */
    private String with(String target, String value) {
        set("v", value);
        run(target);
        return prop("h") + "|" + prop("d");
    }

    @Test
    public void hostnameFromServerIndex() throws Exception {
        // serverindex.xml goes under the node directory named by v, here N, and its host
        // h1.dept.local is split at the first dot into host and domain.
        File nodes = new File("target/work/washome/config/cells/C/nodes/N");
        nodes.mkdirs();
        Files.write(new File(nodes, "serverindex.xml").toPath(),
            Arrays.asList("<serverindex>", "  <serverEntries host=\"h1.dept.local\">", "</serverindex>"));
        assertEquals("h1|dept.local", with("hostname", "N"));
    }

    @Test
    public void hostnameFromTheLocalName() throws Exception {
        // Node none has no serverindex.xml, so the expected value comes from the local canonical
        // name split at its first dot; a name without a dot is expected to give both parts empty.
        String name = InetAddress.getLocalHost().getCanonicalHostName();
        int dot = name.indexOf('.');
        assertEquals(dot < 0 ? "|" : name.substring(0, dot) + "|" + name.substring(dot + 1),
            with("hostname", "none"));
    }

    @Test
    public void isHostLocal() {
        run("ishostlocal");
        assertEquals("true", prop("local"));
    }

    @Test
    public void findWarPathRunsPerWar() {
        String ears = new File("target/work/ears").getAbsolutePath();
        // Only directories ending in .war are matched, so lib and the bare c directory are skipped
        // while a.ear gives two.
        for (String dir : "a.ear/x.war a.ear/y.war a.ear/lib b/z.war c".split(" ")) {
            new File(ears, dir).mkdirs();
        }
        // Each run logs target path=war path and a semicolon; run order is not fixed, so the
        // entries are sorted before comparing.
        String[] runs = run("findwarpath").split(";");
        Arrays.sort(runs);
        assertEquals(Arrays.asList("/tmp/t/a/x.war=" + ears + "/a.ear/x.war", "/tmp/t/a/y.war=" + ears
            + "/a.ear/y.war", "/tmp/t/b/z.war=" + ears + "/b/z.war"), Arrays.asList(runs));
        fails("findwarpath-nodir", "The dir attribute does not contain a value.");
        fails("findwarpath-nopath", "The pathProperty attribute does not contain a value.");
    }

    @Test
    public void portalAdminCheck() {
        set("results", "ok.xml");
        run("portaladmincheck");
        set("results", "bad.xml");
        fails("portaladmincheck", "PortalAdminCheckTask: Task FAILED.");
        set("results", "missing.xml");
        // A results file that does not exist fails the same way as one that reports failure.
        fails("portaladmincheck", "PortalAdminCheckTask: Task FAILED.");
    }

    @Test
    public void separateHostAndDomain() {
        assertEquals("web1|example.com", with("separate", "web1.example.com"));
        // A host with no dot gives an empty domain.
        assertEquals("web1|", with("separate", "web1"));
        fails("separate-nohost", "ERROR: invalid usage.");
    }

    @Test
    public void splitFqHostname() {
        assertEquals("db1|example.com", with("splitfq", "db1.example.com"));
        // A host with no dot is given the domain jcr.local.
        assertEquals("db1|jcr.local", with("splitfq", "db1"));
    }

    @Test
    public void setSpecialCharacter() {
        run("special");
        // Double quotes become the &quot; entity.
        assertEquals("say &quot;hi&quot;", prop("out"));
    }

    private String setproperty(String target, String value) {
        set("v", value);
        run(target);
        return prop("out");
    }

    private String suffix(String container, String suffix) {
        set("c", container);
        set("s", suffix);
        run("suffix");
        return prop("out");
    }

    @Test
    public void setPropertyJoinsTheLdapSuffix() {
        assertEquals("cn=users,dc=example,dc=com", suffix("cn=users", "dc=example,dc=com"));
        // An empty container leaves just the suffix, with no comma.
        assertEquals("dc=example,dc=com", suffix("", "dc=example,dc=com"));
        // An empty suffix leaves just the container.
        assertEquals("cn=users", suffix("cn=users", ""));
    }

    @Test
    public void setPropertyModes() {
        // lookaside gives 3 for true and 1 for yes.
        assertEquals("3", setproperty("lookaside", "true"));
        assertEquals("1", setproperty("lookaside", "yes"));
        // wasuserid keeps the value of the first RDN, with or without the uid= key.
        assertEquals("admin", setproperty("wasuserid", "uid=admin,o=org"));
        assertEquals("admin", setproperty("wasuserid", "admin,o=org"));
        // dn drops a realm prefix before the slash and the spaces after a separating comma, but
        // keeps an escaped comma; a name with no prefix, as in cn=a/b, is kept whole.
        assertEquals("uid=a,o=b\\, c", setproperty("dn", "realm/uid=a,  o=b\\, c"));
        assertEquals("cn=a/b", setproperty("dn", "cn=a/b"));
    }

    @Test
    public void setPropertySetIf() {
        // no leaves out unset, while Yes sets it to the empty string.
        assertNull(setproperty("setif", "no"));
        assertEquals("", setproperty("setif", "Yes"));
    }

    @Test
    public void setPropertyQuotesTheDbLibrary() {
        String sep = File.pathSeparator;
        // Each path element is wrapped in double quotes and the path separator between them is
        // kept.
        assertEquals("\"/a/x.jar\"" + sep + "\"/b/y.jar\"", setproperty("dblibrary", "/a/x.jar" + sep + "/b/y.jar"));
        set("out", "before");
        run("dblibraryproperty");
        // When the source property does not exist the task logs a warning and leaves out at its
        // earlier value.
        assertTrue(rule.getOutput().contains("Warning: Property nolib does not exist. out will not be set."));
        assertEquals("before", prop("out"));
    }
}
