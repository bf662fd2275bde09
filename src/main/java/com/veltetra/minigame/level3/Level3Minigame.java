/*
 * Runs an underwater fish-catching mini-game in which the bear swims through a scrolling world,
 * catching shallow fish to fill an eight-dot counter, while darts and a draining oxygen bar are
 * switched on by the difficulty. loadContent loads every sprite and places the bear, and setLevel
 * then sets score, lives and difficulty, which starts the round timer. Each update in state 2 runs
 * onUpdate to spawn fish, bubbles and darts, move the camera and resolve catches and hits.
 * paintOverlay draws the scene and also advances the animation and position of fish, darts and
 * bubbles, so those objects move only when a paint happens. getChoice turns the counter, timer,
 * lives and gameOver flag into a result code.
 */
package com.veltetra.minigame.level3;

import com.veltetra.MainCanvas;
import com.al.veltetra.minigame.AbstractMiniGame;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Level3Minigame extends AbstractMiniGame {
    /**
     * Indexed by the lvl given to the constructor, so that value must be 0, 1 or 2.
     */
    public static String[] titles = new String[3];

    /**
     * Indexed by the same lvl as titles, so it holds the same three-entry rule.
     */
    public static String[] subtitles = new String[3];

	// Temp Image used to simplify loading of images
	private Image tempImage;
    

    // Images
    private Image underwaterBackground; // level3_underwater_bg.png
    private Image softKeyLeftImage; // softkey_menu_left.png
    private Image iceImage; // level3_ice.png
    private Image backRockImage; // level3_back_rock.png
    private Image frontRockImage; // level3_front_rock.png

	// Integer Values for Level and score
	private int level = 1;
	/**
	 * Points earned in this mini-game only; addScore caps it at 100 times level, and
	 * onStateEntered adds it to baseScore when state 9 is entered.
	 */
	private int levelScore = 0;

	/**
	 * Score carried in through setLevel; getChoice and onStateEntered add levelScore to it without
	 * changing it.
	 */
	private int baseScore = 0;

	/**
	 * Shown unchanged when the game is lost, and replaced by a text built from goodResultTexts when
	 * getChoice finds a win.
	 */
	private String resultMessage = "CONGRATULATIONS--Good job!  You did it!";
	/**
	 * Round lengths in milliseconds, indexed by level - 1, so level must be 1 to 3 before
	 * setDifficulty or onTimeUp reads it.
	 */
	private long[] timeLimits = { 60000L, 90000L, 120000L };

	// 0 = facing left
	// 1 = facing right
	// 2 = catching left
	// 3 = unable to catch left
	// 4 = catching right
	// 5 = unable to catch right
	// 6 = hit by a dart facing left
	// 7 = hit by a dart facing right
	// 8 = at the surface facing left
	// 9 = at the surface facing right
	private byte bearState = 1;

	// Bear Stopper Variables
	private int[] bearBounds = { 55, 10, 125, 15 };

	/**
	 * World coordinates of the bear sprite's top-left corner; every draw subtracts cameraPos to
	 * get screen coordinates.
	 */
	private int[] bearPos = { 0, 0 };
	/**
	 * Only ever reset to zero in onTimeUp; nothing in this class reads it.
	 */
	private int[] cameraStart = { 0, 0 };
	/**
	 * World coordinates of the screen's top-left corner, moved by updateCamera and subtracted from
	 * world positions in every draw method.
	 */
	private int[] cameraPos = new int[2];
	/**
	 * Width and height used by updateCamera's far-edge test and by drawBackground to count tiles.
	 */
	private int[] worldSize = { 480, 480 };
	/**
	 * Margins in the order top, right, bottom, left, as read by updateCamera: index 0 is the top
	 * margin and index 3 the left one.
	 */
	private int[] cameraMargins = { 100, 10, 10, 15 };
	/**
	 * Screen position of the oxygen bar image; it does not move with the camera.
	 */
	private int[] oxygenBarPos = { 3, 23 };
	/**
	 * Mixed offsets: index 0 is the shallowest fish depth and turn-around line, 1 and 2 place the
	 * oxygen fill inside the bar image, 4 is the top margin of the dart hit box, and 5 and 6 shift
	 * the shadow.
	 */
	private int[] counterOffsets = { 120, 17, 8, 10, 10, 2, 28 };
	/**
	 * Index 0 is the empty-track width, 1 the bar height, 2 the full width and 3 the current fill
	 * width, which updateOxygen moves between 0 and the full width.
	 */
	private int[] oxygenBarSizes = { 72, 3, 72, 72 };
	/**
	 * Depth that splits the water into upper and lower halves when spawnFish decides where a new
	 * fish may appear.
	 */
	private int fishDepthLimit = 320;

	// Store sprites
	private Sprite bearSwimSprite; // level3_bear_swim.png
	private Sprite bearUpSprite; // level3_bear_up.png
	private Sprite bearCatchSuccessSprite; // level3_bear_catch_success.png
	private Sprite bearCatchFailSprite; // level3_bear_catch_fail.png
	private Sprite fishSprite; // level3_fish.png
	private Sprite fishSprite2; // level3_fish_2.png
	/**
	 * Single-frame sprite of the whole background; drawBackground sets its position to minus the
	 * camera, and the rest of the class uses its X and Y as the near world edge and six times its
	 * width or height as the far edge.
	 */
	private Sprite worldSprite; // level3_underwater_bg.png
	private Sprite dartSprite; // level03_dart.png
	private Sprite fishCounterSprite; // level03_fish_counter.png
	private Sprite largeBubbleSprite; // level03_large_bubble.png
	private Sprite mediumBubbleSprite; // level03_medium_bubble.png
	private Sprite smallBubbleSprite; // level03_small_bubble.png
	private Sprite shadowSprite; // level3_underwater_shadow.png

	// Variables for Spawning Fish
	private int fishCount = 3;
	/**
	 * Per-slot state: -1 marks a free slot, and zero or more marks a live fish whose value counts
	 * paints toward the next animation flip.
	 */
	private int[] fishTimers = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * A live fish swaps frames when its timer reaches this value, so each frame holds for three
	 * paints after the first.
	 */
	private int fishFrameDelay = 3;
	/**
	 * World coordinates of each fish; x is set from the chosen side and y from the random depth in
	 * spawnFish.
	 */
	private int[][] fishPos = { { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 },
			{ -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 }, { -1, 0 } };
	/**
	 * Per-tick movement as horizontal then vertical pixels; checkFishCatch may raise the
	 * horizontal part to 10 for a fleeing fish.
	 */
	private int[][] fishSpeed = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * 1 means moving left and 0 moving right; drawFish mirrors the sprite only for right-moving
	 * fish.
	 */
	private int[] fishDirection = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * 0 moves up until the fish passes the shallowest depth, where it becomes 1; 1 moves down and
	 * never turns back.
	 */
	private int[] fishVertDir = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Kind 0 flees from the bear in checkFishCatch; spawnFish only rolls this for shallow fish, so
	 * deep fish keep their previous kind.
	 */
	private int[] fishKind = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * Current frame, 0 or 1, toggled by drawFish and applied to the shared fish sprite.
	 */
	private int[] fishFrame = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * 0 draws with fishSprite and adds to the catch counter; 1 draws with fishSprite2 and starts
	 * the speed boost when caught.
	 */
	private int[] fishDeep = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// Variables for Spawning Darts
	private int dartCount = 2;
	/**
	 * -1 marks a free dart slot; zero or more marks a dart that drawDarts is moving.
	 */
	private int[] dartTimers = { -1, -1, -1, -1 };
	private int[][] dartPos = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	private int[][] dartSpeed = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Current frame, 0 or 1, toggled by drawDarts.
	 */
	private int[] dartFrame = { 0, 0, 0, 0 };
	/**
	 * 1 while a dart can still hit; checkBubbleCatch sets it to 0 on the first hit so one dart
	 * hits only once, and spawnDarts sets it back to 1.
	 */
	private int[] dartActive = { 0, 0, 0, 0 };
	/**
	 * Set to 1 by the fire key and cleared by checkFishCatch once a catch or a miss is resolved.
	 */
	private int catchAction = 0;
	/**
	 * Set by setDifficulty; spawnDarts does nothing while it is false.
	 */
	private boolean dartsEnabled = false;

	// Bear Mobility;
	private int[] bearSpeeds = { 6, 4, 2 };
	/**
	 * Paint counter shared by the swim and surface animations, so switching between them keeps the
	 * count going.
	 */
	private int swimTick = 0;
	/**
	 * Swim frames advance when swimTick reaches this, which after the first cycle is every second
	 * paint.
	 */
	private int swimTickMax = 2;

	/**
	 * Paint counter shared by the four catch-animation states.
	 */
	private int catchTick = 0;
	/**
	 * A catch frame advances when catchTick reaches this value.
	 */
	private int catchTickMax = 4;

	// Boost
	private long boostDuration = 5000L;
	/**
	 * Time the boost began; updateBoost measures boostDuration from it.
	 */
	private long boostStart;
	private long boostNow;
	/**
	 * True from a deep-fish catch until updateBoost sees boostDuration elapsed.
	 */
	private boolean boostActive = false;
	/**
	 * Set by a dart hit or an empty oxygen bar; getChoice clears it and returns -2.
	 */
	private boolean gameOver = false;

	// Variables for the hit animation
	private int upTick = 0;
	/**
	 * In the hit states the bear is painted only when upTick reaches this value.
	 */
	private int upTickMax = 7;

	// Variables for Dart animation
	private int[] dartFrameTimers = { -1, -1, -1, -1 };
	/**
	 * A dart flips frames when its frame timer reaches this value.
	 */
	private int dartFrameMax = 2;

	// Variables for Oxygen Bar Drawing
	private boolean oxygenDraining = false;
	/**
	 * Index 0 counts ticks toward the next refill pixel, index 1 toward the next drain pixel.
	 */
	private int[] oxygenTicks = { 0, 0 };
	/**
	 * With these limits the bar refills one pixel per tick and drains one pixel every four ticks,
	 * so a full 72-pixel bar empties in about 288 ticks underwater.
	 */
	private int[] oxygenTickMax = { 1, 4 };

	// Variables for Fish Counter
	private int[] counterPos = { 0, 25 };
	/**
	 * Index 0 is the number of fish needed and index 1 the number caught; getChoice treats 8
	 * caught as a win.
	 */
	private int[] catchCounter = { 8, 0 };

	// Bubble Generation Variables
	private int[][] bubbleActive = { { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
			{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
	/**
	 * Five columns of four bubbles; x is a world position offset by the camera when drawn, while y
	 * is drawn as stored since it comes from worldSprite's on-screen Y at spawn time.
	 */
	private int[][][] bubblePos = { { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } } };
	/**
	 * Sideways wobble step, then rise per paint, per bubble.
	 */
	private int[][][] bubbleSpeed = {
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } } };
	/**
	 * 0 small, 1 medium, 2 large; chosen at random in spawnBubbles.
	 */
	private int[][] bubbleKind = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	/**
	 * Wobble phase 0 to 3: left, right, right, left, so over four paints the bubble's net sideways
	 * drift is zero.
	 */
	private int[][] bubbleStep = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	/**
	 * Column x shared by every free bubble in one column during a single spawnBubbles pass.
	 */
	private int bubbleX = 0;

	/**
	 * Paint counter for the shadow blink.
	 */
	private int shadowTick = 0;
	private int shadowTickMax = 7;
	/**
	 * Toggled by drawShadow every time shadowTick reaches its limit.
	 */
	private boolean shadowVisible = false;

	/**
	 * After a fire press, further presses are ignored and misses do not show the fail animation
	 * for this many milliseconds.
	 */
	private long invulnerableMillis = 400L;
	/**
	 * Time of the last accepted fire press; updateInvulnerable measures from it.
	 */
	private long hitStart;
	private long hitNow;
	/**
	 * True from a fire press until updateInvulnerable sees invulnerableMillis pass.
	 */
	private boolean invulnerable = false;
	/**
	 * Rises from 0 to 100 in steps of 10 as loadContent loads; getProgress returns it.
	 */
	private int loadProgress = 0;
    /**
     * Milliseconds loadContent sleeps after each loading block.
     */
    private int loadDelay = 100;
	/**
	 * Makes getChoice add the time bonus once; nothing here sets it back to true.
	 */
	private boolean firstTick = true;

	    /**
	     * Resource path handed to queueSound at the end of loading.
	     */
	    public static String backgroundMusic = "/l3_background.mid";

    /**
     * lvl only picks the title and subtitle, so it must be 0 to 2; the playing level is set
     * separately through setLevel.
     */
    public Level3Minigame(int lvl, int levelIndex) {
        super("Level3", titles[lvl], subtitles[lvl], 1, levelIndex);
	}

	/**
	 * Loads in blocks, setting loadProgress and sleeping loadDelay after each so a progress reader
	 * sees steps of ten. Any exception, from a missing image or an interrupted sleep, returns at
	 * once, leaving later fields null and the bear and counter unplaced.
	 */
	protected final void loadContent() {
        super.loadContent();
		try {

//------------------------------------START OF IMAGE LOADING BOCK 1--------------------------------------//

			// level3_bear_swim.png
			tempImage = Image.createImage("/level3_bear_swim.png");
			// Frame width is a quarter of the image, so the image must be a horizontal strip of
			// four equal frames.
			bearSwimSprite = new Sprite(tempImage, tempImage.getWidth() / 4, tempImage.getHeight());

			// level3_bear_up.png
			tempImage = Image.createImage("/level3_bear_up.png");
			bearUpSprite = new Sprite(tempImage, tempImage.getWidth() / 4, tempImage.getHeight());

			// level3_bear_catch_success.png
			tempImage = Image.createImage("/level3_bear_catch_success.png");
			// A strip of three frames; drawBear ends the catch animation when it reaches the
			// second-to-last frame.
			bearCatchSuccessSprite = new Sprite(tempImage, tempImage.getWidth() / 3, tempImage.getHeight());
			loadProgress = 10;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 2--------------------------------------//

			// level3_bear_catch_fail.png
			tempImage = Image.createImage("/level3_bear_catch_fail.png");
			bearCatchFailSprite = new Sprite(tempImage, tempImage.getWidth() / 3, tempImage.getHeight());

			// level3_fish.png
			tempImage = Image.createImage("/level3_fish.png");
			// Two frames per fish sprite, matching the 0 and 1 toggle in fishFrame.
			fishSprite = new Sprite(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());

			// level3_fish_2.png
			tempImage = Image.createImage("/level3_fish_2.png");
			fishSprite2 = new Sprite(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());
			loadProgress = 20;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 3--------------------------------------//

			// level3_underwater_bg.png
			tempImage = Image.createImage("/level3_underwater_bg.png");
			// One frame covering the whole image, so the sprite only serves for position and size.
			worldSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());

			// level3_underwater_bg.png
			underwaterBackground = Image.createImage("/level3_underwater_bg.png");
			// Progress is bumped with no sprite built between block 2 and here apart from the
			// world image.
			loadProgress = 30;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 4--------------------------------------//

			// level3_ice.png
			iceImage = Image.createImage("/level3_ice.png");

			// level3_back_rock.png
			backRockImage = Image.createImage("/level3_back_rock.png");
			loadProgress = 40;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 5--------------------------------------//

			// level3_front_rock.png
			frontRockImage = Image.createImage("/level3_front_rock.png");

			// level03_large_bubble.png
			tempImage = Image.createImage("/level03_large_bubble.png");
			largeBubbleSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());
			loadProgress = 50;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 6--------------------------------------//

			// level03_medium_bubble.png
			tempImage = Image.createImage("/level03_medium_bubble.png");
			mediumBubbleSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());

			// level03_small_bubble.png
			tempImage = Image.createImage("/level03_small_bubble.png");
			smallBubbleSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());
			loadProgress = 60;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 7--------------------------------------//

			// level03_dart.png
			tempImage = Image.createImage("/level03_dart.png");
			// Two frames, matching the toggle in drawDarts.
			dartSprite = new Sprite(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());
			// Set to 70 without a sleep; the sleep follows after the fish counter at 80.
			loadProgress = 70;

			// level03_fish_counter.png
			tempImage = Image.createImage("/level03_fish_counter.png");
			fishCounterSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());
			loadProgress = 80;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING BLOCK 8--------------------------------------//

			// level3_underwater_shadow.png
			tempImage = Image.createImage("/level3_underwater_shadow.png");
			shadowSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());
			loadProgress = 90;
			Thread.sleep(loadDelay);

//------------------------------------START OF IMAGE LOADING----------------------------------------------//

            // softkey_menu_left.png
            softKeyLeftImage = Image.createImage("/softkey_menu_left.png");
            queueSound(backgroundMusic);
			loadProgress = 100;

			// tempImage is left holding this image on purpose: drawOxygenBar draws tempImage, so
			// nothing may reassign it after this line.
			tempImage = Image.createImage("/level03_o2_bar.png");

//------------------------------------INITIALIZE ALL-----------------------------------------------------//

			bearPos[0] = getScreenWidth() / 4 - bearSwimSprite.getWidth() / 2;
			bearPos[1] = getScreenHeight() / 2 - bearSwimSprite.getHeight() / 2;

			cameraPos[0] = 0;
			cameraPos[1] = 0;

			// Aligns the counter with the screen's right edge.
			counterPos[0] = getScreenWidth() - fishCounterSprite.getWidth();

		} catch (Exception E) {
			return;
		}
	}

	/**
	 * level must be set before setDifficulty, since setDifficulty starts the timer from
	 * timeLimits[level - 1]; score and lives are set first so the round starts with them.
	 */
	public final void setLevel(int levelNumber, int startScore, int lives) {
		level = levelNumber;
		baseScore = startScore;
        setScore(baseScore);
        setLives (lives);
        setDifficulty(level);
	}

	/**
	 * Adds points and clamps at 100 times level; at level 2 a score of 196 plus 6 gives 202, which
	 * is cut back to 200.
	 */
	public final void addScore(int points) {
        levelScore += points;

		if (levelScore >= (100 * level)) {
			// cap the score at the maximum for this level
			levelScore = (100 * level);
		}
	}

	/**
	 * Awards whole seconds left times level, and half again at level 3, then passes through
	 * addScore's cap. At level 3 with 40,500 ms left: 40,500 / 1000 = 40, times 3 = 120, times 3 /
	 * 2 = 180. Other levels add nothing.
	 */
	public final void updateScoreByTime() {
		switch (level) {
			case 1:
				addScore((int) getTimer().getRemaining() / 1000 * level);
				break;

			case 2:
				addScore((int) getTimer().getRemaining() / 1000 * level);
				break;

			case 3:
				addScore((int) getTimer().getRemaining() / 1000 * level * 3 / 2);
				break;
		}
	}

	/**
	 * Only this mini-game's points, without baseScore.
	 */
	public final int getLevelScore() // the score earned in this mini-game
	{
		return levelScore;
	}

	/**
	 * Runs only in state 2. Fish are spawned before catches are checked so a new fish can be
	 * caught the same tick, and darts are spawned before the hit test. Fish, dart and bubble
	 * movement happens in the draw methods instead.
	 */
	protected final void onUpdate() {
        if (getState() == 2) {
            spawnFish();
            updateCamera();
            spawnBubbles();
            checkFishCatch();
            spawnDarts();
            checkBubbleCatch();
            updateOxygen();

            if (invulnerable) // if we are in invulnerable state
            {
                updateInvulnerable();
            }

            if (boostActive) {
                updateBoost();
            }
        }
	}

	/**
	 * Draws back to front. drawBackground must come first because it sets worldSprite's position,
	 * which the shadow, fish, darts and bubbles read in the same paint. Several draw calls also
	 * advance animations and positions, so each paint is also a simulation step.
	 */
	protected final void paintOverlay(Graphics rG) {

		// Background
		drawBackground(rG);

		// Shadow
		drawShadow(rG);

		// Bear + Darts
		drawDarts(rG);
		drawBear(rG);

		drawFish(rG);

        ((MainCanvas) getCanvas()).drawTopBar(rG);

        paintLives(rG);
        paintClock(rG);
        paintScore(rG);

		// Bubbles
		drawOxygenFill(rG);
		drawFishCounter(rG);
		drawBubbles(rG);

        drawSoftKey(rG);  //Draw the SoftKey
	}

	/**
	 * Scrolls only when the bear enters a margin. With the left margin of 15, a bear at x 100 and
	 * camera at 90 gives 100 < 105, so the camera moves to 85. On the right, with a 240-pixel
	 * screen and a 40-pixel sprite the trigger line is 240 - 40 - 10 = 190; a bear at 300 with the
	 * camera at 100 passes 290, so the camera becomes 110. Each axis stops following near the
	 * world edges.
	 */
	public final void updateCamera() {
		// if bear is close to left of camera
		if (bearPos[0] >= cameraMargins[3] - 1 && bearPos[0] < cameraPos[0] + cameraMargins[3])
			cameraPos[0] = bearPos[0] - cameraMargins[3];
		// if bear is close to right of camera
		else {
			if (bearPos[0] < worldSize[0] - bearSwimSprite.getWidth() - cameraMargins[1]
					&& bearPos[0] > cameraPos[0] + (getScreenWidth() - bearSwimSprite.getWidth() - cameraMargins[1]))
				cameraPos[0] = bearPos[0] - (getScreenWidth() - bearSwimSprite.getWidth() - cameraMargins[1]);
		}

		// if bear is close to top of camera
		if (bearPos[1] >= cameraMargins[0] - 1 && bearPos[1] < cameraPos[1] + cameraMargins[0])
			cameraPos[1] = bearPos[1] - cameraMargins[0];
		// if bear is close to bottom of camera
		else {
			if (bearPos[1] < worldSize[1] - bearSwimSprite.getHeight() - cameraMargins[2]
					&& bearPos[1] > cameraPos[1] + (getScreenHeight() - bearSwimSprite.getHeight() - cameraMargins[2]))
				cameraPos[1] = bearPos[1] - (getScreenHeight() - bearSwimSprite.getHeight() - cameraMargins[2]);
		}
	}

	/**
	 * Chooses sprite and mirror from bearState; left-facing states use TRANS_MIRROR. Catch states
	 * step a frame every catchTickMax paints and, after moving to the last frame, return to plain
	 * swimming in the same direction. That last frame stays set, so the next catch in that state
	 * begins from it.
	 */
	protected final void drawBear(Graphics rG) {
		switch (bearState) {
			case 0:
				bearSwimSprite.setTransform(Sprite.TRANS_MIRROR);
				bearSwimSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				if (swimTick >= swimTickMax) {
					swimTick = 0;
					bearSwimSprite.nextFrame();
				}

				swimTick++;

				bearSwimSprite.paint(rG);
				break;
			case 1:
				bearSwimSprite.setTransform(Sprite.TRANS_NONE);
				bearSwimSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);
				if (swimTick >= swimTickMax) {
					swimTick = 0;
					bearSwimSprite.nextFrame();
				}

				swimTick++;

				bearSwimSprite.paint(rG);
				break;
			case 2:
				bearCatchSuccessSprite.setTransform(Sprite.TRANS_MIRROR);
				bearCatchSuccessSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				// catch animation
				if (catchTick >= catchTickMax) {
					// With three frames the animation steps from 0 to 1, then from 1, which is
					// length - 2, to 2 while handing the bear back to state 0.
					if (bearCatchSuccessSprite.getFrame() != bearCatchSuccessSprite.getFrameSequenceLength() - 2) {
						catchTick = 0;
						bearCatchSuccessSprite.nextFrame();
					} else {
						bearCatchSuccessSprite.nextFrame();
						bearState = 0;
					}
				}

				catchTick++;

				bearCatchSuccessSprite.paint(rG);
				break;
			case 3:
				bearCatchFailSprite.setTransform(Sprite.TRANS_MIRROR);
				bearCatchFailSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				// catch animation
				if (catchTick >= catchTickMax) {
					if (bearCatchFailSprite.getFrame() != bearCatchFailSprite.getFrameSequenceLength() - 2) {
						catchTick = 0;
						bearCatchFailSprite.nextFrame();
					} else {
						bearCatchFailSprite.nextFrame();
						bearState = 0;
					}
				}

				catchTick++;

				bearCatchFailSprite.paint(rG);
				break;
			case 4:
				bearCatchSuccessSprite.setTransform(Sprite.TRANS_NONE);
				bearCatchSuccessSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				// catch animation
				if (catchTick >= catchTickMax) {
					if (bearCatchSuccessSprite.getFrame() != bearCatchSuccessSprite.getFrameSequenceLength() - 2) {
						catchTick = 0;
						bearCatchSuccessSprite.nextFrame();
					} else {
						bearCatchSuccessSprite.nextFrame();
						bearState = 1;
					}
				}

				catchTick++;

				bearCatchSuccessSprite.paint(rG);
				break;
			case 5:
				bearCatchFailSprite.setTransform(Sprite.TRANS_NONE);
				bearCatchFailSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				// catch animation
				if (catchTick >= catchTickMax) {
					if (bearCatchFailSprite.getFrame() != bearCatchFailSprite.getFrameSequenceLength() - 2) {
						catchTick = 0;
						bearCatchFailSprite.nextFrame();
					} else {
						bearCatchFailSprite.nextFrame();
						bearState = 1;
					}
				}

				catchTick++;

				bearCatchFailSprite.paint(rG);
				break;
			case 6:
				bearSwimSprite.setTransform(Sprite.TRANS_MIRROR);
				bearSwimSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				// The hit states paint only on the paint where upTick reaches upTickMax, so the
				// bear blinks into view once every seven paints and stays mostly hidden.
				if (upTick >= upTickMax) {
					upTick = 0;
					bearSwimSprite.nextFrame();
					bearSwimSprite.paint(rG);
				}

				upTick++;
                break;
            case 7:
                bearSwimSprite.setTransform(Sprite.TRANS_NONE);
                bearSwimSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

                if (upTick >= upTickMax) {
                    upTick = 0;
                    bearSwimSprite.nextFrame();
                    bearSwimSprite.paint(rG);
                }

				upTick++;
                break;
            // Surface states use the up sprite with the same swim timing; updateOxygen enters them
            // near the top.
            case 8:
				bearUpSprite.setTransform(Sprite.TRANS_MIRROR);
				bearUpSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

				if (swimTick >= swimTickMax) {
					swimTick = 0;
					bearUpSprite.nextFrame();
				}

				swimTick++;

				bearUpSprite.paint(rG);
                break;

            case 9:
                bearUpSprite.setTransform(Sprite.TRANS_NONE);
                bearUpSprite.setPosition(bearPos[0] - cameraPos[0], bearPos[1] - cameraPos[1]);

                if (swimTick >= swimTickMax) {
                    swimTick = 0;
                    bearUpSprite.nextFrame();
                }

                swimTick++;

                bearUpSprite.paint(rG);
                break;
        }
    }

	/**
	 * Fills every free slot among the first fishCount. Left or right side is chosen first, then
	 * the while loop rerolls depth until fishTimers[i] is set to 0, which happens only when the
	 * rolled depth lies in the half of the water the bear is not in.
	 */
	public final void spawnFish() {
		// assign specific values based on where we spawn from
		for (int i = 0; i < fishCount; i++) {
			if (fishTimers[i] == -1) {

				// nextInt() % 2 gives -1, 0 or 1, so the absolute value is 0 or 1 and picks the
				// entry side.
				if (Math.abs(random.nextInt() % 2) == 1) {
					fishPos[i][0] = worldSprite.getWidth() * 6;
					fishDirection[i] = 1; // moving to the left
					fishVertDir[i] = Math.abs(random.nextInt() % 2);
				} else {
					fishPos[i][0] = worldSprite.getX();
					fishDirection[i] = 0; // moving to the right
					fishVertDir[i] = Math.abs(random.nextInt() % 2);
				}

				// pick a kind, a depth and speeds until the fish is placed
				while (fishTimers[i] < 0) {
					// Counts the shallow slots: while fewer than a third are shallow this one turns
					// shallow, else deep.
					int upPop = 0;

					for (int j = 0; j < fishCount; j++) {
						if (fishDeep[j] == 0)
							upPop++;
					}

					if (upPop < fishCount / 3) {
						fishDeep[i] = 0;
					} else {
						fishDeep[i] = 1;
					}

					// Depth from 120 to 419, the random part 0 to 299 plus the shallowest depth of
					// 120.
					fishPos[i][1] = Math.abs(random.nextInt() % 300) + counterOffsets[0];

					// if the bear is swimming on the upper half
					// then do not allow a
					// fish to swim at the same depth
					if (bearPos[1] < fishDepthLimit && fishPos[i][1] > fishDepthLimit)
						fishTimers[i] = 0;
					else if (bearPos[1] >= fishDepthLimit && fishPos[i][1] < fishDepthLimit)
						fishTimers[i] = 0;

					if (fishDeep[i] == 0) {
						if (bearPos[1] < fishDepthLimit && fishPos[i][1] > fishDepthLimit)
							fishTimers[i] = 0;
						else if (bearPos[1] >= fishDepthLimit && fishPos[i][1] < fishDepthLimit)
							fishTimers[i] = 0;

						fishSpeed[i][0] = Math.abs(random.nextInt() % 5) + 3; // a number from 3 to 7
						fishSpeed[i][1] = Math.abs(random.nextInt() % 3); // a number from 0 to 2
						fishKind[i] = Math.abs(random.nextInt() % 3); // get a number from 0 to 2
					} else {

						// Deep fish get a new depth after the half test, and with it their speeds,
						// which are slower than shallow fish.
						fishPos[i][1] = Math.abs(random.nextInt() % 300) + 120;
						fishSpeed[i][0] = Math.abs(random.nextInt() % 3) + 3; // a number from 3 to 5
						fishSpeed[i][1] = Math.abs(random.nextInt() % 2); // a number from 0 to 1
					}
				}
			}
		}
	}

	/**
	 * Draws, animates and moves every live slot, not just the first fishCount. Left-moving fish
	 * are freed once x is 30 pixels left of worldSprite's X or y is past six world-sprite heights;
	 * right-moving fish are freed once x is past six world-sprite widths.
	 */
	protected final void drawFish(Graphics rG) {
		for (int i = 0; i < fishTimers.length; i++) {
			if (fishTimers[i] >= 0) {
				// Fish moving left
				if (fishDirection[i] == 1) {
					// Set position
					if (fishDeep[i] == 0) {

						fishSprite.setTransform(Sprite.TRANS_NONE);
						fishSprite.setPosition(fishPos[i][0] - cameraPos[0], fishPos[i][1] - cameraPos[1]);
					} else {

						fishSprite2.setTransform(Sprite.TRANS_NONE);
						fishSprite2.setPosition(fishPos[i][0] - cameraPos[0], fishPos[i][1] - cameraPos[1]);
					}

					// Fish animation
					if (fishTimers[i] >= fishFrameDelay) {
						fishTimers[i] = 0;
						if (fishFrame[i] == 0)
							fishFrame[i] = 1;
						else
							fishFrame[i] = 0;

						if (fishDeep[i] == 0)
							fishSprite.setFrame(fishFrame[i]);
						else
							fishSprite2.setFrame(fishFrame[i]);
					}
					fishTimers[i]++;

					if (fishDeep[i] == 0)
						fishSprite.paint(rG);
					else
						fishSprite2.paint(rG);

					// bearBounds[3] * 2 gives 30 pixels of leeway past the left edge before the
					// slot is freed.
					if (fishPos[i][0] >= worldSprite.getX() - bearBounds[3] * 2
							&& fishPos[i][1] <= worldSprite.getHeight() * 6) {
						fishPos[i][0] -= fishSpeed[i][0];

						if (fishVertDir[i] == 0) {
							// Upward movement stops once the fish rises above 120 and flips it to
							// downward for good.
							if (fishPos[i][1] >= counterOffsets[0])
								fishPos[i][1] -= fishSpeed[i][1];
							else
								fishVertDir[i] = 1;
						} else
							fishPos[i][1] += fishSpeed[i][1];
					} else
						fishTimers[i] = -1;
				}
				// Fish moving right
				else {
					// Set position
					if (fishDeep[i] == 0) {
						fishSprite.setTransform(Sprite.TRANS_MIRROR);
						fishSprite.setPosition(fishPos[i][0] - cameraPos[0], fishPos[i][1] - cameraPos[1]);
					} else {
						fishSprite2.setTransform(Sprite.TRANS_MIRROR);
						fishSprite2.setPosition(fishPos[i][0] - cameraPos[0], fishPos[i][1] - cameraPos[1]);
					}

					// Fish animation
					if (fishTimers[i] >= fishFrameDelay) {
						fishTimers[i] = 0;
						if (fishFrame[i] == 0)
							fishFrame[i] = 1;
						else
							fishFrame[i] = 0;

						if (fishDeep[i] == 0)
							fishSprite.setFrame(fishFrame[i]);
						else
							fishSprite2.setFrame(fishFrame[i]);
					}
					fishTimers[i]++;

					if (fishDeep[i] == 0)
						fishSprite.paint(rG);
					else
						fishSprite2.paint(rG);

					if (fishPos[i][0] <= worldSprite.getWidth() * 6) {
						fishPos[i][0] += fishSpeed[i][0];
						if (fishVertDir[i] == 0) {
							if (fishPos[i][1] >= counterOffsets[0])
								fishPos[i][1] -= fishSpeed[i][1];
							else
								fishVertDir[i] = 1;
						} else
							fishPos[i][1] += fishSpeed[i][1];
					} else
						fishTimers[i] = -1;
				}
			}
		}
	}

	/**
	 * For each live fish, first lets kind-0 fish flee from a bear facing them, then resolves a
	 * pending catch. While invulnerable, a miss leaves catchAction armed, so a fire press catches
	 * any fish entering the box within 400 ms; after that the first live fish that misses clears
	 * it and plays the fail animation.
	 */
	protected final void checkFishCatch() {
		for (int i = 0; i < fishTimers.length; i++) {
			if (fishTimers[i] >= 0) {
				if (fishKind[i] == 0)// a fish of kind 0 flees from the bear
				{
					// if bear is facing left
					if (bearState == 0) {
						// if bear is around a fishes
						// radius
						if (fishPos[i][0] + fishSprite.getWidth() / 2 <= bearPos[0] + bearSwimSprite.getWidth() / 2
								&& fishPos[i][0] + fishSprite.getWidth() / 2 >= bearPos[0] - bearSwimSprite.getWidth()
										/ 2
								&& fishPos[i][1] + fishSprite.getHeight() / 2 <= bearPos[1] + bearSwimSprite.getHeight()
										+ bearSwimSprite.getHeight() / 3
								&& fishPos[i][1] + fishSprite.getHeight()
										/ 2 >= bearPos[1] - bearSwimSprite.getHeight() / 3) {
							// A fish near a left-facing bear is sent leftward at speed 10, away
							// from the bear's side.
							if (fishDirection[i] == 0)
								fishDirection[i] = 1;

							fishSpeed[i][0] = 10;
						}

					}

					// if bear is facing right
					else if (bearState == 1) {
						// if bear is around a fishes
						// radius
						if (fishPos[i][0] + fishSprite.getWidth() / 2 <= bearPos[0] + bearSwimSprite.getWidth()
								+ bearSwimSprite.getWidth() / 2
								&& fishPos[i][0] + fishSprite.getWidth()
										/ 2 >= bearPos[0] + bearSwimSprite.getWidth() - bearSwimSprite.getWidth() / 2
								&& fishPos[i][1] + fishSprite.getHeight() / 2 <= bearPos[1] + bearSwimSprite.getHeight()
										+ bearSwimSprite.getHeight() / 3
								&& fishPos[i][1] + fishSprite.getHeight()
										/ 2 >= bearPos[1] - bearSwimSprite.getHeight() / 3) {
							// A fish near a right-facing bear is sent rightward at speed 10.
							if (fishDirection[i] == 1)
								fishDirection[i] = 0;

							fishSpeed[i][0] = 10;
						}
					}
				}

				// if the bear catches
				if (catchAction == 1) {
					// and facing left
					if (bearState == 0) {
						// Catch box is tested on the fish's centre and is tighter than the flee
						// box, using a third of the width and a quarter of the height.
						if (fishPos[i][0] + fishSprite.getWidth() / 2 <= bearPos[0] + bearSwimSprite.getWidth() / 2
								&& fishPos[i][0] + fishSprite.getWidth() / 2 >= bearPos[0] - bearSwimSprite.getWidth()
										/ 3
								&& fishPos[i][1] + fishSprite.getHeight() / 2 <= bearPos[1] + bearSwimSprite.getHeight()
										+ bearSwimSprite.getHeight() / 4
								&& fishPos[i][1] + fishSprite.getHeight()
										/ 2 >= bearPos[1] - bearSwimSprite.getHeight() / 4) {
							// Freeing the slot and changing bearState stops the rest of the loop
							// from catching again this tick, since later fish no longer match
							// states 0 or 1.
							fishTimers[i] = -1;
							bearState = 2;

							// a fish of the first sprite counts
							if (fishDeep[i] == 0) {
								// Only counts up to 8; eight shallow fish earn 32 points at level
								// 1, 48 at level 2 and 112 at level 3.
								if (catchCounter[1] < catchCounter[0]) {
									catchCounter[1]++;
									// increase score
									switch (level) {
										case 1:
											addScore(4);
											break;

										case 2:
											addScore(6);
											break;

										case 3:
											addScore(14);
											break;
                                    }
                                }
                            }
                            // any other fish changes the bear's
                            // speeds until the boost timer runs out
                            else {
                                // Lowers the bear's speeds to 3, 2 and 1 until updateBoost sees
                                // boostDuration pass; a second deep catch restarts the clock.
                                boostActive = true;
                                // initiate the boost
                                // timer
                                boostStart = System.currentTimeMillis();
                                bearSpeeds[0] = 3;
                                bearSpeeds[1] = 2;
                                bearSpeeds[2] = 1;
                            }

                            // reset
                            catchAction = 0;
                        } // missed catch
                        else if (invulnerable == false) {
                            // reset
                            catchAction = 0;
                            bearState = 3;
                        }

                    }

                    else if (bearState == 1) {
                        // Mirror of the left-facing catch box, measured from the bear's right
                        // edge.
                        if (fishPos[i][0] + fishSprite.getWidth() / 2 <= bearPos[0] + bearSwimSprite.getWidth() + bearSwimSprite.getWidth() / 3
                                && fishPos[i][0] + fishSprite.getWidth() / 2 >= bearPos[0] + bearSwimSprite.getWidth() - bearSwimSprite.getWidth() / 2
                                && fishPos[i][1] + fishSprite.getHeight() / 2 <= bearPos[1] + bearSwimSprite.getHeight() + bearSwimSprite.getHeight() / 4
                                && fishPos[i][1] + fishSprite.getHeight()
                                        / 2 >= bearPos[1] - bearSwimSprite.getHeight() / 4) {
                            fishTimers[i] = -1;
                            bearState = 4;

                            System.out.println("catch right1" + fishDeep[i]);
                            // a fish of the first sprite counts,
                            // otherwise boost

                            if (fishDeep[i] == 0) {
                                if (catchCounter[1] < catchCounter[0]) {
                                    catchCounter[1]++;

                                    // increase score
                                    switch (level) {
                                    case 1:
                                        addScore(4);
                                        break;

                                    case 2:
                                        addScore(6);
                                        break;

                                    case 3:
                                        addScore(14);
                                        break;
                                    }
                                }

                            }

                            // any other fish changes the
                            // bear's speeds until the boost
                            // timer runs out
                            else {
                                boostActive = true;

                                // initiate the
                                // boost timer
                                boostStart = System.currentTimeMillis();

                                System.out.println("catch right2");

                                bearSpeeds[0] = 3;
                                bearSpeeds[1] = 2;
                                bearSpeeds[2] = 1;

                            }
                            // reset catchAction
                            catchAction = 0;
                        } // missed catch
                        else if (invulnerable == false) {
                            // reset catchAction
                            catchAction = 0;
                            bearState = 5;
                        }

                    }

                }

            }

        }

    }

	/**
	 * After boostDuration, 5000 ms, sets speeds to 6, 4 and 3 and ends the boost.
	 */
	protected final void updateBoost() {
		boostNow = System.currentTimeMillis();

		if (boostNow - boostStart >= boostDuration) {
			// reset speeds
			bearSpeeds[0] = 6;
			bearSpeeds[1] = 4;
			bearSpeeds[2] = 3;
			boostActive = false;
		}
	}

	/**
	 * Tiles the background by whole tiles; with a 160-pixel tile over 480 that is 3 by 3. It then
	 * places worldSprite at minus the camera, and the ice row along the top and rocks along the
	 * bottom are drawn relative to that position.
	 */
	protected final void drawBackground(Graphics rG) {

		// draw background
		for (int j = 0; j < worldSize[0] / underwaterBackground.getWidth(); j++) {
			for (int k = 0; k < worldSize[1] / underwaterBackground.getHeight(); k++) {
				rG.drawImage(underwaterBackground, underwaterBackground.getWidth() * j - (cameraPos[0]),
						underwaterBackground.getHeight() * k - (cameraPos[1]), Graphics.TOP | Graphics.LEFT);
			}
		}
		// draw the world maps
		worldSprite.setPosition(0 - (cameraPos[0]), 0 - (cameraPos[1]));
		worldSprite.paint(rG);

		// draw ice
		for (int i = 0; i < worldSize[0] / iceImage.getWidth(); i++) {
			rG.drawImage(iceImage, worldSprite.getX() + iceImage.getWidth() * i, worldSprite.getY(),
					Graphics.TOP | Graphics.LEFT);
		}

		// draw back rocks
		for (int i = 0; i < worldSize[0] / backRockImage.getWidth(); i++) {
			// Back rocks sit on the bottom edge, six world-sprite heights below the top.
			rG.drawImage(backRockImage, worldSprite.getX() + backRockImage.getWidth() * i,
					worldSprite.getY() + worldSprite.getHeight() * 6 - backRockImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}

		// draw front rock

		rG.drawImage(frontRockImage, worldSprite.getX() + worldSprite.getWidth() * 6 - frontRockImage.getWidth(),
				worldSprite.getY() + worldSprite.getHeight() * 6 - frontRockImage.getHeight(), Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Each of the five columns gets one random x per call: column index 0 to 4 times 90 plus 0 to
	 * 49, giving x from 0 to 409. Every free bubble in that column starts at the bottom edge with
	 * that x. nextInt() % 1 is always 0, so sideways steps are exactly 1, 2 or 3 by kind, while
	 * rise speeds are 2 to 3, 3 to 5 and 4 to 7.
	 */
	protected final void spawnBubbles() {
			for (int i = 0; i < bubbleActive.length; i++) {
				bubbleX = (Math.abs(random.nextInt() % 5) * 90 + Math.abs(random.nextInt() % 50));
				for (int j = 0; j < bubbleActive[i].length; j++) {
					if (bubbleActive[i][j] == -1) {
						bubblePos[i][j][0] = bubbleX;
						bubblePos[i][j][1] = worldSprite.getY() + worldSprite.getHeight() * 6;

						switch (Math.abs(random.nextInt() % 3)) {
							case 0:
								bubbleKind[i][j] = 0;
								bubbleSpeed[i][j][0] = Math.abs(random.nextInt() % 1) + 1;
								bubbleSpeed[i][j][1] = Math.abs(random.nextInt() % 2) + 2;
								break;

							case 1:
								bubbleKind[i][j] = 1;
								bubbleSpeed[i][j][0] = Math.abs(random.nextInt() % 1) + 2;
								bubbleSpeed[i][j][1] = Math.abs(random.nextInt() % 3) + 3;
								break;

							case 2:
								bubbleKind[i][j] = 2;
								bubbleSpeed[i][j][0] = Math.abs(random.nextInt() % 1) + 3;
								bubbleSpeed[i][j][1] = Math.abs(random.nextInt() % 4) + 4;
								break;
                    }
					
					bubbleActive[i][j] = 0;
                }
            }
        }
    }
	
	/**
	 * Paints each live bubble, then raises and wobbles it while its y is below worldSprite's Y
	 * plus 4.5 heights, and frees it otherwise. Medium bubbles add a fresh 0 to 19 to that line
	 * each paint, so their end point varies.
	 */
	protected final void drawBubbles(Graphics rG) {
		for(int i = 0; i < bubbleActive.length; i++)
			{
				for(int j = 0; j < bubbleActive[i].length; j++)
				{
					if (bubbleActive[i][j] >= 0) {
						// loads the bubbles based on their kind and positions
						switch (bubbleKind[i][j]) {
							// small bubble
							case 0:

								// y is drawn without the camera offset because it already came
								// from the on-screen world position at spawn.
								smallBubbleSprite.setPosition(bubblePos[i][j][0] - (cameraPos[0]), bubblePos[i][j][1]);
								smallBubbleSprite.paint(rG);

								// if the bubble is still visible
								if (bubblePos[i][j][1] > worldSprite.getY() + worldSprite.getHeight() * 3
										+ worldSprite.getHeight() * 3 / 2) {
									bubblePos[i][j][1] -= bubbleSpeed[i][j][1];

									switch (bubbleStep[i][j]) {
									case 0:
										bubblePos[i][j][0] -= bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 1:
										bubblePos[i][j][0] += bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 2:
										bubblePos[i][j][0] += bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 3:
										bubblePos[i][j][0] -= bubbleSpeed[i][j][0];
										bubbleStep[i][j] = 0;
										break;
									}
								}

								else
									bubbleActive[i][j] = -1;
								break;

							// medium bubble
							case 1:
								mediumBubbleSprite.setPosition(bubblePos[i][j][0] - (cameraPos[0]), bubblePos[i][j][1]);
								mediumBubbleSprite.paint(rG);

								// if the bubble is still visible
								if (bubblePos[i][j][1] > worldSprite.getY() + worldSprite.getHeight() * 3
										+ worldSprite.getHeight() * 3 / 2
										+ Math.abs(random.nextInt() % 20)) {
									bubblePos[i][j][1] -= bubbleSpeed[i][j][1];

									switch (bubbleStep[i][j]) {
									case 0:
										bubblePos[i][j][0] -= bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 1:
										bubblePos[i][j][0] += bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 2:
										bubblePos[i][j][0] += bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 3:
										bubblePos[i][j][0] -= bubbleSpeed[i][j][0];
										bubbleStep[i][j] = 0;
										break;
									}
								}

								else
									bubbleActive[i][j] = -1;
								break;

							// large bubble
							case 2:
								largeBubbleSprite.setPosition(bubblePos[i][j][0] - (cameraPos[0]), bubblePos[i][j][1]);
								largeBubbleSprite.paint(rG);

								// if the bubble is still visible
								if (bubblePos[i][j][1] > worldSprite.getY() + worldSprite.getHeight() * 3
										+ worldSprite.getHeight() * 3 / 2) {
									bubblePos[i][j][1] -= bubbleSpeed[i][j][1];

									switch (bubbleStep[i][j]) {
									case 0:
										bubblePos[i][j][0] -= bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 1:
										bubblePos[i][j][0] += bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 2:
										bubblePos[i][j][0] += bubbleSpeed[i][j][0];
										bubbleStep[i][j]++;
										break;

									case 3:
										bubblePos[i][j][0] -= bubbleSpeed[i][j][0];
										bubbleStep[i][j] = 0;
										break;
									}
								}

								else
									bubbleActive[i][j] = -1;

								break;
							}
						}
				}
			}
	}

	/**
	 * Reloads every free slot among the first dartCount. x is a random value below 4.5
	 * world-sprite widths plus 1.5 widths, so for a width of 80 it lands from 120 to 479. y starts
	 * 5 to 19 pixels above the world top.
	 */
	protected final void spawnDarts() {
		if (dartsEnabled) {
			for (int i = 0; i < dartCount; i++) {
				if (dartTimers[i] == -1) {
					// drops at a random spot
					// from left to the right
					// of the screen
					dartPos[i][0] = Math.abs(
							random.nextInt() % (worldSprite.getWidth() * 3 + worldSprite.getWidth() * 3 / 2))
							+ worldSprite.getWidth() * 3 / 2;

					dartPos[i][1] = (worldSprite.getY() - (Math.abs(random.nextInt() % 15) + 5));

					dartSpeed[i][0] = 2; // horizontal speed
					dartSpeed[i][1] = 12; // vertical speed
					dartTimers[i] = 0;
					dartActive[i] = 1;
				}
			}
		}
	}

	/**
	 * Paints and moves each live dart left by 2 and down by its vertical speed, freeing it under
	 * the same edge rules as left-moving fish. Once the dart's bottom passes a quarter of the
	 * world height below the world top, its fall slows from 12 to 3, and past half to 1.
	 */
	protected final void drawDarts(Graphics rG) {
		for (int i = 0; i < dartCount; i++) {
			if (dartTimers[i] >= 0) {
				// Set position
				dartSprite.setPosition(dartPos[i][0] - (cameraPos[0]), dartPos[i][1] - (cameraPos[1]));

				// Dart animation
				if (dartFrameTimers[i] >= dartFrameMax) {
					dartFrameTimers[i] = 0;
					if (dartFrame[i] == 0)
						dartFrame[i] = 1;
					else
						dartFrame[i] = 0;

					dartSprite.setFrame(dartFrame[i]);
				}

				dartFrameTimers[i]++;

				dartSprite.paint(rG);
				if (dartPos[i][0] >= worldSprite.getX() - bearBounds[3] * 2
						&& dartPos[i][1] <= worldSprite.getHeight() * 6) {
					dartPos[i][0] -= dartSpeed[i][0];
					dartPos[i][1] += dartSpeed[i][1];

					if (dartPos[i][1] + dartSprite.getHeight() > worldSprite.getY() + worldSize[1] / 2)
						dartSpeed[i][1] = 1;
					else if (dartPos[i][1] + dartSprite.getHeight() > worldSprite.getY() + worldSize[1] / 4)
						dartSpeed[i][1] = 3;
				} else
					dartTimers[i] = -1;
			}
		}
	}

	/**
	 * Tests darts against the bear: x within the middle half of the sprite, and the dart's bottom
	 * between 10 pixels below the bear's top and seven eighths of its height. A hit disarms the
	 * dart, sets gameOver and switches to the hit state facing the same way.
	 */
	protected final void checkBubbleCatch() {
		for (int i = 0; i < dartTimers.length; i++) {
			if (dartTimers[i] >= 0 && dartActive[i] > 0) {
				if (dartPos[i][0] <= bearPos[0] + bearSwimSprite.getWidth() - bearSwimSprite.getWidth() / 4
						&& dartPos[i][0] >= bearPos[0] + bearSwimSprite.getWidth() / 4
						&& dartPos[i][1] + dartSprite.getHeight() <= bearPos[1] + bearSwimSprite.getHeight()
								- bearSwimSprite.getHeight() / 8
						&& dartPos[i][1] + dartSprite.getHeight() >= bearPos[1] + counterOffsets[4]) {
					dartActive[i] = 0;
					// set gameOver to true
					gameOver = true;

					if (bearState == 0 || bearState == 8) {
						bearState = 6;
					} else if (bearState == 1 || bearState == 9) {
						bearState = 7;
					}
				}
			}
		}
	}

	/**
	 * Draws the oxygen bar image left in tempImage by loadContent, then a black 72 by 3 track at
	 * offsets 17 and 8 inside it.
	 */
	protected final void drawOxygenBar(Graphics rG) {
		rG.drawImage(tempImage, oxygenBarPos[0], oxygenBarPos[1], Graphics.TOP | Graphics.LEFT);

		// black
		rG.setColor(0, 0, 0);
		rG.fillRect(oxygenBarPos[0] + counterOffsets[1], oxygenBarPos[1] + counterOffsets[2],
				oxygenBarSizes[0], oxygenBarSizes[1]);
	}

	/**
	 * Only when oxygen drains, that is at difficulty 3; the pink fill covers the black track up to
	 * the current fill width.
	 */
	protected final void drawOxygenFill(Graphics rG) {
		if (oxygenDraining) {
			drawOxygenBar(rG);
			// pink
			rG.setColor(180, 0, 93);
			rG.fillRect(oxygenBarPos[0] + counterOffsets[1], oxygenBarPos[1] + counterOffsets[2],
					oxygenBarSizes[3], oxygenBarSizes[1]);
		}
	}

	// updates the oxygen meter value
	protected final void updateOxygen() {
		// Near the surface, with bear y at or below 55 + 20 = 75, switches to the surface sprite
		// and refills only while the bar is strictly between empty and full. Underwater it drains;
		// once empty it sets gameOver on every tick until onTimeUp refills the bar.
		if (oxygenDraining) {
			// if the bear is at the top, the oxygen bar
			// should increase
			if (bearPos[1] <= bearBounds[0] + 20) {
				// change the sprite of the bear
				if (bearState == 0 || bearState == 8) {

					bearState = 8;
				}
				if (bearState == 1 || bearState == 9) {

					bearState = 9;
				}

				if (!(oxygenBarSizes[3] <= 0 || oxygenBarSizes[3] >= oxygenBarSizes[2])) {
					// increase the value of the displayed
					// bar on the oxygen bar
					if (oxygenTicks[0] >= oxygenTickMax[0]) {
						oxygenTicks[0] = 0;
						oxygenBarSizes[3]++;
					}

					oxygenTicks[0]++;
					return;
				}
			} else {
				// decrease the value of the displayed
				// bar on the oxygen bar
				if (oxygenBarSizes[3] > 0) {
					if (oxygenTicks[1] >= oxygenTickMax[1]) {
						oxygenTicks[1] = 0;
						oxygenBarSizes[3]--;
					}

					oxygenTicks[1]++;
				} // the bear dies when the bar is emptied
				else {
					gameOver = true;
				}
			}
		}
	}

	/**
	 * Drawn at a fixed screen position, dots first and fill second so the orange fill covers the
	 * pale dots.
	 */
	protected final void drawFishCounter(Graphics rG) {
		// draw the counter sprite
		fishCounterSprite.setPosition(counterPos[0], counterPos[1]);

		fishCounterSprite.paint(rG);

		// draw all 8 dots
		drawCounterDots(rG);

		// draw the fills
		drawCounterFill(rG);
	}

	/**
	 * Each dot starts at x 14 + 7i from the counter's left, so dot 2 is at 28. A 4 by 4 square
	 * plus two 2-pixel lines above and below give it rounded ends.
	 */
	protected final void drawCounterDots(Graphics rG) {
		rG.setColor(255, 220, 179); // pale orange
		for (int i = 0; i < 8; i++) {
			rG.fillRect(counterPos[0] + 13 + 8 * i - i + 1, counterPos[1] + 5, 4, 4);

			rG.drawLine(counterPos[0] + 14 + 8 * i - i + 1, counterPos[1] + 4,
					counterPos[0] + 15 + 8 * i - i + 1, counterPos[1] + 4);

			rG.drawLine(counterPos[0] + 14 + 8 * i - i + 1, counterPos[1] + 9,
					counterPos[0] + 15 + 8 * i - i + 1, counterPos[1] + 9);
		}
	}

	/**
	 * Colours the first catchCounter[1] dots orange, and only while the count has not passed the
	 * target.
	 */
	protected final void drawCounterFill(Graphics rG) {
		if (catchCounter[1] <= catchCounter[0]) {
			rG.setColor(255, 155, 59); // orange
			for (int i = 0; i < catchCounter[1]; i++) {
				rG.fillRect(counterPos[0] + 13 + 8 * i - i + 1, counterPos[1] + 5, 4, 4);

				rG.drawLine(counterPos[0] + 14 + 8 * i - i + 1, counterPos[1] + 4,
						counterPos[0] + 15 + 8 * i - i + 1, counterPos[1] + 4);

				rG.drawLine(counterPos[0] + 14 + 8 * i - i + 1, counterPos[1] + 9,
						counterPos[0] + 15 + 8 * i - i + 1, counterPos[1] + 9);
			}
		}
	}

	/**
	 * Anchored near the world's bottom-right corner: 2 pixels past the right edge and 28 up from
	 * the bottom. Visibility flips every seventh paint, and the shadow is not painted on the paint
	 * that flips it.
	 */
	protected final void drawShadow(Graphics rG) {
		// position the shadow to the lower right part of the map
		shadowSprite.setPosition(
				worldSprite.getX() + worldSprite.getWidth() * 6 - shadowSprite.getWidth() + counterOffsets[5],
				worldSprite.getY() + worldSprite.getHeight() * 6 - shadowSprite.getHeight() - counterOffsets[6]);

		// toggle the shadow every few frames
		if (shadowTick >= shadowTickMax) {
			shadowTick = 0;
			if (shadowVisible)
				shadowVisible = false;
			else
				shadowVisible = true;
		} else {
			// if the shadow should be drawn
			if (shadowVisible)
				shadowSprite.paint(rG);
		}

		shadowTick++;
	}

	/**
	 * Fire (-5) in state 2 arms a catch only when not already invulnerable, so repeated presses do
	 * not restart the 400 ms window. The parent handler runs for every key, and the *, 0 and #
	 * keys act in any state.
	 */
	protected final void handleKey(int keyCode, long idleTime) {
		if (getState() == 2) {
			if (keyCode == -5) // fire key, only when updating
			{
				if (!invulnerable) {
					// begin invulnerabilityDuration
					hitStart = System.currentTimeMillis();
					catchAction = 1;
				}
				invulnerable = true;
			}

        }

        super.handleKey(keyCode, idleTime);

        // just to test the win condition
        if (testKeys && keyCode == Canvas.KEY_STAR)
        {
            catchCounter[1] = 8;
        }

        if (testKeys && keyCode == Canvas.KEY_NUM0)
        {
            setLives (getLives() + 1);
        }

        if (testKeys && keyCode == Canvas.KEY_POUND)
        {
            setLives (0);
        }
    }

	protected final void handleKeyRelease(int keyCode, long idleTime) {
	}

	/**
	 * Ends invulnerability once invulnerableMillis have passed since the last accepted fire press.
	 */
	protected final void updateInvulnerable() {
		hitNow = System.currentTimeMillis();

		if (hitNow - hitStart >= invulnerableMillis) {
			invulnerable = false;
		}
	}

	/**
	 * Slots 12 to 15 are read as up, down, left and right in that priority, so only one direction
	 * applies per tick, and no movement happens during the four catch states. Up and down also
	 * drift sideways by bearSpeeds[1] in the facing direction; any state not facing left is set to
	 * 1.
	 */
	protected final void handleKeyStates(boolean[] keys) {
        if(getState() == 2) {
            if (keys[12]) {
                System.out.println("UP");
                if (!(bearState == 2 || bearState == 4 || bearState == 3 || bearState == 5)) {
                    // Top Bounds
                    if (bearPos[1] >= bearBounds[0])
                        bearPos[1] -= bearSpeeds[0];
                    // if bear is facing left keep moving left,
                    // otherwise move right
                    if (bearState == 0 || bearState == 8) {
                        // left bounds
                        if (bearPos[0] >= bearBounds[3])
                            bearPos[0] -= bearSpeeds[1];
                    } else {
                        bearState = 1;
                        // Right Bounds
                        if (bearPos[0] <= worldSprite.getX() + worldSprite.getWidth() * 6 - bearBounds[1])
                            bearPos[0] += bearSpeeds[1];
                    }
                }
            } else if (keys[13]) {
                System.out.println("Down");
                if (!(bearState == 2 || bearState == 4 || bearState == 3 || bearState == 5)) {
                    // Bottom Bounds
                    if (bearPos[1] <= worldSprite.getY() + worldSprite.getHeight() * 6 + bearBounds[2])
                        bearPos[1] += bearSpeeds[1];
                    // if bear is facing left keep moving left, otherwise move right
                    if (bearState == 0 || bearState == 8) {
                        bearState = 0;
                        if (bearPos[0] >= bearBounds[3])
                            bearPos[0] -= bearSpeeds[1];
                    } else {
                        bearState = 1;
                        if (bearPos[0] <= worldSprite.getX() + worldSprite.getWidth() * 6 - bearBounds[1])
                            bearPos[0] += bearSpeeds[1];
                    }
                }
            } else if (keys[14]) {
                System.out.println("LEFT");
                if (!(bearState == 2 || bearState == 4 || bearState == 3 || bearState == 5)) {
                    // left bounds
                    if (bearPos[0] >= bearBounds[3]) {
                        bearPos[0] -= bearSpeeds[0];
                    }

                    bearState = 0;
                }
            } else if (keys[15]) {
                System.out.println("RIGHT");
                if (!(bearState == 2 || bearState == 4 || bearState == 3 || bearState == 5)) {
                    // Right Bounds
                    if (bearPos[0] <= worldSprite.getX() + worldSprite.getWidth() * 6 - bearBounds[1])
                        bearPos[0] += bearSpeeds[0];

                    bearState = 1;
                }
            }
        }
    }

    /**
     * When state 9 is entered, commits the carried score plus this game's points.
     */
    protected final void onStateEntered() {
        if(getState() == 9) {
            setScore(baseScore + getLevelScore());
            System.out.println("SHOW_RESULT");
        }
    }

    /**
     * Drops every image reference and stops the sound; nothing may be painted after this, since
     * every draw method reads these fields.
     */
    public final void releaseResources() {
        super.releaseResources();

		tempImage = null;

		underwaterBackground = null;

		bearSwimSprite = null;
		bearUpSprite = null;
		bearCatchSuccessSprite = null;
		bearCatchFailSprite = null;
		fishSprite = null;
		fishSprite2 = null;
		worldSprite = null;
		dartSprite = null;
		fishCounterSprite = null;
		largeBubbleSprite = null;
		mediumBubbleSprite = null;
		smallBubbleSprite = null;
		shadowSprite = null;

        softKeyLeftImage = null;

		iceImage = null;
		backRockImage = null;
		frontRockImage = null;

        ((MainCanvas) getCanvas()).stopSound();
        System.gc();
    }
	
	/**
	 * The argument picks fish, darts and oxygen, but the timer reads the level field, so setLevel must
	 * set level first. Values other than 1 to 3 change nothing and start no timer.
	 */
	public final void setDifficulty(int difficulty)
	{
//------------------------------------DIFFICULTY BLOCK ---------------------------------------------------//

			switch (difficulty) {
				case 1:
					// level 1
					// number of fishes is
					// high

					fishCount = 10;
					dartsEnabled = false;
					oxygenDraining = false;

					startTimer(timeLimits[level - 1]);
					break;

				case 2:
					// level 2
					// number of fishes is
					// high

					fishCount = 10;
					dartCount = 2;
					dartsEnabled = true;
					oxygenDraining = false;

					startTimer(timeLimits[level - 1]);
					break;

				case 3:
					// level 3
					// number of fishes is
					// high

					fishCount = 10;
					dartCount = 2;
					dartsEnabled = true;
					oxygenDraining = true;

                    startTimer(timeLimits[level - 1]);
                    break;
            }
    }

    /**
     * Frees every fish and dart slot so they are spawned fresh; bubbles are left as they are.
     */
    protected final void resetArrays() {
        for (int i = 0; i < fishTimers.length; i++) {
            fishTimers[i] = -1;
        }

        for (int i = 0; i < dartTimers.length; i++) {
            dartTimers[i] = -1;
        }
    }

    /**
     * Restarts the round: new timer, empty counter, full oxygen, camera at the origin and the bear
     * back at its start position facing right. Score is reset separately by getChoice.
     */
    protected final void onTimeUp() {
        /******** Reset variables ********/
        startTimer(timeLimits[level - 1]);
        resetArrays();
        catchCounter[1] = 0;
        oxygenBarSizes[3] = oxygenBarSizes[2];
        cameraStart[0] = 0;
        cameraStart[1] = 0;
        cameraPos[0] = 0;
        cameraPos[1] = 0;
        bearPos[0] = getScreenWidth() / 4 - bearSwimSprite.getWidth() / 2;
        bearPos[1] = getScreenHeight() / 2 - bearSwimSprite.getHeight() / 2;
        bearState = 1;
    }

    /**
     * The left soft key (-6) while getStatus() is 5 opens popup 16 over this game.
     */
    protected final void handleCommand(int keyCode, String label) {
        if(getStatus() == 5 && keyCode == -6) {
            ((MainCanvas) getCanvas()).showPopup(this, 16);
        }
    }

    /**
     * Anchored to the screen's bottom-left corner.
     */
    protected final void drawSoftKey(Graphics rG) {
        rG.drawImage(softKeyLeftImage, 0, getScreenHeight() - softKeyLeftImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Reports loading progress from 0 to 100 rather than a count of levels.
     */
    public final int getProgress() {
        return loadProgress;
    }

    /**
     * Checks in a fixed order: a win first, then time running out with lives left, then gameOver,
     * then no lives. A win returns 1, both reset cases return -2 after clearing levelScore, a loss
     * returns -1, and 0 keeps play going.
     */
    protected final int getChoice() {
        // if you have lives remaining and if you have collected the 8 fish
        // the mini-game is won
        if (getTimer().getRemaining() >= 0L && getLives() > 0 && catchCounter[1] >= 8) {
            getTimer().stop();
            // add the time bonus only once
            if(firstTick) {
                updateScoreByTime();
                firstTick = false;
            }

            // With levelScore 72 and baseScore 100 the text reads goodResultTexts[0], 72, goodResultTexts[1], 172,
            // goodResultTexts[2].
            StringBuffer sb = new StringBuffer();
            sb.append(goodResultTexts[0]);
            sb.append(getLevelScore());
            sb.append(goodResultTexts[1]);
            sb.append(baseScore + getLevelScore());
            sb.append(goodResultTexts[2]);
            resultMessage = sb.toString();

            setChoiceTexts(resultMessage, badResultText);
            return 1;
        }
        // if you still have remaining lives and Clock has run out so that you just reset lives
        if (getTimer().getRemaining() <= 0L && getLives() > 0) {
            // Points from the failed attempt are dropped, so only the winning attempt's levelScore
            // reaches onStateEntered.
            levelScore = 0;
            return -2; // same difference except just reset lives
        }
        if (gameOver == true) {
            gameOver = false;
            levelScore = 0;
            return -2;
        }
        // if you no longer have any lives remaining, then you have lost
        if (getLives() == 0) {
            levelScore = 0; // reset the score and let the user know that they have lost the mini-game
            getTimer().stop();
            setChoiceTexts(resultMessage, badResultText);
            return -1; // the mini-game is lost
        }

        // else return zero to keep playing
        return 0;
    }
}
