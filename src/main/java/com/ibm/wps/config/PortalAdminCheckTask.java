/*
 * Ant task that reads a results file line by line, echoes each line to standard output, and passes
 * only if some line contains the text "<status element=". If no line matches, or the file cannot
 * be read, or any exception occurs, isvalidwpsuser returns false and execute throws
 * BuildException.
 */
package com.ibm.wps.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

/*
 Ant task that fails unless the given results file contains a status element.
*/
public class PortalAdminCheckTask extends Task 
{
    private boolean debug = false;
    private File resultsFile;
    private String resultsFileName;

    public void execute(){
	if ( ! isvalidwpsuser() ) {
	    throw new BuildException("PortalAdminCheckTask: Task FAILED.");
	}
    }

    public boolean isvalidwpsuser()
    {
	BufferedReader in = null;
	try {
	    String line;

	    if (debug) {
		System.out.println("DEBUG: reading file: " + resultsFileName);
	    }

	    // A null resultsFileName makes this constructor throw, which the catch below reports as a
	    // failure.
	    resultsFile = new File(resultsFileName);
	    if ( resultsFile.canRead() ) {
		in = new BufferedReader( new FileReader(resultsFile) );
		
		while ( (line = in.readLine()) != null ){
		    System.out.println(line);
		    if (line.indexOf("<status element=") != -1) {
			// Returning on the first match leaves later lines unprinted; the finally block still
			// runs.
			return true;
		    }
		}
		return false;
	    } else {
		System.out.println("PortalAdminCheckTask:isvalidwpsuser() cannot read file: " + resultsFileName);
		return false;
	    }
	}
	catch(Exception e) {
	    System.out.println("PortalAdminCheckTask:isvalidwpsuser() " + e.toString());
	    return false;
	}
	finally {
	    // Ant's FileUtils.close ignores null, which covers the unreadable-file path where no
	    // reader was opened.
	    FileUtils.close(in);
	}
    }

    public void setDebug(boolean debug) {
	this.debug = debug;
    }

    public void setResultsFileName(String resultsFileName) {
	this.resultsFileName = resultsFileName;
    }
}
