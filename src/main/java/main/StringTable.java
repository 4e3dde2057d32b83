package main;

import java.util.Vector;

/** The texts of one language: lines of "id text", where \n in a text is a line break. */
public class StringTable
{
	private String[]	texts	= new String[0];


	public StringTable(Vector lines)
	{
		for (int j = 0; lines != null && j < lines.size(); j++)
		{
			String line = (String) lines.elementAt(j);
			int space = line.indexOf(' ');
			// A line holding only an id stores an empty text; a non-numeric id throws out of the
			// constructor.
			int id = Integer.parseInt(space < 0 ? line : line.substring(0, space));
			if (id >= texts.length)
			{
				// Grows to id + 1; skipped ids stay null and get returns "" for them. A later line
				// with the same id replaces the earlier text.
				String[] grown = new String[id + 1];
				System.arraycopy(texts, 0, grown, 0, texts.length);
				texts = grown;
			}
			StringBuffer text = new StringBuffer(space < 0 ? "" : line.substring(space + 1));
			// The bound is read again each step because every replacement shortens the text by
			// one.
			for (int k = 0; k < text.length() - 1; k++)
			{
				if (text.charAt(k) == '\\' && text.charAt(k + 1) == 'n')
				{
					text.deleteCharAt(k + 1);
					text.setCharAt(k, '\n');
				}
			}
			texts[id] = text.toString();
		}
	}


	/** The text of {@code id}, or an empty one. */
	public String get(int id)
	{
		return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
	}
}
