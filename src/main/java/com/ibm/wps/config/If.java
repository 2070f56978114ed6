/*
 * Runs one of two nested task sequences depending on a condition given either as three attributes
 * (firstValue, operator, secondValue) or as a nested condition element, but not both. Each
 * attribute setter trims its value and switches the task to the attribute form, so setting any one
 * attribute is enough; unset operands compare as empty strings. execute picks the branch, and a
 * missing then or else element runs an empty sequence.
 */
package com.ibm.wps.config;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Sequential;

public class If extends Task 
{
	
	private String firstValue = "";
	private String secondValue = "";
	private String operator ="";
	private Sequential thenTasks = new Sequential();
	private Sequential elseTasks = new Sequential();
	/**
	 * Set by addCondition; its result comes from IfCondition.getResult, which evaluates only the
	 * first nested condition.
	 */
	private IfCondition ifcondition = null;
	private boolean firstcondition = false;

	/**
	 * Do the execution
	 */
    public void execute() throws BuildException 
    {
		// Attributes and a nested condition together are rejected before the operator is checked.
		if((firstcondition) && (ifcondition != null))
		{
			System.out.println("Wrong usage of the IF task. There are two ways to use the if task:");
			System.out.println("1. <if firstValue=\"value1\" operator=\"==\" secondValue=\"value2\"> ... </if>");
			System.out.println("2. <if><condition>");
			System.out.println("\t\tant condition types (refer to the ant documentation)");
			System.out.println("2.  </condition> ... </if>");
			throw new BuildException("You can either use the condition task or the condition attributes");
		}
		else if ((firstcondition) && ((operator.compareTo("==") !=0) && (operator.compareTo("<=") !=0) && (operator.compareTo(">=") !=0)
              && (operator.compareTo("<") !=0) && (operator.compareTo(">") !=0) && (operator.compareTo("!=") !=0)))
          throw new BuildException("illegal if-operator: "+operator);
		else if ((firstcondition) && 
                 (((operator.compareTo("==")== 0) && (firstValue.compareTo(secondValue)== 0)) ||
			     ((operator.compareTo("<=")== 0) && (firstValue.compareTo(secondValue)<= 0)) ||
			     ((operator.compareTo(">=")== 0) && (firstValue.compareTo(secondValue)>= 0)) ||
			     ((operator.compareTo("<")== 0) && (firstValue.compareTo(secondValue)< 0)) ||
			     ((operator.compareTo(">")== 0) && (firstValue.compareTo(secondValue)> 0)) ||
			     ((operator.compareTo("!=")== 0) && (firstValue.compareTo(secondValue)!= 0))))
	        {
			// Operands compare as strings with compareTo, not as numbers: firstValue "10",
			// operator "<", secondValue "9" compares '1' with '9', so the then branch runs.
			thenTasks.execute();
			}
		else  if ((firstcondition))
		{
			elseTasks.execute();
		}
		else if (ifcondition != null)
		{
			// Nested-condition form, reached only when no attribute was set.
			if (ifcondition.getResult())
				thenTasks.execute();
			else
				elseTasks.execute();
		}
		else 
		{
			throw new BuildException("IF Task: No condition is specified");
		}
    }
	
   /**
	 * Add condition
	 */
    public void addCondition(IfCondition condition){
    	ifcondition = condition;
    }

	/**
	 * Add then tasks
	 */
	public void addThen(Sequential tasks){
		// A later then element replaces an earlier one rather than adding to it.
		thenTasks = tasks;
	}

	/**
	 * Add else tasks
	 */
	public void addElse(Sequential tasks){
		elseTasks = tasks;
	}
	
	/**
	 * Set Second value
	 */
	 public void setSecondValue(String value)
	 {
	 	secondValue = value.trim();
	 	firstcondition = true;
	 }
	 
	/**
	 * Set first Value
	 */
	 public void setFirstValue(String value)
	 {
	 	firstValue = value.trim();
	 	firstcondition = true;
	 }
	 
	/**
	 * Set operator
	 */	 
	public void setOperator(String value)
	{
		operator = value.trim();
		firstcondition = true;	
	}
}
