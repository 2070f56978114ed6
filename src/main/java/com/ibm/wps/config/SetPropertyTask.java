/*
 * Ant task that computes one value from whichever attributes are set and stores it in the Ant
 * property named by propertyname; most branches also add it as a global filter token and print it.
 * Without dblibrary or dblibraryproperty, the first applicable branch wins, in this order:
 * ldapcontainer with ldapsuffix, lookaside, setif, wasuserid, then distinguishedName. Otherwise a
 * separator-delimited library list is rebuilt with each element quoted. Fields keep their values
 * between runs, so newdblibrary grows further if execute runs twice on one instance.
 */
package com.ibm.wps.config;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** Gets wasconfig user ID. */
public class SetPropertyTask extends Task
{
    private String configif = "";
    private String dblibrary = "";
    private String dblibraryproperty = "";
    private String distinguishedName = "";
    private String distinguishedNameNormalized = "";
    /**
     * "-1" marks an attribute that was never set, as distinct from an explicit empty string, which
     * this branch accepts.
     */
    private String ldapcontainer = "-1";
    private String ldapsuffix = "-1";
    private String lookaside = "";
    private String newdblibrary = "";
    private String newldapsuffix = "";
    private String propertyname = "";
    private String wasuserid = "";
    private String wasuseridshort = "";
    private String wmmconfig = "";

    /** @see org.apache.tools.ant.Task#execute() */
    public void execute() throws BuildException
    {
    	if ( dblibrary.equals("") && dblibraryproperty.equals("") )
    	{
	    	// Both attributes must have been set, even to empty, for this branch to run.
	    	if (!ldapsuffix.equals("-1") && !ldapcontainer.equals("-1"))
	    	{
	    	    if (ldapcontainer.equals(""))
	    	    {
	    	    	newldapsuffix = ldapsuffix;
	    	    }
	    	    //check if ldapsuffix is not defined
	    	    else if (ldapsuffix.equals(""))
	    	    {
	    	    	newldapsuffix = ldapcontainer;
	    	    }
	    	    else
	    	    {
	    	    	// For example, container "cn=users" with suffix "dc=example,dc=com" gives
	    	    	// "cn=users,dc=example,dc=com"; if both are empty, the first case applies and
	    	    	// the result is empty.
	    	    	newldapsuffix = ldapcontainer + "," + ldapsuffix;
	    	    }
	    	    
	    	    getProject().setProperty(propertyname, newldapsuffix);
	    	    getProject().getGlobalFilterSet().addFilter(propertyname, newldapsuffix);
	    	    System.out.println ("Property " + propertyname + " was set to " + newldapsuffix);
	    	}
	    	else if (!lookaside.equals(""))
	    	{
	    	    // Only the exact, case-sensitive "true" gives "3"; any other non-empty value gives
	    	    // "1".
	    	    if (lookaside.equals("true"))
	    	    {
	    		    wmmconfig = "3";
	    	    }
	    	    else
	    	    {
	    	    	wmmconfig = "1"; 
	    	    }
	
	    	    getProject().setProperty(propertyname, wmmconfig);
	    	    getProject().getGlobalFilterSet().addFilter(propertyname, wmmconfig);
	    	    System.out.println ("Property " + propertyname + " was set to " + wmmconfig);
	    	}
	    	else if (!configif.equals(""))
	    	{
	    	    // "true" or "yes" in any case sets the property to an empty string, with no filter
	    	    // token and no message; other values set nothing.
	    	    if (configif.toLowerCase().equals("true") || configif.toLowerCase().equals("yes")) 
	    	    {
	    	    	getProject().setProperty(propertyname,"");
	    	    }
	    	}
	    	else if (!wasuserid.equals(""))
	    	{
	    	    // For example, "uid=wpsadmin,o=default" gives "wpsadmin" (text between "=" and
	    	    // ","); "admin,uid=x" gives "admin" because the comma comes first; "uid=x" gives
	    	    // "x"; and a value without "=" is kept whole.
	    	    int loc1 = wasuserid.indexOf("=");
	    	    int sep = wasuserid.indexOf(",");
	
	    	    wasuseridshort = wasuserid;
	    	    if (loc1 >= 0 && loc1 < wasuserid.length())
	    	    {
	    	        wasuseridshort = wasuserid.substring(loc1+1);
	    	        if (sep >= 0 && sep < wasuserid.length())
	    	        {
	    	            if (sep < loc1)
	    	            {
	    	                wasuseridshort = wasuserid.substring(0, sep);
	    	            }
	    	            else
	    	            {
	    	        		wasuseridshort = wasuserid.substring(loc1+1,sep);
	    	            }
	    	        }
	    	    }
	
	    	    getProject().setProperty(propertyname, wasuseridshort);
	    	    getProject().getGlobalFilterSet().addFilter(propertyname, wasuseridshort);
	    	    System.out.println ("Property " + propertyname + " was set to " + wasuseridshort);
	    	}
	    	else if (!distinguishedName.equals(""))
	    	{
	    	    // prepareId strips a leading "prefix/" and the blanks after unescaped commas.
	    	    distinguishedNameNormalized = prepareId(distinguishedName);
	    	    getProject().setProperty(propertyname, distinguishedNameNormalized);
	    	    getProject().getGlobalFilterSet().addFilter(propertyname, distinguishedNameNormalized);
	    	    System.out.println ("Property " + propertyname + " was set to " + distinguishedNameNormalized);
	    	}
    	}
    	else
    	{
    	    String separator = "";

    	    // Sets the list separator from the host OS: ";" on Windows and ":" elsewhere.
    	    boolean windows = (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1);

    	    if (windows)
    	    {
    			separator = ";";
    	    }
    	    else
    	    {
    	    	separator = ":";
    	    }
    	    
    	    //take the library list from the named property if one is given
    	    if (!dblibraryproperty.equals(""))
    	    {
    	    	// A named property overrides a literal dblibrary; if that property is undefined,
    	    	// getProperty returns null and the warning branch runs.
    	    	dblibrary = getProject().getProperty(dblibraryproperty);
    	    }

	    	if (dblibrary != null)
	    	{
	    	    StringTokenizer templibrary = new StringTokenizer(dblibrary,separator);
	    	    while (templibrary.hasMoreElements())
	    	    {
	    	        String nextElement = (String)templibrary.nextElement();
	    	        if (newdblibrary.equals(""))
	    	        {
	    	        	// Each element is wrapped in double quotes and rejoined with the same
	    	        	// separator; for example, on Linux "/a/db2.jar:/b/x.jar" becomes
	    	        	// "/a/db2.jar" and "/b/x.jar" each quoted, joined by ":". StringTokenizer
	    	        	// skips empty elements.
	    	        	newdblibrary = newdblibrary + '"' + nextElement +'"';
	    	        }
	    	        else
	    	        {
	    	        	newdblibrary = newdblibrary + separator + '"' + nextElement +'"';
	    	        }
	    	        
	    	        File jdbcfile = new File(nextElement);
	    		
	    	    	// A missing file only produces a message; its path is still kept in the
	    	    	// result.
	    	    	if (!jdbcfile.exists())
	    	    	{
	    	    	    System.out.println ("DbLibrary file " + nextElement + " does not exist.");
	    	    	}
	    	    }
	    	    
	    	    getProject().setProperty(propertyname, newdblibrary);
	    	    getProject().getGlobalFilterSet().addFilter(propertyname, newdblibrary);
	    	    System.out.println ("Property " + propertyname + " was set to " + newdblibrary);	
	    	}
	    	else
	    	{
	    	    System.out.println ("Warning: Property " + dblibraryproperty + " does not exist. " + propertyname + " will not be set.");
	    	}
    	}
    }

    public void setDblibrary(String dblibrary)
    {
    	// leading and trailing blanks are preserved
    	this.dblibrary = dblibrary;
    }

    public void setDblibraryproperty(String dblibraryproperty)
    {
    	this.dblibraryproperty = dblibraryproperty;    
    }

    public void setDistinguishedName(String distinguishedname)
    {
    	this.distinguishedName = distinguishedname;
    }

    public void setLdapcontainer(String ldapcontainer)
    {
    	this.ldapcontainer = ldapcontainer;
    }

    public void setLdapsuffix(String ldapsuffix)
    {
    	this.ldapsuffix = ldapsuffix;
    }

    public void setLookaside(String lookaside)
    {
    	this.lookaside = lookaside;
    }

    public void setPropertyname(String propertyname)
    {
        this.propertyname = propertyname;
    }

    /**
     * The Ant attribute setif feeds the configif field.
     */
    public void setSetif(String configif)
    {
    	this.configif = configif;
    }

    public void setWasuserid(String wasuserid)
    {
    	this.wasuserid = wasuserid;
    }

    protected String prepareId(String id)
    {
        // Strip off any prefix ending with a "/" if no equal sign exists or
        // the slash appears before the first equal sign.

        int slashLocation;
        if((slashLocation = id.indexOf("/")) != -1)
        {
            int equalLocation = id.indexOf("=");
            // "realm/uid=a,o=b" becomes "uid=a,o=b"; "uid=a/b,o=c" is kept, because its slash
            // comes after the first "=".
            if(equalLocation == -1 || slashLocation < equalLocation)
            {
                id = id.substring(slashLocation + 1);
            }
        }

        StringBuffer normalizedIdBuffer = null;

        //
        // Strip off any spaces after unescaped commas.
        //

        String normalizedId = null;
        int spaceCommaLocation = id.indexOf(", ");
        if(-1 == spaceCommaLocation)
        {
            normalizedId = id;
        }
        else
        {
            normalizedIdBuffer = new StringBuffer(id);
            // Scanning starts at the first ", " and stops before the last character, because each
            // step looks one character ahead.
            for(int currentLocation = spaceCommaLocation;
                currentLocation < normalizedIdBuffer.length() &&
                currentLocation + 1 != normalizedIdBuffer.length();
                )
            {
                // Any character after a backslash is skipped, so an escaped comma keeps its blank:
                // "cn=a\, b, o=c" becomes "cn=a\, b,o=c".
                if((0 <= currentLocation - 1 && '\\' == normalizedIdBuffer.charAt(currentLocation - 1)))
                {
                    currentLocation++;
                }
                else
                {
                    if(',' == normalizedIdBuffer.charAt(currentLocation) &&
                       ' ' == normalizedIdBuffer.charAt(currentLocation + 1))
                    {
                        // stay on this comma so further spaces are removed too
                        normalizedIdBuffer.deleteCharAt(currentLocation + 1);
                    }
                    else
                    {
                        currentLocation++;
                    }
                }
            }

            normalizedId = normalizedIdBuffer.toString();
        }

        // With no ", " in the id, only the prefix strip applies.
        return normalizedId;
    }
}
