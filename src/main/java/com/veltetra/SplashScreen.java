/*
 * Shows a centred image and queues the theme music while loading. After any key, or after five
 * seconds, it leaves for the follow-up task, or for the BPI trial note when the payment status is
 * not 1.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash image shown while the theme music is loaded.
 */
public final class SplashScreen extends Screen implements Loadable {

	/*
	 * The logo picture
	 */
	private Image splashImage;

	public static String themeFile = "/theme.mid";

	private int progress = 0;

	/*
	 * Fake delay for the initial loading simulation in milliseconds
	 */
	private int delay = 100;

	/*
	 * Follow-up task once splash screen is complete
	 */
	private Task nextTask;

	private long startTime;

	/**
	 * The image name gets a leading slash. If loading fails, the image stays null and paint draws
	 * nothing. The five-second timer starts here at construction, not when loading ends.
	 */
	public SplashScreen(final String image, final Task pNextTask) {
		super("Splash");
		try {
			this.splashImage = Image.createImage("/" + image);
		} catch (Exception e) {
		}
		nextTask = pNextTask;

		startTime = System.currentTimeMillis();
	}

	@Override
	public final void loadContent() {
		try {
			this.progress = 30;
			Thread.sleep(this.delay);
			((MainCanvas) getCanvas()).queueSound(themeFile); // Load sound
			this.progress = 70;
			Thread.sleep(this.delay);
			this.progress = 100;
			Thread.sleep(this.delay);
			
			((MainCanvas) getCanvas()).replayPendingSound();

		} catch (Exception e) {
		}
	}

	public final void releaseResources() {
		this.splashImage = null;
		nextTask = null;
		System.gc();
	}

	/**
	 * Jump to the next screen
	 */
	@Override
	public final void handleKey(final int keyCode, final long lastKeyPressDuration) {
		// A status of 1 lets the splash go straight to nextTask. Any other value, including the 0
		// returned when there is no client, shows the trial note first.
		if (BearMIDlet.getPaStatus()!=1){
			ScreenRouter.navigate(new Task(1, "BPI TRIAL NOTE", null, null), this,this.getCanvas());
		}
		else {
			ScreenRouter.navigate(nextTask, this, getCanvas());
		}
		getCanvas().resetKeys();
		getCanvas().removeScreen(getScreenId());
	}

	@Override
	public final void paint(final Graphics g) {
		if (this.splashImage != null) {
			g.drawImage(this.splashImage,
					(getCanvas().getWidth() - this.splashImage.getWidth()) / 2,
					(getCanvas().getHeight() - this.splashImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	@Override
	public final void update() {
		if ((System.currentTimeMillis() - startTime) > 5000L) {
			// The timeout reuses the key path with the star key code, so both exits share the same
			// routing and screen removal.
			handleKey(Canvas.KEY_STAR, 0L);
		}
	}

	public final int getProgress() {
		return this.progress;
	}

}
