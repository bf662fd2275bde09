package com.al.bpgamedev;

import javax.microedition.lcdui.Graphics;

/**
 * One named screen held by a {@link GameCanvas}. The canvas loads it off the
 * painting thread, paints it while it is shown and hands it the ticks and keys
 * while it is active.
 */
public abstract class Screen {

	/** Added to a canvas, not yet asked to load */
	public static final int ADDED = 0;
	/** Waiting for its loader */
	public static final int QUEUED = 1;
	/** Its loadContent is running */
	public static final int LOADING = 2;
	/** Loaded and hidden (or suspended) */
	public static final int LOADED = 3;
	/** Loaded and painted, not taking keys */
	public static final int SHOWN = 4;
	/** Loaded, painted and taking keys and ticks */
	public static final int ACTIVE = 5;

	private final String name;
	GameCanvas canvas;
	int id;
	int status = ADDED;
	boolean shown;
	boolean suspended;
	private boolean visible = true;
	private boolean enabled = true;
	int tickCount;

	public Screen(final String name) {
		this.name = name;
	}

	public Screen() {
		this(null);
	}

	public final String getName() {
		return name != null ? name : getClass().getName();
	}

	public final int getScreenId() {
		return id;
	}

	public final GameCanvas getCanvas() {
		return canvas;
	}

	public final int getScreenWidth() {
		return canvas.getWidth();
	}

	public final int getScreenHeight() {
		return canvas.getHeight();
	}

	public final int getStatus() {
		return status;
	}

	public final void setVisible(final boolean visible) {
		this.visible = visible;
		updateStatus();
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		updateStatus();
	}

	/** Ticks run since the screen was last shown */
	public final int getTickCount() {
		return tickCount;
	}

	final void updateStatus() {
		if (status >= LOADED) {
			status = !shown || suspended || !visible ? LOADED : enabled ? ACTIVE : SHOWN;
		}
	}

	/** Loads what the screen needs; runs off the painting thread */
	protected void loadContent() {
	}

	protected abstract void paint(Graphics g);

	/** Called once a tick while the screen is active */
	protected void update() {
	}

	protected void handleKey(final int keyCode, final long lastKeyPressDuration) {
	}

	/** The soft keys -6 and -7, with their current labels */
	protected void handleCommand(final int keyCode, final String label) {
	}

	/** The keys held down, each tick: digits 0-9, * 10, # 11, up 12, down 13, left 14, right 15, fire 16 */
	protected void handleKeyStates(final boolean[] keys) {
	}

	protected void handleKeyRelease(final int keyCode, final long lastKeyPressDuration) {
	}

	/** Called when the screen is removed from its canvas */
	protected void releaseResources() {
	}
}
