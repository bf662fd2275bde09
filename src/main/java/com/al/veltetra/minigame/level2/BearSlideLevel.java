/*
 * Runs one level of a side-scrolling dodge game. The player pushes a floating ice board with a
 * bear on it left and right while ice blocks fall and slide toward it, spawned from a timed
 * pattern table. The framework hooks share all state through the fields: loadContent loads the
 * images and then calls resetState; handleKeyStates moves the bear, the board and the background
 * layers while a direction is held; onUpdate moves the blocks and recentres the bear; paintOverlay
 * draws everything back to front. Blocks keep world x coordinates and are drawn shifted by
 * scrollX, while the board and the bear keep screen coordinates. A block touching the board sets
 * gameOver, and getChoice turns gameOver, the timer and the win flag into a result code.
 */
package com.al.veltetra.minigame.level2;

import com.veltetra.MainCanvas;
import com.al.veltetra.minigame.AbstractMiniGame;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BearSlideLevel extends AbstractMiniGame {

	// --- 本地化文字 ---
	public static String[] titles    = new String[3];
	/**
	 * Both arrays are indexed by the constructor's index argument, so only 0 to 2 are valid, and
	 * each entry must be set before a level is built.
	 */
	public static String[] subtitles = new String[3];
	
	//游戏活动图片
	private Image playBearImage;	//正常游戏时使用的熊图像
	private Image bearLoseImage;	//熊落水失败时使用的图像
	
	private Image waterImage1;	//熊在冰面上时的水边的图像
	private Image waterImage2;	//熊在游戏进行时的水波提示图像
	private Image iceBlockImage;	//冰块的图片
	
	private Image seaImage;	//海浪的图片
	private Image skyImage;	//天空的图片
	private Image hillImage;	//山体图片
	private Image iceToBearImage;	//冰面的图片
	private Image iceBreakImage;	//冰面碎裂的图片
	private Image softkeyImage;	//软键图片
	
	private Sprite iceSprite;
	private Sprite bearSprite;
	private Sprite waveSprite1;
	private Sprite waveSprite2;
	
	//游戏状态
	private int STATE_STILL = 0;
	private int STATE_LEFT = 1;
	private int STATE_RIGHT = 2;
	/**
	 * Holds STATE_STILL, STATE_LEFT or STATE_RIGHT; handleKeyStates sets it while a direction is
	 * held, handleKeyRelease returns it to still, and paintBoard chooses the water ripples from
	 * it.
	 */
	private int state;
	
	//各种各样的变量
	private final int[] levelTimeLimits = {40000, 60000, 80000};	//每个关卡的倒计时（毫秒）
	/**
	 * Places the falling frames at boardX + 11 and 20 pixels above the ice line, so at y 178.
	 */
	private final int[] loseOffset = {11, 20 };	//落水图像的{x偏移, 上偏移}
	/**
	 * checkBearHit trims 14 pixels off a block's bottom and off its right edge, so a block must
	 * overlap the board by more than its edge to count as a hit.
	 */
	private final int[] hitBoxOffset = {14,14 }; // {左右x, 底y}
	// 碎冰 5 帧 {sx,sy,sw,sh}（整图按帧纵向排列）
	private final int[][] iceBreakFrames = {
			{0, 0, 57, 38},
			{0, 38, 57, 40},
			{0, 80, 57, 23},
			{0, 102, 57, 20},
			{0, 123, 57, 18}
	};
	// 坠水 5 帧 {sx,sy,sw,sh}
	private final int[][] loseFrames = {
			{0, 0, 75, 42},
			{0, 42, 75, 25},
			{0, 67, 75, 39},
			{0, 107, 75, 36},
			{0, 145, 75, 34}
	};
	/**
	 * Measured below the spawn line y 97: a block shows frame 3 above y 102, frame 2 up to 116,
	 * frame 1 up to 136 and frame 0 from 137, and the lower frames add extra fall per tick in
	 * onUpdate.
	 */
	private final int[] rowThresholds ={5,20,40,80};	// 冰块按下落深度切换帧的阈值
	private final int[] bearStartPos={65, 175};	//熊的初始位置{x,y}
	/**
	 * The x difference from bearStartPos, 65 - 45 = 20, is the bear's rest offset on the board;
	 * recentring and the tilt tests are measured against it.
	 */
	private final int[] iceSurface = {45,198}; // {冰面x, 冰面y}
	/**
	 * World x where pattern column 0 to 4 spawns; blocks start here at groundLine and then drift
	 * toward their lane x in columnXOffsets.
	 */
	private final int[] dropColumns={70,114,145,192,207};		//冰块落下的列
	
	/**
	 * Lane x that each block drifts to, reached 66 pixels below the spawn line; columnOf also uses
	 * these values as lane boundaries.
	 */
	private final int[] columnXOffsets = {0, 70, 140, 200, 270};
	private final int[] scrollSpeeds={1,2,3};	// 背景图片速度
	
	/**
	 * Screen x, not world x; the movement code steps it only while it stays between 10 and the
	 * screen width minus the board width minus 10.
	 */
	private int boardX;	//冰面的X
	private int bearX;	//熊的X
	private int bearY;	//熊的Y
	private int skyScroll;
	private int hillScroll;
	/**
	 * World offset of the view, from 0 up to 352 minus the screen width in steps of 5.
	 */
	private int scrollX;	//画面滚动偏移量
	/**
	 * blockX and blockY are world coordinates indexed by the same slot as blocks, as are
	 * blockColumn, blockLane, blockSpeed, collisionCount and targetX.
	 */
	private int[] blockY = new int[5];	//每个方块的Y
	private int[] blockX = new int[5];	//每个方块的X	
	private int patternIndex; 			//当前使用的下落模式
	
	/**
	 * Counts paints after gameOver; the falling frames show while it is below 15, and getChoice
	 * waits for it to pass 15.
	 */
	private int loseTimer;	// 坠水状态切换时间
	private int waveTick1;
	private int waveTick2;
	private int waveTick3;	// 波纹动画时间
	private int breakTick;	// 碎冰动画时间
	private int breakFrame;
	/**
	 * Advanced only in paintBoard; it drives the 16-paint bob of both the board and the bear.
	 */
	private int frameCounter;
	private int loseFrame;	// 坠水动画当前帧
	/**
	 * stallCounter and stallStartTime record when the bear first pushed past a board edge while a
	 * key was held; onUpdate ends the level once that lasts over 30 ms on difficulty 2 or 3.
	 */
	private int stallCounter;
	/**
	 * resetState points this at dropColumns itself, so the two share one array.
	 */
	private int[] currentColumns = new int[5];
	private int groundLine;
	/**
	 * Score carried in by setLevelParams; the level's own score is added on top of it.
	 */
	private int baseScore;
	/**
	 * Incremented on every release of key -3 or -4, and each one lowers calcScore's result.
	 */
	private int missCount = 0;
	/**
	 * Set only by the debug star key; getChoice treats 1 as a win.
	 */
	private int winFlag = 0;
	private long stallStartTime;
	//1-3级的得分上限分别为100、200、300分
	
	private Sprite[] blocks = new Sprite[5];
	/**
	 * patternRow and patternDelay start at -1, so the first updateBlocks tick spawns nothing and
	 * only loads row 0's delay.
	 */
	private int patternRow=-1;	// 当前模式中第几个方块
	private int patternDelay=-1; // 当前方块延迟
	private int[] blockColumn = new int[5]; 
	private int[] blockLane = new int[5]; 
	private int[] blockSpeed = new int[5];	// 每个方块的下落速度
	/**
	 * Set by a hit in checkBearHit, a stall timeout or the debug pound key; it stops block updates
	 * and switches paintBear to the falling frames.
	 */
	private boolean gameOver;
	/**
	 * Marks a stall loss, which leaves out the ice break effect under the bear.
	 */
	private boolean timedOut;
	/**
	 * After a key release idleFlag lets the board return to frame 0, and turnLeft or turnRight
	 * marks a pending recentring step; turnLeft moves the bear right and turnRight moves it left.
	 */
	private boolean idleFlag;
	private boolean turnRight;
	private boolean turnLeft;
	/**
	 * Set by resolveCollisions; on the next onUpdate a non-zero count makes the block drift from
	 * targetX instead of its drop column, and the count is then cleared.
	 */
	private int[] collisionCount = new int[5];
	private int[] targetX = new int[5];
	/**
	 * Collision break effects queued by resolveCollisions and drawn, then cleared, by paintOverlay
	 * on every paint.
	 */
	private int[][] breakEffectPos = new int[80][2];
	private int effectCount;
	private int collisionOffset=10;
	
	
	/**
	 * 当前级别
	 */
	private int difficulty = 1;
	/**
	 * 背景音乐
	 */
	private String musicPath = "/l2_background.mid";
	
	//加载图片的进度
	private int loadProgress;
	private int sleepMillis = 100;
	private String resultText = "";
	
	
	
	/**
	 * index picks the localized title and subtitle; levelIndex is passed to the superclass as is.
	 */
	public BearSlideLevel(int index, int levelIndex) {
		super("Minigame - Level2", titles[index], subtitles[index], 1, levelIndex);
	}

	/**
	 * Loads the images in steps, raising loadProgress from 20 to 100 with a short sleep between
	 * steps so that getProgress can report them; an exception is printed and ends the loading at
	 * that step.
	 */
	protected final void loadContent() {
		super.loadContent();

		try {
			//读取熊的图片
			playBearImage = Image.createImage("/lv2_bear.png");
			//读取熊落水的图片
			bearLoseImage = Image.createImage("/lv2_bear_lose.png");
			
			loadProgress = 20;
			Thread.sleep(sleepMillis * 1);
			
			//读取冰块的图片
			iceBlockImage = Image.createImage("/lv2_ice01.png");
			//读取海浪的图片
			seaImage = Image.createImage("/lv2_sea.png");
			
			loadProgress = 30;
			Thread.sleep(sleepMillis * 1);
			
			//读取天空的图片
			skyImage = Image.createImage("/lv2_sky.jpg");
			//读取水波的图片
			waterImage1 = Image.createImage("/lv2_water01.png");
			
			loadProgress = 40;
			Thread.sleep(sleepMillis * 1);
			
			waterImage2 = Image.createImage("/lv2_water02.png");
			iceToBearImage = Image.createImage("/lv2_ice_toBear.png");
			
			loadProgress = 50;
			Thread.sleep(sleepMillis * 1);
			
			hillImage = Image.createImage("/lv2_hill.png");
			iceBreakImage = Image.createImage("/lv2_breakIce.png");
			
			loadProgress = 60;
			Thread.sleep(sleepMillis * 1);
			//加载软键
			softkeyImage = Image.createImage("/softkey_menu_left.png");
			
			// The ice image holds two frames stacked vertically and the bear image a 2 by 3 grid
			// of six frames.
			iceSprite = new Sprite(iceToBearImage, iceToBearImage.getWidth(), iceToBearImage.getHeight() / 2);
			bearSprite = new Sprite(playBearImage, playBearImage.getWidth() / 2, playBearImage.getHeight() / 3);
			
			loadProgress = 80;
			Thread.sleep(sleepMillis * 1);
			
			//加载水花的图片
			waveSprite1 = new Sprite(waterImage1, waterImage1.getWidth(), waterImage1.getHeight() / 2);
			// waveSprite1 has two frames and waveSprite2 three, each one full image width wide and
			// stacked vertically.
			waveSprite2 = new Sprite(waterImage2, waterImage2.getWidth(), waterImage2.getHeight() / 3);
			
			loadProgress = 100;
			
			queueSound(musicPath);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		resetState();
	}
	
	public final int getProgress() {
		return loadProgress;
	}
	
	/**
	 * difficulty must be 1 to 3, since resetState indexes levelTimeLimits with difficulty - 1 and
	 * calcScore scales by it.
	 */
	public final void setLevelParams(int difficulty, int score, int lives) {
		this.difficulty = difficulty;
		setLives(lives);
		this.baseScore = score;
		setScore(baseScore);
	}
	
	/**
	 * Returns all play state to the level start and restarts the countdown for the current
	 * difficulty; it uses iceSprite and bearSprite, so it needs loadContent to have created them.
	 * onTimeUp calls it too.
	 */
	private void resetState() {
		iceSprite.setFrame(STATE_STILL);
		bearSprite.setFrame(STATE_STILL);
		boardX = iceSurface[0];
		bearX = bearStartPos[0];
		bearY = bearStartPos[1];
		skyScroll = 88;
		hillScroll = 88;	//山的滚动区域
		scrollX = 88;
		state = STATE_STILL;
		gameOver = false;
		//下降模式平铺游标
		patternRow = -1;
		patternDelay = -1;
		// 按级别设置倒计时
		startTimer(levelTimeLimits[difficulty-1]);
		loseTimer = 0;
		waveTick1 = 0;
		waveTick2 = 0;
		waveTick3 = 0;	// 波纹动画时间
		breakFrame = 0;
		breakTick = 0;	// 碎冰动画时间
		loseFrame = 0;	// 坠水动画当前帧
		timedOut = false;
		stallCounter = 0;
		stallStartTime = 0;
		idleFlag = true;
		turnRight = false;
		turnLeft = false;
		effectCount = 0;
		
		// Empties every block slot; a null slot is what spawnBlock looks for.
		for(int i = 0;i < blocks.length;i++) {
			blocks[i] = null;
			targetX[i] = 0;
			collisionCount[i] = 0;
		}
		
		for(int i = 0;i < 80;i++) {
			for(int j = 0;j < 2;j++) {
				breakEffectPos[i][j] = 0;
			}
		}
		
		// Draws and discards one value from the shared random generator.
		Math.abs(random.nextInt());
		groundLine = 97;
		currentColumns = dropColumns;
		missCount = 0;
	}

	/**
	 * Drops every image and sprite reference, stops the music through the canvas and requests a
	 * collection; blocks itself becomes null, so no update or paint may run afterwards.
	 */
	protected final void releaseResources() {
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = null;
		}
		blocks = null;
		playBearImage = null;
		bearLoseImage = null;
		waterImage1 = null;
		waterImage2 = null;
		iceBlockImage = null;
		seaImage = null;
		skyImage = null;
		hillImage = null;
		iceToBearImage = null;
		iceBreakImage = null;
		softkeyImage = null;
		iceSprite = null;
		bearSprite = null;
		waveSprite1 = null;
		waveSprite2 = null;
		((MainCanvas) getCanvas()).stopSound();
		System.gc();
	}

	/** 调试：* = 直接胜利；0 = 增加一条命；# = 立刻失败 */
	protected final void handleKey(int key, long idleTime) {
		// Debug keys act only while testKeys is set, and every key is then passed on to the
		// superclass.
		if (testKeys && key == Canvas.KEY_STAR) {
			winFlag = 1;
		}
		if (testKeys && key == Canvas.KEY_NUM0) {
			// 调试用：增加一条命
			setLives(getLives() + 1);
		}
		if (testKeys && key == Canvas.KEY_POUND) {
			// 调试用：立刻失败
			setLives(0);
			gameOver = true;
			// Starting loseTimer at 20 skips the falling frames, which draw only below 15, and
			// already meets getChoice's loseTimer > 15 test.
			loseTimer = 20;
		}
		super.handleKey(key, idleTime);
	}
	
	//********** 游戏逻辑 **********
	
	/**
	 * 游戏进行中处理按住的左右方向键
	 */
	protected final void handleKeyStates(boolean[] key) {
		
		// Movement is handled only in superclass state 2 and before a loss.
		if (getState() != 2 || gameOver) {
			return;
		}
		
		// key[15] moves right and key[14] moves left, and right wins if both are held; pressing
		// either one cancels any pending recentring.
		if(key[15]) {
			turnRight = false;
			turnLeft = false;
			idleFlag = false;
			state = STATE_RIGHT;
			// The bear steps 5 whenever the board is short of its right limit, then 3 more while
			// its point 35 pixels in stays on the board; otherwise the push is counted as a stall.
			if (boardX < getScreenWidth() - iceSprite.getWidth() - 10) {
				bearX += 5;
			}
			if (bearX + 35 <= boardX + iceSprite.getWidth()) {
				bearX += 3;
				stallStartTime = 0;
				stallCounter = 0;
			} else {
				// The start time is taken only on the first stalled tick, so onUpdate measures the
				// stall from then.
				stallCounter++;
				if (stallCounter == 1) {
					stallStartTime = System.currentTimeMillis();
				}
			}
			
			bearSprite.setTransform(Sprite.TRANS_MIRROR);
			// When the walk reaches sequence index 2 the sequence switches to raw frames 3, 4, 5
			// and restarts at its first entry, so after one pass through frames 0 to 2 the walk
			// loops on 3 to 5.
			if(bearSprite.getFrame() == 2) {
				bearSprite.setFrameSequence(new int[] {3,4,5});
			} else {
				bearSprite.nextFrame();
			}
			
			// The right rest offset, 20, is above the half-offset 10, so while moving right the
			// bear normally sits one pixel lower and the board shows its second frame.
			if(bearX - boardX > (bearStartPos[0] - iceSurface[0]) / 2) {
				bearY = bearStartPos[1] + 1;
				iceSprite.setFrame(1);
				iceSprite.setTransform(Sprite.TRANS_NONE);
			} else {
				bearY = bearStartPos[1];
			}
			
			// 画面向右滚动
			if(scrollX < 352 - getScreenWidth()) {
				scrollX += 5;
				skyScroll++;

				if (scrollX >= 50 && scrollX < 190) {
					if (scrollX >= 50 && scrollX < 80 || scrollX >= 160 && scrollX < 190) {
						hillScroll += scrollSpeeds[1];
					} else if (scrollX >= 80 && scrollX < 110 || scrollX >= 130 && scrollX < 160) {
						hillScroll += scrollSpeeds[0];
					}
				} else {
					hillScroll += scrollSpeeds[2];
				}
				
			
				// The board follows the scroll only while it is short of its right limit.
				if(boardX < getScreenWidth() - iceSprite.getWidth() - 10) {
					boardX += 5;
				}
			}
		// 画面向左滚动
		} else if(key[14]) {
			turnRight = false;
			turnLeft = false;
			idleFlag = false;
			state = STATE_LEFT;
			
			if(boardX > 10) {
				bearX -= 5;
			}
			// Mirror of the right case: the bear's right side minus 35 must stay on the board, and
			// moving while within it resets the stall and shows the mirrored second board frame.
			if (bearX + bearSprite.getWidth() - 35 < boardX) {
				stallCounter++;
				if (stallCounter == 1) {
					stallStartTime = System.currentTimeMillis();
				}
			} else {
				bearX -= 3;
				stallStartTime = 0;
				stallCounter = 0;
				iceSprite.setFrame(1);
				iceSprite.setTransform(Sprite.TRANS_MIRROR);
			}

			bearSprite.setTransform(Sprite.TRANS_NONE);
			if(bearSprite.getFrame() == 2) {
				bearSprite.setFrameSequence(new int[] {3,4,5});
			} else {
				bearSprite.nextFrame();
			}
			
			if(bearX - boardX < (bearStartPos[0] - iceSurface[0]) / 2) {
				bearY = bearStartPos[1] + 1;
				iceSprite.setFrame(1);
				iceSprite.setTransform(Sprite.TRANS_MIRROR);
			} else {
				bearY = bearStartPos[1];
			}
			
			// Scrolls left down to scrollX 0, with the hill step taken from the band of the new
			// scrollX.
			if(scrollX > 0) {
				scrollX -= 5;
				skyScroll--;

				if (scrollX >= 50 && scrollX < 190) {
					if (scrollX >= 50 && scrollX < 80 || scrollX >= 160 && scrollX < 190) {
						hillScroll -= scrollSpeeds[1];
					} else if (scrollX >= 80 && scrollX < 110 || scrollX >= 130 && scrollX < 160) {
						hillScroll -= scrollSpeeds[0];
					}
				} else {
					hillScroll -= scrollSpeeds[2];
				}
				// 冰面同步移动
				if(boardX > 10) {
					boardX -= 5;
				}
			}
		}
	}

	// 松开左右键时熊回到冰面中间
	protected final void handleKeyRelease(int keyCode, long idleTime) {
		// Only the two key codes below end a move; the release is counted as a miss, and the bear
		// is sent back toward its rest offset of 20 from the board edge. Example: at offset 25
		// turnRight is set, and onUpdate moves the bear to 22, then to 19, where the flag is
		// cleared.
		if (getState() != 2) {
			return;
		}
		
		switch (keyCode) {
		case -4:
		case -3:
			missCount++;
			state = STATE_STILL;
			waveTick3 = 0;
			waveTick2 = 0;
			stallStartTime = 0;
			stallCounter = 0;
			if(bearX - boardX < bearStartPos[0] - iceSurface[0]) {
				turnLeft = true;
			} else {
				turnRight = true;
			}
			idleFlag = true;
			break;
		}
	}
	
	protected final void onUpdate() {
		if (getState() != 2) {
			return;
		}
		
		// On difficulty 2 and 3, holding the bear against a board edge for more than 30 ms ends
		// the level as a stall loss.
		if (difficulty > 1 && stallStartTime > 0
				&& System.currentTimeMillis() - stallStartTime > 30) {
			gameOver = true;
			timedOut = true;
		}
		
		if (!gameOver) {
			updateBlocks();
			
			for(int i = 0;i < blocks.length;i++) {
				if(blocks[i] != null) {
					// A block that collided on the last tick restarts its drift from targetX
					// toward its new lane.
					if(collisionCount[i] > 0) {
						blockX[i] = calcBlockX(targetX[i],groundLine,columnXOffsets[blockLane[i]],blockY[i]);
						collisionCount[i] = 0;
					} else {
						blockX[i] = calcBlockX(currentColumns[blockColumn[i]],groundLine,columnXOffsets[blockLane[i]],blockY[i]);
					}
					
					// On difficulty 3 the full pairwise check reruns once for each live block on
					// every tick.
					if (difficulty == 3) {
						resolveCollisions();
					}
					
					// x comes from the y before this step, then y advances; the sprite is placed
					// at world x minus scrollX.
					blockY[i] = blockY[i] + blockSpeed[i];
					blocks[i].setPosition(blockX[i] - scrollX, blockY[i]);
					
					// The fall per tick is blockSpeed, plus 1 in frames 2 and 1 and plus 2 in
					// frame 0; for example speed 2 falls 2 above y 102, 3 until 136 and 4 after
					// that. Past y 176 no branch matches and the frame stays 0.
					if(blockY[i] < rowThresholds[0] + 97) {
						blocks[i].setFrame(3);
					} else if (blockY[i] >= rowThresholds[0] + 97 && blockY[i] < rowThresholds[1] + 97) {
						blocks[i].setFrame(2);
						blockY[i]++;
					} else if (blockY[i] >= rowThresholds[1] + 97 && blockY[i] < rowThresholds[2] + 97) {
						blocks[i].setFrame(1);
						blockY[i] = blockY[i] + 0 + 1;
					} else if (blockY[i] >= rowThresholds[2] + 97 && blockY[i] < rowThresholds[3] + 97) {
						blocks[i].setFrame(0);
					}

					if (blocks[i].getFrame() == 0) {
						blockY[i] += 2;
					}
				}
			}
			
			checkBearHit();
			
			// Below the rest offset 20 a pending turnLeft steps the bear right by 3 with its walk
			// animation; at or above it a pending turnRight steps left by 3. Crossing 20 clears
			// the opposing flag, so the move stops at most 2 pixels past the rest offset.
			if(bearX - boardX < bearStartPos[0] - iceSurface[0]) {
				turnRight = false;
				
				if(turnLeft) {
					iceSprite.setFrame(1);
					bearSprite.setTransform(Sprite.TRANS_MIRROR);
					if (bearSprite.getFrame() == 2) {
						bearSprite.setFrameSequence(new int[] { 3, 4, 5 });
					} else {
						bearSprite.nextFrame();
					}
					bearX += 3;
				} else if(idleFlag) {
					iceSprite.setFrame(0);
				}
			} else {
				turnLeft = false;
				
				if(turnRight) {
					bearX -= 3;
					bearSprite.setTransform(Sprite.TRANS_NONE);
					if (bearSprite.getFrame() == 2) {
						bearSprite.setFrameSequence(new int[] { 3, 4, 5 });
					} else {
						bearSprite.nextFrame();
					}
				} else if(idleFlag) {
					iceSprite.setFrame(0);
				}
			}
			
		}
	}

	/**
	 * Caps are 100, 200 and 300 for difficulty 1, 2 and anything else; with no lives left the
	 * result is 0.
	 */
	protected final int calcScore(int difficulty) {

		int score = 0;
		
		if (difficulty == 1) {
			score = 100;
		} else if (difficulty == 2) {
			score = 200;
		} else {
			score = 300;
		}
		
		if (missCount <= 0) {
			missCount = 0;
		}
		
		if (getLives() == 0) {
			return 0;
		} else {
			// Example: difficulty 2 with 30 misses gives min(200, 100 + 2*8*2) = 132; with 10
			// misses 100 + 112 = 212 is capped at 200; from 38 misses on only 50 * difficulty
			// remains.
			return Math.min(score, 50 * difficulty + Math.max(0, 2 * (38 - missCount) * difficulty));
		}
	}
	
	/**
	 * Interpolates a falling block's x so that it equals dropX at groundLine and blocksX 66 pixels
	 * lower, and keeps going beyond. Example: dropX 70, lane x 0: calcSpeed gives -6600 / 70 =
	 * -94, so at y 147 x is 70 + 5000 / -94 = 70 - 53 = 17. The equality test keeps calcSpeed from
	 * dividing by zero.
	 */
	private int calcBlockX(int dropX,int groundLine,int blocksX,int blockY) {
		return dropX == blocksX ? dropX : dropX + 100 * (blockY - groundLine) / calcSpeed(dropX,groundLine,blocksX);
	}

	/**
	 * Pixels of fall times 100 per pixel of x drift; its sign makes the drift head toward blocksX
	 * from either side.
	 */
	private int calcSpeed(int dropX,int groundLine,int blocksX) {
		return (groundLine - iceSurface[1] + 35) * 100 / (dropX - blocksX);
	}
	
	/**
	 * Compares each pair of live blocks that show the same frame. For an overlapping pair it
	 * pushes the block from the higher or equal column 10 right and the other 10 left through
	 * targetX. It moves their lanes to either side of the lane holding the right-pushed block's x
	 * and queues a break effect near the left-pushed block.
	 */
	private void resolveCollisions() {
		int count = 0;
		// active lists the live slot indices in its first count entries.
		int[] active= new int[blocks.length]; //假如说3个，相当于记录哪3个元素在使用
		for(int i = 0;i < blocks.length;i++) {
			if(blocks[i] != null) {
				active[count] = i;
				count++;
			}
		}
		
		for(int firstActive = 0;firstActive < count;firstActive++) {
			//只比较尚未比较过的组合
			for(int secondActive = firstActive + 1;secondActive < count;secondActive++) {
				int first = active[firstActive];	// 两个方块的槽位
				int second = active[secondActive];
				if(blocks[first].getFrame() == blocks[second].getFrame()) {
					if(blocksOverlap(first,second,blocks[first].getFrame())) {
						collisionCount[first]++;
						collisionCount[second]++;
						
						// The two tests are complementary, so exactly one branch runs per pair,
						// and equal columns take this one.
						if(blockColumn[first] - blockColumn[second] >= 0) {	
							int blockColumn = columnOf(blockX[first]);
							targetX[first] = blockX[first] +collisionOffset;
							targetX[second] = blockX[second] +-collisionOffset;
							breakEffectPos[effectCount][0] = blockX[second] - 55;
							breakEffectPos[effectCount][1] = blockY[second] + 20;
							
							// Lanes are clamped to 0 to 4: for example a right-pushed block in
							// lane 2 sends the other block to lane 1 and itself to lane 3.
							if (blockColumn == 0) {
								blockLane[second] = 0;
							} else {
								blockLane[second] = blockColumn - 1;
							}
							
							if (blockColumn == 4) {
								blockLane[first] = 4;
							} else {
								blockLane[first] = blockColumn + 1;
							}
						} 
						
						if(blockColumn[first] - blockColumn[second] < 0) {
							int blockColumn = columnOf(blockX[second]);
							targetX[first] = blockX[first] - collisionOffset;
							targetX[second] = blockX[second] + collisionOffset;
							breakEffectPos[effectCount][0] = blockX[first] - 75;
							breakEffectPos[effectCount][1] = blockY[first] + 20;
							
							if (blockColumn == 0) {
								blockLane[first] = 0;
							} else {
								blockLane[first] = blockColumn - 1;
							}
							
  							if (blockColumn == 4) {
								blockLane[second] = 4;
							} else {
								blockLane[second] = blockColumn + 1;
							}
						}
						
						effectCount++;
					}
				}
			}
		}
	}
	
	
	/**
	 * The frame sets how much is trimmed from the width, 11 to 25 pixels; width and height come
	 * from the first block for both. The vertical test needs first's top strictly below second's
	 * top and above its bottom, so blocks at the same y never match.
	 */
	private boolean blocksOverlap(int first,int second,int frame) {
		int height;
		
		if(frame == 0) {
			height = 11;
		} else if(frame == 1) {
			height = 16;
		} else if(frame == 2) {
			height = 21;
		} else {
			height = 25;
		}
		
		boolean horizontalOverlap = (blockX[first] > blockX[second] && blockX[first] < blockX[second] + blocks[first].getWidth() - height) 
				|| (blockX[first] + blocks[first].getWidth() - height > blockX[second] && blockX[first] + blocks[first].getWidth() - height < blockX[second] +blocks[first].getWidth() - height);
		boolean verticalOverlap = blockY[first] > blockY[second] && blockY[first] < blockY[second] + blocks[first].getHeight();

		return horizontalOverlap && verticalOverlap;
	}
	
	/**
	 * Returns the first i with x below columnXOffsets[i + 1], else 4; for example 150 gives 2, 300
	 * gives 4 and any negative x gives 0.
	 */
	private int columnOf(int blockX) {
		int column = 0;
		for(int i = 0;i < 4;i++) {
			if(blockX < columnXOffsets[i + 1]) {
				column = i;
				break;
			}
			column = 4;
		}
		return column;
	}

	/**
	 * Adds scrollX to boardX because blocks hold world x. A hit needs the trimmed block bottom at
	 * or below the ice line y 198, its top no lower than the board's bottom, and its left edge or
	 * trimmed right edge strictly inside the board. The first hit ends the loop and restarts the
	 * break animation.
	 */
	private void checkBearHit() {
		for(int i = 0;i < blocks.length;i++) {
			if (blocks[i] == null) {
				continue;
			}
			boolean verticalHit = blockY[i] + blocks[i].getHeight() - hitBoxOffset[1] >= iceSurface[1]
					&& blockY[i] <= iceSurface[1] + iceSprite.getHeight();
			boolean horizontalHit = (blockX[i] > boardX + scrollX
					&& blockX[i] < boardX + scrollX + iceSprite.getWidth())
					|| (blockX[i] - hitBoxOffset[0] + blocks[i].getWidth() > boardX + scrollX
							&& blockX[i] - hitBoxOffset[0] + blocks[i].getWidth() < boardX + scrollX + iceSprite.getWidth());
			if (verticalHit && horizontalHit) {
				gameOver = true;
				breakFrame = 0;
				break;
			}
		}
	}
	
	//drop a block onto the board
	private void spawnBlock(int column,int laneOffset) {
		// Takes the first free slot, so with all five in use the pattern row is dropped. The lane
		// is random on difficulty 3 and otherwise the column index, so for example column 1 spawns
		// at x 114 and drifts to lane x 70.
		for(int i = 0;i < blocks.length;i++) {
			if(blocks[i] == null) {
				blocks[i] = new Sprite(iceBlockImage, iceBlockImage.getWidth(), iceBlockImage.getHeight() / 4);
				blocks[i].setFrame(3);
				blocks[i].setPosition(dropColumns[column] - scrollX, 97);
				blockX[i] = dropColumns[column];
				blockY[i] = 97;
				blockColumn[i] = column;
				blockSpeed[i] = laneOffset;
				if (difficulty == 3) {
					blockLane[i] = Math.abs(random.nextInt()) % 5;
				} else {
					blockLane[i] = column;
				}
				
				break;
			}
		}
	}

	/**
	 * Frees slots whose sprite has fallen below the screen, then steps the pattern cursor. When
	 * patternDelay goes negative the current row spawns and the next row's delay is loaded, so a
	 * delay of d means d + 1 ticks until that row spawns. Each row is {column, speed, delay}.
	 * After the last row nothing more spawns.
	 */
	private void updateBlocks() {
		for(int i = 0;i < blocks.length;i++) {
			if(blocks[i] != null && blocks[i].getY() > getScreenHeight()) {
				blocks[i] = null;
			}
		}
		
		patternDelay--;
		if(patternDelay < 0) {
			if(patternRow >= 0 && patternRow < spawnPatterns[patternIndex].length) {
				int column = spawnPatterns[patternIndex][patternRow][0];	//生成一个Tile的列
				int lane = spawnPatterns[patternIndex][patternRow][1];	//方块的下落速度
				spawnBlock(column, lane);
			}
			
			patternRow++;
			if(patternRow < spawnPatterns[patternIndex].length) {
				patternDelay = spawnPatterns[patternIndex][patternRow][2];
			}
		}
	}

	
	/**
	 *  绘制游戏画面
	 */
	protected final void paintOverlay(Graphics graphics) {
	
		// 天空
		graphics.drawImage(skyImage, 0 - skyScroll, 0, Graphics.TOP | Graphics.LEFT);
		// Two sky copies one screen width apart, then up to four hill copies at y 58 chosen by
		// scrollX, then sea tiles: width / tile width + 1 of them, so four 64-pixel tiles for a
		// 240-pixel screen.
		graphics.drawImage(skyImage, getScreenWidth() - skyScroll, 0, Graphics.TOP | Graphics.LEFT);
		
		if (scrollX > getScreenWidth() / 2) {
			graphics.drawImage(hillImage, getScreenWidth() / 2 * 3 - hillScroll, 58, Graphics.TOP | Graphics.LEFT);
		}
		
		if (scrollX < 200) {
			graphics.drawImage(hillImage, 0 - hillScroll, 58, Graphics.TOP | Graphics.LEFT);
		}
		
		graphics.drawImage(hillImage, getScreenWidth() / 2 - hillScroll - 32, 58, Graphics.TOP | Graphics.LEFT);
		
		graphics.drawImage(hillImage, getScreenWidth() - hillScroll, 58, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < getScreenWidth() / seaImage.getWidth() + 1; i++) {
			graphics.drawImage(seaImage, i * seaImage.getWidth(), skyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		
		((MainCanvas) getCanvas()).drawTopBar(graphics);
		
		// Collision effects are drawn before the board, blocks and bear, so those cover them.
		for (int i = 0; i < effectCount; i++) {
			paintBreakEffect(graphics, breakEffectPos[i][0], breakEffectPos[i][1]);
		}
		effectCount = 0;

		// The board disappears once gameOver is set; paintBear then draws the falling frames in
		// its place.
		if (!gameOver) {
			paintBoard(graphics);
		}

		paintBlocks(graphics);
		
		paintBear(graphics);
		
		paintClock(graphics);

		paintScore(graphics);
		
		paintSoftkey(graphics);

		paintLives(graphics);
	}
	
	/**
	 * Bobs the board over a 16-paint cycle: one pixel down for counts 0 to 3, level for 4 to 7 and
	 * 12 to 15, and one up for 8 to 11.
	 */
	private void paintBoard(Graphics graphics) {
		frameCounter++;
		
		if (frameCounter % 16 < 4) {
			iceSprite.setPosition(boardX, iceSurface[1] + 1);
		}else if(frameCounter % 16 >= 4 && frameCounter % 16 < 8 || frameCounter % 16 >= 12) {
			iceSprite.setPosition(boardX, iceSurface[1]);
		} else if (frameCounter % 16 >= 8 && frameCounter % 16 < 12) {
			iceSprite.setPosition(boardX, iceSurface[1] - 1);
		}
		
		iceSprite.paint(graphics);
		
		// Standing still shows ripples on both sides, the left copy mirrored; moving left draws
		// the wake at the right edge and moving right at the left edge, each advancing a frame
		// every third paint.
		if(state == STATE_STILL) {
			//熊在冰面上时，冰面左右两边的水波
			waveTick1++;
			
			waveSprite1.setTransform(Sprite.TRANS_NONE);
			waveSprite1.setPosition(boardX + iceSprite.getWidth(),
					iceSurface[1] + iceSprite.getHeight() - waveSprite1.getHeight());
			waveSprite1.paint(graphics);
			waveSprite1.setTransform(Sprite.TRANS_MIRROR);
			waveSprite1.setPosition(boardX - waveSprite1.getWidth(),
					iceSurface[1] + iceSprite.getHeight() - waveSprite1.getHeight());
			waveSprite1.paint(graphics);
			
			if (waveTick1 % 3 == 0) {
				waveSprite1.nextFrame();
			}
		}
		
		if(state == STATE_LEFT) {
			waveTick2++;

			waveSprite2.setPosition(boardX + iceSprite.getWidth(),
					iceSurface[1] + iceSprite.getHeight() - waveSprite2.getHeight());
			waveSprite2.paint(graphics);
			
			if(waveTick2 % 3 == 0) {
				waveSprite2.nextFrame();
			}
		} else if(state == STATE_RIGHT) {
			waveTick3++;
			
			waveSprite2.setPosition(boardX - waveSprite2.getWidth(),
					iceSurface[1] + iceSprite.getHeight() - waveSprite2.getHeight());
			waveSprite2.paint(graphics);
			
			if(waveTick3 % 3 == 0) {
				waveSprite2.nextFrame();
			}
		}
	
	}
	
	/**
	 * Falling frames advance at loseTimer 3, 6, 9 and 12, so loseFrame stays within 0 to 4, and
	 * drawing stops at 15. The break effect under the board is drawn only for a hit, not a stall.
	 */
	private void paintBear(Graphics graphics) {
		
		if (!gameOver) {
			
			if(frameCounter % 16 < 4) {
				bearSprite.setPosition(bearX, bearY + 1);
			}else if (frameCounter % 16 >= 4 && frameCounter % 16 < 8 || frameCounter % 16 >= 12) {
				bearSprite.setPosition(bearX, bearY);
			} else if (frameCounter % 16 >= 8 && frameCounter % 16 < 12) {
				bearSprite.setPosition(bearX, bearY - 1);
			}
			
			bearSprite.paint(graphics);
		} else {
			loseTimer++;
			
			if (loseTimer < 15) {
				graphics.drawRegion(bearLoseImage, loseFrames[loseFrame][0], loseFrames[loseFrame][1],
						loseFrames[loseFrame][2], loseFrames[loseFrame][3], 0, boardX + loseOffset[0], iceSurface[1] - loseOffset[1],
						Graphics.TOP | Graphics.LEFT);
				
				if (loseTimer % 3 == 0) {
					loseFrame++;
				}
				
			}
			
			if (!timedOut) {
				paintBreakEffect(graphics, boardX, iceSurface[1]);
			}
			
		}
	}
	
	private void paintBlocks(Graphics graphics) {
		for(int i = 0;i < blocks.length;i++) {
			if(blocks[i] != null) {
				 blocks[i].paint(graphics);
			}
		}
	}
	
	/**
	 * Centres the frame on centerX; frames 0 and 1 sit above centerY by their height, the rest
	 * hang below it. breakFrame is reset only in resetState and checkBearHit, so once it passes 4
	 * nothing draws until one of those runs.
	 */
	private void paintBreakEffect(Graphics graphics, int centerX, int centerY) {
		
		breakTick++;

		if (breakTick % 3 == 0) {
			breakFrame++;
		}
		
		if (breakFrame < 5) {
			int frameY = centerY;
			if (breakFrame == 0 || breakFrame == 1) {
				frameY = centerY - iceBreakFrames[breakFrame][3];
			}
			graphics.drawRegion(iceBreakImage, iceBreakFrames[breakFrame][0], iceBreakFrames[breakFrame][1],
					iceBreakFrames[breakFrame][2], iceBreakFrames[breakFrame][3], 0,
					centerX - iceBreakFrames[breakFrame][2] / 2, frameY, Graphics.TOP | Graphics.LEFT);
		}
	}

	// ********** 框架集成（生命 / 退出 / 得分）**********

	protected final void onStateEntered() {
		// On entering superclass state 9 the final score is set to the carried score plus this
		// level's calcScore.
		if (getState() == 9) {
			setScore(baseScore + calcScore(difficulty));
			System.out.println("SHOW_RESULT");
		}
	}

	/**
	 * Restarts the level state and gives the bear back all six frames, replacing the {3, 4, 5}
	 * loop set while walking.
	 */
	protected final void onTimeUp() {
		resetState();
		bearSprite.setFrameSequence(new int[] { 0, 1, 2, 3, 4, 5 });
	}

	/** 状态为5时按下 -6 键弹出对话框 */
	protected final void handleCommand(int keyCode, String label) {
		// Key -6 in superclass status 5 opens popup 16 on the canvas.
		if (getStatus() == 5 && keyCode == -6) {
			((MainCanvas) getCanvas()).showPopup(this, 16);
		}
	}

	protected final void paintSoftkey(Graphics graphics) {
		graphics.drawImage(softkeyImage, 0, getScreenHeight() - softkeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/** 落水后无命算输，计时结束或胜利标志算赢 */
	protected final int getChoice() {
		// Returns -1 after a fall with no lives left, -2 after a fall with lives left, 1 when the
		// timer has run out or the debug win flag is set, and 0 otherwise. A fall counts only
		// after loseTimer passes 15 and while time remains; -1 and 1 also build the result text.
		if (gameOver && loseTimer > 15 && getTimer().getRemaining() != 0) {
			if (getLives() == 0) {
				resultText = new StringBuffer()
						.append(goodResultTexts[0]).append(calcScore(difficulty))
						.append(goodResultTexts[1]).append(baseScore + calcScore(difficulty))
						.append(goodResultTexts[2]).toString();
				setChoiceTexts(resultText, badResultText);
				return -1;
			}
			return -2;
		} else {
			if (getTimer().getRemaining() == 0) {
				resultText = new StringBuffer()
						.append(goodResultTexts[0]).append(calcScore(difficulty))
						.append(goodResultTexts[1]).append(baseScore + calcScore(difficulty))
						.append(goodResultTexts[2]).toString();
				setChoiceTexts(resultText, badResultText);
				return 1;
			} else if (winFlag == 1) {
				resultText = new StringBuffer()
						.append(goodResultTexts[0]).append(calcScore(difficulty))
						.append(goodResultTexts[1]).append(baseScore + calcScore(difficulty))
						.append(goodResultTexts[2]).toString();
				setChoiceTexts(resultText, badResultText);
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * 使用这个三维数组，第一个维度是表示游戏内容索引，第二个维度是一个模式内方块索引
	 * 每个方块参数{列,速度,延时帧数}，速度1,2,3对应慢中快
	 */
	private final int[][][] spawnPatterns = {
    		{{3,1,0},{1,1,0},{4,1,10},{4,1,10},{1,2,15},{4,1,15},{3,1,15},
    		 {0,2,15},{2,2,20},{4,1,20},{3,2,20},{1,2,20},{0,2,20},{1,2,20},
    		 {2,2,20},{0,1,20},{3,1,25},{4,1,25},{1,2,25},{0,2,25},{2,1,25},
    		 {3,1,25},{1,1,25},{4,1,25},{2,2,25},{1,1,25},{3,1,25},{0,1,25},
    		 {1,1,25},{2,2,30},{4,1,30},{2,1,33},{1,2,30},{1,1,30},{2,2,30},
    		 {3,1,30},{0,1,30},{3,2,33},{2,2,30},{0,1,30},{1,2,30},{3,3,30},
    		 {4,2,30},{2,1,30},{4,1,30},{0,2,35},{2,1,35},{3,1,35},{1,1,35},
    		 {4,1,35},{2,2,35},{1,1,35},{3,1,35},{0,1,35},{1,1,35},{2,2,40},
    		 {4,1,40},{2,1,40},{3,1,40},{1,1,40},{4,1,40},{2,2,45},{0,1,50},
    		 {4,1,50},{1,2,55},{4,1,55},{3,1,55},{0,2,55},{2,2,60},{4,1,60},
    		 {3,2,60},{1,2,60}},
    };
	
}
