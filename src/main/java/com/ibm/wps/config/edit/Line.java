package com.ibm.wps.config.edit;

/**
 * The nested line element of insertlines and replacelines: one line of text.
 */
public class Line
{
	private String text;

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
