package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The game's MIDlet: shows the canvas, which runs the game. */
public class GameMIDlet extends MIDlet
{
	private BaseCanvas	canvas;


	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new BaseCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}


	protected void pauseApp()
	{
	}


	protected void destroyApp(boolean unconditional)
	{
	}
}
