/*
 * Splits the list attribute on a single-character delimiter and, for each token, sets the named
 * property and runs every nested task in turn. Three checks run first and reject a delimiter that
 * is not exactly one char, an empty list and an empty property name. A nested task that is not
 * antcall only triggers a console notice and is still run.
 */
package com.ibm.wps.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class ForTask extends Task
implements TaskContainer
{
  private String property = "";
  private String list = "";
  private String delim = ",";
  private ArrayList taskList = new ArrayList();

  public void execute()
  throws BuildException
  {
    Project p = getProject();

    if (this.delim.length() != 1)
      throw new BuildException("The delimiter must be a char. Current value: " + this.delim);
    if (this.list.equals(""))
      throw new BuildException("The list attribute does not contain a value.");
    if (this.property.equals("")) {
      throw new BuildException("The property attribute does not contain a value.");
    }

    StringTokenizer tokens = new StringTokenizer(this.list, this.delim);

    // StringTokenizer skips empty tokens, so the list "a,,b" runs the nested tasks twice, with a
    // and then b.
    while (tokens.hasMoreElements())
    {
      // The property is set before the nested tasks run, so each antcall sees the current token.
      p.setProperty(this.property, tokens.nextToken());

      for (Iterator iter = this.taskList.iterator(); iter.hasNext(); )
      {
        Task task = (Task)iter.next();

        if (!task.getTaskName().equals("antcall")) {
          System.out.println("Please use only 'antcall' elements in the for tasks - current ant task is " + task.getTaskName());
        }

        // Attributes are reconfigured on every pass so that ${property} references resolve to the
        // current token instead of the value from the first configuration. Since Ant 1.6 the
        // wrapper holds no attribute list and perform configures the task afresh by itself.
        if (task.getRuntimeConfigurableWrapper().getAttributes() != null)
          ProjectHelper.configure(task, task.getRuntimeConfigurableWrapper().getAttributes(), 
            task.getProject());

        task.perform();
      }
    }
  }

  public void addTask(Task task)
  {
    this.taskList.add(task);
  }

  public void setProperty(String property)
  {
    this.property = property;
  }

  public void setList(String list)
  {
    this.list = list;
  }

  public void setDelim(String delim)
  {
    this.delim = delim;
  }
}
