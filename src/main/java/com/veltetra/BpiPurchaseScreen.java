/*
 * Shows one payment dialog whose message and softkey images depend on the name of the task it was
 * built with. loadContent reads the message from the "-bpi" bundle section and hands it to the
 * canvas text area, and paint draws that text under the corner images. Commands return to the main
 * menu or move trial dialogs on to the charge dialog, while update polls the payment status during
 * charging.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;
import com.al.bpgamedev.util.TextBundle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BpiPurchaseScreen extends Screen implements Loadable {

	private int progress = 0;

	/**
	 * Simulated loading delay, in milliseconds.
	 */
	private int delay = 100;

	private Image buyImage;

	private Image actionImage;

	private String messageText;

	private Task pendingTask;

	/**
	 * The task name is also the screen name, and it selects both the dialog content and how
	 * commands behave.
	 */
	public BpiPurchaseScreen(final Task task) {
		super(task.getName());
		pendingTask = task;
	}

	@Override
	public final void loadContent() {

		try {
			TextBundle dataSource = getCanvas().getMidlet().getTextBundle();
			dataSource.load("-bpi");

			this.progress = 50;
			Thread.sleep(this.delay);

			// Pick the message and softkeys for this dialog
			if (this.pendingTask.getName().equals("BPI Charge")) {
				messageText = dataSource.getString("BPI_CHARGE");
				buyImage = Image.createImage("/softkey_buy_left.png");
				actionImage = Image.createImage("/softkey_back_right.png");
			} else if (this.pendingTask.getName().equals("BPI TRIAL NOTE")) {
				messageText = dataSource.getString("BPI_TRIAL_NOTE");
				buyImage = Image.createImage("/softkey_buy_left.png");
				actionImage = Image.createImage("/softkey_try_right.png");
			} else if (this.pendingTask.getName().equals(
					"BPI TRIAL EXPIRED")) {
				messageText = dataSource.getString(
						"BPI_TRIAL_EXPIRED");
				buyImage = Image.createImage("/softkey_buy_left.png");
				actionImage = Image.createImage("/softkey_back_right.png");
			} else if (this.pendingTask.getName().equals("BPI Charging")) {
				messageText = dataSource.getString(
						"BPI_CHARING");
				actionImage = Image.createImage("/softkey_back_right.png");
			} else if (this.pendingTask.getName().equals("BPI Charged")) {
				messageText = dataSource.getString("BPI_CHARGE");
				actionImage = Image.createImage("/softkey_ok_right.png");
			}
			messageText = MainCanvas.replaceNextLine(messageText);

			// The bundle is unloaded right after reading, so every getString call must come before
			// this point.
			dataSource.unload();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		((MainCanvas) getCanvas()).setText(((MainCanvas) getCanvas()).getSeparator(), messageText);

	}

	public final void releaseResources() {
		buyImage = null;
		actionImage = null;
		System.gc();
	}

	@Override
	public final void paint(final Graphics g) {
		if (this.buyImage != null) {
			g.drawImage(this.buyImage, 0, this.getScreenHeight()
					- this.buyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		if (this.actionImage != null) {
			g.drawImage(this.actionImage, this.getScreenWidth()
					- this.actionImage.getWidth(), this.getScreenHeight()
					- this.actionImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		// Draw the message text
		((MainCanvas) getCanvas()).drawText(g);
	}

	@Override
	protected final void handleCommand(int command, String label) {
		// Any dialog can leave to the main menu, with "15" as the task bytes; this screen is
		// removed only after the new one has been requested.
		if (command == -7) {
			Task mainMenu = new Task(1, "Main Menu",
					String.valueOf(15).getBytes(), null);
			ScreenRouter.navigate(mainMenu, this, this.getCanvas());
			this.getCanvas().resetKeys();
			this.getCanvas().removeScreen(this.getScreenId());
		}

		// Only the trial note and expired dialogs move on, both to a new BPI Charge task, and this
		// screen is not removed here; on the other dialogs the command does nothing.
		if (command == -6) {
			Task target = null;
			// next step
			if (!this.pendingTask.getName().equals("BPI Charge")) {
				if (this.pendingTask.getName().equals("BPI TRIAL NOTE")) {
					target = Task.create("BPI Charge");
				} else if (this.pendingTask.getName().equals(
						"BPI TRIAL EXPIRED")) {
					target = Task.create("BPI Charge");
				}
			}
			if (target != null) {
				ScreenRouter.navigate(target, this, this.getCanvas());
			}
		}

	}

	@Override
	protected final void handleKey(int keyCode, long lastKeyPressDuration) {
		switch (keyCode) {
		// Scroll the message
		case -2:
		case -1:
			((MainCanvas) getCanvas()).scrollText(keyCode, lastKeyPressDuration);
			break;
		default:
			break;
		}
	}

	/**
	 * Polled each frame, but only the charging dialog checks the status. Once it reads 1, the
	 * screen opens the BPI Charged dialog and removes itself.
	 */
	public final void update() {
		if (this.pendingTask.getName().equals("BPI Charging")) {
			if (BearMIDlet.getPaStatus()==1) {
				
				final Task bpiTrial = Task.create("BPI Charged");
				ScreenRouter.navigate(bpiTrial, this, this.getCanvas());
				getCanvas().resetKeys();
				getCanvas().removeScreen(this.getScreenId());
			}
		}
	}

	public final int getProgress() {
		return progress;
	}
}
