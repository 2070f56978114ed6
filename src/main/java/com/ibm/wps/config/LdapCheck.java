package com.ibm.wps.config;

import javax.naming.ldap.LdapName;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

class LdapCheck {
    
    //****************************************************************
    // static members
    //****************************************************************
	public final static int RC_SUCCESS = 0; // search succeeded   
	public final static int RC_NO_CONNECTION = 1; // could not establish initial ldap connection   
	public final static int RC_OBJECT_NOT_FOUND = 2; // entity was not found   
	public final static int RC_INVALID_NAME = 3; // null or invalid dn of the root object   
	public final static int RC_INVALID_AUTH = 4; // invalid auth data   
	public final static int RC_INDETERMINATE_RESULT = 5; // search returned a multiple, non-unique results
	
    
    //****************************************************************
    //* Public methods
    //****************************************************************
    
    /** 
	 * This method lets you check for the existence (or absence) of entities
	 * matching a search filter.
	 * <br>
     * @param host ldap server optionally including port in form <i>hostname:port</i>
     * @param user Fully qualified ldap user id 
     * @param password user's password
     * @param searchBase groupdn or roledn which is the search base for the search.
     * @param filterWithParens ldap search filter including the surrounding parens
     * @param ldapSslEnabled true enables ssl to the ldap directory, false for a non-ssl connection
     * @return RC_SUCCESS (0) when all is successful otherwise it returns a return code greater than zero 
     */
	public static int check(String host, String user, String password, String searchBase, String filterWithParens, boolean ldapSslEnabled) {
		DirContext dirCtx = null;
		NamingEnumeration lenum = null;

		try {
		    // get the connection
		    dirCtx = getConnection(host,user,password,ldapSslEnabled);
		    
			// search for all the unique ids
		    SearchControls constraints = new SearchControls();
		    constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
		    lenum = dirCtx.search(
		                          searchBase,
				        filterWithParens,
				        constraints);

		    int numFound = 0;
		    boolean matchLoopKeepGoing = true;
		    while (matchLoopKeepGoing == true) {
		        
		            try {
		                if (lenum.hasMore()) {
		                    try {
		                        SearchResult sr = (SearchResult) lenum.next();
		                        System.out.println("  Found: "+sr.getName());
		                        numFound++;
		                    } catch (NullPointerException e)
		                    {
		                        matchLoopKeepGoing = false;
		                    }
		                } else {
		                    matchLoopKeepGoing = false;
		                }
	         
		                // a partial result exception is ignored and the
		                // enumeration is queried again
		            } catch (PartialResultException pre) {
		            }
	        }
        
		    if (1 > numFound) 
		    	{
		    		System.out.println("  Search by filter failed. No matching entries were found.");
		    		return RC_OBJECT_NOT_FOUND; // couldn't find matching item
		    	}
		    else if (1 < numFound) 
		    	return RC_INDETERMINATE_RESULT; // found too many unique users, can't choose
			        
		    return RC_SUCCESS;
        
		} catch (InvalidNameException ine) {
		    System.err.println(ine);
		    return RC_INVALID_NAME;
		} catch (NameNotFoundException nnfe) {
		    System.err.println(nnfe);
		    return RC_INVALID_AUTH;
		} catch (AuthenticationException ae) {
		    System.err.println(ae);
		    return RC_INVALID_AUTH;
		} catch (Exception e) {
		    System.err.println(e);
		    return RC_NO_CONNECTION;
		} finally {
		    // the results and the connection are released on every return
		    close(lenum, dirCtx);
		}
	}

	/** 
	 * This method checks that each of the given distinguished names exists
	 * in the directory.
	 * <br>
     * @param host ldap server optionally including port in form <i>hostname:port</i>
     * @param user Fully qualified ldap user id 
     * @param password user's password
     * @param distinguished_names dns of the entities to look up
     * @param ldapSslEnabled true enables ssl to the ldap directory, false for a non-ssl connection
     * @return RC_SUCCESS (0) when all is successful otherwise it returns a return code greater than zero 
     */
	public static int check(String host, String user, String password, String[] distinguished_names , boolean ldapSslEnabled) {
		DirContext dirCtx = null;

		try {
		    // get the connection
		    dirCtx = getConnection(host,user,password,ldapSslEnabled);
		} catch (InvalidNameException ine) {
		    System.err.println(ine);
		    return RC_INVALID_NAME;
		} catch (NameNotFoundException nnfe) {
		    System.err.println(nnfe);
		    return RC_INVALID_AUTH;
		} catch (AuthenticationException ae) {
		    System.err.println(ae);
		    return RC_INVALID_AUTH;
		} catch (Exception e) {
		    System.err.println(e);
		    return RC_NO_CONNECTION;
		}

		try {
	     if(distinguished_names != null) {
	         for(int i = 0; i < distinguished_names.length; i++) {
	             String DN = distinguished_names[i];
		         if(null != DN && !DN.trim().equals(""))
	                System.err.println("Checking for '"+DN+"'");

	             try {
	                 new LdapName(DN);
	             }
	             catch(InvalidNameException ine) {
	                 System.err.println(ine);
	                 return RC_INVALID_NAME;
	             }
	             Attributes attrs = dirCtx.getAttributes(DN);
	             if(attrs.size() == 0)
	                 return RC_OBJECT_NOT_FOUND;
	         }
	     }

        
		    return RC_SUCCESS;
        
		} catch (InvalidNameException ine) {
		    System.err.println(ine);
		    return RC_INVALID_NAME;
		} catch (NameNotFoundException nnfe) {
		    System.err.println(nnfe);
		    return RC_OBJECT_NOT_FOUND;
		} catch (AuthenticationException ae) {
		    System.err.println(ae);
		    return RC_INVALID_AUTH;
		} catch (Exception e) {
		    System.err.println(e);
		    return RC_OBJECT_NOT_FOUND;
		} finally {
		    close(null, dirCtx);
		}
	}
	
    //****************************************************************
    //* Implementation Methods
    //****************************************************************
    
    /**
     * Private method used to return a new InitialLdapContext
     * @param host : ldap server optionally including port in form <i>hostname:port</i>
     * @param user : Fully qualified ldap user id 
     * @param password : user's password
     * @param ldapSslEnabled : true uses ssl to the ldap directory, false for a non-ssl connection
     * @return InitialLdapContext
     */
    private static DirContext getConnection( String host,  String user, String password, boolean ldapSslEnabled ) throws NamingException {  
   
        DirContext dirCtx = null;

		Hashtable env = new Hashtable(11);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.URL_PKG_PREFIXES, "com.ibm.jndi");
		
		env.put(Context.PROVIDER_URL, "ldap://"+host);
		if (user != null) {
	   		env.put(Context.SECURITY_PRINCIPAL, user);
		    if (password != null) 
				env.put(Context.SECURITY_CREDENTIALS, password);
		} else {
	    		env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
	
		if(ldapSslEnabled)
		{
		    env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		dirCtx = new InitialLdapContext(env, null);

		return dirCtx;
    }

    /**
     * Closes the search results and the context where they are open; a failure to close is ignored.
     */
    static void close(NamingEnumeration results, DirContext dirCtx) {
        try {
            if (results != null) results.close();
        } catch (NamingException e) {
        }
        try {
            if (dirCtx != null) dirCtx.close();
        } catch (NamingException e) {
        }
    }

    /** 
     * Returns the char * repeated n times
     * @param n
     * @return String of n * chars
     */
    protected static String getStars(int n) {
        StringBuffer stars = new StringBuffer(64);
        while(n > 0) {
            stars.append('*');
            --n;
        }
        return stars.toString();
    }	    
}
