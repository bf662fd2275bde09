/*
 * Paints a loading picture centred on the screen, with a bar under it and a text image under the
 * bar. The bar fills 16 slots in proportion to the progress of the Loadable given through setTask.
 * That task is dropped once it reports 100, or once it is a Screen and has run more than 3 ticks
 * since it was shown; after that the bar is drawn at progress 0.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading bar
 */
final class LoadingScreen extends Screen {

	private Image energyBar;

	private Image loadingBear;

	private Image loadingText;

	private Loadable progressTask;

	/*
	 * Loading status bar slot: width and height
	 */
	private int[] slotSize = { 4, 3 };

	LoadingScreen(final MainCanvas mainCanvas) {
		super("Loading");
		try {
			this.loadingBear = Image.createImage("/loading_bear.png");
			this.energyBar = Image.createImage("/level1_energy.png");
			this.loadingText = Image.createImage("/loading_Text.png");			
		} catch (Exception ioe) {
		}
	}

	/**
	 * The bar's top sits 4 px above the bear image's bottom, and the text image starts a full bar
	 * height below the bear's bottom.
	 */
	@Override
	public final void paint(final Graphics g) {
		// Draw loading screen components
		g.drawImage(this.energyBar, (this.getScreenWidth() - energyBar.getWidth()) / 2,
				((this.getScreenHeight() / 2 + this.loadingBear.getHeight() / 2) - 4), Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.loadingBear, (this.getScreenWidth() - loadingBear.getWidth()) / 2,
				(this.getScreenHeight() - loadingBear.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.loadingText, (this.getScreenWidth() - loadingText.getWidth()) / 2,
				((this.getScreenHeight() / 2 + this.loadingBear.getHeight() / 2) + this.energyBar.getHeight()), Graphics.TOP | Graphics.LEFT);
		// Update and draw loading progress
		int progress = 0;
		if (this.progressTask != null) {
			progress = this.progressTask.getProgress();			
			if (progress >= 100) {
				this.progressTask = null;
			} else if ((this.progressTask instanceof Screen) && ((Screen) this.progressTask).getTickCount() > 3) {
				this.progressTask = null;
			}
		}

		// Loading bar advancement
		this.drawProgress(g, progress);
	}

	/**
	 * Loading progress indicator
	 */
	public final void drawProgress(final Graphics g, final int progress) {
		// A 16-slots progress bar
		int slots = 16 * progress / 100;
		// Fills the bar early: 50 gives 16*50/100 = 8 slots, but 80 gives all 16 rather than 12.
		if (progress >= 80) { 
			slots = 16;
		}
		for (int slot = 0; slot < slots; ++slot) {
			g.setColor(225, 120, 2);
			// Each slot is 4 px wide with a 1 px gap, starting 3 px inside the bar: slot 0 is at
			// +3 and slot 15 at +78.
			g.fillRect((getScreenWidth() - energyBar.getWidth()) / 2 + 3 + (slotSize[0] + 1) * slot,
					((getScreenHeight() / 2 + loadingBear.getHeight() / 2) - 4) + 3, slotSize[0], slotSize[1]);
		}
	}

	@Override
	public final void update() {
	}

	/**
	 * Task to monitor
	 */
	public final void setTask(final Loadable task) {
		progressTask = task;
	}
}
