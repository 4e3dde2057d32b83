package main;

import javax.microedition.lcdui.Graphics;

public class GraphicsUtil
{
	/** Fills a rectangle with colours going from {@code top} at its top to {@code bottom} at its bottom. */
	public static void fillGradient(Graphics g, int x, int y, int w, int h, int top, int bottom)
	{
		for (int j = 0; j < h; j++)
		{
			int color = 0;
			for (int shift = 0; shift <= 16; shift += 8)
			{
				int a = (top >> shift) & 0xFF;
				int b = (bottom >> shift) & 0xFF;
				color |= (a + (b - a) * j / Math.max(1, h - 1)) << shift;
			}
			g.setColor(color);
			g.drawLine(x, y + j, x + w - 1, y + j);
		}
	}
}
