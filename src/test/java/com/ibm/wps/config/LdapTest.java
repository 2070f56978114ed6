/*
 * Tests ldapcheck, ldapcheckcontainer, ldapcheckfilter and LdapCheckFilter.main against an
 * in-memory directory server rooted at dc=example,dc=com. The server is loaded from
 * src/test/resources/ldap.ldif and also accepts cn=admin with password secret for binds. It
 * listens once per class on loopback at a port the system picks. Failures are recognized by the
 * ERROR code the tasks put in their messages.
 */
package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** ldapcheck, ldapcheckcontainer, ldapcheckfilter and LdapCheckFilter.main against a directory on loopback. */
public class LdapTest extends AntBuild {
    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
            "ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        // true clears any existing entries before the LDIF is added.
        server.importFromLDIF(true, "src/test/resources/ldap.ldif");
        server.startListening();
    }

    @AfterClass
    public static void stopServer() {
        server.shutDown(true);
    }

    @Before
    public void setUp() {
        // The port is known only after startListening, so the address is set per test; url starts
        // equal to it, and in the filter %v stands for the id property, as the logged (uid=jdoe)
        // in the debug test shows.
        load("ldap");
        set("ldap", "127.0.0.1:" + server.getListenPort());
        set("url", prop("ldap"));
        set("failOnError", true);
        set("unique", true);
        set("filter", "(uid=%v)");
    }

    @Test
    public void ldapCheckBindsAndFindsTheObject() {
        run("bind");
        set("dn", "uid=jdoe,ou=users,dc=example,dc=com");
        assertTrue(run("check").endsWith("after"));
    }

    @Test
    public void ldapCheckErrors() {
        set("dn", "uid=nobody,ou=users,dc=example,dc=com");
        // An entry that does not exist fails with ERROR: 2.
        fails("check", "ERROR: 2");
        set("failOnError", false);
        // With failOnError false the same error is only logged, and the target goes on to log
        // after.
        String log = run("check");
        assertTrue(log, log.contains("ERROR: 2") && log.endsWith("after"));
        set("pw", "wrong");
        fails("bind", "ERROR: 4");
        set("pw", "");
        // An empty password is refused with its own message.
        fails("bind", "Password cannot be empty or null");
    }

    @Test
    public void ldapCheckContainer() {
        set("container", "ou=users");
        run("container");
        set("container", "ou=none");
        fails("container", "ERROR: 2");
        set("container", "");
        // An empty container is not an error: the task logs that there is nothing to check.
        assertTrue(run("container").contains("Nothing to check: param 'container' is empty."));
    }

    @Test
    public void ldapCheckFilterMatchesOneEntry() {
        set("id", "jdoe");
        run("filter");
    }

    @Test
    public void ldapCheckFilterResults() {
        set("filter", "(sn=Doe)");
        // (sn=Doe) fails with ERROR: 5 while unique is true, but the same filter passes once
        // unique is false.
        fails("filter", "ERROR: 5");
        set("unique", false);
        run("filter");
        set("filter", "(uid=%v)");
        set("id", "nobody");
        fails("filter", "ERROR: 2");
    }

    @Test
    public void ldapCheckFilterTakesAnLdapUrlAndTheDebugFlag() {
        set("url", "ldap://" + prop("ldap"));
        set("com.ibm.wps.config.debug", "true");
        set("id", "jdoe");
        run("filter");
        // The debug property makes the task print the filter to standard output after %v is
        // replaced.
        assertTrue(rule.getOutput(), rule.getOutput().contains("Using filter   : (uid=jdoe)"));
    }

    @Test
    public void ldapCheckFilterTakesAnIdWithDollar() {
        set("id", "j$doe");
        // A dollar sign in the id must not break the %v substitution.
        run("filter");
    }

    /**
     * The main target stores main's exit status in a property named rc. plus the argument string,
     * so each call reads its own result.
     */
    private String main(String args) {
        set("args", args);
        run("main");
        return prop("rc." + args);
    }

    @Test
    public void ldapCheckFilterMainExitStatus() {
        String args = prop("ldap") + " cn=admin secret dc=example,dc=com ";
        assertEquals("0", main(args + "(uid=jdoe) false"));
        assertEquals("2", main(args + "(uid=nobody) false"));
        // Too few arguments give exit status 255.
        assertEquals("255", main("too few"));
    }
}
