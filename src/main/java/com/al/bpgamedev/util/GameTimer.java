package com.al.bpgamedev.util;

/**
 * A count-down clock that can be paused.
 */
public class GameTimer {

	private final long duration;
	private long elapsed;
	private long runningSince = -1;
	private boolean started;

	private GameTimer(final long duration) {
		this.duration = duration;
	}

	public static GameTimer create(final long millis) {
		return new GameTimer(millis);
	}

	/** Starts the clock, or lets it run again after a pause */
	public final void start() {
		started = true;
		resume();
	}

	public final void pause() {
		if (runningSince >= 0) {
			elapsed += System.currentTimeMillis() - runningSince;
			runningSince = -1;
		}
	}

	public final void resume() {
		if (started && runningSince < 0) {
			runningSince = System.currentTimeMillis();
		}
	}

	/** Stops the clock where it stands */
	public final void stop() {
		pause();
		started = false;
	}

	/** Milliseconds left, never below 0 */
	public final long getRemaining() {
		final long running = runningSince >= 0 ? System.currentTimeMillis() - runningSince : 0;
		return Math.max(0, duration - elapsed - running);
	}
}
