package com.al.bpgamedev.util;

/**
 * Something that loads in steps; the loading screen shows its progress.
 */
public interface Loadable {

	/** From 0 to 100 */
	int getProgress();
}
