package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** 
 * Task to separate a given fully-qualified hostname into a hostname part and a domain name part. User-specified
 *    variable names are the only Java primitives within which a value can be stored to be passed back to Ant.
 */
public class SeparateHostAndDomainTask extends Task {
    private String domain;
    private String fullname;
    private String host;

    /** @see org.apache.tools.ant.Task#execute() */
    public void execute() throws BuildException {
        // host and domain are names of properties to set, not values. All three attributes must be
        // non-blank or the build fails.
        if  (   null != this.fullname   &&  ! this.fullname.trim().equals("")
             && null != this.host       &&  ! this.host.trim().equals("")
             && null != this.domain     &&  ! this.domain.trim().equals("")
            )
        {
            try {
                // Splits at the first dot: "web1.example.com" gives host "web1" and domain
                // "example.com". With no dot, or when the first dot is the last character as in
                // "web1.", the whole name is the host and the domain is "".
                if  (   -1 != this.fullname.indexOf(".")
                     && this.fullname.indexOf(".") != this.fullname.length() - 1)
                {
                    // separate the domain from the fully-qualified hostname
                    this.getProject().setProperty(this.host,    this.fullname.substring(0, this.fullname.indexOf(".")));
                    this.getProject().setProperty(this.domain,  this.fullname.substring(  this.fullname.indexOf(".") + 1 ));
                } else {
                    this.getProject().setProperty(this.host,    this.fullname);
                    this.getProject().setProperty(this.domain,  "");
                }
            } catch (IndexOutOfBoundsException e) {
                // log error and continue processing
                System.out.println("Error parsing full hostname.");
                System.out.println(e);
            }
        } else {
            throw new BuildException(   this.getClass().toString()
                                      + " ERROR: invalid usage. \"fullname\" requires a value and \"host\" and \"domain\" require variable names."
                                    );
        }
    }

    /** @param domain variable name of the domain part of the full hostname */
    public void setDomain(  String domain   ) { this.domain   = domain; }
    /** @param fullname fully qualified hostname */
    public void setFullname(String fullname ) { this.fullname = fullname;   }
    /** @param host variable name of the hostname part */
    public void setHost(    String host     ) { this.host     = host;       }
}
