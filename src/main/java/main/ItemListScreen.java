package main;

import javax.microedition.lcdui.Graphics;

/**
 * A text panel with a row of choice buttons, one for each of its item ids,
 * in rectangle 2 of its panel image; up and down move the choice.
 */
public class ItemListScreen extends TextPanel
{
	private final int[]	buttons	= new int[5];


	public void onShow()
	{
		gridMode = true;
		selectedIndex = viewStart = 0;
		viewSize = itemTotal;
		primaryImage.collide(0, buttons, 2);
	}


	public void paintContents(Graphics g)
	{
		super.paintContents(g);
		int width = buttons[2] / itemTotal;
		for (int i = 0; i < itemTotal; i++)
		{
			int x = originX + buttons[0] + width * i + 2;
			int y = originY + buttons[1];
			g.setColor(8537370);
			if (i == selectedIndex)
			{
				g.fillRect(x, y, width - 4, buttons[3]);
				g.setColor(14928515);
			}
			else
			{
				g.drawRect(x, y, width - 5, buttons[3] - 1);
			}
			Game.font.drawString(g, Game.strings.get(itemIds[i]), x + (width - 4) / 2, y + (buttons[3] - Game.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
