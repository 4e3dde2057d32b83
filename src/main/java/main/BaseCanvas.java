package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: runs the frame loop of {@link Game}, hands keys and the
 * stylus to {@link Director} and the pointer, and keeps the record store
 * (records 0-2 the save slots, 4 the header) with the byte buffers that
 * {@link SaveData} writes and reads.
 */
public class BaseCanvas extends Canvas implements Runnable
{
	public static byte[]	writeBuffer;
	public static int		writePos;
	public static byte[]	readBuffer;
	public static int		readPos;
	private final MIDlet	midlet;
	private Game			game;
	private boolean			running	= true;
	private long			lastTick;
	private int				tickDelta;
	private int				originX;
	private int				originY;


	public BaseCanvas(MIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		new Thread(this).start();
	}


	public void run()
	{
		game = new Game(this);
		lastTick = System.currentTimeMillis();
		while (running)
		{
			long now = System.currentTimeMillis();
			// The ms since the previous pass, sleep included, so a pass that oversleeps hands the
			// game a larger step.
			tickDelta = (int) (now - lastTick);
			lastTick = now;
			if (isShown())
			{
				game.tick();
				// game.tick can end the MIDlet (scene 3 calls Game.destroy and quit), so nothing
				// is repainted after the game is gone.
				if (!running)
				{
					break;
				}
				game.repaint();
				repaint();
				serviceRepaints();
			}
			try
			{
				// Aims at one pass per 40 ms, but always sleeps at least 5 ms: a pass that took 30
				// ms sleeps 10 ms, one that took 38 ms or more sleeps 5 ms.
				Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}


	protected void paint(Graphics g)
	{
		// Nothing is drawn until Game.engine exists.
		if (Game.engine != null)
		{
			game.render(g);
		}
	}


	protected void hideNotify()
	{
		if (game != null)
		{
			game.pause();
		}
	}


	protected void showNotify()
	{
		if (game != null)
		{
			game.resume();
		}
	}


	/**
	 * The game's 320x240 area needs the whole screen of a 320x240 device: the
	 * canvas stays in full screen mode, where the host's smaller normal mode
	 * would cut the area.
	 */
	public void setFullScreenMode(boolean mode)
	{
		super.setFullScreenMode(true);
	}


	/** Stops the loop and ends the MIDlet. */
	public void quit()
	{
		running = false;
		midlet.notifyDestroyed();
	}


	public int getTickDelta()
	{
		return tickDelta;
	}


	/** Where the 320x240 area starts on the screen, for the stylus. */
	public void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}


	/** Brings the clip back to the whole 320x240 area. */
	public void drawFrame(Graphics g)
	{
		g.setClip(0, 0, 320, 240);
	}


	protected void keyPressed(int keyCode)
	{
		if (Director.instance != null)
		{
			Director.instance.keyDown(keyToCode(keyCode));
		}
	}


	protected void keyReleased(int keyCode)
	{
		if (Director.instance != null)
		{
			Director.instance.keyUp(keyToCode(keyCode));
		}
	}


	/** Maps a device key to a Director code, or -1. */
	int keyToCode(int keyCode)
	{
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			return keyCode - KEY_NUM0;
		}
		if (keyCode == -6)
		{
			return 13;
		}
		if (keyCode == -7)
		{
			return 12;
		}
		// Checked only after the fixed codes, so a key that is both a digit and a game action
		// counts as the digit.
		switch (getGameAction(keyCode))
		{
			case UP:
				return 14;
			case LEFT:
				return 15;
			case RIGHT:
				return 16;
			case DOWN:
				return 17;
			case FIRE:
				return 18;
		}
		return -1;
	}


	protected void pointerPressed(int x, int y)
	{
		// The pointer is moved first so the press acts where the stylus touched.
		pointerDragged(x, y);
		keyPressed(getKeyCode(FIRE));
	}


	protected void pointerDragged(int x, int y)
	{
		if (Engine.cursor != null)
		{
			// Stylus positions are screen ones; taking off the origin gives positions in the
			// 320x240 area.
			Engine.moveCursor(x - originX, y - originY);
		}
	}


	protected void pointerReleased(int x, int y)
	{
		// The pointer is moved before the release so the release acts at the lifted position.
		pointerDragged(x, y);
		keyReleased(getKeyCode(FIRE));
	}


	public static int parseInt(String text, int fallback)
	{
		try
		{
			// Integer.parseInt throws NumberFormatException on null too, so null also gives the
			// fallback.
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}


	/** Returns record {@code id} of the store, or null if it is empty or missing. */
	public byte[] readRecord(int id)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("save", true);
			// Record IDs start at 1, so slot id is record id + 1; an id past the last record added
			// reads as null instead of throwing.
			byte[] data = id + 1 < store.getNextRecordID() ? store.getRecord(id + 1) : null;
			store.closeRecordStore();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}


	public void writeRecord(int id, byte[] data)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("save", true);
			// setRecord needs an existing record, so empty ones are added up to id + 1: writing id
			// 4 to an empty store adds records 1 to 5.
			while (store.getNextRecordID() <= id + 1)
			{
				store.addRecord(null, 0, 0);
			}
			store.setRecord(id + 1, data, 0, data.length);
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
	}


	public static void writeInt(int value)
	{
		for (int shift = 24; shift >= 0; shift -= 8)
		{
			// High byte first, the order readInt reads back: 258 is written as 0, 0, 1, 2.
			writeBuffer[writePos++] = (byte) (value >> shift);
		}
	}


	public static void writeBoolean(boolean value)
	{
		writeBuffer[writePos++] = (byte) (value ? 1 : 0);
	}


	public static int readInt()
	{
		int value = 0;
		for (int j = 0; j < 4; j++)
		{
			// The mask stops bytes above 127 from sign-extending into the higher bits.
			value = (value << 8) | (readBuffer[readPos++] & 0xFF);
		}
		return value;
	}


	public static boolean readBoolean()
	{
		return readBuffer[readPos++] != 0;
	}
}
