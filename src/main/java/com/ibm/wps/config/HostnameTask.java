/*
 * Finds the host name and domain. It first reads the first host="..." attribute in the node's
 * serverindex.xml under washome/config/cells/<cell>/nodes/<node>. If that value has no dot, it
 * uses the local machine's canonical name instead. The result is split at its first dot, and the
 * two parts go into the properties named by the hostname and domain attributes. readFile loads the
 * file into the lines field, which execute then scans.
 */
package com.ibm.wps.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class HostnameTask extends Task
{
  private static final String FILENAME = "serverindex.xml";
  private static final String FSC = System.getProperty("file.separator");
  private String hostname;
  private String domain;
  private String cellname;
  private String nodename;
  private String washome;
  private ArrayList lines;

  public void execute()
  throws BuildException
  {
    String fqhn = "";
    String dm = "";
    try
    {
      // Adds a trailing separator so the path joins correctly. A null washome throws here and
      // becomes a BuildException.
      if (!this.washome.endsWith(FSC)) this.washome = (this.washome + FSC);
      String fileName = this.washome + "config" + FSC +
      "cells" + FSC + this.cellname + FSC + "nodes" + FSC + this.nodename + FSC + FILENAME;

      File fn = new File(fileName);
      // If the file is missing or not readable, fqhn stays empty and the local-host lookup below
      // is used.
      if ((fn.exists()) && (fn.canRead())) {
        log("Getting hostname from " + fileName + ".");

        readFile(fileName);
        int tmppos = 0;
        // An empty file makes get(0) throw, which is reported as "can't get hostname".
        String tmpStr = (String)this.lines.get(tmppos);
        // The loop stops at the first line that contains host=" or after the last line. In the
        // second case tmpStr holds the last line, so the match is checked again below.
        while (true) {
          if (tmpStr.trim().indexOf("host=\"") != -1) break;
          tmppos++;
          if (tmppos >= this.lines.size()) break;
          tmpStr = (String)this.lines.get(tmppos);
        }
        if (tmpStr.trim().indexOf("host=\"") != -1) {
          log(tmpStr);
          // Takes the text between host=" and the next quote. Example: host="h1.dept.local" gives
          // h1.dept.local.
          fqhn = tmpStr.substring(
            tmpStr.indexOf("host=\"") + 6, 
            tmpStr.indexOf("\"", 
            tmpStr.indexOf("host=\"") + 7));
        }
      }
    }
    catch (Exception e) {
      throw new BuildException("can't get hostname: " + e.getMessage());
    }

    log("discovered hostname: " + fqhn);
    // The split happens at the first dot: h1.dept.local gives host h1 and domain dept.local.
    if (fqhn.indexOf('.', 0) >= 0) {
      dm = fqhn.substring(fqhn.indexOf(".") + 1);
      fqhn = fqhn.substring(0, fqhn.indexOf("."));
    } else {
      log("Hostname " + fqhn + " is not fully qualified; using alternate method");
      try {
        String canonical = InetAddress.getLocalHost().getCanonicalHostName();
        log("Found hostname: " + canonical);
        // If the canonical name has no dot either, fqhn keeps the value read from the file
        // (possibly empty) and the domain stays empty.
        if (canonical.indexOf(".") != -1) {
          dm = canonical.substring(canonical.indexOf(".") + 1);
          fqhn = canonical.substring(0, canonical.indexOf("."));
        }
        log("Host: " + fqhn + "; Domain: " + dm);
      } catch (Exception e) {
        throw new BuildException("can't get hostname: " + e.getMessage());
      }
    }
    getProject().setProperty(this.hostname, fqhn);
    getProject().setProperty(this.domain, dm);
  }

  public void setCellname(String cn)
  {
    this.cellname = cn;
  }

  public void setDomain(String d) {
    this.domain = d;
  }

  public void setHostname(String hn) {
    this.hostname = hn;
  }

  public void setNodename(String nn) {
    this.nodename = nn;
  }

  public void setWashome(String wh) {
    this.washome = wh;
  }

  /**
   * Replaces lines with the file's lines on each call. An IOException is wrapped in a
   * BuildException, which execute reports as "can't get hostname".
   */
  private void readFile(String filePath)
  throws BuildException
  {
    try
    {
      File file = new File(filePath);
      this.lines = new ArrayList();

      BufferedReader reader = new BufferedReader(
        new FileReader(file));
      String tempString = reader.readLine();

      while (tempString != null) {
        this.lines.add(tempString);
        tempString = reader.readLine();
      }
      reader.close();
    }
    catch (IOException e)
    {
      throw new BuildException(e);
    }
  }
}
