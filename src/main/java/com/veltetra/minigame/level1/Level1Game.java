/*
 * Runs one mini-game in three levels. In each, the player spends four per-limb counters (`counts`)
 * that all start at `initialCounts[level - 1]`, and the game ends once they total zero or the
 * countdown timer runs out. Level 1 flashes a random limb icon, and the matching number key (1, 3,
 * 7 or 9) spends that limb. Levels 2 and 3 move a bear image along `pathPoints` while an energy
 * bar refills, and a press while the bar is full and the bear is inside a hit zone acts on the
 * limb tied to that zone. Level 3 adds a random 2 to 5 second count, and the limb is spent only
 * when the key is released within `hitTolerance` ms of its end. Call `setLevel` before
 * `loadContent`, because `loadContent` reads `level` to pick assets and starting counts.
 */
package com.veltetra.minigame.level1;

import com.veltetra.MainCanvas;
import com.al.veltetra.minigame.AbstractMiniGame;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Level1Game extends AbstractMiniGame {
   /**
    * Indexed by the `gameIndex` passed to the constructor, so `gameIndex` must be 0, 1 or 2.
    */
   public static String[] levelTitles = new String[3];
   public static String[] levelHints = new String[3];
   /**
    * Number of extra `getChoice` calls that still return 0 after every count reaches zero, so the
    * last pose stays on screen for a while before the result is reported.
    */
   private int endDelay;
   /**
    * Used as scratch while loading, but its last value is the background JPEG, which
    * `paintOverlay` draws full screen at 0,0.
    */
   private Image currentImage;
   private Image softKeyImage;
   private Image energyImage;
   private Sprite hand1Sprite;
   private Sprite leg1Sprite;
   private Sprite arm2Sprite;
   private Sprite leg2Sprite;
   private Sprite head1Sprite;
   private Sprite head2Sprite;
   private Sprite ropeUpSprite;
   private Sprite ropeDownSprite;
   private Sprite ropeLeftSprite;
   private Sprite topIcon1Sprite;
   private Sprite topIcon2Sprite;
   private Sprite topIcon3Sprite;
   private Sprite topIcon4Sprite;
   private Image icon1Image;
   private Image pathBearImage;
   private Image circleImage;
   /**
    * Index into `pathPoints` where the bear is drawn; the hit zones are ranges of this index.
    */
   private int pathIndex = 0;
   private int baseScore = 0;
   private int timerSeconds;
   private String resultText = "";
   /**
    * 0 lets the bear move and the bar refill; 1 means a level 3 count is running, which freezes
    * the bear and shows `paintTimer`.
    */
   private int actionState = 0;
   private int selectedIndex = 4;
   /**
    * Per-level countdown in milliseconds, indexed by `level - 1`.
    */
   private int[] levelDurations = new int[]{60000, 60000, 60000};
   /**
    * Half-width in ms of the level 3 release window around `timeLimit`.
    */
   private int hitTolerance = 200;
   /**
    * Starting value for each of the four counts, by level: 7 presses per limb in level 1, 3 in
    * level 2, 1 in level 3.
    */
   private int[] initialCounts = new int[]{7, 3, 1};
   private long elapsedMs = 0L;
   private int barOffsetX = 4;
   private int barGap = 1;
   private int[] pathOffset = new int[]{9, 8};
   private int[] barDimensions = new int[]{4, 3};
   private int[] hand1Pos = new int[]{24, 48};
   private int[] arm2Pos = new int[]{108, 48};
   private int[] leg1Pos = new int[]{21, 114};
   private int[] leg2Pos = new int[]{87, 114};
   private int[] head1Pos = new int[]{59, 43};
   private int iconMargin = 10;
   private int[] circlePos = new int[]{10, 38};
   private int[] ropeUpPos = new int[]{24, 48};
   private int[] ropeUpAltPos = new int[]{137, 48};
   private int[] ropeLeftPos = new int[]{21, 186};
   private int[] ropeDownPos = new int[]{105, 186};
   private int pathLength = 74;
   /**
    * Where `paintTimer` draws the level 3 countdown, one entry per `selectedIndex` 0 to 3.
    */
   private int[][] counterPositions = new int[][]{{11, 81}, {154, 81}, {11, 185}, {154, 185}};
   /**
    * Inclusive `pathIndex` ranges. Zone 0 acts on `counts[2]` (`leg1`), zone 1 on `counts[0]`
    * (`hand1`), zone 2 on `counts[1]` (`arm2`) and zone 3 on `counts[3]` (`leg2`).
    */
   private int[][] hitZones = new int[][]{{6, 8}, {29, 31}, {49, 51}, {66, 68}};
   /**
    * Bear positions around a closed loop whose first and last points almost meet, so wrapping from
    * the end back to index 0 looks continuous; the constructor shifts every point by `pathOffset`.
    */
   private int[][] pathPoints = new int[][]{{81, 185}, {76, 184}, {71, 184}, {64, 182}, {59, 180}, {53, 178}, {47, 175}, {44, 173}, {40, 170}, {36, 166}, {32, 163}, {29, 159}, {25, 155}, {23, 151}, {21, 147}, {18, 143}, {16, 143}, {16, 137}, {14, 131}, {13, 126}, {13, 119}, {12, 114}, {13, 108}, {13, 101}, {15, 95}, {17, 90}, {19, 84}, {21, 80}, {23, 76}, {25, 74}, {28, 70}, {31, 66}, {37, 61}, {40, 58}, {45, 55}, {49, 52}, {53, 50}, {58, 48}, {65, 46}, {73, 44}, {82, 43}, {90, 44}, {100, 45}, {109, 45}, {115, 50}, {122, 53}, {127, 57}, {132, 61}, {137, 65}, {140, 69}, {143, 72}, {146, 77}, {148, 83}, {152, 88}, {154, 95}, {155, 101}, {156, 109}, {157, 117}, {156, 125}, {154, 132}, {152, 139}, {149, 145}, {146, 151}, {142, 157}, {138, 161}, {135, 165}, {130, 168}, {126, 172}, {120, 176}, {115, 178}, {110, 180}, {104, 182}, {94, 184}, {83, 185}};
   /**
    * 1 moves the bear forward along the path and any other value moves it backward; each hit flips
    * it.
    */
   private int pathDirection = 1;
   /**
    * Remaining presses per limb: 0 `hand1` (key 1), 1 `arm2` (key 3), 2 `leg1` (key 7), 3 `leg2`
    * (key 9). A rope is drawn for each one that reaches zero.
    */
   private int[] counts = new int[4];
   private int level = 1;
   /**
    * Path points advanced per update; `loadContent` resets it to 1.
    */
   private int step = this.level;
   private int progress = 0;
   private int sleepMs = 100;
   public static String backgroundMusicPath = "/l1_background.mid";
   /**
    * With `barStep` 5 the bar refills from 0 to 160 in 32 updates, and only a full bar allows a
    * hit.
    */
   private int barMax = 160;
   private int barValue;
   private int barStep = 5;
   /**
    * Each drawn segment stands for 10 bar units, so a full bar shows 160 / 10 = 16 segments.
    */
   private int barDivisor = 10;
   private int[][] barColors = new int[][]{{238, 134, 30}, {34, 151, 221}, {0, 255, 64}};
   /**
    * Starts at 20 so the first level 1 update picks an icon at once.
    */
   private int pickTimer = 20;
   /**
    * 0 to 3 name the limb whose key scores in level 1; 4 means none, and then no key matches.
    */
   private int pickedIndex = 0;
   /**
    * Length in ms of the current level 3 count, picked by `startCountdown`.
    */
   private int timeLimit = 0;
   private int toggle = 0;
   private long startTime;
   private int iconOffset = 38;
   private boolean headOpen = true;

   /**
    * Passes `gameIndex` to the superclass, then reuses the parameter as the loop counter.
    */
   public Level1Game(int gameIndex, int levelIndex) {
      super("level1", levelTitles[gameIndex], levelHints[gameIndex], 1, levelIndex);

      // shift the bear's path by the sprite offset
      for(gameIndex = 0; gameIndex < this.pathLength; ++gameIndex) {
         // Example: the first point (81,185) becomes (72,177). The array belongs to this instance,
         // so each new game shifts its own copy once.
         this.pathPoints[gameIndex][0] -= this.pathOffset[0];
         this.pathPoints[gameIndex][1] -= this.pathOffset[1];
      }

   }

   public final int getProgress() {
      return this.progress;
   }

   /**
    * Sets the level, lives and score carried in from earlier levels; `baseScore` is added to
    * `calcScore` for the total.
    */
   public final void setLevel(int level, int score, int lives) {
      this.level = level;
      this.setLives(lives);
      this.baseScore = score;
      this.setScore(this.baseScore);
   }

   /**
    * Loads the sprites for the current level and raises `progress` in steps from 10 to 100,
    * sleeping `sleepMs` between steps.
    */
   protected final void loadContent() {
      super.loadContent();
      this.endDelay = 20;

      try {
         this.step = 1;

         // Every limb starts with the same count for the level, e.g. 3 each in level 2.
         for(int i = 0; i < this.counts.length; ++i) {
            this.counts[i] = this.initialCounts[this.level - 1];
         }

         this.currentImage = Image.createImage("/level1_leftarm.png");
         // Each limb and `head1` sheet is split into three equal frames side by side; `head2` and
         // the icons are split into two.
         this.hand1Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 3, this.currentImage.getHeight());
         this.arm2Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 3, this.currentImage.getHeight());
         // The left arm art is mirrored to serve as the right arm; the legs and icons reuse their
         // art the same way.
         this.arm2Sprite.setTransform(Sprite.TRANS_MIRROR);
         this.progress = 10;
         Thread.sleep(this.sleepMs);
         this.currentImage = Image.createImage("/level1_leftleg.png");
         this.leg1Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 3, this.currentImage.getHeight());
         this.leg2Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 3, this.currentImage.getHeight());
         this.leg2Sprite.setTransform(Sprite.TRANS_MIRROR);
         this.progress = 20;
         Thread.sleep(this.sleepMs);
         this.currentImage = Image.createImage("/level1_head1.png");
         this.head1Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 3, this.currentImage.getHeight());
         if (this.level == 1) {
            this.currentImage = Image.createImage("/level1_icon_2.png");
            this.topIcon1Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 2, this.currentImage.getHeight());
            this.topIcon2Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 2, this.currentImage.getHeight());
            this.topIcon2Sprite.setTransform(Sprite.TRANS_MIRROR);
         }

         this.progress = 40;
         Thread.sleep(this.sleepMs);
         this.currentImage = Image.createImage("/level1_head2.png");
         this.head2Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 2, this.currentImage.getHeight());
         if (this.level == 1) {
            this.currentImage = Image.createImage("/level1_icon_3.png");
            this.topIcon3Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 2, this.currentImage.getHeight());
            this.topIcon4Sprite = new Sprite(this.currentImage, this.currentImage.getWidth() / 2, this.currentImage.getHeight());
            this.topIcon4Sprite.setTransform(Sprite.TRANS_MIRROR);
         }

         this.progress = 60;
         Thread.sleep(this.sleepMs);
         this.currentImage = Image.createImage("/level1_rope_up.png");
         // A single-frame sprite covering the whole image.
         this.ropeUpSprite = new Sprite(this.currentImage, this.currentImage.getWidth(), this.currentImage.getHeight());
         this.currentImage = Image.createImage("/level1_rope_down.png");
         this.progress = 70;
         Thread.sleep(this.sleepMs);
         // Both the left and the down rope are built from the rope-down image; `paintRope4`
         // mirrors its copy when it draws.
         this.ropeLeftSprite = new Sprite(this.currentImage, this.currentImage.getWidth(), this.currentImage.getHeight());
         this.ropeDownSprite = new Sprite(this.currentImage, this.currentImage.getWidth(), this.currentImage.getHeight());
         this.progress = 80;
         Thread.sleep(this.sleepMs);
         this.softKeyImage = Image.createImage("/softkey_menu_left.png");
         // Only levels 2 and 3 load these, and `paintOverlay` draws them only for level 2 and
         // above.
         if (this.level != 1) {
            this.pathBearImage = Image.createImage("/bear.png");
            this.circleImage = Image.createImage("/Level1_circle.png");
            this.energyImage = Image.createImage("/level1_energy.png");
         }

         this.progress = 90;
         Thread.sleep(this.sleepMs);
         this.currentImage = Image.createImage("/level1_bg.jpg");
         if (this.level == 1) {
            // All four icons sit at one spot: horizontally `screenWidth / 2 - 19`, and two
            // soft-key heights plus 10 px above the bottom edge.
            this.topIcon1Sprite.setPosition(this.getScreenWidth() / 2 - this.iconOffset / 2, this.getScreenHeight() - this.softKeyImage.getHeight() * 2 - this.iconMargin);
            this.topIcon2Sprite.setPosition(this.getScreenWidth() / 2 - this.iconOffset / 2, this.getScreenHeight() - this.softKeyImage.getHeight() * 2 - this.iconMargin);
            this.topIcon3Sprite.setPosition(this.getScreenWidth() / 2 - this.iconOffset / 2, this.getScreenHeight() - this.softKeyImage.getHeight() * 2 - this.iconMargin);
            this.topIcon4Sprite.setPosition(this.getScreenWidth() / 2 - this.iconOffset / 2, this.getScreenHeight() - this.softKeyImage.getHeight() * 2 - this.iconMargin);
            this.icon1Image = Image.createImage("/level1_icon_1.png");
         }

         this.queueSound(backgroundMusicPath);
         this.progress = 100;
      } catch (Exception e) {
         // A failed load is only printed, and the timer and bar below are still set up.
         e.printStackTrace();
      }

      // Starts the 60000 ms countdown for the level and makes the bar full so the first press can
      // score.
      this.startTimer(this.levelDurations[this.level - 1]);
      this.barValue = this.barMax;
   }

   protected final void onStateEntered() {
      // On entering state 9 the shown score becomes the carried score plus this level's time
      // bonus.
      if (this.getState() == 9) {
         this.setScore(this.baseScore + this.calcScore(this.level));
      }

   }

   /**
    * Draws the energy frame centred 20 px above the bottom, then one small rectangle per 10 bar
    * units.
    */
   protected final void drawEnergyBar(Graphics g) {
      g.drawImage(this.energyImage, this.getScreenWidth() / 2 - this.energyImage.getWidth() / 2, this.getScreenHeight() - 20, Graphics.TOP | Graphics.LEFT);
      // The full bar uses `barColors[2]`, and any partly filled bar uses `barColors[0]`.
      if (this.barValue != this.barMax) {
         g.setColor(this.barColors[0][0], this.barColors[0][1], this.barColors[0][2]);
      } else {
         g.setColor(this.barColors[2][0], this.barColors[2][1], this.barColors[2][2]);
      }

      // Segment i starts at `left + 4*i + (i-1)*1`, so segment 1 is at +4, segment 2 at +9 and
      // segment 3 at +14, each 4 by 3 px.
      for(int i = 1; i <= this.barValue / this.barDivisor; ++i) {
         g.fillRect(this.getScreenWidth() / 2 - this.energyImage.getWidth() / 2 + this.barOffsetX * i + (i - 1) * this.barGap, this.getScreenHeight() - 20 + this.barOffsetX, this.barDimensions[0], this.barDimensions[1]);
      }

   }

   /**
    * Adds 5 per call and clamps at `barMax`, so an exact full value is always reachable for the
    * `== barMax` checks.
    */
   protected final void growBar() {
      this.barValue += this.barStep;
      if (this.barValue >= this.barMax) {
         this.barValue = this.barMax;
      }

   }

   /**
    * Gives the player another try: refills every count, returns the limb and `head1` sprites to
    * frame 0 and restarts the full countdown.
    */
   protected final void onTimeUp() {
      for(int i = 0; i < 4; ++i) {
         this.counts[i] = this.initialCounts[this.level - 1];
      }

      this.arm2Sprite.setFrame(0);
      this.leg2Sprite.setFrame(0);
      this.hand1Sprite.setFrame(0);
      this.leg1Sprite.setFrame(0);
      this.head1Sprite.setFrame(0);
      this.startTimer(this.levelDurations[this.level - 1]);
   }

   /**
    * Called each tick, and does work only while `getState()` returns 2.
    */
   protected final void onUpdate() {
      if (this.getState() == 2) {
         if (this.level == 3) {
            // `startTime` stays 0 until the first level 3 hit, so until then every tick takes the
            // `restartRound` branch.
            if (this.startTime > 0L && System.currentTimeMillis() - this.startTime < this.timeLimit) {
               // Raises `timerSeconds` once each time another whole second has passed. Example:
               // 2300 ms after the start it goes 0, 1, 2, 3 over three ticks and then stops,
               // because 2300 is not greater than 3000.
               if (System.currentTimeMillis() - this.startTime > 1000 * this.timerSeconds) {
                  ++this.timerSeconds;
               }
            } else {
               // Ends the count once `timeLimit` has passed and lets the bear move again.
               this.restartRound();
            }
         }

         if (this.level == 1) {
            // A new icon is picked every 21 ticks, because `pickTimer` counts from 0 up to 20.
            if (this.pickTimer == 20) {
               do {
                  // `Math.abs(nextInt() % 5)` gives 0 to 4. The loop retries only for a limb whose
                  // count is already zero, so it settles on 4 (none) or a limb that still has
                  // presses left.
                  this.pickedIndex = Math.abs(random.nextInt() % 5);
               } while(this.pickedIndex != 4 && this.counts[this.pickedIndex] == 0);

               this.pickTimer = 0;
            } else {
               ++this.pickTimer;
            }

            // Flips the icon frame when `pickTimer` is 3, 7, 11, 15 or 19, so the icon blinks
            // about every four ticks.
            if (this.pickTimer % 4 == 3) {
               this.toggle = this.toggle == 1 ? 0 : 1;
               this.setIconFrame(this.toggle);
            }
         }

         // The bear moves and the bar refills only while no level 3 count is running.
         if (this.level >= 2 && this.actionState == 0) {
            this.growBar();
            if (this.pathDirection == 1) {
               // Forward movement wraps from the last point to 0 and backward movement wraps from
               // 0 to the last point, so `pathIndex` stays within 0 to 73.
               if (this.pathIndex + this.step <= this.pathPoints.length - 1) {
                  this.pathIndex += this.step;
               } else {
                  this.pathIndex = 0;
               }
            } else if (this.pathIndex - this.step >= 0) {
               this.pathIndex -= this.step;
            } else {
               this.pathIndex = this.pathPoints.length - 1;
            }
         }
      }

   }

   protected final void paintOverlay(Graphics g) {
      // The order of draws sets the layering: background, top bar, ropes, characters, HUD, level
      // extras, countdown, then lives on top.
      g.drawImage(this.currentImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      ((MainCanvas)this.getCanvas()).drawTopBar(g);
      // A rope appears for each limb whose count has reached zero.
      if (this.counts[0] == 0) {
         this.paintRope1(g);
      }

      if (this.counts[1] == 0) {
         this.paintRope2(g);
      }

      if (this.counts[2] == 0) {
         this.paintRope3(g);
      }

      if (this.counts[3] == 0) {
         this.paintRope4(g);
      }

      this.paintCharacters(g);
      this.paintClock(g);
      this.paintScore(g);
      this.paintSoftKey(g);
      if (this.level == 1) {
         g.drawImage(this.icon1Image, this.getScreenWidth() / 2 - this.icon1Image.getWidth() / 2, this.getScreenHeight() - this.softKeyImage.getHeight() * 2 - this.iconMargin, Graphics.TOP | Graphics.LEFT);
         this.paintIcon(g);
      }

      if (this.level >= 2) {
         this.drawEnergyBar(g);
         g.drawImage(this.circleImage, this.circlePos[0], this.circlePos[1], Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.pathBearImage, this.pathPoints[this.pathIndex][0], this.pathPoints[this.pathIndex][1], Graphics.TOP | Graphics.LEFT);
      }

      // The countdown number is shown only while a level 3 count is running.
      if (this.actionState == 1) {
         this.paintTimer(g);
      }

      this.paintLives(g);
   }

   /**
    * Keeps all four icons on the same blink frame, so whichever one is shown blinks in step.
    */
   protected final void setIconFrame(int frame) {
      this.topIcon1Sprite.setFrame(frame);
      this.topIcon2Sprite.setFrame(frame);
      this.topIcon3Sprite.setFrame(frame);
      this.topIcon4Sprite.setFrame(frame);
   }

   /**
    * Draws only the icon for `pickedIndex`; when it is 4 no icon appears over `icon1Image`.
    */
   protected final void paintIcon(Graphics g) {
      switch(this.pickedIndex) {
      case 0:
         this.topIcon1Sprite.paint(g);
         break;
      case 1:
         this.topIcon2Sprite.paint(g);
         break;
      case 2:
         this.topIcon3Sprite.paint(g);
         break;
      case 3:
         this.topIcon4Sprite.paint(g);
      }

   }

   protected final void paintSoftKey(Graphics g) {
      g.drawImage(this.softKeyImage, 0, this.getScreenHeight() - this.softKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Positions are set again on every paint; `headOpen` picks between the two head sprites at the
    * same spot.
    */
   protected final void paintCharacters(Graphics g) {
      this.hand1Sprite.setPosition(this.hand1Pos[0], this.hand1Pos[1]);
      this.hand1Sprite.paint(g);
      this.head1Sprite.setPosition(this.head1Pos[0], this.head1Pos[1]);
      this.head2Sprite.setPosition(this.head1Pos[0], this.head1Pos[1]);
      if (this.headOpen) {
         this.head1Sprite.paint(g);
      } else {
         this.head2Sprite.paint(g);
      }

      this.leg1Sprite.setPosition(this.leg1Pos[0], this.leg1Pos[1]);
      this.leg1Sprite.paint(g);
      this.leg2Sprite.setPosition(this.leg2Pos[0], this.leg2Pos[1]);
      this.leg2Sprite.paint(g);
      this.arm2Sprite.setPosition(this.arm2Pos[0], this.arm2Pos[1]);
      this.arm2Sprite.paint(g);
   }

   protected final void paintRope1(Graphics g) {
      this.ropeUpSprite.setPosition(this.ropeUpPos[0], this.ropeUpPos[1]);
      this.ropeUpSprite.paint(g);
   }

   protected final void paintRope2(Graphics g) {
      this.ropeUpSprite.setPosition(this.ropeUpAltPos[0], this.ropeUpAltPos[1]);
      this.ropeUpSprite.paint(g);
   }

   protected final void paintRope3(Graphics g) {
      this.ropeLeftSprite.setPosition(this.ropeLeftPos[0], this.ropeLeftPos[1]);
      this.ropeLeftSprite.paint(g);
   }

   protected final void paintRope4(Graphics g) {
      // The down rope uses the same image as the left rope, and mirroring it here makes the
      // right-side rope.
      this.ropeDownSprite.setTransform(Sprite.TRANS_MIRROR);
      this.ropeDownSprite.setPosition(this.ropeDownPos[0], this.ropeDownPos[1]);
      this.ropeDownSprite.paint(g);
   }

   /**
    * Releasing a key takes the limb back out of its hit pose: frame 0 if it still has presses
    * left, or frame 2 once its count is zero.
    */
   protected final void handleKeyRelease(int keyCode, long idleTime) {
      if (this.getState() == 2) {
         if (this.level == 1) {
            if (keyCode == Canvas.KEY_NUM1) {
               if (this.counts[0] > 0) {
                  this.hand1Sprite.setFrame(0);
                  this.head1Sprite.setFrame(0);
                  this.headOpen = true;
               } else {
                  this.hand1Sprite.setFrame(2);
                  this.head1Sprite.setFrame(0);
                  this.headOpen = true;
               }
            }

            if (keyCode == Canvas.KEY_NUM3) {
               if (this.counts[1] > 0) {
                  this.arm2Sprite.setFrame(0);
                  this.head1Sprite.setFrame(0);
                  this.headOpen = true;
               } else {
                  this.arm2Sprite.setFrame(2);
                  this.head1Sprite.setFrame(0);
                  this.headOpen = true;
               }
            }

            if (keyCode == Canvas.KEY_NUM7) {
               if (this.counts[2] > 0) {
                  this.leg1Sprite.setFrame(0);
                  this.head1Sprite.setFrame(0);
               } else {
                  this.leg1Sprite.setFrame(2);
                  this.head1Sprite.setFrame(0);
               }
            }

            if (keyCode == Canvas.KEY_NUM9) {
               if (this.counts[3] > 0) {
                  this.leg2Sprite.setFrame(0);
                  this.head1Sprite.setFrame(0);
               } else {
                  this.leg2Sprite.setFrame(2);
                  this.head1Sprite.setFrame(0);
               }
            }
         }

         if (this.level == 3) {
            // -5 is the key code this game uses for its action key; its release time is measured
            // from the start of the count.
            if (keyCode == -5) {
               this.elapsedMs = System.currentTimeMillis() - this.startTime;
            }

            // selectedIndex 4 means no limb is selected
            if (this.selectedIndex < 4 && this.timeLimit + this.hitTolerance > this.elapsedMs && this.elapsedMs > this.timeLimit - this.hitTolerance) {
               // Example: with `timeLimit` 3000 the release counts only if `elapsedMs` is strictly
               // between 2800 and 3200. Resetting `selectedIndex` to 4 stops a second release from
               // spending the limb again.
               --this.counts[this.selectedIndex];
               this.selectedIndex = 4;
            }
         }

         // Level 2 hits are spent on key press, so on release of -5 all four limbs are reset at
         // once.
         if (this.level == 2 && keyCode == -5) {
            if (this.counts[0] > 0) {
               this.hand1Sprite.setFrame(0);
               this.head1Sprite.setFrame(0);
               this.headOpen = true;
            } else {
               this.hand1Sprite.setFrame(2);
               this.head1Sprite.setFrame(0);
               this.headOpen = true;
            }

            if (this.counts[1] > 0) {
               this.arm2Sprite.setFrame(0);
               this.head1Sprite.setFrame(0);
               this.headOpen = true;
            } else {
               this.arm2Sprite.setFrame(2);
               this.head1Sprite.setFrame(0);
               this.headOpen = true;
            }

            if (this.counts[2] > 0) {
               this.leg1Sprite.setFrame(0);
               this.head1Sprite.setFrame(0);
            } else {
               this.leg1Sprite.setFrame(2);
               this.head1Sprite.setFrame(0);
            }

            if (this.counts[3] > 0) {
               this.leg2Sprite.setFrame(0);
               this.head1Sprite.setFrame(0);
            } else {
               this.leg2Sprite.setFrame(2);
               this.head1Sprite.setFrame(0);
            }
         }
      }

   }

   /**
    * Clears the level 3 count: puts every limb back to frame 0 or 2 by its count, allows movement
    * again and resumes the level timer that `startCountdown` paused.
    */
   private void restartRound() {
      if (this.counts[0] > 0) {
         this.hand1Sprite.setFrame(0);
         this.head1Sprite.setFrame(0);
         this.headOpen = true;
      } else {
         this.hand1Sprite.setFrame(2);
         this.head1Sprite.setFrame(0);
         this.headOpen = true;
      }

      if (this.counts[1] > 0) {
         this.arm2Sprite.setFrame(0);
         this.head1Sprite.setFrame(0);
         this.headOpen = true;
      } else {
         this.arm2Sprite.setFrame(2);
         this.head1Sprite.setFrame(0);
         this.headOpen = true;
      }

      if (this.counts[2] > 0) {
         this.leg1Sprite.setFrame(0);
         this.head1Sprite.setFrame(0);
      } else {
         this.leg1Sprite.setFrame(2);
         this.head1Sprite.setFrame(0);
      }

      if (this.counts[3] > 0) {
         this.leg2Sprite.setFrame(0);
         this.head1Sprite.setFrame(0);
      } else {
         this.leg2Sprite.setFrame(2);
         this.head1Sprite.setFrame(0);
      }

      // Setting this to 0 hides `paintTimer` and lets `onUpdate` move the bear and refill the bar
      // again.
      this.actionState = 0;
      this.getTimer().resume();
   }

   private void startCountdown() {
      // Callers set `actionState` to 1 first; without that this does nothing.
      if (this.actionState == 1) {
         this.getTimer().pause();
         // Picks 2000, 3000, 4000 or 5000 ms, and freezes the level timer during the count so it
         // does not use up game time.
         this.timeLimit = (Math.abs(random.nextInt() % 4) + 2) * 1000;
         this.timerSeconds = 0;
      }

   }

   protected final void paintTimer(Graphics g) {
      if (this.selectedIndex < 4) {
         // Shows `timeLimit / 1000 - (timerSeconds - 1)`. Example: with 4000 ms it shows 5 before
         // the first tick, then 4, 3 and so on as `timerSeconds` rises.
         MainCanvas.getFontRenderer().drawString(g, String.valueOf(this.timeLimit / 1000 - (this.timerSeconds - 1)), this.counterPositions[this.selectedIndex][0], this.counterPositions[this.selectedIndex][1], Graphics.TOP | Graphics.LEFT);
      }

   }

   protected final void toggleDirection() {
      if (this.pathDirection == 1) {
         this.pathDirection = 0;
      } else {
         this.pathDirection = 1;
      }

   }

   /**
    * Level 3 uses the held-key array, where index 16 starts a count. Holding the key over several
    * ticks does not restart a running count, because each start is guarded by `actionState == 0`.
    */
   protected final void handleKeyStates(boolean[] keys) {
      if (this.getState() == 2 && keys[16] && this.level == 3) {
         if (this.barValue == this.barMax) {
            // Each zone starts a count only for a limb that still has presses left; the count is
            // spent later, on release, in `handleKeyRelease`.
            if (this.pathIndex >= this.hitZones[0][0] && this.pathIndex <= this.hitZones[0][1] && this.counts[2] > 0) {
               this.leg1Sprite.setFrame(1);
               this.head1Sprite.setFrame(1);
               this.toggleDirection();
               if (this.actionState == 0) {
                  this.actionState = 1;
                  this.selectedIndex = 2;
                  this.startCountdown();
                  this.startTime = System.currentTimeMillis();
               }
            }

            if (this.pathIndex >= this.hitZones[1][0] && this.pathIndex <= this.hitZones[1][1] && this.counts[0] > 0) {
               this.hand1Sprite.setFrame(1);
               this.head2Sprite.setFrame(0);
               this.headOpen = false;
               this.toggleDirection();
               if (this.actionState == 0) {
                  this.actionState = 1;
                  this.selectedIndex = 0;
                  this.startCountdown();
                  this.startTime = System.currentTimeMillis();
               }
            }

            if (this.pathIndex >= this.hitZones[2][0] && this.pathIndex <= this.hitZones[2][1] && this.counts[1] > 0) {
               this.arm2Sprite.setFrame(1);
               this.head2Sprite.setFrame(1);
               this.headOpen = false;
               this.toggleDirection();
               if (this.actionState == 0) {
                  this.actionState = 1;
                  this.selectedIndex = 1;
                  this.startCountdown();
                  this.startTime = System.currentTimeMillis();
               }
            }

            // Unlike the other three zones, this one reverses the bear only when a new count
            // starts.
            if (this.pathIndex >= this.hitZones[3][0] && this.pathIndex <= this.hitZones[3][1] && this.counts[3] > 0) {
               this.leg2Sprite.setFrame(1);
               this.head1Sprite.setFrame(2);
               if (this.actionState == 0) {
                  this.toggleDirection();
                  this.actionState = 1;
                  this.selectedIndex = 3;
                  this.startCountdown();
                  this.startTime = System.currentTimeMillis();
               }
            }
         }

         // Any press empties the bar, whether or not it hit, so missed presses are punished by a
         // 32-tick refill.
         this.barValue = 0;
      }

   }

   /**
    * Handles level 2 hits and level 1 key matches, then always passes the key on to the
    * superclass.
    */
   protected final void handleKey(int keyCode, long idleTime) {
      if (this.getState() == 2) {
         if (keyCode == -5 && this.level == 2) {
            // A hit needs a full bar, a `pathIndex` inside the zone and a count left. Example: at
            // `pathIndex` 30 a press spends `counts[0]` and reverses the bear.
            if (this.barValue == this.barMax) {
               if (this.pathIndex >= this.hitZones[0][0] && this.pathIndex <= this.hitZones[0][1] && this.counts[2] > 0) {
                  this.leg1Sprite.setFrame(1);
                  this.head1Sprite.setFrame(1);
                  --this.counts[2];
                  this.toggleDirection();
               }

               if (this.pathIndex >= this.hitZones[1][0] && this.pathIndex <= this.hitZones[1][1] && this.counts[0] > 0) {
                  this.hand1Sprite.setFrame(1);
                  this.head2Sprite.setFrame(0);
                  this.headOpen = false;
                  --this.counts[0];
                  this.toggleDirection();
               }

               if (this.pathIndex >= this.hitZones[2][0] && this.pathIndex <= this.hitZones[2][1] && this.counts[1] > 0) {
                  this.arm2Sprite.setFrame(1);
                  this.head2Sprite.setFrame(1);
                  this.headOpen = false;
                  --this.counts[1];
                  this.toggleDirection();
               }

               if (this.pathIndex >= this.hitZones[3][0] && this.pathIndex <= this.hitZones[3][1] && this.counts[3] > 0) {
                  this.leg2Sprite.setFrame(1);
                  this.head1Sprite.setFrame(2);
                  --this.counts[3];
                  this.toggleDirection();
               }
            }

            // The bar is emptied on every press of -5, including presses that miss.
            this.barValue = 0;
         }

         if (this.level == 1) {
            // Only the key of the icon currently shown scores, e.g. key 7 only while `pickedIndex`
            // is 2.
            if (keyCode == Canvas.KEY_NUM1 && this.pickedIndex == 0) {
               if (this.counts[0] > 0) {
                  this.hand1Sprite.setFrame(1);
                  this.head2Sprite.setFrame(0);
                  this.headOpen = false;
                  --this.counts[0];
               }
            } else if (keyCode == Canvas.KEY_NUM3 && this.pickedIndex == 1) {
               if (this.counts[1] > 0) {
                  this.arm2Sprite.setFrame(1);
                  this.head2Sprite.setFrame(1);
                  this.headOpen = false;
                  --this.counts[1];
               }
            } else if (keyCode == Canvas.KEY_NUM7 && this.pickedIndex == 2) {
               if (this.counts[2] > 0) {
                  this.leg1Sprite.setFrame(1);
                  this.head1Sprite.setFrame(1);
                  --this.counts[2];
               }
            } else if (keyCode == Canvas.KEY_NUM9 && this.pickedIndex == 3 && this.counts[3] > 0) {
               this.leg2Sprite.setFrame(1);
               this.head1Sprite.setFrame(2);
               --this.counts[3];
            }
         }

         // test keys, while testKeys is set: '*' clears all counts, '0' adds a life, '#' ends the game
         if (testKeys && keyCode == Canvas.KEY_STAR) {
            this.counts[0] = 0;
            this.counts[1] = 0;
            this.counts[2] = 0;
            this.counts[3] = 0;
         }

         if (testKeys && keyCode == Canvas.KEY_NUM0) {
            this.setLives(this.getLives() + 1);
         }

         if (testKeys && keyCode == Canvas.KEY_POUND) {
            this.setLives(0);
            this.startTimer(0L);
            this.getTimer().start();
         }
      }

      // Runs for every key and every state, after this level's own handling.
      super.handleKey(keyCode, idleTime);
   }

   /**
    * Returns 1 once all counts are spent and `endDelay` has run out, -1 when the timer is at zero
    * with no lives left, -2 when the timer is at zero with lives left, and 0 otherwise.
    */
   protected final int getChoice() {
      if (this.counts[0] + this.counts[1] + this.counts[2] + this.counts[3] <= 0) {
         // Each call lowers `endDelay` by one, so the win result comes only after 20 more calls.
         if (this.endDelay > 0) {
            --this.endDelay;
            return 0;
         } else {
            // Pausing first keeps the remaining time fixed for the score shown in the result text.
            this.getTimer().pause();
            this.resultText = AbstractMiniGame.goodResultTexts[0] + this.calcScore(this.level) + AbstractMiniGame.goodResultTexts[1] + (this.baseScore + this.calcScore(this.level)) + AbstractMiniGame.goodResultTexts[2];
            this.setChoiceTexts(this.resultText, AbstractMiniGame.badResultText);
            return 1;
         }
      } else if (this.getTimer().getRemaining() == 0L) {
         if (this.getLives() == 0) {
            this.getTimer().pause();
            this.resultText = AbstractMiniGame.goodResultTexts[0] + this.calcScore(this.level) + AbstractMiniGame.goodResultTexts[1] + (this.baseScore + this.calcScore(this.level)) + AbstractMiniGame.goodResultTexts[2];
            this.setChoiceTexts(this.resultText, AbstractMiniGame.badResultText);
            return -1;
         } else {
            return -2;
         }
      } else {
         return 0;
      }
   }

   protected final void handleCommand(int keyCode, String label) {
      if (this.getStatus() == 5 && keyCode == -6) {
         ((MainCanvas)this.getCanvas()).showPopup(this, 16);
      }

   }

   /**
    * Gives 0 with no lives left; otherwise 2 ms of bonus per level per remaining second. Example:
    * level 2 with 30000 ms left gives `2*2*30000/1000` = 120, under the cap of 200.
    */
   protected final int calcScore(int level) {
      int score = 0;
      if (this.getLives() != 0) {
         int maxScore = level == 1 ? 100 : (level == 2 ? 200 : 300);
         // Turns the long remaining time into an int through its decimal string.
         int remaining = Integer.parseInt(Long.toString(this.getTimer().getRemaining()));
         score = Math.min(maxScore, 2 * level * remaining / 1000);
      }

      return score;
   }

   /**
    * Drops every image and sprite reference, stops the sound on the canvas and asks for a garbage
    * collection.
    */
   protected final void releaseResources() {
      this.currentImage = null;
      this.softKeyImage = null;
      this.energyImage = null;
      this.hand1Sprite = null;
      this.leg1Sprite = null;
      this.arm2Sprite = null;
      this.leg2Sprite = null;
      this.head1Sprite = null;
      this.head2Sprite = null;
      this.ropeUpSprite = null;
      this.ropeDownSprite = null;
      this.ropeLeftSprite = null;
      this.topIcon1Sprite = null;
      this.topIcon2Sprite = null;
      this.topIcon3Sprite = null;
      this.topIcon4Sprite = null;
      this.icon1Image = null;
      this.pathBearImage = null;
      this.circleImage = null;
      ((MainCanvas)this.getCanvas()).stopSound();
      System.gc();
   }
}
