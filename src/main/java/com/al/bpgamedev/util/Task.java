package com.al.bpgamedev.util;

/**
 * A request to open a named screen, with its data: integers standing between
 * separators, read in turn.
 */
public class Task {

	private static final String SEPARATOR = "\n";

	private final String name;
	private byte[] data;
	private int readPosition;

	public Task(final int type, final String name, final byte[] data, final Object extra) {
		this.name = name;
		this.data = data;
	}

	public static Task create(final String name) {
		return new Task(1, name, null, null);
	}

	public static String getSeparator() {
		return SEPARATOR;
	}

	public final String getName() {
		return name;
	}

	/** The next integer of the data */
	public final int readInt() {
		final String text = new String(data);
		int end = text.indexOf(SEPARATOR, readPosition);
		if (end < 0) {
			end = text.length();
		}
		final int value = Integer.parseInt(text.substring(readPosition, end).trim());
		readPosition = Math.min(text.length(), end + SEPARATOR.length());
		return value;
	}

	public final void clear() {
		data = null;
		readPosition = 0;
	}
}
