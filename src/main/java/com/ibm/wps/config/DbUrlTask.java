/*
 * Takes a JDBC URL apart into host, port and database name for each supported database type and
 * stores the parts in Ant properties whose names come from the task attributes. It also builds
 * URLs from those parts and opens JDBC connections through drivers loaded from a given classpath.
 * execute first switches "db2" and "db2_iseries" to their remote types by inspecting the URL, then
 * calls the three static parsers. Each parser cuts the URL with indexOf and substring for each
 * type, and returns null for a type it does not know. buildConnection keeps the class loader of
 * the local DB2 app driver in static fields shared by every instance of the task.
 */
package com.ibm.wps.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DbUrlTask extends Task
{
  public static final String DB2LOCAL = "db2";
  public static final String DB2REMOTE = "db2remote";
  public static final String DB2ZOS = "db2_zos";
  public static final String CLOUDSCAPE = "cloudscape";
  public static final String DERBY = "derby";
  public static final String ORACLE = "oracle";
  public static final String SYBASE = "sybase";
  public static final String SQLSERVER = "sqlserver";
  public static final String SQLSERVER2005 = "sqlserver2005";
  public static final String INFORMIX = "informix";
  public static final String DB2ISERIES = "db2_iseries";
  public static final String DB2ISERIESREMOTE = "db2_iseries_remote";
  /**
   * Set only by buildConnection once the local DB2 app driver has loaded, and reused by later
   * calls so the driver is not loaded into a second class loader.
   */
  private static URLClassLoader db2LocalClassLoader = null;
  public static String db2LocalClassFilePath = null;

  /**
   * Set to true together with db2LocalClassLoader, and both are checked before the cached loader
   * is used.
   */
  public static boolean db2DriverLoaded = false;
  private String dbtype;
  private String dburl;
  /**
   * dbhost, dbport and dbname hold property names, not values: execute uses them as the keys for
   * the parsed parts.
   */
  private String dbhost;
  private String dbport;
  private String dbname;

  public void setDbtype(String type)
  {
    this.dbtype = type;
  }

  public void setDburl(String url) {
    this.dburl = url;
  }

  public void setDbhost(String host) {
    this.dbhost = host;
  }

  public void setDbport(String port) {
    this.dbport = port;
  }

  public void setDbname(String name) {
    this.dbname = name;
  }

  public void execute()
  throws BuildException
  {
    try {
      if ((this.dbtype.equals("db2")) && (this.dburl.indexOf("//") != -1))
      {
        this.dbtype = "db2remote";
      }else if ((this.dbtype.equals("db2_iseries")) && (this.dburl.indexOf("as400") != -1)) {
        this.dbtype = "db2_iseries_remote";
      }

      // A null dbtype or dburl, or a URL whose separators are missing, throws here and is turned
      // into a BuildException below.
      getProject().setProperty(this.dbhost, getHostFromURL(this.dbtype, this.dburl));
      getProject().setProperty(this.dbport, getPortFromURL(this.dbtype, this.dburl));
      getProject().setProperty(this.dbname, getDbnameFromURL(this.dbtype, this.dburl));
    }
    catch (Exception e) {
      log("Warning: Can't parse " + this.dbtype + " URL: " + this.dburl);
      log(e.getMessage());
      // Only the message of the cause is carried into the BuildException, not the cause itself.
      throw new BuildException("can't parse url: " + e.getMessage());
    }
  }

  public static String getURL(String dbType, String host, String port, String name)
  {
    String url = null;
    if (dbType.equals("db2"))
      url = "jdbc:db2:" + name;
    else if (dbType.equals("db2remote"))
      url = "jdbc:db2://" + host + ":" + port + "/" + name;
    else if (dbType.equals("db2_zos"))
      url = "jdbc:db2:" + name;
    else if (dbType.equals("cloudscape"))
      url = "jdbc:db2j:" + name + ";create=true";
    else if (dbType.equals("derby"))
      url = "jdbc:derby:" + name + ";create=true";
    else if (dbType.equals("oracle"))
      url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + name;
    else if (dbType.equals("sybase"))
      url = "jdbc:sybase:Tds:" + host + ":" + port + "/" + name;
    else if (dbType.equals("sqlserver"))
      url = "jdbc:microsoft:sqlserver://" + host + ":" + port + ";databaseName=" + name;
    else if (dbType.equals("sqlserver2005"))
      url = "jdbc:datadirect:sqlserver://" + host + ":" + port + ";databaseName=" + name;
    else if (dbType.equals("informix"))
      url = "jdbc:informix-sqli://" + host + ":" + port + "/" + name + ":INFORMIXSERVER=";
    else if (dbType.equals("db2_iseries")) {
      // The local iSeries form names the system as *LOCAL, so only the name is used.
      url = "jdbc:db2:*LOCAL/" + name;
    }
    else if (dbType.equals("db2_iseries_remote")) {
      url = "jdbc:as400:" + host + "/" + name;
    }
    return url;
  }

  /**
   * Returns the database name for the given type, or null for an unknown type. For sqlserver the
   * text after databaseName= is matched in any case, and the rest of the URL, including any later
   * ;options, comes back. Example: jdbc:db2:WPSDB gives WPSDB (the text after the last colon).
   * jdbc:derby:wpsdb;create=true gives wpsdb (the text between the last colon and the next
   * semicolon).
   */
  public static String getDbnameFromURL(String dbType, String dburl)
  {
    String s = null;
    try {
      if (dbType.equals("db2"))
        s = dburl.substring(dburl.lastIndexOf(":") + 1);
      else if ((dbType.equals("cloudscape")) || (dbType.equals("derby")))
        s = dburl.substring(dburl.lastIndexOf(":") + 1, dburl.indexOf(";", dburl.lastIndexOf(":")));
      else if (dbType.equals("db2remote")) {
        s = dburl.substring(dburl.indexOf("//") + 2);
        s = s.substring(s.indexOf("/") + 1);
      }
      else if (dbType.equals("db2_zos")) {
        // z/OS URLs are accepted in both the remote host:port/name form and the local
        // jdbc:db2:name form.
        if (dburl.indexOf("//") > -1) {
          s = dburl.substring(dburl.indexOf("//") + 2);
          s = s.substring(s.indexOf("/") + 1);
        }
        else {
          s = dburl.substring(dburl.lastIndexOf(":") + 1);
        }
      } else if (dbType.equals("oracle"))
      {
        // Without SID=, a thin URL ends in either /service or :sid. Example:
        // jdbc:oracle:thin:@h:1521:ORCL becomes h:1521:ORCL after "@", then ORCL after the last
        // colon. An Oracle URL that is neither OCI nor thin and has no SID= leaves the result
        // null.
        if (dburl.indexOf("SID=") == -1)
        {
          if (dburl.toUpperCase().indexOf(":OCI:") != -1) {
            s = dburl.substring(dburl.lastIndexOf("@") + 1);
          } else if ((dburl.toUpperCase().indexOf(":THIN:") != -1) && (dburl.indexOf("SID=") == -1))
          {
            if (dburl.indexOf("/") != -1) {
              s = dburl.substring(dburl.indexOf("@") + 1);

              s = s.substring(s.lastIndexOf("/") + 1);
            } else { s = dburl.substring(dburl.indexOf("@") + 1);

              s = s.substring(s.lastIndexOf(":") + 1);
            }
          }
        } else {
          System.out.println("Parsing Oracle RAC Url for DB Name (SID)");
          // For a descriptor URL the name is the trimmed text between SID= and the next ')'.
          // Example: (CONNECT_DATA=(SID= ORCL)) gives ORCL.
          s = dburl.substring(dburl.indexOf("SID=") + 4, dburl.indexOf(")", dburl.indexOf("SID="))).trim();
        }

      }
      else if (dbType.equals("sybase")) {
        // Example: jdbc:sybase:Tds:h:5000/WPS gives WPS, the text after the first "/".
        s = dburl.substring(dburl.indexOf("/") + 1);
      }
      else if ((dbType.equals("sqlserver")) || (dbType.equals("sqlserver2005")))
        s = dburl.substring(dburl.toLowerCase().indexOf("databasename=") + 13);
      else if (dbType.equals("informix")) {
        s = dburl.substring(dburl.indexOf("//") + 2);
        s = s.substring(s.indexOf("/") + 1, s.indexOf(":", s.indexOf("/")));
      } else if (dbType.equals("db2_iseries"))
        s = dburl.substring(dburl.indexOf("/") + 1);
      else if (dbType.equals("db2_iseries_remote"))
        s = dburl.substring(dburl.indexOf("/") + 1);
    }
    catch (StringIndexOutOfBoundsException sioobe)
    {
      // Rethrown unchanged, so execute reports the index error as the parse failure.
      throw sioobe;
    }

    return s;
  }

  public static String getHostFromURL(String dbType, String dburl)
  {
    String s = null;
    try {
      if (dbType.equals("db2"))
        s = "unspecified";
      else if ((dbType.equals("cloudscape")) || (dbType.equalsIgnoreCase("derby")))
        s = "unspecified";
      else if (dbType.equals("db2remote"))
        s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf(":", dburl.indexOf("//")));
      else if (dbType.equals("db2_zos")) {
        if (dburl.indexOf("//") > -1)
          s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf(":", dburl.indexOf("//")));
        else {
          s = "unspecified";
        }
      }
      else if (dbType.equals("oracle")) {
        // An OCI URL has no host. A thin URL without HOST= takes the text between "@" and the next
        // colon, e.g. @h:1521:ORCL gives h. Every other Oracle URL goes to the HOST= branch.
        if (dburl.toUpperCase().indexOf(":OCI:") != -1)
          s = "unspecified";
        else if ((dburl.toUpperCase().indexOf(":THIN:") != -1) && (dburl.indexOf("HOST=") == -1))
          s = dburl.substring(dburl.indexOf("@") + 1, dburl.indexOf(":", dburl.indexOf("@")));
        else {
          System.out.println("Parsing Oracle RAC Url for HOST");
          // Takes the trimmed text between HOST= and the next ')', e.g. (HOST=h2) gives h2.
          s = dburl.substring(dburl.indexOf("HOST=") + 5, dburl.indexOf(")", dburl.indexOf("HOST="))).trim();
        }
      } else if (dbType.equals("sybase"))
        s = dburl.substring(dburl.indexOf("Tds:") + 4, dburl.indexOf(":", dburl.indexOf("Tds:") + 4));
      else if ((dbType.equals("sqlserver")) || (dbType.equals("sqlserver2005")))
        s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf(":", dburl.indexOf("//")));
      else if (dbType.equals("informix"))
        s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf(":", dburl.indexOf("//")));
      else if (dbType.equals("db2_iseries"))
        s = "unspecified";
      else if (dbType.equals("db2_iseries_remote"))
        s = dburl.substring(dburl.indexOf("as400:") + 6, dburl.indexOf("/", dburl.indexOf("as400:")));
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      throw sioobe;
    }
    return s;
  }

  /**
   * Returns the port in the same way as getHostFromURL returns the host. Where the host part has
   * no colon, indexOf gives -1, the +1 makes it 0, and the whole host part comes back.
   */
  public static String getPortFromURL(String dbType, String dburl)
  {
    String s = null;
    try {
      if (dbType.equals("db2"))
        s = "unspecified";
      else if ((dbType.equals("cloudscape")) || (dbType.equalsIgnoreCase("derby")))
        s = "unspecified";
      else if (dbType.equals("db2remote")) {
        s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf("/", dburl.indexOf("//") + 2));
        s = s.substring(s.indexOf(":") + 1);
      }
      else if (dbType.equals("db2_zos")) {
        if (dburl.indexOf("//") > -1) {
          s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf("/", dburl.indexOf("//") + 2));
          s = s.substring(s.indexOf(":") + 1);
        }
        else {
          s = "unspecified";
        }
      } else if (dbType.equals("oracle"))
      {
        if (dburl.toUpperCase().indexOf(":OCI:") != -1) {
          s = "unspecified";
        } else if ((dburl.toUpperCase().indexOf(":THIN:") != -1) && (dburl.indexOf("PORT=") == -1))
        {
          // The whole URL is checked for "/". Example: @h:1521/svc becomes h:1521/svc, then 1521
          // between the first colon and the last "/". Without a slash, h:1521:ORCL gives 1521
          // between the first and the last colon.
          if (dburl.indexOf("/") != -1) {
            s = dburl.substring(dburl.indexOf("@") + 1);

            s = s.substring(s.indexOf(":") + 1, s.lastIndexOf("/"));
          } else { s = dburl.substring(dburl.indexOf("@") + 1);

            s = s.substring(s.indexOf(":") + 1, s.lastIndexOf(":"));
          }
        }
        else {
          System.out.println("Parsing Oracle RAC Url for PORT");
          // Takes the trimmed text between PORT= and the next ')'.
          s = dburl.substring(dburl.indexOf("PORT=") + 5, dburl.indexOf(")", dburl.indexOf("PORT="))).trim();
        }

      }
      else if (dbType.equals("sybase")) {
        // The end index is the first "/" in the whole URL. Example: jdbc:sybase:Tds:h:5000/WPS
        // becomes h:5000, then 5000.
        s = dburl.substring(dburl.indexOf("Tds:") + 4, dburl.indexOf("/"));
        s = s.substring(s.indexOf(":") + 1);
      } else if ((dbType.equals("sqlserver")) || (dbType.equals("sqlserver2005")))
      {
        s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf(";", dburl.indexOf("//")));
        s = s.substring(s.indexOf(":") + 1);
      } else if (dbType.equals("informix"))
      {
        // Example: //h:1526/WPS:INFORMIXSERVER=srv becomes h:1526 up to the next "/", then 1526.
        s = dburl.substring(dburl.indexOf("//") + 2, dburl.indexOf("/", dburl.indexOf("//") + 2));
        s = s.substring(s.indexOf(":") + 1);
      } else if (dbType.equals("db2_iseries"))
        s = "unspecified";
      else if (dbType.equals("db2_iseries_remote"))
        s = "unspecified";
    }
    catch (StringIndexOutOfBoundsException sioobe) {
      // Rethrown unchanged to the caller, just as in the other parsers.
      throw sioobe;
    }
    return s;
  }

  /**
   * Splits classpath on the platform path separator and turns each entry into a file URL. It then
   * loads the driver class, creates and registers an instance, and connects with user and
   * password. It returns null when the driver does not accept the URL. A null classpath gives an
   * empty URL list, so the new loader can only find the driver through its parent loader.
   */
  public Connection buildConnection(String driver, String url, String user, String passwd, String classpath)
          throws ClassNotFoundException, MalformedURLException, SQLException
  {
    String classlist[] = new String[0];
    if (classpath != null)
    {
      Vector list = new Vector();
      StringTokenizer st = 
              new StringTokenizer(classpath, 
                                  File.pathSeparator);

      while (st.hasMoreTokens()) {
        list.addElement(st.nextToken());
      }
      classlist = new String[list.size()];
      list.copyInto(classlist);
    }
    URL archive[] = new URL[classlist.length];
    for (int i = 0; i < classlist.length; i++) {
      try {
        // A malformed entry is only logged, and the loop goes on with the next one.
        archive[i] = new File(classlist[i]).toURL();
      }
      catch (MalformedURLException e)
      {
        log("MalformedURL Exception: " + e.getMessage());
      }
    }
    Class dbdriver = null;

    // The cached loader is used only for the local DB2 app driver name (in any case), and the
    // classpath argument is then ignored. If loading fails here, dbdriver stays null, newInstance
    // below throws, and the caller gets the "Cannot create driver" SQLException.
    if ((db2DriverLoaded) && (db2LocalClassLoader != null) && (driver.equalsIgnoreCase("COM.ibm.db2.jdbc.app.DB2Driver")))
    {
      log("Info: Using cached classloader.");
      try
      {
        dbdriver = Class.forName(driver, true, db2LocalClassLoader);
      }
      catch (Exception e) {
        log("Exception building connection: " + e.getMessage());
      }
    }
    else {
      for (int i = 0; i < archive.length; i++)
        log("Info: Loading archive " + archive[i].toString());
      // A new loader is made on each call for every other driver, and a failed Class.forName
      // propagates as ClassNotFoundException.
      URLClassLoader loader = new URLClassLoader(archive);

      dbdriver = Class.forName(driver, true, loader);

      if (driver.equalsIgnoreCase("COM.ibm.db2.jdbc.app.DB2Driver"))
      {
        // The loader is cached in static fields, so later calls from any instance reuse it for
        // this driver.
        db2LocalClassLoader = loader;
        db2DriverLoaded = true;
      }
    }

    Driver sql_driver = null;
    try
    {
      // Connecting through the instance instead of DriverManager.getConnection avoids
      // DriverManager's check that the driver class is visible to the caller's loader. A failed
      // registration is only logged; a driver that cannot be created is thrown as SQLException.
      sql_driver = (Driver)dbdriver.newInstance();
      DriverManager.registerDriver(sql_driver);
    } catch (Throwable t) {
      log("Error: " + t.getMessage());
      if (sql_driver == null) throw new SQLException("Cannot create driver " + driver, t);
    }

    Connection c = null;
    // Properties rejects null values, so a null user or password throws NullPointerException here.
    Properties info = new Properties();
    info.setProperty("user", user);
    info.setProperty("password", passwd);
    // acceptsURL guards connect. A URL the driver does not claim leaves c null.
    if (sql_driver.acceptsURL(url)) {
      c = sql_driver.connect(url, info);
    }
    return c;
  }

  /**
   * Command-line check of the name parser: args[0] is the type and args[1] the URL. For example,
   * db2 jdbc:db2:WPSDB prints Name="WPSDB".
   */
  public static void main(String[] args)
  {
    System.out.println("Name=\"" + getDbnameFromURL(args[0], args[1]) + "\"");
  }
}
