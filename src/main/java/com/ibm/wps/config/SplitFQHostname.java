package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** Get the short hostname and domain name information from a Fully Qualified name. */
public class SplitFQHostname extends Task {
    /**
     * dbhost must be set, or execute throws a NullPointerException. dbhostshort and dbdomain name
     * the properties to set.
     */
    private String dbdomain;
    private String dbhost;
    private String dbhostshort;
    private String jcrdomain;

    /** @see org.apache.tools.ant.Task#execute() */
    public void execute() throws BuildException {
		// Splits at the first dot: "db1.example.com" gives "db1" and "example.com". With no dot,
		// the domain property takes the value of jcrdomain instead.
		if ((dbhost.indexOf('.',0)) >= 0) {
			getProject().setProperty(dbhostshort, dbhost.substring(0,dbhost.indexOf(".")));
			getProject().setProperty(dbdomain,  dbhost.substring(dbhost.indexOf(".")+1));
		} else {
			getProject().setProperty(dbhostshort, dbhost);
			getProject().setProperty(dbdomain, jcrdomain);
		}
    }

    /** @param dbdomain variable whose value is the database domain */
    public void setDbDomain(  String dbdomain  ) { this.dbdomain   = dbdomain;   }

    /** @param dbhost the fully-qualified database hostname */
    public void setDbHost(    String dbhost    ) { this.dbhost     = dbhost;     }

    /** @param dbhostshort variable whose value is the short database hostname */
    public void setDbhostShort( String dbhostshort) { this.dbhostshort = dbhostshort; }

    /** @param jcrdomain value of the Jcr domain */
    public void setJcrDomain(   String jcrdomain  ) { this.jcrdomain = jcrdomain; }
}
