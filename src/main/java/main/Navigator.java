package main;

/**
 * The bank cache. A bank is an image ({@link Sprite} frames) or a sprite
 * definition ({@link FrameSet}) with its image; each loaded bank keeps an
 * index until its last user releases it. Index 0 is never given out, so a
 * slot that never loaded anything releases nothing.
 */
public class Navigator
{
	public static Sprite[][]	imageFrames		= new Sprite[256][];
	public static FrameSet[]	spriteSets		= new FrameSet[256];
	private static int[]		imageIds		= new int[256];
	private static int[]		imageUsers		= new int[256];
	private static int[]		setIds			= new int[256];
	private static int[]		setUsers		= new int[256];
	private static int			loadedImage;
	private static int			loadedSpriteSet;


	/**
	 * Loads definition {@code id} with image {@code imageId}, or, when
	 * {@code imageId} is -1, image {@code id} alone.
	 */
	public static void loadResource(int id, int imageId)
	{
		loadedSpriteSet = -1;
		if (imageId == -1)
		{
			imageId = id;
		}
		else
		{
			loadedSpriteSet = find(setIds, setUsers, id);
			if (setUsers[loadedSpriteSet]++ == 0)
			{
				spriteSets[loadedSpriteSet] = new FrameSet(id);
			}
		}
		loadedImage = find(imageIds, imageUsers, imageId);
		if (imageUsers[loadedImage]++ == 0)
		{
			imageFrames[loadedImage] = Resources.loadSprites(imageId);
		}
	}


	/** The index of bank {@code id} if loaded, else of a free entry for it. */
	private static int find(int[] ids, int[] users, int id)
	{
		int free = 0;
		for (int j = ids.length - 1; j > 0; j--)
		{
			if (users[j] > 0 && ids[j] == id)
			{
				return j;
			}
			if (users[j] == 0)
			{
				free = j;
			}
		}
		ids[free] = id;
		return free;
	}
	/** The image index of the last {@link #loadResource}. */
	public static int getLoadedImage()
	{
		return loadedImage;
	}


	/** The definition index of the last {@link #loadResource}, or -1. */
	public static int getLoadedSpriteSet()
	{
		return loadedSpriteSet;
	}


	/** Drops one user of the image and definition at these indices. */
	public static void releaseResource(int image, int spriteSet)
	{
		if (image > 0 && image < imageUsers.length && imageUsers[image] > 0 && --imageUsers[image] == 0)
		{
			imageFrames[image] = null;
		}
		if (spriteSet > 0 && spriteSet < setUsers.length && setUsers[spriteSet] > 0 && --setUsers[spriteSet] == 0)
		{
			spriteSets[spriteSet] = null;
		}
	}


	public static void clear()
	{
		for (int j = 0; j < imageUsers.length; j++)
		{
			imageUsers[j] = 0;
			imageFrames[j] = null;
		}
		for (int j = 0; j < setUsers.length; j++)
		{
			setUsers[j] = 0;
			spriteSets[j] = null;
		}
	}
}
