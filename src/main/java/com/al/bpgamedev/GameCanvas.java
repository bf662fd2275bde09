/*
 * Keeps named screens in a Vector in the order they were added and drives them from three sides: a
 * ticker thread that updates every active screen once per TICK, paint(), which draws every shown
 * or active screen and then the overlay, and the key callbacks, which go to the last added active
 * screen. showScreen loads a screen on its own loader thread, moving it through QUEUED, LOADING
 * and LOADED. Screen.updateStatus then picks LOADED, SHOWN or ACTIVE from the shown, suspended,
 * visible and enabled flags. The screens Vector is also the lock, so ticks, painting, keys and
 * adding or removing screens never overlap.
 */
package com.al.bpgamedev;

import com.al.bpgamedev.util.Pausable;
import com.al.bpgamedev.util.Task;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas holding named screens. It loads each shown screen on a
 * thread of its own, runs a tick at a steady rate, paints the shown screens and
 * then its overlay, and hands keys to the active screen.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

	/** Milliseconds between two ticks */
	public static final int TICK = 50;

	/**
	 * Pairs of key code and slot in keyStates, read two at a time: -3 maps to slot 14 and 42 ('*')
	 * maps to slot 10. Digits never reach this table.
	 */
	private static final int[] KEY_SLOTS = { -1, 12, -2, 13, -3, 14, -4, 15, -5, 16, 42, 10, 35, 11 };

	private final GameMIDlet midlet;
	private final Vector screens = new Vector();
	/**
	 * One flag per slot, 0 to 16, as slot() numbers them.
	 */
	private final boolean[] keyStates = new boolean[17];
	private final String[] softKeyLabels = new String[2];
	private int backgroundColor;
	private int nextId = 1;
	/**
	 * The first press measures its duration from the canvas's creation.
	 */
	private long lastKeyTime = System.currentTimeMillis();
	private Thread ticker;

	public GameCanvas(final GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public final GameMIDlet getMidlet() {
		return midlet;
	}

	/** The handler for tasks that open screens */
	public abstract void handleForm(Task task);

	/**
	 * Starts a ticker only when none is recorded, so calling start twice runs one loop; after
	 * stop() a fresh thread is made.
	 */
	final synchronized void start() {
		if (ticker == null) {
			ticker = new Thread(this, "ticker");
			ticker.start();
		}
	}

	/**
	 * Nothing is interrupted: the old loop ends at its next check, up to one sleep later.
	 */
	final synchronized void stop() {
		ticker = null;
	}

	public final void run() {
		while (ticker == Thread.currentThread()) {
			final long start = System.currentTimeMillis();
			synchronized (screens) {
				update();
			}
			repaint();
			// Subtracts the time the update took: 20 ms of work gives a 30 ms sleep. Any wait
			// under 5 ms, negative included, becomes 5, so a slow tick stretches the period.
			final long wait = TICK - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Copies under the lock so callers can loop without it while other threads add or remove
	 * screens.
	 */
	private Screen[] snapshot() {
		synchronized (screens) {
			final Screen[] list = new Screen[screens.size()];
			screens.copyInto(list);
			return list;
		}
	}

	/** The screen taking keys: the last added active one */
	private Screen activeScreen() {
		final Screen[] list = snapshot();
		for (int i = list.length - 1; i >= 0; i--) {
			if (list[i].status == Screen.ACTIVE) {
				return list[i];
			}
		}
		return null;
	}

	/** One tick: the active screens' update and held keys */
	protected void update() {
		final Screen[] list = snapshot();
		// Picked before the updates run, so a screen that turns active during this tick gets held
		// keys only on the next one.
		final Screen active = activeScreen();
		for (int i = 0; i < list.length; i++) {
			if (list[i].status == Screen.ACTIVE) {
				list[i].tickCount++;
				list[i].update();
			}
		}
		// Checked again because one of the updates above may have hidden, suspended or disabled
		// it.
		if (active != null && active.status == Screen.ACTIVE) {
			active.handleKeyStates(keyStates);
		}
	}

	protected void paint(final Graphics g) {
		synchronized (screens) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			final Screen[] list = snapshot();
			for (int i = 0; i < list.length; i++) {
				if (list[i].status == Screen.SHOWN || list[i].status == Screen.ACTIVE) {
					list[i].paint(g);
				}
			}
			// Drawn last, so it covers every screen; screens paint in the order they were added,
			// so later ones cover earlier ones.
			drawOverlay(g);
		}
	}

	/** Painted over the screens */
	protected void drawOverlay(final Graphics g) {
	}

	/** Adds a screen; one held under the same name is removed first */
	public final void addScreen(final Screen screen) {
		// removeScreen also calls releaseResources on the screen being replaced.
		final Screen held = findScreen(screen.getName());
		if (held != null) {
			removeScreen(held.id);
		}
		synchronized (screens) {
			screen.canvas = this;
			// Ids count up from 1 and are never reused, so a stale id cannot remove the
			// replacement.
			screen.id = nextId++;
			screen.status = Screen.ADDED;
			screens.addElement(screen);
		}
	}

	public final Screen findScreen(final String name) {
		final Screen[] list = snapshot();
		for (int i = list.length - 1; i >= 0; i--) {
			if (list[i].getName().equals(name)) {
				return list[i];
			}
		}
		return null;
	}

	/** Shows a screen, loading it first on a thread of its own if need be */
	public final void showScreen(final String name) {
		final Screen screen = findScreen(name);
		if (screen == null) {
			return;
		}
		synchronized (screens) {
			// Resets tickCount even when the screen is already loaded. updateStatus changes
			// nothing before LOADED, so only a screen still ADDED goes on to queue a loader;
			// QUEUED or LOADING returns here, which prevents a second loader.
			screen.shown = true;
			screen.tickCount = 0;
			screen.updateStatus();
			if (screen.status != Screen.ADDED) {
				return;
			}
			screen.status = Screen.QUEUED;
		}
		new Thread(new Runnable() {
			public void run() {
				screen.status = Screen.LOADING;
				try {
					// Runs outside the lock; a RuntimeException is printed and the screen is still
					// marked loaded.
					screen.loadContent();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				synchronized (screens) {
					// A screen removed while loading was reset to ADDED and must not be marked
					// loaded.
					if (screens.contains(screen)) {
						screen.status = Screen.LOADED;
						// Applies any hide, suspend or show calls made while it was loading.
						screen.updateStatus();
					}
				}
				repaint();
			}
		}, "loader").start();
	}

	public final void hideScreen(final String name) {
		final Screen screen = findScreen(name);
		if (screen != null) {
			// A screen still loading keeps its status; it becomes LOADED, not shown, once the
			// loader finishes.
			screen.shown = false;
			screen.updateStatus();
		}
	}

	/** Hides a screen and pauses it, if it can be */
	public final void suspendScreen(final String name) {
		final Screen screen = findScreen(name);
		if (screen != null) {
			screen.suspended = true;
			screen.updateStatus();
			if (screen instanceof Pausable) {
				((Pausable) screen).pause();
			}
		}
	}

	public final void resumeScreen(final String name) {
		final Screen screen = findScreen(name);
		if (screen != null) {
			screen.suspended = false;
			screen.updateStatus();
			if (screen instanceof Pausable) {
				((Pausable) screen).resume();
			}
		}
	}

	/**
	 * Resets the status to ADDED, so showing the screen again after re-adding it reloads it.
	 */
	public final void removeScreen(final int id) {
		final Screen[] list = snapshot();
		for (int i = 0; i < list.length; i++) {
			if (list[i].id == id) {
				synchronized (screens) {
					screens.removeElement(list[i]);
					list[i].status = Screen.ADDED;
					list[i].releaseResources();
				}
			}
		}
	}

	/** Rows of {name, status} */
	public final String[][] getScreenList() {
		final Screen[] list = snapshot();
		final String[][] rows = new String[list.length][];
		for (int i = 0; i < list.length; i++) {
			// Status as a decimal string, for example "5" for ACTIVE.
			rows[i] = new String[] { list[i].getName(), String.valueOf(list[i].status) };
		}
		return rows;
	}

	public final void refresh() {
		repaint();
	}

	public final void setBackgroundColor(final int color) {
		backgroundColor = color;
	}

	public final void setSoftKeyLabels(final String left, final String right) {
		softKeyLabels[0] = left;
		softKeyLabels[1] = right;
	}

	/** The label of the soft key -6 or -7 */
	public final String getSoftKeyLabel(final int keyCode) {
		return keyCode == -6 ? softKeyLabels[0] : keyCode == -7 ? softKeyLabels[1] : null;
	}

	/** Lets go of every held key */
	public final void resetKeys() {
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = false;
		}
	}

	/**
	 * '0' to '9' (codes 48 to 57) map to slots 0 to 9, and other codes come from KEY_SLOTS; -1
	 * means the key has no slot.
	 */
	private static int slot(final int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			return keyCode - '0';
		}
		for (int i = 0; i < KEY_SLOTS.length; i += 2) {
			if (KEY_SLOTS[i] == keyCode) {
				return KEY_SLOTS[i + 1];
			}
		}
		return -1;
	}

	protected void keyPressed(final int keyCode) {
		synchronized (screens) {
			final long now = System.currentTimeMillis();
			final long duration = now - lastKeyTime;
			lastKeyTime = now;
			// A key with no slot is not recorded as held but still reaches the screen below.
			if (slot(keyCode) >= 0) {
				keyStates[slot(keyCode)] = true;
			}
			final Screen active = activeScreen();
			if (active == null) {
				return;
			}
			// Soft keys go to handleCommand with the labels from setSoftKeyLabels; every other key
			// goes to handleKey.
			if (keyCode == -6 || keyCode == -7) {
				active.handleCommand(keyCode, getSoftKeyLabel(keyCode));
			} else {
				active.handleKey(keyCode, duration);
			}
		}
		// Outside the lock, so the press shows without waiting for the next tick.
		repaint();
	}

	protected void keyReleased(final int keyCode) {
		synchronized (screens) {
			if (slot(keyCode) >= 0) {
				keyStates[slot(keyCode)] = false;
			}
			final Screen active = activeScreen();
			if (active != null) {
				// lastKeyTime moves on every press, so this is the time since the latest press of
				// any key.
				active.handleKeyRelease(keyCode, System.currentTimeMillis() - lastKeyTime);
			}
		}
	}
}
