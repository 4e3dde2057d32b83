package main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font. Its glyph art (fonts 19456 and 19457) is missing, so the
 * placeholder glyphs are drawn from the device's font, in the current colour.
 */
public class BitmapFont
{
	private final Font	font	= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);


	/** Selects a glyph set; the device's font stands for all of them. */
	public void setGlyphs(Sprite[] glyphs)
	{
	}


	public int getHeight()
	{
		return font.getHeight();
	}


	public int stringWidth(String text)
	{
		return font.stringWidth(text);
	}


	/** Draws a line of text; an anchor without a vertical part is taken from the top, without a horizontal one from the left. */
	public void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
		{
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
		{
			anchor |= Graphics.LEFT;
		}
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}
}
