package com.al.bpgamedev.util;

/**
 * A screen that stops its clock while it is suspended.
 */
public interface Pausable {

	void pause();

	void resume();
}
