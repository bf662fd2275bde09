package com.al.bpgamedev;

import com.al.bpgamedev.util.SoundPlayer;
import com.al.bpgamedev.util.TextBundle;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet base: creates the text bundle, the sound player and the game's
 * canvas, shows the canvas and runs its tick while the MIDlet is active.
 */
public abstract class GameMIDlet extends MIDlet {

	private TextBundle textBundle;
	private SoundPlayer soundPlayer;
	private GameCanvas canvas;

	protected abstract GameCanvas createGameCore();

	protected abstract TextBundle createTextBundle();

	public final TextBundle getTextBundle() {
		return textBundle;
	}

	public final SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}

	/** Shows the canvas at the first start; after a pause, again only if it was shown */
	protected void startApp() throws MIDletStateChangeException {
		final Display display = Display.getDisplay(this);
		if (canvas == null) {
			textBundle = createTextBundle();
			soundPlayer = new SoundPlayer();
			canvas = createGameCore();
			display.setCurrent(canvas);
		} else if (display.getCurrent() == canvas) {
			display.setCurrent(canvas);
		}
		canvas.start();
	}

	protected void pauseApp() {
		canvas.stop();
		soundPlayer.pause();
	}

	protected void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
		if (canvas != null) {
			canvas.stop();
		}
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
	}
}
