package com.ibm.wps.config.edit;

/**
 * Ant calls the addConfigured methods once the nested startpos, endpos or line element has been
 * configured.
 */
public class ReplaceLines extends LinesAction
{
	public ReplaceLines()
	{
		super(true);
	}

	public void addConfiguredStartPos(Position pos)
	{
		super.setStart(pos);
	}

	public void addConfiguredEndPos(Position pos)
	{
		super.setEnd(pos);
	}

	public void addConfiguredLine(Line line) 
	{
		// Only the line's text is kept.
		super.addLine(line.getText());
	}

	/**
	 *  By default, the [startpos, endpos] inclusive range of lines will be replaced.  
	 *  Set to true to not include the matching startpos and endpos patterns in the replacements.
	 */
	public void setExcludeBounds(boolean value)
	{
		super.setSkipMatchingLine(value);
	}
}
