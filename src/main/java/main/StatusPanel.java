package main;

/**
 * The help overlay of the rooms: its own panel sprite (interface frame 12),
 * hidden until the menu's help opens it. Rectangle 0 of the panel is where
 * the help text goes.
 */
public class StatusPanel extends SpriteLayer
{
	public StatusPanel()
	{
		allocate(1);
		addSprite(3075, 3072, 12, 160, 120);
		setVisible(false);
	}
}
