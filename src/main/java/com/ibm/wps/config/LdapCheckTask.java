package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that checks a directory connection and, when objectDn is given, that one entry exists.
 * It uses the same codes as LdapCheckFilter minus the indeterminate one.
 */
public class LdapCheckTask extends Task
{
    // =========================================================================
    // Static Fields
    // =========================================================================

    // Return codes
    public static final int RC_SUCCESS             = 0;
    public static final int RC_NO_CONNECTION       = 1;
    public static final int RC_OBJECT_NOT_FOUND    = 2;
    public static final int RC_INVALID_NAME        = 3;
    public static final int RC_INVALID_AUTH        = 4;

    private boolean failOnError     = true;
    private String ldapPassword     = "";
    private boolean ldapSslEnabled  = false;
    private String ldapURL          = "";
    private String ldapUser         = "";
    /**
     * null means no entry is checked. Unlike the other fields it has no empty default.
     */
    private String objectDn         = null;

    public void execute()
    {
        log("###############################################################");
        log("ldapURL        : " + ldapURL);
        log("ldapUser       : " + ldapUser);
        final String STARS_STRING = (null == ldapPassword) ? null : LdapCheck.getStars(ldapPassword.length());
        log("ldapPassword   : " + STARS_STRING);
        log("ldapSslEnabled : " + ldapSslEnabled);
        // The closing separator line is logged here only when objectDn is set.
        if (null != objectDn &&
            ! objectDn.trim().equals(""))
        {
            log("objectDn       : " + objectDn);
            log("###############################################################");
        }

        // Fail if the password isn't even specified.
        if (null != ldapUser &&
            ! ldapUser.trim().equals("") &&
            (null == ldapPassword ||
             ldapPassword.equals("")))
        {
            if (failOnError)
            {
                throw new BuildException("Password cannot be empty or null");
            }
            else
            {
                log("WARNING: Password is empty or null");
            }
        }

        // Pass in a null parms array if the object DN isn't specified.
        String[] objectDnList = null;
        // An empty objectDn still yields a one-element array; only an unset one passes null.
        if (null != objectDn)
        {
            objectDnList = new String[1];
            objectDnList[0] = objectDn;
        }

        // Do the check.
        int rc = LdapCheck.check(ldapURL, ldapUser, ldapPassword, objectDnList, ldapSslEnabled);

        // Report errors.
        if (RC_SUCCESS != rc)
        {
            log("ERROR: " + rc);
            // RC_INVALID_NAME has no message of its own; only the numeric code logged above.
            switch (rc)
            {
                case RC_NO_CONNECTION:
                    log("Could not connect to LDAP directory at specified host, port and SSL state.");
                    break;

                case RC_OBJECT_NOT_FOUND:
                    log("Specified entity does not exist in directory.");
                    break;

                case RC_INVALID_AUTH:
                    log("Invalid or insufficient authorization privileges.");
            }
            if (failOnError)
            {
                throw new BuildException("ERROR: " + rc);
            }
        }
        log("###############################################################");
    }

    /**
     * @param failOnError   Whether the build should fail if anything goes wrong.
     */
    public void setFailOnError (boolean failOnError)
    {
        this.failOnError = failOnError;
    }

    /**
     * @param ldapPassword  The password for the admin account with which we search the directory.
     */
    public void setLdapPassword (final String ldapPassword)
    {
        this.ldapPassword = ldapPassword.trim();
    }

    /**
     * @param ldapSslEnabled is true if SSL should be used for communication with the Ldap directory.
     */
    public void setLdapSslEnabled (final boolean ldapSslEnabled)
    {
        this.ldapSslEnabled = ldapSslEnabled;
    }

    public void setLdapURL (final String ldapURL)
    {
        this.ldapURL = ldapURL.trim();
    }

    /**
     * @param ldapUser  The user name for the admin account with which we search the directory.
     */
    public void setLdapUser (final String ldapUser)
    {
        this.ldapUser = ldapUser.trim();
    }

    public void setObjectDn (final String objectDn)
    {
       this.objectDn = objectDn.trim();
    }
}
