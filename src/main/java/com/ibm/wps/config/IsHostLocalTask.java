/*
 * Resolves a hostname and writes "true" or "false" into a project property and a global filter of
 * the same name. The result is "true" if any of the host's addresses matches the local host or the
 * loopback address 127.0.0.1.
 */
package com.ibm.wps.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task checks if the hostname is local.
 */

public class IsHostLocalTask extends Task {
   
    private String propToSet;
    private String hostname;

    /**
    * Do the execution
    */
    public void execute() throws BuildException {
    	// Starts as "true", so a name that cannot be resolved is reported as local.
    	String isLocal = "true";
    	try 
    	{
	    	InetAddress[] addresses = InetAddress.getAllByName(hostname);
	    	InetAddress host = InetAddress.getLocalHost();
	    	for(int x = 0; x < addresses.length; x++)
	    	{
	    		
	    		// A match needs both the canonical name and the address to equal those of the
	    		// local host.
	    		if((addresses[x].getCanonicalHostName().equals(host.getCanonicalHostName())) &&
	    		   (addresses[x].getHostAddress().equals(host.getHostAddress())))
	    		{
	    			isLocal = "true";
		    	}
		    	else if (((addresses[x].getCanonicalHostName().equals("localhost")) ||
			    		(addresses[x].getCanonicalHostName().equals("127.0.0.1"))) &&
			    		(addresses[x].getHostAddress().equals("127.0.0.1")))
		    		isLocal = "true";
	    		else
	    		{
	    			isLocal = "false";
	    		}
	    		// One local address is enough; a later one must not turn the answer back to false.
	    		if (isLocal.equals("true")) break;
	    	}
	    	// The filter lets tokens named after the property be replaced with the same value in
	    	// filtered copies.
	    	getProject().setProperty(propToSet, isLocal);
		 	getProject().getGlobalFilterSet().addFilter(propToSet, isLocal);
		 	
    	}
    	catch (UnknownHostException e)
    	{
		 	getProject().setProperty(propToSet, isLocal);
		 	getProject().getGlobalFilterSet().addFilter(propToSet, isLocal);
    	}
    }
    
    /**
    * Property to set
    */
    public void setPropToSet(String value) {
        this.propToSet = value;
    }
    
    /**
    * Hostname to check
    */
    public void setHostname(String value) {
        this.hostname = value;
    }
    
}
