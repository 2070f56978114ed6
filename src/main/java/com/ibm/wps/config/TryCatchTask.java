/*
 * Runs a nested group of Ant tasks and, when one of them throws a BuildException, runs a second
 * group instead. Ant builds each group through createTry or createCatch, which return a TaskSet
 * that collects the nested tasks, and the outer task keeps the task list of the latest set of each
 * kind and counts how many sets were made. execute rejects anything but exactly one of each, then
 * performs the try tasks in order, switching to the catch tasks on the first BuildException.
 */
package com.ibm.wps.config;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

public class TryCatchTask extends Task {
    /**
     * Same list object that the latest try TaskSet holds, so tasks Ant adds to that set later are
     * seen here.
     */
    private ArrayList tries = new ArrayList();
    private ArrayList catches = new ArrayList();
    /**
     * Counts createTry calls; execute accepts exactly one, as catchCount does for catch blocks.
     */
    private int tryCount = 0;
    private int catchCount = 0;

    public TryCatchTask() {
    }

    public TaskSet createTry() {
        tryCount++;

        TaskSet taskTry = new TaskSet(); 
        tries = taskTry.getTasks();
        return(taskTry);
    }

    public TaskSet createCatch() {
        catchCount++;

        TaskSet taskCatch = new TaskSet();
        catches = taskCatch.getTasks();
        return(taskCatch);
    }

    public void execute() throws BuildException {
        // when the isWas61 property is "true", the tasks are performed without
        // being configured through ProjectHelper first
        boolean isWas61 = false;
        // A missing property, or any value other than "true" ignoring case, keeps configuration
        // through ProjectHelper on.
        if (getProject().getProperty("isWas61") != null  && getProject().getProperty("isWas61").equalsIgnoreCase("true")) 
            isWas61 = true;
        if (tryCount == 0) {
            throw new BuildException("TryCatch: There must be a try block.");
        }
        else if (tryCount > 1) {
            throw new BuildException("TryCatch: There can only be one try block.");
        }

        if (catchCount == 0) {
            throw new BuildException("TryCatch: There must be a catch block.");
        }
        else if (catchCount > 1) {
            throw new BuildException("TryCatch: There can only be one catch block.");
        }
        Iterator itTask = tries.iterator();

        Iterator itCatchTask = catches.iterator();

        // The first BuildException skips the remaining try tasks and is not rethrown, so execute
        // returns normally once the catch tasks finish; other exception types and failures inside
        // catch tasks propagate.
        try {
            // try to perform the tasks specified in the try block
            while ( itTask.hasNext() ) {
                Task task = (Task) itTask.next();
                // configure the task unless isWas61 is set
                if (!isWas61 && task.getRuntimeConfigurableWrapper().getAttributes() != null)
                    ProjectHelper.configure(task, 
                                            task.getRuntimeConfigurableWrapper().getAttributes(), 
                                            task.getProject());
                task.perform();
            }
            
        }
        catch (BuildException e) {
            // if we've failed, perform the tasks in the catch block
            while ( itCatchTask.hasNext() ) {
                Task task = (Task) itCatchTask.next();
                // configure the task unless isWas61 is set
                if (!isWas61 && task.getRuntimeConfigurableWrapper().getAttributes() != null)
                    ProjectHelper.configure(task, 
                                            task.getRuntimeConfigurableWrapper().getAttributes(), 
                                            task.getProject());
                task.perform();
           }
        }
    }


    /**
     * getTasks returns this list itself, in addTask order.
     */
    public static class TaskSet implements TaskContainer {
        ArrayList tasks = new ArrayList();

        public TaskSet() {
        }

        public void addTask(Task task) {
            tasks.add(task);
        }

        public ArrayList getTasks() {
            return(tasks);
        }
    }
}
