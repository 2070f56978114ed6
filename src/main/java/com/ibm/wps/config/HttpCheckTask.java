package com.ibm.wps.config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Simple class to check if URL returns http 200 when connecting
 */
public class HttpCheckTask extends Task  {
    
    //****************************************************************
    // private instance members
    //****************************************************************
    private int tryCount = 1;
    private String url = "";
    private int waitSeconds = 1;
    
    //****************************************************************
    //* Public methods
    //****************************************************************
   
    /**
     * This method does 2 steps in this order:
     * 1. Checks the input.
     * 2. Tries to connect to the url (tryCount times, waiting waitSeconds in-between
     *    attempts).
     */
    public void execute()
    {
        
        checkInput();
        
        int rc = runCheck();
        
        if(0!=rc)
        {
            throw new BuildException("HttpCheckTask: Task FAILED, response code == "+rc);
        }
    }
    
    
    /**
     * Number of times to ping the specified url before failing. 
     * A value of 2 tries 2 times.
     * Defaults to 1 time if the supplied number is less than 1.
     * @param v Number of times to try pinging the url before failing. Default==1
     */
    public void setTryCount(int v) {
    	if(0>=v)
    	{
    		tryCount = 1; // default value
    	}
    	else
    	{
    		tryCount = v;
    	}
	}

    /**
     * The url to test against.
     * @param v complete url ( https://localhost:9043/wasadmin/index.jsp )
     */
	public void setUrl(String v) {
		url =  v;
	}

    /**
     * Number of seconds to wait before trying again.
     * Defaults to 1 second if supplied number is less than 1.
     * @param v number of seconds to wait after a failed connection.
     */
	public void setWaitSeconds(int v) {
		if(0>=v) {
			waitSeconds = 1;
		} else {
			waitSeconds = v;
		}
	}

	//****************************************************************
	//* Implementation methods 
	//****************************************************************
    /**
     * Runs checks for sane input.
     * throws BuildException if it finds bad input.
     */
	private void checkInput()
	{
	    //check for a null or empty url 
	    if(null== url || url.trim().equals(""))
	    {
	        throw new BuildException("HttpCheckTask: Invalid input. URL must not be empty or null");
	    }
	}
   
	/**
     * Connects to the url, waiting between each iteration of any
     * underlying failures.
     * @return response code of the <b>last check</b>
     * */
	protected int runCheck() {
		int loopCount=0;
		int resCode=1;
		while( (loopCount+1) <= tryCount )
		{
			loopCount++;
			try {
				
				// http check the server
			    if(false == url.startsWith("http://") && false == url.startsWith("https://")) 
			    {
			        // add the protocol
			        url = "http://"+url;
			    }
		    
				System.err.println("HttpCheckTask: Attempting to connect to "+url+". (Attempt "+loopCount+" of "+tryCount+")");
				URL wpsUrl = new URL(url);
				
				HttpURLConnection httpURLConnection = (HttpURLConnection)wpsUrl.openConnection();
				
				int responseCode = httpURLConnection.getResponseCode();
				// the code is all that is read; the connection is released at once
				httpURLConnection.disconnect();
				
				
				if(HttpURLConnection.HTTP_OK == responseCode)
				{
				    return 0;
				}
				else // bad response code
				{
				    System.err.println("HttpCheckTask: Failed to connect to url. Error code == "+responseCode);
				    resCode =  responseCode;
				    
				    //not the last iter of the loop 
					if( !((loopCount+1) > tryCount) )
					{
						// ignore interruption while waiting
						try {
							for (int i = waitSeconds; i >= 1; i--) {
								System.err.println("\t Retrying in " + i + " seconds...");
								Thread.sleep(1000);
							}
						} catch (InterruptedException ie) {
						}
					}
				}
			} catch (UnknownHostException e) {
			    // fail fast on java level exception
				throw new BuildException("HttpCheckTask: Cannot connect to server " + url + "." + System.getProperty("line.separator") + e.toString());
            } catch (Exception e) {
			    System.err.println("HttpCheckTask: Failed to connect to server. Exception: "+e);
			    resCode = 1;
			    
			    //not the last iter of the loop 
				if(!((loopCount+1) > tryCount)) {
					// ignore interruption while waiting
					try {
						for (int i = waitSeconds; i >= 1; i--) {
							System.err.println("\t Retrying in " + i + " seconds...");
							Thread.sleep(1000);
						}
					} catch (InterruptedException ie) {
					}
				}
			}    
		}
		return resCode;
	}


}
