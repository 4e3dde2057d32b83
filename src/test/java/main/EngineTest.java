/*
 * These tests mostly build fresh objects instead of going through a room: a Director for key
 * edges, TextPanel, ListMenu and ItemListScreen for scrolling and choices, WrappedText for line
 * breaks, Navigator's banks for reference counts, and SpriteLayer for animation, rects and reset.
 * Only the story-counter test opens scenes. The key test builds its own Director, so it puts the
 * shared Director.instance back at its end.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the screens rest on: keys, scenes, panels, banks and animations. */
public class EngineTest extends GameRun
{
	@Test
	public void keyCountsAsPressedInOneFrameOnlyEvenWhenReleasedBeforeIt()
	{
		Director game = Director.instance;
		Director keys = new Director();
		keys.keyDown(18);
		keys.poll();
		assertTrue(keys.isPressed(18) && keys.isHeld(18));
		keys.poll();
		assertFalse(keys.isPressed(18));
		assertTrue(keys.isHeld(18));
		keys.keyUp(18);
		keys.poll();
		assertTrue(keys.wasReleased(18));
		assertFalse(keys.isHeld(18));
		// A key that goes down and up between two polls still counts as both pressed and released
		// at the next poll. The poll after that clears both.
		keys.keyDown(16);
		keys.keyUp(16);
		keys.poll();
		assertTrue(keys.isPressed(16) && keys.wasReleased(16));
		keys.poll();
		assertFalse(keys.isPressed(16) || keys.wasReleased(16));
		Director.instance = game;
	}


	@Test
	public void enteringAScreenOfTheStorySetsTheStateCounterAndNoOtherScreenDoes()
	{
		// stateCounter holds the room id minus 10. Scenes 4, 23 and 29 leave it at 9, and scene
		// 10, a DialogScreen, sets it to 10 - 10 = 0.
		SaveData.stateCounter = 9;
		open(4);
		open(23);
		open(29);
		assertEquals(9, SaveData.stateCounter);
		assertTrue(open(10) instanceof DialogScreen);
		assertEquals(0, SaveData.stateCounter);
	}


	@Test
	public void textScrollsLineByLineOnlyWithTheFocusAndStopsAtTheBottom()
	{
		TextPanel panel = new TextPanel();
		panel.layoutAt(10, 160, 0);
		panel.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty\n1\n2\n3\n4\n5\n6");
		assertFalse(panel.atBottom());
		// Without the focus, scrollDown leaves the offset at 0.
		panel.scrollDown();
		assertEquals(0, scrolled(panel));
		panel.setFocus(true);
		// At most 20 scrolls reach the bottom; after that, one more scrollDown leaves the offset
		// unchanged.
		for (int i = 0; i < 20 && !panel.atBottom(); i++)
		{
			panel.scrollDown();
		}
		int bottom = scrolled(panel);
		assertTrue(panel.atBottom() && bottom > 0);
		panel.scrollDown();
		assertEquals(bottom, scrolled(panel));
	}


	@Test
	public void linesBreakAtSpacesToFitTheWidthAndAtLineBreaks()
	{
		WrappedText text = new WrappedText(Game.canvas);
		// The width fits "aaa bbb" but not a third word, so the lines are "aaa bbb", "ccc", the
		// empty line between the two breaks, and "ddd": 4 in all.
		text.layout(Game.font, "aaa bbb ccc\n\nddd", Game.font.stringWidth("aaa bbb") + 1);
		assertEquals(4, text.lineCount());
		// A word wider than 5 pixels is not split, so it and "x" make just two lines.
		text.layout(Game.font, "averyveryverylongword x", 5);
		assertEquals(2, text.lineCount());
	}


	@Test
	public void choicesMoveWithTheKeysAndWrapAround()
	{
		TextPanel list = new ListMenu();
		list.setItemTotal(5);
		list.setItemIds(new int[] { 3, 4, 5, 6, 7 });
		list.onShow();
		list.setFocus(true);
		// From the first of five ids, up wraps to the last (7) and down wraps back to the first
		// (3).
		list.onKeyUp();
		assertEquals(7, list.getSelectedItemId());
		list.onKeyDown();
		assertEquals(3, list.getSelectedItemId());
		TextPanel buttons = new ItemListScreen();
		buttons.layoutCentered(1);
		buttons.setItemTotal(2);
		buttons.setItemIds(new int[] { 16, 17 });
		buttons.onShow();
		// ItemListScreen starts with nothing selected (-1). The first down press gives 17 and the
		// next wraps to 16.
		assertEquals(-1, buttons.getSelectedItemId());
		buttons.setFocus(true);
		buttons.onKeyDown();
		assertEquals(17, buttons.getSelectedItemId());
		buttons.onKeyDown();
		assertEquals(16, buttons.getSelectedItemId());
	}


	@Test
	public void bankStaysLoadedUntilItsLastUserReleasesIt()
	{
		// Loading the same bank twice shares one FrameSet and counts two users. The release of (0,
		// 0) leaves this set loaded, and only the second real release clears both the frames and
		// the image.
		Navigator.loadResource(4227, 4117);
		int set = Navigator.getLoadedSpriteSet();
		int image = Navigator.getLoadedImage();
		FrameSet frames = Navigator.spriteSets[set];
		Navigator.loadResource(4227, 4117);
		assertSame(frames, Navigator.spriteSets[Navigator.getLoadedSpriteSet()]);
		Navigator.releaseResource(image, set);
		Navigator.releaseResource(0, 0);
		assertNotNull(Navigator.spriteSets[set]);
		Navigator.releaseResource(image, set);
		assertNull(Navigator.spriteSets[set]);
		assertNull(Navigator.imageFrames[image]);
	}


	@Test
	public void animationPlayedOnceMovesTheSlotToTheNextAndALoopNeverEnds()
	{
		SpriteLayer layer = new SpriteLayer();
		layer.allocate(2);
		layer.addAnimation(4295, 4181, 10, 0, 0);
		layer.addAnimation(3077, 3074, 0, 0, 0);
		// With frameMillis at 100, slot 0 still shows frame 10 after three ticks and frame 11
		// after five, while slot 1 stays at frame 0.
		Engine.screen.frameMillis = 100;
		for (int i = 0; i < 3; i++)
		{
			layer.tick();
		}
		assertEquals(10, layer.getFrame(0));
		for (int i = 0; i < 2; i++)
		{
			layer.tick();
		}
		assertEquals(11, layer.getFrame(0));
		assertEquals(0, layer.getFrame(1));
	}


	@Test
	public void listShowsTheArrowOnlyOfTheWayItCanScroll()
	{
		TextPanel list = new ListMenu();
		list.setItemTotal(12);
		list.setClipRect(80, 0, 160, 240);
		list.setItemIds(new int[] { 3, 4, 5, 6, 7, 3, 4, 5, 6, 7, 3, 4 });
		list.onShow();
		list.setFocus(true);
		Graphics g = Image.createImage(320, 240).getGraphics();
		list.paintContents(g);
		list.paintContents(g);
		// By arrow's code, at the start selectorB is 1 (down) and selectorC is 3 (none). After up
		// wraps to the last item, B becomes 3 and C becomes 2 (up).
		assertEquals(1, arrow(list, "selectorB"));
		assertEquals(3, arrow(list, "selectorC"));
		list.onKeyUp();
		list.paintContents(g);
		list.paintContents(g);
		assertEquals(3, arrow(list, "selectorB"));
		assertEquals(2, arrow(list, "selectorC"));
	}


	/** The animation of a scroll arrow of a list: 1 down, 2 up, 3 none. */
	static int arrow(TextPanel list, String name)
	{
		// selectorB and selectorC are private fields of ListMenu, so they are read by reflection.
		return ((ItemMarker) fieldOf(ListMenu.class, name, list)).getAnimation();
	}


	@Test
	public void layerDrawsAfterItsRectsAreReadAndTakesNewSpritesAfterAReset()
	{
		SpriteLayer layer = new SpriteLayer();
		layer.allocate(2);
		layer.addSprite(2050, 2048, 0, 0, 0);
		layer.addSprite(3077, 3074, 0, 0, 0);
		Graphics g = Image.createImage(320, 240).getGraphics();
		// Before any draw, slot 1 has no pixel rects. After a draw, slot 0's rects hold an x that
		// a second draw leaves in place.
		assertEquals(0, layer.getPixelRects(1).length);
		layer.draw(g);
		int[] button = layer.getPixelRects(0);
		int x = button[0];
		layer.draw(g);
		assertEquals(x, button[0]);
		// After reset, the next addSprite fills slot 0 again, now with frame 1.
		layer.reset();
		layer.addSprite(3077, 3074, 1, 0, 0);
		assertEquals(1, layer.getFrame(0));
	}


	@Test
	public void hitboxBufferIsFilledWhenGrownAndAMissingStringTableReadsEmpty()
	{
		// Growing from null to 1 cell and then to 3 fills the new cells, so boxes[2] is not null.
		// loadStrings(12345) returns a table whose id 1 reads as "" rather than failing.
		Hitbox[] boxes = Hitbox.ensureCapacity(Hitbox.ensureCapacity(null, 1), 3);
		assertNotNull(boxes[2]);
		assertEquals("", Resources.loadStrings(12345).get(1));
	}
}
