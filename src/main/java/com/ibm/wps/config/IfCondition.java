package com.ibm.wps.config;

import java.util.Enumeration;

import org.apache.tools.ant.taskdefs.condition.Condition;
import org.apache.tools.ant.taskdefs.condition.ConditionBase;

/**
 * This class invokes the user defined conditions
 */
 
public class IfCondition extends ConditionBase{
	public IfCondition(){
		
	}
	/**
     * Evaluate the first condition
     */
	public boolean getResult(){
		Enumeration conditionlist = getConditions();
		if (((Condition)conditionlist.nextElement()).eval())
			return true;
		return false;
	}
}
