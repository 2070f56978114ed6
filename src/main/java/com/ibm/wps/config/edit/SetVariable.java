/*
 * Sets a variable by replacing its "name =" line with "name=value" through ReplaceLines; check
 * requires both attributes.
 */
package com.ibm.wps.config.edit;

import java.util.List;

import org.apache.tools.ant.BuildException;

public class SetVariable implements EditAction
{
	String name, value;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	void check()
	{
		if (name == null)
		{
			throw new BuildException("name must be defined");
		}
		if (value == null)
		{
			throw new BuildException("value must be defined");
		}
	}

	public void apply(List l)
	{
		ReplaceLines r = new ReplaceLines();
		// name is placed into the regex unquoted, so regex metacharacters in it act as pattern
		// syntax.
		r.setStart(new Position("^\\s*"+name+"\\s*=",Position.FILE_END,0));
		r.addLine(name+"="+value);
		r.apply(l);
	}

}
