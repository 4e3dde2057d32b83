/*
 * Breaks text into lines greedily, word by word, measured with the given font, and paints them
 * stacked one font height apart. layout must run before lineStride, because layout sets the font.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A text broken into lines that fit a width, at spaces and at line breaks. */
public class WrappedText
{
	private BitmapFont	font;
	private String[]	lines	= new String[0];


	public WrappedText(BaseCanvas owner)
	{
	}


	public void layout(BitmapFont font, String text, int width)
	{
		this.font = font;
		Vector list = new Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = start;
			int fit = -1;
			if (text.charAt(start) == '\n')
			{
				fit = start;
			}
			while (end < text.length() && text.charAt(end) != '\n')
			{
				end++;
				if (end == text.length() || text.charAt(end) == ' ' || text.charAt(end) == '\n')
				{
					// The first word of a line is always kept, even when it is too wide. For
					// example, if "ab cd" fits but "ab cd ef" does not, the line is "ab cd".
					if (fit >= 0 && font.stringWidth(text.substring(start, end)) > width)
					{
						break;
					}
					fit = end;
				}
			}
			list.addElement(text.substring(start, fit));
			// One space or break after the line is skipped. Two breaks in a row therefore give an
			// empty line.
			start = fit < text.length() && (text.charAt(fit) == ' ' || text.charAt(fit) == '\n') ? fit + 1 : fit;
		}
		lines = new String[list.size()];
		list.copyInto(lines);
	}


	public int lineCount()
	{
		return lines.length;
	}


	/** The height of a line. */
	public int lineStride()
	{
		return font.getHeight();
	}


	public void paint(Graphics g, int x, int y, int anchor)
	{
		for (int j = 0; j < lines.length; j++)
		{
			font.drawString(g, lines[j], x, y + j * lineStride(), anchor);
		}
	}
}
