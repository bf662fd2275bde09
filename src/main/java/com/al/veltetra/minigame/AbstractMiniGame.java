package com.al.veltetra.minigame;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.FontRenderer;
import com.al.bpgamedev.util.GameTimer;
import com.al.bpgamedev.util.Task;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Pausable;
import com.veltetra.MainCanvas;
import com.veltetra.ScreenRouter;
import com.veltetra.TextRenderer;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for mini games: drives the intro dialogs, the stage and game
 * states, the timer, the lives and the score, while subclasses supply the
 * game itself.
 */
public abstract class AbstractMiniGame extends Screen implements Pausable, Loadable {

	/**
	 * The running screen's width and height, which is determined according to
	 * the device screen's width and height
	 */
	public static int[] screenSize = new int[2];
	private final int[] panelSize = new int[]{ 168 - 2, 170 };
	public int[] lifePos = new int[]{ 115, 200 },
	clockPos = new int[]{ 130, 1 }, scorePos = new int[]{ 97, 8 };

	public static String introText, keysTitle;

	/**
	 * The text to show upon first entering the game
	 */
	private String primaryText;
	/**
	 * The text to show after skipping the intro dialog
	 */
	private String secondaryText;

	/** The current status the game instance is currently in */
	private int gameState = 0;

	/** The highest number of lives set so far */
	private int bestLives;
	/** The current number of lives left */
	private int lives;
	/** The current score */
	private int score = 0;

	private int[] panelPos = new int[2];
	private int yOffset = 0;

	private GameTimer timer;
	private String panelText;

	/** Instance of the text renderer for displaying anything with graphics */
	private FontRenderer textRenderer;
	/** All the lines of text inside the text dialog */
	private String[] wrappedLines;
	/** The current scroll index inside of the text dialog */
	private int scrollIndex = 0;
	private int[] textPos = new int[2];
	private int[] textSize = new int[2];
	/**
	 * The number of rows of text currently visible within the text dialog at
	 * any given time
	 */
	private int visibleLines;
	/**
	 * Whether this instance of the game has been set a timer for it to run with
	 */
	private boolean timerRunning = false;

	/** The system time at which a particular state is committed */
	private long stateTime;

	/** The current playing stage/part of the game that the player is on */
	private int stage;
	private int maxStages = 1;

	protected Image bearImage;
	protected Image clockImage;
	protected Image scoreImage;
	protected Image clockDigits;
	protected Image lifeDigits;

	public static Random random = new Random(System.currentTimeMillis());

	/** Whether the '*', '0' and '#' keys win, add a life and lose at once, to test the mini-games; off in the game */
	protected static boolean testKeys;

	public static String readyText = "", goText = "", stageLabel = "",
			stageClearText = "", timeUpText = "";

	/**
	 * The delays in milliseconds before the timed states move on
	 */
	private int shortDelay = 1000, midDelay = 2000, longDelay = 3500;

	/** Whether the alternative choice texts are used */
	private boolean useAltText;
	private String choiceOneText = "", choiceTwoText = "",
			altChoiceOneText = "", altChoiceTwoText = "";

	private boolean inputLocked;
	public static String badResultText;

	public static String[] goodResultTexts = new String[3];
	private int padding = 10;

	protected final void setMaxStages(final int maxStages) {
		this.maxStages = maxStages;
	}

	protected final void setChoiceTexts(final String choiceOneText,
			final String choiceTwoText) {
		this.choiceOneText = choiceOneText;
		this.choiceTwoText = choiceTwoText;
	}

	public AbstractMiniGame(final String label, final String playText,
			final String introText, final int maxStages,
			final int levelIndex) {
		super(label);
		this.textRenderer = MainCanvas.getFontRenderer();
		this.primaryText = playText;
		this.secondaryText = introText;
		this.setMaxStages(maxStages);
	}

	/**
	 * Releases the current instance of the game / rather this specific subclass
	 * of <code>AbstractMiniGame</code>
	 */
	protected void releaseResources() {
		primaryText = null;
		secondaryText = null;
		panelPos = null;
		timer = null;
		panelText = null;
		wrappedLines = null;
		textSize = null;
		textPos = null;
		bearImage = null;
	}

	/**
	 * Lays out the text panel and loads the images used for showing lives
	 */
	protected void loadContent() {
		screenSize[0] = getScreenWidth();
		screenSize[1] = getScreenHeight();
		panelPos[0] = (getScreenWidth() - panelSize[0]) / 2;
		panelPos[1] = ((getScreenHeight() - panelSize[1]) / 2) + yOffset;
		wrappedLines = textRenderer.wrapText(
				MainCanvas.replaceNextLine(primaryText), panelSize[0] - 10
				- 10 - padding);
		scrollIndex = 0;
		textPos[0] = panelPos[0] + 5;
		textPos[1] = 20 + panelPos[1] + 10;
		textSize[0] = panelSize[0] - 10;
		textSize[1] = panelSize[1] + panelPos[1] - 5
				- (20 + panelPos[1] + 10);

		/* Loading the digits for showing lives as emblems */
		try {
			lifeDigits = Image.createImage("/life_number.png");
		} catch (final Exception e) {
		}
		/* Loading the bear image for showing lives */
		try {
			bearImage = Image.createImage("/bear.png");
		} catch (final Exception e) {
		}
		visibleLines = TextRenderer.getLineCapacity(textSize[1]);
		lifePos[1] = getScreenHeight();
		lifePos[0] = getScreenWidth() - lifeDigits.getWidth() / 11 * 3
		- bearImage.getWidth();
	}

	/**
	 * Drops the bear image and clears the main canvas' text
	 */
	private void releaseBearImage() {
		bearImage = null;
		((MainCanvas) getCanvas()).clearText();
	}

	/**
	 * Resumes the timer and hides the overlay while playing
	 */
	public final void resume() {
		System.out.println("gameState = " + gameState);
		if (gameState != 0
				&& gameState != 1
				&& gameState != 9
				&& gameState != 15) {
			if (gameState == 2) {
				if (timer != null && timerRunning) {
					timer.resume();
				}
				dismissView();
			}
		}
	}

	/**
	 * Pauses the timer and shows the overlay
	 */
	public final void pause() {
		if (gameState != 0
				&& gameState != 1
				&& gameState != 9
				&& gameState != 15) {
			if (timer != null) {
				timer.pause();
			}
			refreshView();
		}
	}

	/**
	 * Sets the initial time for the level for it to complete
	 * 
	 * @param milli
	 *            The time in milliseconds to set for the timer to start
	 * 
	 * @see GameTimer
	 */
	public final void startTimer(final long milli) {
		timerRunning = true;
		timer = GameTimer.create(milli);
		if (clockImage == null) {
			try {
				clockImage = Image.createImage("/clock.png");
				clockDigits = Image.createImage("/clock_number.png");
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Obtains the timer of this instance of the game, this is optional; so
	 * check for null first
	 * 
	 * @return The <code>GameTimer</code> which is set to run in the level,
	 *         otherwise <code>null</code>
	 * @see GameTimer
	 */
	public final GameTimer getTimer() {
		return timer;
	}

	protected final String getChoiceText() {
		return getChoice() == 1 ? choiceOneText : choiceTwoText;
	}

	protected final String getAltChoiceText() {
		return getChoice() == 1 ? altChoiceOneText : altChoiceTwoText;
	}

	/**
	 * Passes the current choice text, split at "--" into title and body, to
	 * the main canvas
	 * 
	 * @throws IllegalStateException
	 *             If the game is neither playing nor has passed a stage
	 */
	protected final void showChoices() throws IllegalStateException {
		if (gameState == 2
				|| gameState == 6) {
			String title = null;
			String text = null;
			if (!useAltText) {
				text = getChoiceText();
			} else {
				text = getAltChoiceText();
			}
			final int index = text.indexOf("--");
			// The part before "--" is the title
			title = text.substring(0, index);
			// The part after "--" is the body
			text = text.substring(index + 2);
			((MainCanvas) getCanvas()).setText(title,
					MainCanvas.replaceNextLine(text));
			/* Now that the text has been obtained */
			setState(8);

		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Returns the current state of the game
	 * 
	 * @return The int id of the current game state
	 */
	public final int getState() {
		return gameState;
	}

	public final int getLives() {
		return lives;
	}

	public final int getScore() {
		return score;
	}

	/**
	 * Sets the current number of lives the player has left
	 * 
	 * @param theLives
	 *            The number of new live count to be set
	 */
	public final void setLives(final int theLives) {
		if (bestLives < theLives) {
			bestLives = theLives;
		}
		lives = theLives;
	}

	public final void setScore(final int newScore) {
		if (scoreImage == null) {
			try {
				scoreImage = Image.createImage("/score_number.png");
			} catch (final Exception e) {
			}
		}
		score = newScore;
	}

	/**
	 * The outcome of the current stage, optional
	 * 
	 * @return 0 while the stage goes on, 1 when it is passed, -1 or -2 when
	 *         it has ended otherwise
	 */
	protected int getChoice() {
		return 0;
	}

	/**
	 * Called after every change of the state
	 * 
	 * @see AbstractMiniGame#setState(int)
	 */
	protected abstract void onStateEntered();

	/**
	 * Called when the time's up, optional
	 */
	protected abstract void onTimeUp();

	protected final void submitScore() {
		Task scoreMessage = null;
		if (getLives() == 0) {
			scoreMessage = new Task(2, "Intermizzo",
					("1\n" + score + "\n" + getLives()).getBytes(), null);
		} else {
			scoreMessage = new Task(2, "Intermizzo",
					("0" + Task.getSeparator() + score
							+ Task.getSeparator() + getLives()).getBytes(), null);
		}
		ScreenRouter.navigate(scoreMessage, this, getCanvas());

		getCanvas().removeScreen(getScreenId());
		((MainCanvas) getCanvas()).refresh();
		((MainCanvas) getCanvas()).refresh();
	}

	/*
	 * @param key the (validated) key code
	 * 
	 * @param idleTime milliseconds since the key before it
	 */
	protected void handleKey(final int key, final long idleTime) {
		if (gameState == 0
				|| gameState == 9
				|| gameState == 11
				|| gameState == 1) {
			switch (key) {
			case -5: {
				if (!inputLocked) {
					if (gameState == 0) {
						gameState = 1;
						wrappedLines = textRenderer.wrapText(
								MainCanvas.replaceNextLine(secondaryText),
								panelSize[0] - 10 - 10 - padding);
						scrollIndex = 0;
					} else if (gameState == 1) {
						getCanvas().resetKeys();
						getCanvas().setSoftKeyLabels("Menu", "Back");
						if (maxStages == 1) {
							setState(4);
						} else {
							setState(3);
						}
					} else if (gameState == 11) {
						/*
						 * Takes the user back to the normal level screen during
						 * gameplay
						 */
						getCanvas().resetKeys();
						getCanvas().setSoftKeyLabels("Menu", "Back");
						setState(2);
						dismissView();
					} else if (gameState == 9) {
						if (getChoice() == 1) {
							submitScore();
						} else if (getLives() == 0) {
							submitScore();
						}
					}
				}
				break;
			}
			case -2: {// For scrolling down the intro text
				if (visibleLines < wrappedLines.length) {
					scrollIndex = scrollIndex == wrappedLines.length
							- visibleLines ? wrappedLines.length - visibleLines
									: scrollIndex + 1;
				}
				break;
			}
			case -1: { // For scrolling up the intro text
				scrollIndex = scrollIndex == 0 ? 0 : scrollIndex - 1;
				break;
			}
			}
		} else if (gameState == 4 || gameState == 3) {
			setState(5);
		} else if (gameState == 13) {
			setState(14);
		}
	}

	/**
	 * Called on each frame of the states that run the game
	 */
	protected abstract void onUpdate();

	/**
	 * Acts on the current choice while playing
	 */
	private void handleChoice() {
		if (getState() == 2) {
			final int choice = getChoice();
			if (choice == 0) {
				onUpdate();
			} else if (choice == -2) {
				setState(12);
			} else if (choice == 1) {
				setState(6);
			} else if (choice == -1) {
				this.showChoices();
			}
		}
	}

	/**
	 * Advances the game's states once per frame
	 * 
	 * @see AbstractMiniGame#onUpdate()
	 */
	protected final void update() {
		if (gameState == 6) {
			if (System.currentTimeMillis() - stateTime > midDelay
					&& stage < maxStages) {
				setState(3);
			}
			onUpdate();
		} else if (gameState == 7) {
			onUpdate();
		} else if (gameState == 4
				|| gameState == 13) {
			onUpdate();
		} else if (gameState == 12) {
			if (System.currentTimeMillis() - stateTime > longDelay) {
				if (getChoice() == -1) {
					setState(2);
				} else {
					setState(13);
					onTimeUp();
				}
			}
			onUpdate();
		} else if (gameState == 5
				|| gameState == 14) {
			if (System.currentTimeMillis() - stateTime > shortDelay) {
				setState(2);
			}
			onUpdate();
		} else if (gameState == 2) {
			handleChoice();
		}
	}

	public final void setState(final int state) {
		this.gameState = state;
		if (state == 2) {
			if (timerRunning) {
				timer.start();
			}
		} else if (state == 10) {
			releaseBearImage(); // Release the bear avatar's image file
		} else if (state == 6) {
			if (stage < maxStages - 1) {
				++stage;
				/*
				 * If there are still more stages left, then go to the next
				 * stage
				 */
				stateTime = System.currentTimeMillis(); // Record the time at
				// stage passed phase
			} else {
				showChoices();
			}
			refreshView();
		} else if (state == 7) {
			++stage;
			setState(3);
			refreshView();

		} else if (state == 3
				|| state == 4
				|| state == 13
				|| state == 5
				|| state == 14
				|| state == 8) {
			if (state == 5) {
				dismissView();
			}
			stateTime = System.currentTimeMillis();
		} else if (state == 12) {
			if (getTimer() != null) {
				getTimer().pause();
			}
			setLives(getLives() - 1);
			stateTime = System.currentTimeMillis();
		} else {
			if (gameState == 0
					|| state == 11
					|| state == 1) {
				getCanvas().resetKeys();
				pause();
				refreshView();
			} else if (gameState == 9) {
				getCanvas().resetKeys();
				pause();
				refreshView();
			}
		}
		onStateEntered();

		if (state == 10) {
			getCanvas().resetKeys();
			getCanvas().removeScreen(getScreenId());
		}
	}

	/**
	 * Paints the game's graphics and then the texts and dialogs of the
	 * current state
	 * 
	 * @param canvas
	 *            The canvas on which to paint the bitmap features
	 */
	protected final void paint(final Graphics canvas) {
		paintOverlay(canvas);
		if (gameState == 0
				|| gameState == 1) {
			if (gameState == 0) {
				panelText = introText;
				textRenderer.setColor(MainCanvas.colors[1]);
			} else if (gameState == 1) {
				panelText = keysTitle;
				textRenderer.setColor(MainCanvas.colors[1]);
			}
			TextRenderer.drawBox(canvas, panelText, panelPos, panelSize,
					20);
			textRenderer.setColor(MainCanvas.colors[1]);
			TextRenderer.drawTextList(canvas, wrappedLines, scrollIndex, textPos,
					textSize);
		} else if (gameState == 11
				|| gameState == 9
				|| gameState == 15) {
			((MainCanvas) getCanvas()).drawText(canvas);
		} else if (gameState == 8) {
			/*
			 * Moves on after a short pause
			 */
			if (stateTime - System.currentTimeMillis() + 200 < 0) {
				setState(9);
			}
		} else if (gameState == 6) {
			int resumeLevel = ((MainCanvas) getCanvas()).getResumeLevel();
			/*
			 * Flashes the text by changing its color every 4 ticks
			 */
			if (resumeLevel % 4 == 0) {
				textRenderer.setColor(MainCanvas.colors[1]);
			} else {
				textRenderer.setColor(MainCanvas.colors[0]);
			}
			textRenderer.drawString(canvas, stageClearText,
					(screenSize[0] - textRenderer.stringWidth(stageClearText)) / 2,
					screenSize[1] / 2, Graphics.TOP | Graphics.LEFT);
		} else if (gameState == 3) {
			final int resumeLevel = ((MainCanvas) getCanvas()).getResumeLevel();
			if (resumeLevel % 4 == 0 || resumeLevel % 4 == 3
					|| resumeLevel % 4 == 7 || resumeLevel % 4 == 11) {
				textRenderer.setColor(MainCanvas.colors[1]);
			} else {
				textRenderer.setColor(MainCanvas.colors[0]);
			}
			textRenderer.drawString(
					canvas,
					stageLabel + " " + (stage + 1),
					(screenSize[0] - textRenderer.stringWidth(stageLabel
							+ " 3")) / 2,
					screenSize[1] / 2, Graphics.TOP | Graphics.LEFT);

		} else if (gameState == 4
				|| gameState == 13) {
			final int resumeLevel = ((MainCanvas) getCanvas()).getResumeLevel();
			if (resumeLevel % 4 == 0 || resumeLevel % 4 == 3
					|| resumeLevel % 4 == 7 || resumeLevel % 4 == 11) {
				textRenderer.setColor(MainCanvas.colors[1]);
			} else {
				textRenderer.setColor(MainCanvas.colors[0]);
			}
			textRenderer.drawString(canvas, readyText,
					(screenSize[0] - textRenderer.stringWidth(readyText)) / 2,
					screenSize[1] / 2, Graphics.TOP | Graphics.LEFT);
		} else if (gameState == 5
				|| gameState == 14) {
			final int resumeLevel = ((MainCanvas) getCanvas()).getResumeLevel();
			if (resumeLevel % 4 == 0 || resumeLevel % 4 == 3
					|| resumeLevel % 4 == 7 || resumeLevel % 4 == 11) {
				textRenderer.setColor(MainCanvas.colors[1]);
			} else {
				textRenderer.setColor(MainCanvas.colors[0]);
			}
			textRenderer.drawString(canvas, goText,
					(screenSize[0] - textRenderer.stringWidth(goText)) / 2,
					screenSize[1] / 2, Graphics.TOP | Graphics.LEFT);
		} else if (gameState == 12) {
			final int resumeLevel = ((MainCanvas) getCanvas()).getResumeLevel();
			if (resumeLevel % 4 == 0 || resumeLevel % 4 == 3
					|| resumeLevel % 4 == 7 || resumeLevel % 4 == 11) {
				textRenderer.setColor(MainCanvas.colors[1]);
			} else {
				textRenderer.setColor(MainCanvas.colors[0]);
			}
			textRenderer.drawString(
					canvas,
					timeUpText,
					(screenSize[0] - textRenderer.stringWidth(timeUpText)) / 2,
					screenSize[1] / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the game's own graphics; called before the state's texts are
	 * painted
	 * 
	 * @param canvas
	 */
	protected abstract void paintOverlay(final Graphics canvas);

	/**
	 * Paints the bear image with the number of the player's lives
	 * 
	 * @param canvas
	 *            The canvas on which to paint the bitmap features
	 */
	protected final void paintLives(final Graphics canvas) {
		if (bearImage != null) {
			if (bestLives > -1) {
				canvas.drawImage(bearImage, lifePos[0],
						lifePos[1] - bearImage.getHeight() - 2,
						Graphics.TOP | Graphics.LEFT);
				paintLifeCount(canvas, lives,
						lifePos[0] + (bearImage.getWidth() + 2),
						lifePos[1] - bearImage.getHeight());
				return;
			}
			for (int i = 0; i < lives; i++) {
				canvas.drawImage(bearImage, lifePos[0] + i
						* (bearImage.getWidth() + 1), lifePos[1],
								Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Paints the clock and the remaining seconds of the timer, if a timer is
	 * set and its images are loaded
	 * 
	 * @param canvas
	 *            The canvas on which to paint the bitmap features
	 */
	protected final void paintClock(final Graphics canvas) {

		if (timerRunning && clockImage != null && clockDigits != null) {
			canvas.drawImage(clockImage, clockPos[0], clockPos[1],
					Graphics.TOP | Graphics.LEFT); // Paint the time clock on
			// the screen
			/*
			 * Then display the remaining seconds right of the clock image
			 */
			paintClockDigits(
					canvas,
					(int) (timer.getRemaining() / 1000),
					clockPos[0]
					            + clockImage.getWidth(), clockPos[1]);
		}

	}

	/**
	 * Paints a number with the clock's digit images
	 * 
	 * @param canvas
	 *            The canvas on which to paint the bitmap features
	 * @param digits
	 *            The current time digits derived from the timer
	 */
	public final void paintClockDigits(final Graphics canvas, final int digits,
			final int x, final int y) {
		final String clockText = Integer.toString(digits);
		int digitIdx;
		int value;
		int charWidth;
		for (digitIdx = 0; digitIdx < clockText.length(); digitIdx++) {
			value = Integer.parseInt(clockText.substring(digitIdx,
					digitIdx + 1));
			charWidth = clockDigits.getWidth() / 11;
			canvas.drawRegion(clockDigits, (value + 1)
					* clockDigits.getWidth() / 11, 0, charWidth,
					clockDigits.getHeight(), 0, x + digitIdx
					* clockDigits.getWidth() / 11, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Paints the number of lives that the player has left
	 * 
	 * @param canvas
	 *            The canvas on which to paint the bitmap features
	 * @param lives
	 *            The current number of lives
	 * @param x
	 *            The left edge of the number
	 * @param y
	 *            The top edge of the number
	 */
	public final void paintLifeCount(final Graphics canvas, final int lives,
			final int x, final int y) {
		final String str = Integer.toString(lives);
		/* The first cell of the image is drawn before the digits */
		canvas.drawRegion(
				lifeDigits,
				0,
				0,
				lifeDigits.getWidth() / 11,
				lifeDigits.getHeight(),
				0,
				x, y,
				Graphics.TOP | Graphics.LEFT);

		int digit;
		int digitVal;
		int digitW;
		for (digit = 0; digit < str.length(); digit++) {
			digitVal = Integer.parseInt(str.substring(digit, digit + 1));
			digitW = lifeDigits.getWidth() / 11;
			canvas.drawRegion(
					lifeDigits,
					(digitVal + 1) * lifeDigits.getWidth() / 11,
					0,
					digitW,
					lifeDigits.getHeight(),
					0,
					x + digit * lifeDigits.getWidth() / 11 + digitW, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void paintScore(final Graphics canvas) {
		textRenderer.setColor(MainCanvas.colors[1]);
		textRenderer.drawString(canvas, Long.toString(getScore()), scorePos[0],
				scorePos[1] - textRenderer.getHeight() / 2, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Hands the given sound file on to the main canvas, which loads it to be
	 * played
	 * 
	 * @param filename
	 *            The sound file's path
	 */
	protected final void queueSound(final String filename) {
		((MainCanvas) getCanvas()).queueSound(filename);
	}

	protected final void refreshView() {
		((MainCanvas) getCanvas()).refresh();
	}

	protected final void dismissView() {
		((MainCanvas) getCanvas()).refresh();
	}

}
