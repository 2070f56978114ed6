package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that puts idToCheck into a filter and checks the filter against the directory.
 * failOnError decides whether a bad result fails the build or is only logged.
 */
public class LdapCheckFilterTask extends Task
{
    // =========================================================================
    // Static Fields
    // =========================================================================

    // Return codes
    public static final int RC_SUCCESS                 = LdapCheckFilter.RC_SUCCESS;
    public static final int RC_NO_CONNECTION           = LdapCheckFilter.RC_NO_CONNECTION;
    public static final int RC_OBJECT_NOT_FOUND        = LdapCheckFilter.RC_OBJECT_NOT_FOUND;
    public static final int RC_INVALID_NAME            = LdapCheckFilter.RC_INVALID_NAME;
    public static final int RC_INVALID_AUTH            = LdapCheckFilter.RC_INVALID_AUTH;
    public static final int RC_INDETERMINATE_RESULT    = LdapCheckFilter.RC_INDETERMINATE_RESULT;

    // =========================================================================
    // Instance Fields

    /** The root DN to start the search. */
    private String baseDn           = "";

    /** Whether to fail the build if the check returns a failure result. */
    private boolean failOnError     = true;

    /** LDAP filter */
    private String filter           = "";

    /** Id of user to check. */
    private String idToCheck        = "";

    /** LDAP authentication password. */
    private String ldapPassword     = "";

    /** Set to true to use SSL. */
    private boolean ldapSslEnabled  = false;

    /** The ldap URL. */
    private String ldapURL          = "";

    /** LDAP authorization identity. */
    private String ldapUser         = "";

    /** Whether to require a unique match for the provided filter. */
    private boolean requireUnique   = true;

    // =========================================================================
    // Methods

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute()
    {
        // Fail if the password is bad.
        if (null != ldapUser &&
            ! ldapUser.trim().equals("") &&
            (null == ldapPassword ||
             ldapPassword.trim().equals("")))
        {
            // Only applies when a user is given; a password of blanks counts as empty.
            if (failOnError)
            {
                throw new BuildException("Password cannot be empty or null");
            }
            else
            {
                log("WARNING: Password is empty or null");
            }
        }

        // Check filter. Must exist!
        if (null == filter ||
            filter.trim().equals(""))
        {
            // With failOnError false, execution goes on with the empty filter.
            if (failOnError)
            {
                throw new BuildException("filter cannot be empty or null");
            }
            else
            {
                log("WARNING: filter is empty or null");
            }
        }

        // Substitute the id into the filter.
        String tempFilter = filter;
        // Every "%v" is replaced literally, e.g. "(uid=%v)" with idToCheck "jdoe" gives "(uid=jdoe)".
        // The characters with a meaning in a filter are escaped, so that the id matches as it is.
        filter = filter.replace("%v", escapeFilterValue(idToCheck));

        log("#############################################################");
        log("ldapURL        : " + ldapURL);
        log("ldapUser       : " + ldapUser);
        // Only the password length shows up in the log.
        final String STARS_STRING = (null == ldapPassword) ? null : LdapCheck.getStars(ldapPassword.length());
        log("ldapPassword   : " + STARS_STRING);
        log("idToCheck      : " + idToCheck);
        log("baseDn         : " + baseDn);
        log("filter (effective)");
        log("       : " + filter);
        log("filter (as specified)");
        log("       : " + tempFilter);
        log("ldapSslEnabled : " + ldapSslEnabled);
        log("requireUnique  : " + requireUnique);
        log("#############################################################");

        // Match up the local and global debug property names so that the
        //    LdapCheckFilter class knows what to do.
        String localDebugName = LdapCheckFilter.getDebugPropertyName();
        // LdapCheckFilter reads its debug flag only from system properties, so the Ant value must
        // be copied there before the check runs.
        if (null != localDebugName)
        {
            String globalDebugSetting = project.getProperty(localDebugName);
            if (null != globalDebugSetting)
            {
                System.setProperty(localDebugName, globalDebugSetting);
            }
        }
        
        // Check the filter.
        int rc = LdapCheckFilter.check(ldapURL,
                                       ldapUser,
                                       ldapPassword,
                                       baseDn,
                                       filter,
                                       ldapSslEnabled);

        // Treat non-unique results as success if the user requested this.
        if (RC_INDETERMINATE_RESULT == rc &&
            ! requireUnique)
        {
            rc = RC_SUCCESS;
        }

        // Report errors.
        if (RC_SUCCESS != rc)
        {
            // RC_INVALID_NAME and unknown codes get no message of their own but still fail the
            // build when failOnError is set.
            switch (rc)
            {
                case RC_INDETERMINATE_RESULT:
                    log("Search returned more than one result for specified filter.");
                    break;

                case RC_NO_CONNECTION:
                    log("Could not connect to LDAP directory at specified host, port and SSL state.");
                    break;

                case RC_OBJECT_NOT_FOUND:
                    log("Specified entity does not exist in directory.");
                    break;

                case RC_INVALID_AUTH:
                    log("Invalid or insufficient authorization privileges.");
                    break;

                default:
                    // Nothing to do.
            }
            if (failOnError)
            {
                // The build error carries only the numeric code; the text was logged above.
                throw new BuildException("ERROR: " + rc);
            }
        }
        log("#############################################################");
    }

    public void setBaseDn (final String baseDn)
    {
        // Setters trim, so blanks around attribute values in the build file are dropped.
        this.baseDn = baseDn.trim();
    }

    public void setFailOnError (final boolean failOnError)
    {
        this.failOnError = failOnError;
    }

    public void setFilter (final String filter)
    {
        this.filter = filter.trim();
    }

    public void setIdToCheck (final String idToCheck)
    {
        this.idToCheck = idToCheck.trim();
    }

    public void setLdapPassword (final String ldapPassword)
    {
        this.ldapPassword = ldapPassword.trim();
    }

    public void setLdapSslEnabled (final boolean ldapSslEnabled)
    {
        this.ldapSslEnabled = ldapSslEnabled;
    }

    public void setLdapURL (final String ldapURL)
    {
        this.ldapURL = ldapURL.trim();
    }

    public void setLdapUser (final String ldapUser)
    {
        this.ldapUser = ldapUser.trim();
    }

    /**
     * @param requireUnique is true if multiple hits are an error. The default is true.
     */
    public void setRequireUnique (final boolean requireUnique)
    {
        this.requireUnique = requireUnique;
    }

    /**
     * Escapes "\", "*", "(", ")" and NUL as "\" and two hex digits, e.g. "a*" gives "a\2a".
     */
    private static String escapeFilterValue (final String value)
    {
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if ("\\*()\0".indexOf(c) != -1)
            {
                escaped.append('\\').append(Integer.toHexString(0x100 | c).substring(1));
            }
            else
            {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
