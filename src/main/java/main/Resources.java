package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's data from {@code /data/<id>.txt}: string tables and the
 * sprite data of images and definitions, in one plain-text format:
 *
 * <pre>
 * frame x y w h           a frame, its box measured from the point it is drawn at
 * rect x y w h tag        a rectangle of the frame above it
 * anim ms once|loop f...  an animation: frames f... shown ms each
 * outline                 the placeholder outlines the rectangles too
 * </pre>
 *
 * A bank with no file is one 24x24 frame. All art is missing: an image is a
 * blank placeholder, an outline of each frame's box.
 */
public class Resources
{
	private static byte[]	buffer;


	/** The lines of {@code /data/<id>.txt}, or null when there is no file. */
	static Vector readLines(int id)
	{
		InputStream in = Resources.class.getResourceAsStream("/data/" + id + ".txt");
		if (in == null)
		{
			return null;
		}
		Vector lines = new Vector();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (buffer == null)
			{
				buffer = new byte[4096];
			}
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			for (int start = 0; start < text.length();)
			{
				int end = text.indexOf('\n', start);
				end = end < 0 ? text.length() : end;
				String line = text.substring(start, end).trim();
				if (line.length() > 0 && line.charAt(0) != '#')
				{
					lines.addElement(line);
				}
				start = end + 1;
			}
		}
		catch (IOException e)
		{
		}
		return lines;
	}


	/** The whitespace-separated words of a line. */
	static String[] words(String line)
	{
		Vector list = new Vector();
		for (int start = 0; start < line.length();)
		{
			int end = line.indexOf(' ', start);
			end = end < 0 ? line.length() : end;
			if (end > start)
			{
				list.addElement(line.substring(start, end));
			}
			start = end + 1;
		}
		String[] words = new String[list.size()];
		list.copyInto(words);
		return words;
	}


	/** The boxes of the frame lines: x, y, w, h each; one 24x24 box when there are none. */
	static short[][] frameBoxes(Vector lines)
	{
		Vector boxes = new Vector();
		for (int j = 0; lines != null && j < lines.size(); j++)
		{
			String[] w = words((String) lines.elementAt(j));
			if (w[0].equals("frame"))
			{
				boxes.addElement(new short[] { Short.parseShort(w[1]), Short.parseShort(w[2]), Short.parseShort(w[3]), Short.parseShort(w[4]) });
			}
		}
		if (boxes.size() == 0)
		{
			boxes.addElement(new short[] { 0, 0, 24, 24 });
		}
		short[][] list = new short[boxes.size()][];
		boxes.copyInto(list);
		return list;
	}


	/** Loads the frames of image {@code id}, stacked one under another in its placeholder image. */
	public static Sprite[] loadSprites(int id)
	{
		short[][] boxes = frameBoxes(readLines(id));
		Sprite[] sprites = new Sprite[boxes.length];
		ByteArrayOutputStream sizes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(sizes);
		short top = 0;
		try
		{
			out.writeShort(boxes.length);
			for (int j = 0; j < boxes.length; j++)
			{
				short[] b = boxes[j];
				sprites[j] = new Sprite();
				sprites[j].setData(new short[] { b[0], b[1], 0, top, b[2], b[3], 0, 0, b[2], b[3] });
				out.writeShort(b[2]);
				out.writeShort(b[3]);
				top += b[3];
			}
		}
		catch (IOException e)
		{
		}
		Sprite.loadFrames(sprites, id, buffer, new DataInputStream(new ByteArrayInputStream(sizes.toByteArray())));
		return sprites;
	}


	/**
	 * Makes the placeholder image of image {@code index} from the frame sizes
	 * in {@code stream}: an outline of each frame, one under another. The
	 * turned copies in {@code images} are the same blank image.
	 */
	public static Image loadImage(int index, byte[] buffer, Image[] images, DataInputStream stream)
	{
		try
		{
			int count = stream.readShort();
			int[] sizes = new int[count * 2];
			int width = 1;
			int height = 0;
			for (int j = 0; j < sizes.length; j += 2)
			{
				sizes[j] = stream.readShort();
				sizes[j + 1] = stream.readShort();
				width = Math.max(width, sizes[j]);
				height += sizes[j + 1];
			}
			int[] pixels = new int[width * Math.max(1, height)];
			for (int j = 0, top = 0; j < sizes.length; top += sizes[j + 1], j += 2)
			{
				for (int y = top; y < top + sizes[j + 1]; y++)
				{
					for (int x = 0; x < sizes[j]; x++)
					{
						if (y == top || y == top + sizes[j + 1] - 1 || x == 0 || x == sizes[j] - 1)
						{
							pixels[y * width + x] = 0xFF808080;
						}
					}
				}
			}
			Image blank = Image.createRGBImage(pixels, width, Math.max(1, height), true);
			for (int j = 0; j < images.length; j++)
			{
				images[j] = blank;
			}
			return blank;
		}
		catch (IOException e)
		{
			return null;
		}
	}


	/** Loads string table {@code mode}. */
	public static StringTable loadStrings(int mode)
	{
		return new StringTable(readLines(mode));
	}


	public static void freeMemory()
	{
		System.gc();
	}


	/** Drops the loading buffer. */
	public static void flush()
	{
		buffer = null;
	}
}
