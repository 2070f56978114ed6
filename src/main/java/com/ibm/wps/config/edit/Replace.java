package com.ibm.wps.config.edit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class Replace implements EditAction
{
	static final String END_LINE = "@END@";
	private Position start, end;
	private String pattern, text;
	/**
	 * Once set, later apply calls use start_pos 0; once endFound is set, the end-only and
	 * both-bounds branches rewrite nothing more.
	 */
	private boolean startFound = false;
	private boolean endFound = false;

	private List replacefilters = new ArrayList();
	private List excludes = new ArrayList();

	public Replace() {}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void addConfiguredReplaceFilter(ReplaceFilter rf)
	{
		replacefilters.add(rf);
	}

	public void addConfiguredExcludes(Excludes e)
	{
		excludes.add(e);
	}

	public void addConfiguredStartPos(Position p)
	{
		if (start != null)
			throw new BuildException("startpos can only be defined once");
		start = p;
	}

	public void addConfiguredEndPos(Position p)
	{
		if (end != null)
			throw new BuildException("endpos can only be defined once");
		end = p;
	}

	void check()
	{
		// Only a pattern and text given together form a filter, and it is added after any nested
		// filters.
		if (pattern!=null && text!=null)
			replacefilters.add(new ReplaceFilter(pattern,text));

		if (replacefilters.isEmpty())
			throw new BuildException("you must define at least one replacement");
	}

	public void apply(List lines)
	{
		int start_pos;
		if (start== null && end==null)
		{
			int len = lines.size();
			for (int i=0; i<len; i++)
			{
				lines.set(i,processLine((String) lines.get(i)));
			}
		}
		else if (start!=null && end==null)
		{
			if (!startFound)
			{
				// A negative result leaves the list untouched and keeps startFound false, so the
				// next call searches again.
				start_pos = start.find(lines,0,true);
				if (start_pos<0)
					return;
				startFound = true;
			}
			else
				start_pos = 0;

			if (start_pos >= lines.size())
			{
				String e = processLine(END_LINE);
				// The result is appended only if a filter changed the marker into non-empty text;
				// an unchanged marker is never written.
				if (e.length()>0 && !e.equals(END_LINE))
					lines.add(e);
			}
			else
			{
				int len = lines.size();
				for (int i=start_pos; i<len; i++)
					lines.set(i,processLine((String) lines.get(i)));
			}
		}
		else if (end!=null && start==null)
		{
			if (endFound) return;
			start_pos = end.find(lines,0,true);
			if (start_pos < 0)
			{
				int len = lines.size();
				for (int i=0; i<len; i++)
				{
					lines.set(i,processLine((String) lines.get(i)));
				}
			}
			else
			{
				endFound = true;
				// The end line itself and the lines after it are not rewritten.
				for (int i=0; i<start_pos; i++) 
				{
					lines.set(i,processLine((String) lines.get(i)));
				}
			}
		}
		else
		{
			if (!startFound)
			{
				start_pos = start.find(lines,0,true);
				if (start_pos<0)
					return;
				startFound = true;
			}
			else
				start_pos = 0;

			if (start_pos >= lines.size())
			{
				String e = processLine(END_LINE);
				if (e.length()>0 && !e.equals(END_LINE))
					lines.add(e);
			}
			else
			{
				if (startFound && !endFound)
				{
					int end_pos = end.find(lines,start_pos,true);
					if (end_pos >= 0)
						endFound  = true;
					if (end_pos >= start_pos)
					{
						for (int i= start_pos; (i<=end_pos)&&(i<lines.size()); i++)
							lines.set(i,processLine((String) lines.get(i)));
					}
					else
					{
						// If no end is found, lines are rewritten to the list end and endFound
						// stays false, so the next call continues the region.
						int len = lines.size();
						for (int i=start_pos; i<len; i++)
							lines.set(i,processLine((String) lines.get(i)));
					}
						
				}
			}
		}
	}

	private String processLine(String s)
	{
		// The first exclude that applies returns the line as it is, skipping every filter.
		Iterator it = excludes.iterator();
		Excludes xs;
		while (it.hasNext())
		{
			xs = (Excludes) it.next();
			if (xs.appliesTo(s))
				return s;
		}

		it = replacefilters.iterator();
		ReplaceFilter f;
		// Filters run in insertion order, and each one sees the previous one's output.
		while (it.hasNext())
		{
			f = (ReplaceFilter) it.next();
			s = f.apply(s);
		}
		return s;

	}
}
