/*
 * Holds one Ant regular expression and its replacement text, and rewrites a line only when the
 * pattern matches it.
 */
package com.ibm.wps.config.edit;

import org.apache.tools.ant.util.regexp.Regexp;
import org.apache.tools.ant.util.regexp.RegexpFactory;

public class ReplaceFilter
{
	private Regexp match;
	private String text;
	// REPLACE_ALL replaces every occurrence, REPLACE_FIRST only the first
	private int occurrence = Regexp.REPLACE_ALL;

	public ReplaceFilter() {}

	public ReplaceFilter(String pattern, String text)
	{
		setPattern(pattern);
		setText(text);
	}

	public void setPattern(String pattern)
	{
		match = (new RegexpFactory()).newRegexp();
		match.setPattern(pattern);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setOccurrence(String occurrence)
	{
		// Any other value, including "all", leaves REPLACE_ALL in place.
		if (occurrence.equalsIgnoreCase("first"))
			this.occurrence = Regexp.REPLACE_FIRST;
	}

	String apply(String s)
	{
		// A non-matching line is returned unchanged.
		if (match.matches(s))
			return match.substitute(s,text,occurrence);
		else
			return s;
	}

}
