package com.ibm.wps.config;

import com.ibm.misc.BASE64Encoder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Simple class to check if URL returns http 200 when connecting
 */
 
public class HttpCheckTask2 extends Task  {
    
    public class Parameter {

        String key;
        String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String string) {
            key = string;
        }

        public void setValue(String string) {
            value = string;
        }
    }
        
    /**
     * Trust manager that accepts every certificate.
     */
    private static class UnsecureTrustManager implements X509TrustManager { 
    	
        public UnsecureTrustManager() {
        	
        }
     
		public void checkClientTrusted(X509Certificate[] certificates, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] certificates, String authType) {
		}
		
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
    }

    //****************************************************************
    // private instance members
    //****************************************************************
    private String password = "";
    private int tryCount = 1;
    private String url = "";
    private String username = "";
    private int waitSeconds = 1;
    Vector params = new Vector();
    
    /**
     * Add a parameter
     */
    public Parameter createParameter() {
        Parameter param = new Parameter();
        params.add(param);
        return param;
    }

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
            throw new BuildException("HttpCheckTask2: Task FAILED, response code == "+rc);
        }
    }

    /**
     * Password for connecting to the server
     * @param v password
     */
    public void setPassword(String v) {
        password = v;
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
     * Username for connection to the server.
     * @param v username
     */
    public void setUsername(String v) {
        username = v;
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

    /**
     * Runs checks for sane input.
     * throws BuildException if it finds bad input.
     */
    private void checkInput()
    {
        //check for a null or empty url 
        if(null== url || url.trim().equals(""))
        {
            throw new BuildException("HttpCheckTask2: Invalid input. URL must not be empty or null");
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
        String url_backup = url;
        while( (loopCount+1) <= tryCount )
        {
            loopCount++;
            url = url_backup;
            try {
                
                // http check the server
                if(false == url.startsWith("http://") && false == url.startsWith("https://")) 
                {
                    // add the protocol
                    url = "http://"+url;
                }

                System.err.println("HttpCheckTask2: Attempting to connect to "+url+". (Attempt "+loopCount+" of "+tryCount+")");

                // keys and values are sent form-encoded, so a space or "&" in them stays data
                boolean first = true;
                for(Iterator it = params.iterator(); it.hasNext();) {
                    Parameter param = (Parameter)it.next();
                    if(first == true) {
                        url += "?" + URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                        first = false;
                    }
                    else 
                        url += "&" + URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                }
                                
                URL wpsUrl = new URL(url);
                
                HttpURLConnection httpURLConnection = (HttpURLConnection)wpsUrl.openConnection();
                
                if (wpsUrl.getProtocol().equals("https") ) {
                	HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection;
                	
                	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						public boolean verify(String hostname, SSLSession session) {
							return true;
						}
                	};
                	httpsURLConnection.setHostnameVerifier(hostnameVerifier);
                	
                	
                	UnsecureTrustManager manager = new UnsecureTrustManager(); 
                    TrustManager[] managers = new TrustManager[] {manager}; 
                    SSLContext context = SSLContext.getInstance("SSL"); 
                    context.init(null, managers, null); 
                    SSLSocketFactory factory = context.getSocketFactory(); 
                	httpsURLConnection.setSSLSocketFactory(factory);
                }
                String user_password = username + ":" + password;
                byte [] user_password_byte = user_password.getBytes();
                String encoded_user_password = (new BASE64Encoder()).encode(user_password_byte);
                httpURLConnection.setRequestProperty("Authorization", "Basic " + encoded_user_password);
                httpURLConnection.connect();
                
                int responseCode = httpURLConnection.getResponseCode();
                // the code is all that is read; the connection is released at once
                httpURLConnection.disconnect();
                
                if(HttpURLConnection.HTTP_OK == responseCode)
                {
                    return 0;
                }
                else // bad response code
                {
                    System.err.println("HttpCheckTask2: Failed to connect to url. Error code == "+responseCode);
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
                throw new BuildException("HttpCheckTask2: Cannot connect to server " + url + "." + System.getProperty("line.separator") + e.toString());
            } catch (Exception e) {
                System.err.println("HttpCheckTask2: Failed to connect to server. Exception: "+e);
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
