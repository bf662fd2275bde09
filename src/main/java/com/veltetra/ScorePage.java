/*
 * Shows the five-entry high-score table. When the canvas intermizzo mode is 1, it also inserts the
 * player's latest result and blinks it above the table. loadContent fetches scores and names,
 * inserts and saves the new entry, then loads the images; paint stacks the images and draws the
 * table. The -6 command stores the table on the canvas, clears the mode and returns to the main
 * menu.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePage extends Screen implements Loadable {

	private Image background;

	private Image scoreBar;

	private Image snowImage;

	private Image bearScore;

	private Image scoreTitle;

	private int titleHeight = 15;

	private int rowPadding = 10;

	private int[] scores;

	private String[] names;

	/**
	 * Holds the name at index 0 and the score as a decimal string at index 1; it is filled only in
	 * intermizzo mode 1.
	 */
	private String[] newEntry = new String[2];
	

	private int progress = 0;

	private int delay = 100;

	private Image softkeyMenu;

	private int frameCount = 0;

	private int blinkState = 0;

	/**
	 * Indices 0 and 1 are the x positions of the rank and name columns. Index 2 serves as a y
	 * offset for the new-entry line.
	 */
	private int[] columnX = { 10, 40, 15 };

	private int offsetY = -5;
	
	private int extraOffsetY = 0;
	
	private int bearOffsetY = 0;
	    
	protected final void loadScores() {
		
		MainCanvas mainCanvas= ((MainCanvas) getCanvas());
		if (((MainCanvas) getCanvas()).getIntermizzoMode() == 1) {
			newEntry[0] = MainCanvas.playerName;
			newEntry[1] = "" + MainCanvas.savedScore;
		}
		try {
			scores = mainCanvas.getScores();
			names = mainCanvas.loadNames();
			
		} catch (Exception e) {
			System.out.println("ERROR!!!!!!!!!!!!!!!!!");
		}
	}

	/**
	 * Places the entry at the first rank whose score it strictly beats, so a tie stays below the
	 * existing score. For example, scores 90,70,50,30,10 and a new 60 become 90,70,60,50,30.
	 * Nothing is saved when no rank is beaten.
	 */
	public final void insertScore() {
		for (int i = 0; i < 5; i++) {
			if (Integer.parseInt(newEntry[1]) > scores[i]) {	
				shiftScores(i);
				names[i] = newEntry[0];
				scores[i] = Integer.parseInt(newEntry[1]);
				// Rewrite the results record list
				((MainCanvas) getCanvas()).saveResults(names, scores);
				return;
			}
		}
	}

	/**
	 * Copies from the bottom up, so each entry moves before its slot is overwritten; the old fifth
	 * entry is dropped.
	 */
	public final void shiftScores(int index) {
		for (int i = 4; i > index; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
	}

	@Override
	protected final void loadContent() {

		try {
			loadScores();
			if (((MainCanvas) getCanvas()).getIntermizzoMode() == 1) {
				insertScore();
			}
			softkeyMenu = Image.createImage("/softkey_menu_left.png");
			progress = 40;

			Thread.sleep(delay);
			scoreBar = Image.createImage("/score_bg.png");
			// Background
			background = Image.createImage("/background01.jpg");
			progress = 60;

			Thread.sleep(delay);
			snowImage = Image.createImage("/result_snow.png");
			bearScore = Image.createImage("/bear_score.png");
			progress = 80;

			Thread.sleep(delay);
			scoreTitle = Image.createImage("/score.png");
			progress = 100;

			Thread.sleep(delay);

		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

	}

	@Override
	protected final void update() {
		frameCount++;
		// The blink flips every fifth frame, which makes a full on/off cycle every ten frames.
		if (frameCount % 5 == 0) {
			blinkState = (blinkState == 0) ? 1 : 0;
		}
		// 100000 is a multiple of 5, so the reset does not disturb the blink rhythm.
		if (frameCount == 100000) {
			frameCount = 0;
		}
	}

	@Override
	protected final void paint(final Graphics g) {

		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		((MainCanvas) getCanvas()).drawTopBar(g);
		drawBackground(g);
		g.drawImage(bearScore, 0, getScreenHeight() - scoreBar.getHeight()
				- bearScore.getHeight()+bearOffsetY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(snowImage, 0, getScreenHeight() - scoreBar.getHeight()
				- snowImage.getHeight()+bearOffsetY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(scoreTitle, getScreenWidth() / 2 - scoreTitle.getWidth() / 2, getScreenHeight()
				- scoreBar.getHeight() - bearScore.getHeight() + offsetY+extraOffsetY, Graphics.TOP | Graphics.LEFT);
		if (((MainCanvas) getCanvas()).getIntermizzoMode() == 1) {
			drawNewEntry(g);
		}
		drawTable(g);
		g.drawImage(softkeyMenu, 0, getScreenHeight() - softkeyMenu.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	protected final void drawTable(final Graphics g) {
		MainCanvas.getFontRenderer().setColor(MainCanvas.colors[1]);
		for (int i = 0; i < 5; i++) {
			// Row i starts at the bar top plus i times (bar height - titleHeight) / 5, plus
			// rowPadding. For example, a 115 px bar gives 20 px rows at offsets 10, 30 and 50.
			MainCanvas.getFontRenderer().drawString(g, (i+1)+".",
					columnX[0], getScreenHeight() - scoreBar.getHeight()
							+ (((scoreBar.getHeight() - titleHeight) / 5) * i)
							+ rowPadding, Graphics.TOP | Graphics.LEFT);
			MainCanvas.getFontRenderer().drawString(g, names[i],
					columnX[1], getScreenHeight() - scoreBar.getHeight()
							+ (((scoreBar.getHeight() - titleHeight) / 5) * i)
							+ rowPadding, Graphics.TOP | Graphics.LEFT);
			MainCanvas.getFontRenderer().drawString(g, scores[i] + "",
					getScreenWidth() - 35, getScreenHeight() - scoreBar.getHeight()
							+ (((scoreBar.getHeight() - titleHeight) / 5) * i)
							+ rowPadding, Graphics.TOP | Graphics.LEFT);

		}
	}

	/**
	 * The score follows the name with a gap of columnX[0], using the name width measured by the
	 * font's stringWidth.
	 */
	protected final void drawNewEntry(final Graphics g) {
		if (blinkState == 1) {
			MainCanvas.getFontRenderer().setColor(MainCanvas.colors[1]);
		} else {
			MainCanvas.getFontRenderer().setColor(MainCanvas.colors[0]);
		}
		//draw nickname
		MainCanvas.getFontRenderer().drawString(g, newEntry[0], bearScore.getWidth() + columnX[0],
				getScreenHeight() - scoreBar.getHeight() - bearScore.getHeight()
						+ columnX[2], Graphics.TOP | Graphics.LEFT);
	    //draw score
		MainCanvas.getFontRenderer().drawString(g, newEntry[1], bearScore.getWidth() + MainCanvas.getFontRenderer().stringWidth(newEntry[0]) + 2*columnX[0],
				getScreenHeight() - scoreBar.getHeight() - bearScore.getHeight()
						+ columnX[2], Graphics.TOP | Graphics.LEFT);
		}

	protected final void drawBackground(final Graphics g) {
		// Tile the background of the score bar
		for (int i = 0; scoreBar.getWidth() * i < this.getScreenWidth(); i++) {
			g.drawImage(this.scoreBar, scoreBar.getWidth() * i, getScreenHeight()
					- scoreBar.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final int getProgress() {
		return this.progress;
	}

	@Override
	protected final void handleCommand(int command, String commandLabel) {

		// In intermizzo mode 1, every command first sets the menu index to 0, before the -6 branch
		// reads it.
		if (((MainCanvas) getCanvas()).getIntermizzoMode() == 1) {
			((MainCanvas) getCanvas()).setMenuIndex(0);

		}

		if (command == -6) {

			((MainCanvas) getCanvas()).setResults(scores, names);
			((MainCanvas) getCanvas()).setIntermizzoMode(0);

			// Menu index 0 also resets the level index and the completion flag and sends "15" as
			// the task bytes. Index 2 sends "16", and any other value sends "17".
			if (((MainCanvas) getCanvas()).getMenuIndex() == 0) {
				((MainCanvas) getCanvas()).setLevelIndex(0);
				((MainCanvas) getCanvas()).setGameCompleted(false);
				ScreenRouter.navigate(new Task(1, "Main Menu",
						"15".getBytes(), null), this, this.getCanvas());
			} else {
				if (((MainCanvas) getCanvas()).getMenuIndex() == 2) {
					ScreenRouter.navigate(new Task(1, "Main Menu",
							"16".getBytes(), null), this, this.getCanvas());
				} else {
					ScreenRouter.navigate(new Task(1, "Main Menu",
							"17".getBytes(), null), this, this.getCanvas());
				}
			}
		}

		// The screen is removed only for -6, and only after navigation; other commands leave it
		// showing.
		if (command == -6)
			this.getCanvas().removeScreen(this.getScreenId());
	}

	@Override
	protected final void releaseResources() {

		background = null;
		scoreBar = null;
		snowImage = null;
		bearScore = null;
		scoreTitle = null;
		scores = null;
		for(int i=0; i<names.length; i++) {
			names[i] = null;
		}
		names = null;
		for(int i=0; i<newEntry.length; i++) {
			newEntry[i] = null;
		}
		newEntry = null;
		softkeyMenu = null;
		System.gc();
	}

}
