package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** Converter for " to &quot;. */
public class SetSpecialCharacterTask extends Task {
    private String newproperty = "";
    private String property = "";
    private String propertyname = "";

    /** @see org.apache.tools.ant.Task#execute() */
    public void execute() throws BuildException {
    	StringBuffer bufproperty = new StringBuffer(property);
    	char leftchar = '"';
    	String rightstr = "&quot;";
    	int temploc;
    	int loc2;
  	
	// Every double quote becomes &quot;, so say "hi" turns into say &quot;hi&quot;. Each pass
	// searches from the start, which only ends because the replacement holds no double quote.
	while ( (temploc = property.indexOf(leftchar)) != -1) {
  		loc2 = temploc+1;
		bufproperty.replace(temploc, loc2, rightstr);
		property = bufproperty.toString();
	}
    		
    	newproperty = bufproperty.toString();

    	
    	// The value is also added to the global filter set, so later filtered copies replace the
    	// token with it.
    	getProject().setProperty(propertyname, newproperty);
    	getProject().getGlobalFilterSet().addFilter(propertyname, newproperty);	
    }

    public void setProperty(String property)
    {
    	this.property = property;
    }

    public void setPropertyname(String propertyname)
    {
        this.propertyname = propertyname;
    }
}
