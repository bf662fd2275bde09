package com.al.bpgamedev.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The texts of one section at a time, read from the UTF-8 resource
 * "/text" + section + ".txt": a "key=text" line each.
 */
public class TextBundle {

	private final Hashtable texts;

	public TextBundle(final int initialCapacity) {
		texts = new Hashtable(initialCapacity);
	}

	/** Reads a section, in place of the one read before */
	public final void load(final String section) throws IOException {
		final InputStream in = getClass().getResourceAsStream("/text" + section + ".txt");
		if (in == null) {
			throw new IOException("no texts for " + section);
		}
		texts.clear();
		final Reader reader = new InputStreamReader(in, "UTF-8");
		final StringBuffer line = new StringBuffer();
		try {
			for (int c = reader.read(); c >= 0 || line.length() > 0; c = reader.read()) {
				if (c >= 0 && c != '\n') {
					if (c != '\r') {
						line.append((char) c);
					}
					continue;
				}
				final String text = line.toString();
				final int equals = text.indexOf('=');
				if (equals > 0) {
					texts.put(text.substring(0, equals), text.substring(equals + 1));
				}
				line.setLength(0);
				if (c < 0) {
					break;
				}
			}
		} finally {
			reader.close();
		}
	}

	/** The text of a key, or null where the section has none */
	public final String getString(final String key) {
		return (String) texts.get(key);
	}

	public final void unload() {
		texts.clear();
	}
}
