package com.al.bpgamedev.util;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays MIDI resources through MMAPI. Where the machine has no sound device,
 * every call does nothing and the game goes on.
 */
public class SoundPlayer {

	private final Hashtable players = new Hashtable();
	private Player current;

	/** Prepares a resource such as "/theme.mid" */
	public final void load(final String file) {
		if (players.containsKey(file)) {
			return;
		}
		try {
			final InputStream in = getClass().getResourceAsStream(file);
			final Player player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			players.put(file, player);
		} catch (Throwable e) {
			System.out.println("no sound for " + file + ": " + e);
		}
	}

	/** Plays a resource loop times (-1: until stopped), unless sound is off */
	public final void play(final String file, final boolean soundOn, final int volume, final int loop) {
		if (!soundOn) {
			return;
		}
		load(file);
		final Player player = (Player) players.get(file);
		if (player == null) {
			return;
		}
		try {
			pause();
			player.setLoopCount(loop);
			final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			player.start();
			current = player;
		} catch (Throwable e) {
			System.out.println("cannot play " + file + ": " + e);
		}
	}

	/** Stops what is playing; play goes on from there */
	public final void pause() {
		try {
			if (current != null) {
				current.stop();
			}
		} catch (Throwable e) {
		}
		current = null;
	}

	/** Stops and closes every player */
	public final void stop() {
		pause();
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			try {
				((Player) e.nextElement()).close();
			} catch (Throwable t) {
			}
		}
		players.clear();
	}
}
