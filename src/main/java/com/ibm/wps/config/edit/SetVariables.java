/*
 * Holds a token and value pair for a variable edit; check rejects it unless both are set.
 */
package com.ibm.wps.config.edit;

import org.apache.tools.ant.BuildException;

public class SetVariables
{
	String name, token, value;

	public void setToken(String token)
	{
		this.token = token;
	}

	String getToken()
	{
		return token;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	String getValue()
	{
		return value;
	}

	void check()
	{
		if (token == null)
		{
			throw new BuildException("token must be defined");
		}
		if (value == null)
		{
			throw new BuildException("value must be defined");
		}
	}
}
