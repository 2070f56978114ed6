/*
 * Checks whether an LDAP search filter matches exactly one entry under a base DN, and reports the
 * outcome as an integer code. check builds a JNDI environment from the URL, the credentials and
 * the SSL flag, then opens an InitialDirContext and runs a subtree search. It counts the results
 * and maps either that count or the exception it caught to one of the RC constants. main wraps
 * check as a command-line tool and uses the code as the process exit status. A static debug flag,
 * refreshed from a system property at the start of each check, adds console detail and stack
 * traces.
 */
package com.ibm.wps.config;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapCheckFilter
{
    // =========================================================================
    // Static Fields
    // =========================================================================

    // Return codes
    public static final int RC_SUCCESS                 = 0;
    /**
     * RC_NO_CONNECTION is also what check returns for any exception not caught by a narrower
     * handler, not only for refused connections.
     */
    public static final int RC_NO_CONNECTION           = 1;
    public static final int RC_OBJECT_NOT_FOUND        = 2;
    public static final int RC_INVALID_NAME            = 3;
    public static final int RC_INVALID_AUTH            = 4;
    /**
     * Returned when the filter matched two or more entries.
     */
    public static final int RC_INDETERMINATE_RESULT = 5;

    // If true then more detailed output is emitted.
    private static boolean debug = false;

    /**
     * setDebugFlag reads this system property, and getDebugPropertyName exposes its name so that
     * callers can set it before calling check.
     */
    private static final String debugPropertyName = "com.ibm.wps.config.debug";

    // =========================================================================
    // Methods

    public static int check(final String ldapURL,
                            final String ldapUser,
                            final String ldapPassword,
                            final String baseDn,
                            final String filter,
                            final boolean ldapSslEnabled)
    {
        // The flag is only ever switched on, so once one call has seen the property, later calls
        // in the same JVM keep emitting debug output.
        setDebugFlag();
        DirContext ctx = null;
        // Declared outside the try so that the finally block can pass both this and ctx to
        // LdapCheck.close even when the search never ran and they are still null.
        NamingEnumeration results = null;
        try
        {
            // Set up the environment for creating the initial context
            Hashtable<String, Object> env = new Hashtable<String, Object>(11);

            // Create the initial directory context
            env.put(Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.URL_PKG_PREFIXES, "com.ibm.jndi");
            // Referrals from the server are not followed, so only entries held by the contacted
            // server are counted.
            env.put(Context.REFERRAL, "ignore");

            // Check for ldap target. Assume one if not given.
            String ldapTarget = ldapURL;
            if (-1 == ldapTarget.toLowerCase().trim().indexOf("ldap://") &&
                -1 == ldapTarget.toLowerCase().trim().indexOf("ldaps://"))
            {
                ldapTarget = "ldap://" + ldapTarget;
            }
            env.put(Context.PROVIDER_URL, ldapTarget);

            // Specify the bindname and its password
            if (null != ldapUser)
            {
                env.put(Context.SECURITY_PRINCIPAL, ldapUser);
                // A user with a null password is still set as principal, but no credentials are
                // supplied.
                if (null != ldapPassword)
                {
                    env.put(Context.SECURITY_CREDENTIALS, ldapPassword); 
                }
            }
            else
            {
                // A null user gives an anonymous bind.
                env.put(Context.SECURITY_AUTHENTICATION, "none");
            }
            
            // Set up SSL security
            if (ldapSslEnabled)
            {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
            }
        
            // The connection and bind happen here; a bind refused for bad credentials raises
            // AuthenticationException, which maps to RC_INVALID_AUTH.
            ctx = new InitialDirContext(env);

            if (debug)
            {
                System.out.println("#############################################################");
                System.out.println("ldapURL        : " + ldapTarget);
                System.out.println("ldapUser       : " + ldapUser);
                System.out.println("ldapPassword   : *");
                System.out.println("Base DN        : " + baseDn);
                System.out.println("Using filter   : " + filter);
                System.out.println("ldapSslEnabled : " + ldapSslEnabled);
                System.out.println("#############################################################");
            }

            SearchControls cons = new SearchControls();
            // Subtree scope covers the base entry and everything below it.
            cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
            results = ctx.search(baseDn, filter, cons);

            // Print results until there are none.
            int numMatches = 0;
            // The loop ends when hasMore is false or next throws NullPointerException; a
            // PartialResultException from either call is dropped and hasMore is asked again.
            for (boolean moreResults = true; moreResults;)
            {
                try
                {
                    if (results.hasMore())
                    {
                        try
                        {
                            SearchResult sr = (SearchResult) results.next();
                            // SearchResult.getName gives the name relative to baseDn.
                            System.out.println("  Found: " + sr.getName());
                            numMatches++;
                        }
                        catch (NullPointerException npe)
                        {
                            moreResults = false;
                        }
                    }
                    else
                    {
                        moreResults = false;
                    }
                }
                catch (PartialResultException pre)
                {
                    // Partial results are ignored; keep reading.
                }
            }

            if (debug)
            {
                System.out.println("###############################################################");
            }

            // Count mapping: 0 gives RC_OBJECT_NOT_FOUND, 1 gives RC_SUCCESS, and 2 or more gives
            // RC_INDETERMINATE_RESULT.
            if (1 >= numMatches)
            {
                if (1 > numMatches)
                {
                    System.out.println("  Search by filter failed. No matching entries were found.");
                    return RC_OBJECT_NOT_FOUND;
                }
                return RC_SUCCESS;
            }
            return RC_INDETERMINATE_RESULT;
        }
        catch (InvalidNameException e)
        {
            printException(e);
            return RC_INVALID_NAME;
        }
        catch (NameNotFoundException e)
        {
            printException(e);
            // A base DN that does not exist gets the same code as a refused bind.
            return RC_INVALID_AUTH;
        }
        catch (AuthenticationException e)
        {
            printException(e);
            return RC_INVALID_AUTH;
        }
        catch (Exception e)
        {
            // Every other exception falls through to RC_NO_CONNECTION after the finally block has
            // run.
            printException(e);
        }
        finally
        {
            // The results and the connection are released on every return.
            LdapCheck.close(results, ctx);
        }
        return RC_NO_CONNECTION;
    }

    public static String getDebugPropertyName()
    {
        return debugPropertyName;
    }

    public static void main (final String[] args)
    {
        // Positions in args follow the order shown in the usage message.
        int LDAPURL_INDEX        = 0;
        int LDAPUSER_INDEX       = 1;
        int LDAPPASSWORD_INDEX   = 2;
        int BASE_DN_INDEX        = 3;
        int FILTER_INDEX         = 4;
        int SSL_ENABLED_INDEX    = 5;
        
        // Must have all six args.
        if (6 != args.length)
        {
            System.out.println("Usage: LdapCheckFilter LdapURL AdminDN AdminPasswd BaseDN Filter SslEnabled");
            System.exit(-1);
        }

        // Check the filter.
        int rc = check(args[LDAPURL_INDEX],
                       args[LDAPUSER_INDEX],
                       args[LDAPPASSWORD_INDEX],
                       args[BASE_DN_INDEX],
                       args[FILTER_INDEX],
                       args[SSL_ENABLED_INDEX].equalsIgnoreCase("true"));
        // The exit status is the check code 0 to 5, so a calling script can branch on it.
        System.exit(rc);
    }

    static void printException (final Exception e)
    {
        System.err.println(e);
        if (debug)
        {
            e.printStackTrace();
        }
    }

    static void setDebugFlag()
    {
        String debugSetting = System.getProperty(debugPropertyName);
        // Accepts true, yes or on, ignoring case and surrounding blanks; any other value leaves
        // the flag as it was.
        if (null != debugSetting &&
            (debugSetting.trim().equalsIgnoreCase("true") ||
             debugSetting.trim().equalsIgnoreCase("yes")  ||
             debugSetting.trim().equalsIgnoreCase("on")))
        {
            debug = true;
        }
    }
}
