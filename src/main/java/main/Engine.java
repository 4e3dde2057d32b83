package main;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the current screen: opens the scene that {@link Director#changeScene}
 * asks for between frames, updates and paints it, and moves and draws the
 * pointer of the point-and-click screens.
 */
public class Engine
{
	/** The current screen; its frameMillis times the animations. */
	public static WidgetScreen	screen;
	/** The pointer: moved by the arrows or the stylus, drawn while visible. */
	public static SpriteLayer	cursor;
	private final Director		input;


	public Engine()
	{
		input = new Director();
		cursor = new SpriteLayer();
		cursor.allocate(1);
		cursor.addSprite(3076, 3073, 0, 160, 120);
		cursor.setVisible(false);
		Game.instance.setLanguage(20480);
		open((short) 7);
	}


	/** Makes the screen of scene {@code id}. */
	static WidgetScreen create(short id)
	{
		switch (id)
		{
			case 10:
				return new DialogScreen();
			case 11:
				return new ItemShopScreen();
			case 12:
				return new GameScene2();
			case 13:
				return new CardGameScreen();
			case 14:
				return new InventoryScreen();
			case 15:
				return new InventoryScreen2();
			case 16:
				return new BoardGameScreen();
			case 17:
				return new TutorialScene();
			case 18:
				return new GameScene();
			case 19:
				return new PuzzleScene();
			case 20:
				return new GameScreen2();
			case 21:
				return new QuestScene();
			case 22:
				return new GameScreen();
		}
		// Ids 26 and up are PuzzleScene2 with their id; the rest (below 10, 23 to 25) are
		// MenuScreen.
		if (id >= 26)
		{
			return new PuzzleScene2(id);
		}
		return new MenuScreen(id);
	}


	/** Opens scene {@code id}; scene 3 ends the MIDlet. */
	private void open(short id)
	{
		if (id == 3)
		{
			BaseCanvas canvas = Game.canvas;
			Game.destroy();
			canvas.quit();
			return;
		}
		if (screen != null)
		{
			screen.releaseWidgets();
		}
		if (id >= 10 && id <= 22)
		{
			// Only story screens 10 to 22 set stateCounter, to 0 to 12; other scenes leave it as
			// it was.
			SaveData.stateCounter = id - 10;
		}
		screen = create(id);
		screen.setLoading(true);
		Game.needsLayout = true;
	}


	public void tick()
	{
		input.poll();
		short id = input.takeScene();
		if (id != -1)
		{
			open(id);
			// After scene 3 the MIDlet is ending, so the old screen is not updated.
			if (id == 3)
			{
				return;
			}
		}
		screen.update();
		// the arrows move the pointer even while a room hides it under an item being carried
		int x = cursor.getOffsetX(0);
		int y = cursor.getOffsetY(0);
		// 4 px a frame while held; left wins over right and up over down when both are held.
		x += input.isHeld(15) ? -4 : input.isHeld(16) ? 4 : 0;
		y += input.isHeld(14) ? -4 : input.isHeld(17) ? 4 : 0;
		moveCursor(x, y);
	}


	/** Puts the pointer's tip at (x, y), kept inside the 320x240 area. */
	public static void moveCursor(int x, int y)
	{
		// Clamped to the area: (-3, 250) becomes (0, 239).
		cursor.setOffset(0, Math.max(0, Math.min(319, x)), Math.max(0, Math.min(239, y)));
	}


	public void render(Graphics g)
	{
		// While loading the black fill is skipped, so the previous picture stays under what is
		// painted.
		if (!screen.loading)
		{
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
		}
		screen.paintWidgets(g);
		if (cursor.isVisible() && !screen.loading)
		{
			cursor.paintContents(g);
		}
	}


	public void pause()
	{
		Game.instance.stopMusic();
	}


	public void resume()
	{
		screen.lastMillis = System.currentTimeMillis();
	}


	public void dispose()
	{
		screen.releaseWidgets();
		screen = null;
		cursor = null;
	}
}
