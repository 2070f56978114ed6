package com.ibm.wps.config;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** Task to convert a semi-colon delimited list of long name paths to their short-name equivalents.
 *  This only works on windows. */
public class ShortPathTask extends Task
{
    private boolean debug       = false;
    private boolean slashConvert = true;
    // name of the property containing the path whose long-name elements are to be shortened 
    private String source;
    // variable name in which to set the result 
    private String target;

    /**
	 *  Loads the JNI library on Windows. Load failures are printed and otherwise ignored.
     */
    static
    {
		// Loads only when os.name begins with "Win". Any failure, including a missing library, is
		// printed and swallowed so the class itself still loads.
		try
		{
			String osname = System.getProperty("os.name");
			if  (   osname != null
					&&  osname.startsWith("Win")
				)
			{
	    	    Runtime.getRuntime().loadLibrary("windows_system_services");
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

    /** @see org.apache.tools.ant.Task#execute() */
    public void execute() throws BuildException
    {                
        if  (   null != this.source && ! this.source.trim().equals("")
             && null != this.target && ! this.target.trim().equals("")
            )
        {    
            // source names a property, and its value is read here. If that property is undefined
            // and target_rhs stays null, the target gets the property name itself.
            String source_rhs = getProject().getProperty(this.source);
            String target_rhs = source_rhs; // init to fail-safe
            
            final String OS_NAME = System.getProperty("os.name");
            // This test looks for "windows" anywhere, ignoring case, while the static block needs
            // the prefix "Win".
            boolean      windows = (-1 != OS_NAME.toLowerCase().indexOf("windows"));

            if  (   windows
                 && null != source_rhs
                )
            {     
                // handle delimited list: tokenize using ";" character as delimiter
                StringTokenizer    st    = new StringTokenizer(source_rhs, ";");
                
                target_rhs = "";

                while(st.hasMoreElements())
                {
                    try {
                        String next_element = (String)st.nextElement();
                        if (debug) System.out.println("nextElement == \"" + next_element + "\"");
                        String rhs_temp = WindowsSystemServices.getWinShortPathName(next_element);
                        if (debug) System.out.println("rhs_temp == \"" + rhs_temp + "\"");
                        
                        // Blank short names are dropped. A ";" goes before every element after the
                        // first one kept.
                        if  (null != rhs_temp && ! rhs_temp.trim().equals(""))
                        {
                            if (0 < target_rhs.length()) {target_rhs+=";";}
                            target_rhs+=rhs_temp;
                        }
                        if (debug) System.out.println("target_rhs == \"" + target_rhs + "\"");
                    } catch ( NoSuchElementException nsee ) {
                        nsee.printStackTrace();
                    }
                }
                // Applied after joining, e.g. "C:\PROGRA~1" becomes "C:/PROGRA~1".
                if ( slashConvert )
                    target_rhs=target_rhs.replace('\\', '/');
            }
            this.getProject().setProperty(this.target, (null != target_rhs ? target_rhs : this.source) );
        } else {
            throw new BuildException(   this.getClass().toString()
                                      + " ERROR: invalid input. \"source\" and \"target\" properties cannot be empty or null."
                                    );
        }
    }
    
    /** @param debug is true if debugging output is desired. The default is false. */
    public void setDebug(       boolean debug       ) { this.debug = debug;       }

    /** @param slashConvert if true then convert any backslashes to forward slashes
     */
    public void setSlashConvert(boolean slashConvert ) { this.slashConvert = slashConvert; }

    /** @param source property name. Undefined and empty values result in exceptions.
     */
    public void setSource(String source ) { this.source = source; }
    
    /** @param target variable name of the resulting value after translation */
    public void setTarget(String target ) { this.target = target; }    
}
