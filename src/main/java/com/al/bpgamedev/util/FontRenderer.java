/*
 * Draws, measures and wraps text in one font and colour kept as state, which setFont and setColor
 * change. wrapText splits at line breaks first and then hands each paragraph to wrapParagraph,
 * which fills lines word by word.
 */
package com.al.bpgamedev.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws, measures and word-wraps text in one MIDP font and colour.
 */
public class FontRenderer {

	private Font font = Font.getDefaultFont();
	private int color;

	public FontRenderer(final TextBundle texts) {
	}

	public final void setFont(final Font font) {
		this.font = font;
	}

	public final void setColor(final int color) {
		this.color = color;
	}

	/**
	 * A null text draws nothing and leaves the Graphics font and colour unchanged.
	 */
	public final void drawString(final Graphics g, final String text, final int x, final int y, final int anchor) {
		if (text != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(text, x, y, anchor);
		}
	}

	public final int stringWidth(final String text) {
		return text == null ? 0 : font.stringWidth(text);
	}

	public final int getHeight() {
		return font.getHeight();
	}

	/** Splits a text into lines no wider than width, at spaces and line breaks */
	public final String[] wrapText(final String text, final int width) {
		final Vector lines = new Vector();
		int start = 0;
		// Using <= means a trailing newline adds a final empty line ("a\n" gives "a" and ""), an
		// empty text gives one empty line, and a null text gives none.
		while (text != null && start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrapParagraph(text.substring(start, end), width, lines);
			start = end + 1;
		}
		final String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private void wrapParagraph(final String paragraph, final int width, final Vector lines) {
		String line = "";
		int start = 0;
		while (start < paragraph.length()) {
			// Two spaces in a row give an empty word, which keeps the extra space inside the line.
			int end = paragraph.indexOf(' ', start);
			if (end < 0) {
				end = paragraph.length();
			}
			final String word = paragraph.substring(start, end);
			final String joined = line.length() == 0 ? word : line + " " + word;
			// A word wider than width on an empty line is still taken whole, so such a line can be
			// wider than width.
			if (font.stringWidth(joined) <= width || line.length() == 0) {
				line = joined;
			} else {
				lines.addElement(line);
				line = word;
			}
			start = end + 1;
		}
		lines.addElement(line);
	}
}
