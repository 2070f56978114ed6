package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task runs the following validations:<ul>
 * <li>if container param is not empty, checks for existence of that ou.
 * <li>if ldap user is not empty, checks for a non-empty password
 * @see LdapCheck for more detail
 */

public class LdapCheckContainerTask extends Task {
    
    //****************************************************************
    // expected return codes static members
    //****************************************************************
	public final static int RC_SUCCESS = 0; // search succeeded   
	public final static int RC_NO_CONNECTION = 1; // could not establish initial ldap connection   
	public final static int RC_OBJECT_NOT_FOUND = 2; // entity was not found   
	public final static int RC_INVALID_NAME = 3; // null or invalid dn of the root object   
	public final static int RC_INVALID_AUTH = 4; // invalid auth data   
    
    //****************************************************************
    // private instance members
    //****************************************************************
    private String baseDn = "";
    private String container = "";
    private boolean failOnError = true;
    private String ldapPassword = "";
    private boolean ldapSslEnabled = false;
    private String ldapURL = "";
    private String ldapUser = "";
    
    //****************************************************************
    //* Public methods:
    //****************************************************************
    /**
     * This method does these steps in this order:
     * 1. Logs the input, with the password masked.
     * 2. Returns if the container is empty.
     * 3. Checks for a non-empty password when a user is given.
     * 4. Checks that the container (appended with the base dn) exists in the directory.
     * @see LdapCheck for more detail
     */
    public void execute()
    {
        log("##########################################################");
        log("ldapURL        : "+ldapURL);
        log("ldapUser       : "+ldapUser);
        String pwLogStr = (ldapPassword == null) ? null : LdapCheck.getStars(ldapPassword.length()); 
        log("ldapPassword   : "+pwLogStr);
        log("container      : "+container);
        log("baseDn         : "+baseDn);
        log("ldapSslEnabled : "+ldapSslEnabled);
        log("##########################################################");
        
        // check for a null or empty container
        // if we find one, there is nothing to do
        if(null==container || container.trim().equals(""))
        {
            log(" Nothing to check: param 'container' is empty.");
            log("##########################################################");
            return;
        }

        // check for empty password
        if(null != ldapUser 
                && !ldapUser.trim().equals(""))
        {
   		    // check for a null or empty password
		    if(null== ldapPassword || ldapPassword.trim().equals("")) 
		    {
		        if(failOnError) {
		            throw new BuildException("Password cannot be empty or null");
		        } else {
		            log("WARNING: Password is empty or null");
		        }
		    }
        }

        
        String searchBase = container;
        
        if(null != baseDn && !baseDn.trim().equals("")) 
        {
            searchBase = searchBase + "," + baseDn; 
        }
        
        String[] DNs = {searchBase};
        
        int rc = LdapCheck.check(ldapURL, ldapUser, ldapPassword,DNs, ldapSslEnabled);
        
        if(RC_SUCCESS!=rc)
        {
            log("ERROR: "+rc);
            switch(rc) {
                case LdapCheck.RC_NO_CONNECTION:
                    log("Could not connect to LDAP directory at specified host, port and SSL state.");
                    break;
                case LdapCheck.RC_OBJECT_NOT_FOUND:
                    log("Specified entity does not exist in directory.");
                    break; 
                case LdapCheck.RC_INVALID_AUTH:
                    log("Invalid or insufficient authorization privileges.");
                    break; 
           
            }
            if(failOnError)
            {
                throw new BuildException("ERROR: "+rc);
            }
        }
        log("##########################################################");
    }    
    
    /** setBaseDn
     * @param v base dn appended to the container
     */
    public void setBaseDn(String v) {
        baseDn = v.trim();
    }

    /** setContainer
     * @param v dn of container to check
     */
    public void setContainer(String v) {
        container = v.trim();
    }

    /** setFailOnError
     * @param v true if an error is encountered, should the operation fail?
     */
    public void setFailOnError(boolean v) {
        failOnError = v;
    }

    /** setLdapPassword
     * @param v password for the ldap user
     */
    public void setLdapPassword(String v) {
        ldapPassword = v.trim();
    }

    /** setLdapSslEnabled
     * @param v true if ssl is enabled for communication with the ldap server
     */
    public void setLdapSslEnabled(boolean v) {
        ldapSslEnabled = v;
    }

    /** setLdapUrl
     * @param v url in form: host:port
     */
    public void setLdapURL(String v) {
        ldapURL = v.trim();
    }

    /** setldapUser
     * @param v dn of the ldap user
     */
    public void setLdapUser(String v) {
        ldapUser = v.trim();
    }
}
