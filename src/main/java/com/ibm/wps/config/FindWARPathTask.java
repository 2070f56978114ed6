/*
 * Scans a base directory for subdirectories that match the include and exclude patterns, treating
 * each one as an expanded EAR directory. Within each, it picks the child directories whose names
 * end in .war. For each WAR directory it sets two properties and runs all nested tasks in order:
 * pathProperty gets the WAR's absolute path, and tempProperty gets tempDir/earName/warName. A
 * failure in a nested task propagates and ends the scan.
 */
package com.ibm.wps.config;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class FindWARPathTask extends Task implements TaskContainer
{
  private String pathProperty = "";
  private String tempProperty = "";
  private File dir = null;
  private String tempDir = "";
  private Vector taskList = new Vector();

  /**
   * A single "*" matches only the direct children of dir, so by default only one level of EAR
   * directories is scanned.
   */
  private String [] includes = { "*" };

  private String [] excludes = new String[0];

  protected Vector dirsets = new Vector();

  public void addTask(Task task)
  {
    this.taskList.add(task);
  }

  public void execute()
  throws BuildException
  {
    Project project = getProject();

    if (this.dir == null)
      throw new BuildException("The dir attribute does not contain a value.");
    if (this.pathProperty.equals("")) {
      throw new BuildException("The pathProperty attribute does not contain a value.");
    }

    DirectoryScanner ds = new DirectoryScanner();
    ds.setBasedir(this.dir);
    ds.setIncludes(this.includes);
    ds.setExcludes(this.excludes);

    // Patterns are matched case-sensitively, so .EAR and .ear directory names are treated
    // differently.
    ds.setCaseSensitive(true);
    ds.scan();

    String[] dirs = ds.getIncludedDirectories();
    for (int i = 0; i < dirs.length; ++i) {
      File d = new File(this.dir + "/" + dirs[i]);

      project.log("Scanning Ear directory:  " + d.toString(), Project.MSG_VERBOSE);

      File[] warEntries = d.listFiles(new FileFilter()
      {
        public boolean accept(File p)
        {
          return (p.isDirectory()) && (p.getName().endsWith(".war"));
        } } );
      for (int j = 0; j < warEntries.length; ++j)
      {
        String earName = d.getName();
        // Example: EAR directory portal.ear with WAR app.war and tempDir /tmp gives
        // /tmp/portal/app.war. A name without .ear is used as it is.
        if (earName.endsWith(".ear")) earName = earName.substring(0, earName.length() - 4);
        String tempPathProperty = this.tempDir + "/" + earName + "/" + 
          warEntries[j].getName();

        project.log(".. found War directory:  " + tempPathProperty, 
          Project.MSG_VERBOSE);

        // Both properties are set again for each WAR before the nested tasks run, so the tasks see
        // the current WAR.
        project.setProperty(this.pathProperty, warEntries[j].getAbsolutePath());
        project.setProperty(this.tempProperty, tempPathProperty);

        for (Iterator iter = this.taskList.iterator(); iter.hasNext(); )
        {
          Task task = (Task)iter.next();
          task.perform();
        }
      }
    }
  }

  public void setDir(File dir)
  {
    this.dir = dir;
  }

  public void setExcludes(String[] aExcludes)
  {
    this.excludes = aExcludes;
  }

  public void setIncludes(String[] aIncludes)
  {
    this.includes = aIncludes;
  }

  public void setPathProperty(String p)
  {
    this.pathProperty = p;
  }

  public void setTempDir(String d)
  {
    this.tempDir = d;
  }

  public void setTempProperty(String t)
  {
    this.tempProperty = t;
  }
}
