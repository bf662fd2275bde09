/*
 * Shows one page of story text under an opening picture and lets the keys scroll it line by line;
 * the canvas level index picks the page. loadContent loads the images, wraps the text to the
 * screen width and works out how many lines fit above the softkeys. paint draws the picture,
 * background, snow strip, softkeys, visible lines and scroll arrows. The Next command leaves for
 * the nickname form or the introduction.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opening story text shown page by page.
 */
public final class OpeningScreen extends Screen implements Loadable {

	private int loadProgress = 0;

	/*
	 * Fake delay for the initial loading simulation in milliseconds
	 */
	private int delay = 100;

	private Image background;

	private Image snow;

	private int lineCount;

	private String[] lines;

	private int visibleLines;

	private Image opening;

	private Image softkeyLeft;

	private Image softkeyRight;

	private int linesPerPage;

	private int pageIndex = 0;

	/**
	 * Filled from outside this class. Because loadContent indexes it with levelIndex / 4, only
	 * level indices 0 to 15 fall inside its four slots.
	 */
	public static String[] storyTexts = new String[4];

	private int sideMargin = 20;

	/**
	 * Index 0 is the arrow height and index 1 its width, as both triangle methods use them.
	 */
	public final static int[] arrowSize = { 5, 10 };

	private int arrowGap = 10;

	private int textAreaHeight;

	private int[] arrowPos = { 0, 0 };

	/*
	 * Horizontal text margin
	 */
	private int marginX = 20;

	private int[] topOffset = { 15, 7 };

	@Override
	protected final void loadContent() {
		try {
			MainCanvas.getFontRenderer().setColor(MainCanvas.colors[1]);
			loadProgress = 20;
			Thread.sleep(this.delay);

			this.background = Image.createImage("/result_bg.png");
			// Integer division puts four levels on each page; for example, level 6 gives 6 / 4 =
			// 1.
			pageIndex = ((MainCanvas) getCanvas()).getLevelIndex() / 4;
			opening = Image.createImage("/opening.jpg");
			lines = MainCanvas.getFontRenderer().wrapText(
					MainCanvas.replaceNextLine(storyTexts[pageIndex]),
					this.getScreenWidth() - sideMargin - marginX);
			System.out.println("After that");

			lineCount = lines.length;
			loadProgress = 50;
			Thread.sleep(delay);

			snow = Image.createImage("/result_snow.png");
			loadProgress = 80;
			Thread.sleep(delay);

			softkeyLeft = Image.createImage("/softkey_menu_left.png");
			// Screen height minus the picture, the left softkey and one font line. For example,
			// 320 - 150 - 20 - 15 = 135 px, and 135 / 15 gives 9 lines per page.
			textAreaHeight = this.getScreenHeight() - opening.getHeight() - softkeyLeft.getHeight() - 1
					* MainCanvas.getFontRenderer().getHeight();
			linesPerPage = textAreaHeight / MainCanvas.getFontRenderer().getHeight();
			if (lineCount > linesPerPage) {
				visibleLines = linesPerPage;
			} else {
				visibleLines = lineCount;
			}
			loadProgress = 100;
			Thread.sleep(this.delay);
			softkeyRight = Image.createImage("/softkey_next_right.png");
			// The up arrow's apex sits half an arrow width in from the right edge. It sits above
			// the bottom by arrowGap plus five thirds of the right softkey height.
			arrowPos[0] = this.getScreenWidth() - arrowSize[1] / 2;
			arrowPos[1] = this.getScreenHeight() - arrowGap - softkeyRight.getHeight() * 5 / 3;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void releaseResources() {
		opening = null;
		background = null;
		snow = null;
		softkeyLeft = null;
		softkeyRight = null;
		for(int i=0; i<lines.length; i++) {
			lines[i] = null;
		}
		lines = null;
		System.gc();
	}

	@Override
	protected final void update() {
	}

	@Override
	protected final void paint(final Graphics g) {

		if (this.opening != null) {
			// Opening picture
			g.drawImage(this.opening, 0, topOffset[0], Graphics.TOP | Graphics.LEFT);
			MainCanvas mainCanvas = (MainCanvas) getCanvas();
			mainCanvas.drawTopBar(g);
			// Only whole tiles that fit are drawn; for example, a 240 px screen with a 100 px tile
			// draws two.
			for (int i = 0; i < (this.getScreenWidth() / background.getWidth()); i++) {
				g.drawImage(background, background.getWidth() * i, opening.getHeight()+snow.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(this.snow, 0 , opening.getHeight() , Graphics.TOP | Graphics.LEFT);
			this.drawSoftkeys(g);
			
			drawLines(g);
			// Up/Down arrows
			if (linesPerPage != lineCount) {
				// Up
				if (visibleLines > linesPerPage) {
					drawUpArrow(g);
				}
				// Down
				if (visibleLines < lineCount) {
					drawDownArrow(g);
				}
			}
		}
	}

	protected final void drawUpArrow(final Graphics g) {
		g.setColor(255, 255, 255);
		g.fillTriangle(arrowPos[0], arrowPos[1], arrowPos[0] - arrowSize[1] / 2,
				arrowPos[1] + arrowSize[0], arrowPos[0] + arrowSize[1] / 2,
				arrowPos[1] + arrowSize[0]);
	}

	protected final void drawDownArrow(final Graphics g) {
		g.setColor(255, 255, 255);
		g.fillTriangle(arrowPos[0] - arrowSize[1] / 2, arrowPos[1] + arrowSize[0]
				+ arrowGap, arrowPos[0], arrowPos[1] + arrowSize[0] * 2
				+ arrowGap, arrowPos[0] + arrowSize[1] / 2, arrowPos[1]
				+ arrowSize[0] + arrowGap);
	}

	protected final void drawLines(final Graphics g) {
		int index = 0;
		int top = Math.max(0, this.visibleLines - this.linesPerPage);
		for (int i = top; i < visibleLines; i++) {
			MainCanvas.getFontRenderer().drawString(
					g,
					lines[i],
					marginX / 4,
					opening.getHeight()
							+ MainCanvas.getFontRenderer().getHeight()
							* (index + 1), Graphics.TOP | Graphics.LEFT);
			index++;
		}
	}

	public final void drawSoftkeys(final Graphics g) {
		// Left
		g.drawImage(softkeyLeft, 0, getScreenHeight() - softkeyLeft.getHeight(), Graphics.TOP | Graphics.LEFT);
		// Right
		g.drawImage(this.softkeyRight, this.getScreenWidth() - softkeyRight.getWidth(),
				getScreenHeight() - softkeyRight.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	@Override
	protected final void handleKey(int direction, long idleTime) {

		// Scrolling needs text longer than a page. Each press moves the window end by one line,
		// kept between linesPerPage and lineCount.
		if (this.lineCount > this.linesPerPage) {
			// Scroll up
			if (direction == -1
					&& this.visibleLines > this.linesPerPage) {
				this.visibleLines--;
			}
			// Scroll down
			if (direction == -2
					&& this.visibleLines < this.lineCount) {
				this.visibleLines++;
			}
		}
	}

	@Override
	protected final void handleCommand(int command, String commandLabel) {

		if (command == -6) {
			if (commandLabel.equals("Menu")) {
				((MainCanvas) getCanvas()).showPopup(this, 16);
			}
		} else if (command == -7) {
			if (commandLabel.equals("Next")) {
				// Both targets get "0" as their task bytes, and this screen is removed after
				// either one is requested.
				if (((MainCanvas) getCanvas()).isGameCompleted()) {
					ScreenRouter.navigate(new Task(1, "Nickname Form",
							"0".getBytes(), null), this,
							this.getCanvas());
				} else {
					ScreenRouter.navigate(new Task(1, "Introduction",
							"0".getBytes(), null), this, getCanvas());
				}

				this.getCanvas().removeScreen(this.getScreenId());
			}
		}
	}

	public final int getProgress() {
		return loadProgress;
	}

}
