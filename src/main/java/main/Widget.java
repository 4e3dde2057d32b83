package main;

import javax.microedition.lcdui.Graphics;

/**
 * A part of a {@link WidgetScreen}: painted in the order of its depth while
 * visible, stepped each frame, and given the keys while it has the focus.
 */
public class Widget
{
	/**
	 * Read from Game when the widget is built; a widget made before Game sets them keeps null.
	 */
	public BaseCanvas	owner		= Game.canvas;
	public Navigator	resources	= Game.banks;
	/** True while the widget has the key focus. */
	public boolean		started;
	private boolean		visible		= true;
	private int			depth;


	public boolean isVisible()
	{
		return visible;
	}


	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}


	/** Sets the paint order: lower depths are painted first. */
	public void setDepth(int depth)
	{
		this.depth = depth;
	}


	/**
	 * The paint order is the depth set by setDepth.
	 */
	public int getPriority()
	{
		return depth;
	}


	public void setFocus(boolean focus)
	{
		started = focus;
	}


	/** A hidden widget does not animate. */
	public boolean isPaused()
	{
		return !visible;
	}


	public void onShow()
	{
	}


	/** Called each frame while the widget is visible. */
	public void onVisibleFrame()
	{
	}


	/** Called each frame while the widget has the focus. */
	public void onFocusedFrame()
	{
	}


	public void paintContents(Graphics g)
	{
	}


	public void releaseResources()
	{
	}


	public void reset()
	{
	}
}
