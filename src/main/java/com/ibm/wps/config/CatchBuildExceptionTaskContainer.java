/*
 * Runs the nested Ant tasks one after another and turns a BuildException from any of them into a
 * project property instead of a failed build. Ant hands each nested element to addTask, and
 * execute then performs them in the order they were added. The first failure skips the tasks after
 * it. The error property then gets the configured error value, or the exception text when no value
 * is set. With no error property set, the failure is dropped without any trace.
 */
package com.ibm.wps.config;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class CatchBuildExceptionTaskContainer extends Task implements
                                                          TaskContainer
{
  private Vector nestedTasks = new Vector();
  private String errorProperty;
  private String errorValue;


  public void execute()
  throws BuildException
  {
    // The try wraps the whole loop, so a failure ends the sequence rather than just the failing
    // task.
    try {
          Enumeration tasks = getTasks();
          while (tasks.hasMoreElements())
          ((Task)tasks.nextElement()).perform();
    } 
    catch (BuildException e)
    {
      String property = getErrorProperty();
      String value = getErrorValue();

      if (property != null) {
        if (value != null) {
          getProject().setProperty(property, value);
        }
        else
          getProject().setProperty(property, e.toString());
      }
    }
  }


  public void addTask(Task task)
  {
    this.nestedTasks.addElement(task);
  }

  public Enumeration getTasks()
  {
    return this.nestedTasks.elements();
  }

  public void setErrorProperty(String property) {
    this.errorProperty = property;
  }

  public String getErrorProperty()
  {
    return this.errorProperty;
  }

  public void setErrorValue(String value)
  {
    this.errorValue = value;
  }

  public String getErrorValue()
  {
    return this.errorValue;
  }
}
