/*
 * Runs a level in which the player steers a bear along a cross-shaped path while four seals at the
 * corners surface, strike zones of the field and leave ice blocks, and one seal at a time can come
 * out to block an arm of the cross. loadContent builds the sprites, and setLevel stores the level
 * and starts a seal wave. While getState() is 2, handleKeyStates moves the bear, onUpdate starts
 * seal cycles and tests hits, and paintOverlay draws the frame. The seal animations run on
 * counters that the draw methods advance, so seal timing follows the paint rate rather than the
 * clock. A hit sets resetPending, which getChoice turns into a result code together with the win
 * and loss checks.
 */
package com.al.veltetra.minigame.level4;

import com.veltetra.MainCanvas;
import com.al.veltetra.minigame.AbstractMiniGame;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BearSealLevel4 extends AbstractMiniGame {
    /**
     * Current level, 1 to 3; it indexes levelDurations as levelNo - 1 and caps levelScore at
     * levelNo * 100.
     */
    private int       levelNo        = 0;
    /**
     * Points earned in this level, capped at levelNo * 100 and cleared by a hit or by running out
     * of lives.
     */
    private int       levelScore     = 0;
    /**
     * Sum of moveStep over every step the bear has taken; addTimeBonus pays less as it grows, and
     * getChoice clears it on a hit.
     */
    private int       elapsed        = 0;
    /**
     * Score carried in through setLevel; the published total is baseScore plus levelScore.
     */
    private int       baseScore      = 0;
    /**
     * Lets addTimeBonus run once even though getChoice can be called again after the timer has run
     * out.
     */
    private boolean   firstRun       = true;
    public static String[] levelTitles =
        new String[3];
    public static String   levelSubtitle;
    private String    statusText     =
        "";
    /**
     * How long stunned stays set after a hit; while it is set, further hits neither change
     * bearState nor set resetPending again.
     */
    private long      hitWindowMs    =
        2000L;
    /**
     * Time of the hit that set stunned.
     */
    private long      stunStartTime;
    private long      nowTime;
    private boolean   stunned        =
        false;
    private boolean   resetPending   =
        false;
    /**
     * Length of the period after a hit during which a seal's strike does not make its ice block
     * visible.
     */
    private long      cooldownMs     =
        600L;
    private long      cooldownStart;
    private long      cooldownNow;
    private boolean   cooling        =
        false;
    /**
     * Timer length in milliseconds per level, indexed by levelNo - 1: 45, 60 and 120 seconds.
     */
    private long[]    levelDurations =
        { 45000L, 60000L, 120000L };
    /**
     * [0] and [1] are the home point (95, 115) where the two paths cross; [2] is how far x may
     * stray from 95 while moving up or down, and also the inset from each screen edge; [3] is how
     * far y may stray from 115 while moving left or right.
     */
    private int[]     homeRange      =
        { 95, 115, 20, 10 };
    /**
     * Water shadow position of each seal; seals 0 and 2 sit at the left edge, 1 and 3 at the
     * right, 0 and 1 near the top, 2 and 3 lower down.
     */
    private int[][]   sealPositions  =
        { {
            10, 55 }, {
            130, 52 }, {
            8, 163 }, {
            130, 165 } };
    /**
     * Position of each seal's ready sprite, in the same seal order.
     */
    private int[][]   sealReadyPositions =
        { {
            0, 20 }, {
            123, 22 }, {
            0, 133 }, {
            124, 137 } };
    /**
     * Per seal, the positions of its three poses: [0] sideways sprite, [1] diagonal sprite, [2]
     * vertical sprite; drawSealFrame picks the pose by the seal's mode.
     */
    private int[][][] sealAnimPositions =
        { {
            {
            15, 25 }, {
            15, 40 }, {
            -5, 35 } }, {
            {
            83, 23 }, {
            100, 42 }, {
            128, 33 } }, {
            {
            0, 150 }, {
            15, 116 }, {
            0, 105 } }, {
            {
            79, 150 }, {
            108, 122 }, {
            124, 108 } } };
    /**
     * Ice block position per seal and per mode, read by drawIceBlock as [seal][sealModes[seal]].
     */
    private int[][][] iceBlockPositions =
        { {
            {
            70, 23 }, {
            57, 53 }, {
            6, 71 } }, {
            {
            70, 23 }, {
            70, 53 }, {
            127, 71 } }, {
            {
            62, 143 }, {
            57, 88 }, {
            7, 71 } }, {
            {
            70, 143 }, {
            70, 88 }, {
            122, 68 } } };
    /**
     * Where the blocking seal sits, indexed by targetDir: 0 up arm, 1 left arm, 2 right arm, 3
     * down arm.
     */
    private int[][]   targetPositions =
        { {
            60, 29 }, {
            15, 87 }, {
            115, 96 }, {
            58, 160 } };
    /**
     * Vertical offset of the tail below the blocking seal's body.
     */
    private int       tailOffsetY    =
        19;
    /**
     * [0][0] holds the y limits 77 and 150 for mode 0 strikes, [1][i] a box {minX, maxX, minY,
     * maxY} for seal i in mode 1, and [2][0] the x limits 58 and 115 for mode 2 strikes;
     * assignSealAttack reads the same limits to choose which seals may strike.
     */
    private int[][][] attackZones    =
        { {
            {
            77, 150 } }, {
            {
            62, 105, 80, 120 }, {
            80, 126, 80, 120 }, {
            50, 102, 120,
                150 }, {
            83,
                164,
                    120,
                        150 } }, {
            {
            58, 115 } } };
    /**
     * Hit lines for the blocking seal: [0] y 85 on the up arm, [1] y 150 on the down arm, [2] x 80
     * on the left arm, [3] x 100 on the right arm.
     */
    private int[]     attackThresholds =
        { 85, 150, 80, 100 };
    /**
     * Move limits used by handleKeyStates in pairs: [0] and [1] up, [2] and [3] right, [4] and [5]
     * down, [6] and [7] left; the first of each pair is the open limit, the second the tighter one
     * used while the blocking seal holds that arm.
     */
    private int[]     zoneMargins    =
        { 20, 25, 15, 5, 25, 25, 15,
                25 };
    /**
     * Holds each sprite sheet in turn during loadContent; its final value is the level background.
     */
    private Image     backgroundImage;
    private Image     menuImage;
    private Sprite    bearAttackedSprite;
    private Sprite    bearUpSprite;
    private Sprite    bearDownSprite;
    private Sprite    bearRunSprite;
    private Sprite    bearStaySprite;
    private Sprite    waterShadowSprite;
    private Sprite    sealReadySprite;
    private Sprite    sealTopSprite;
    private Sprite    sealTopLeftSprite;
    private Sprite    sealLeftSprite;
    private Sprite    sealDownLeftSprite;
    private Sprite    sealDownSprite;
    private Sprite    sealStaySprite;
    private Sprite    sealTailSprite;
    private Sprite    iceSprite;
    /**
     * Pose read by drawBear: 0 and 1 standing (0 mirrored), 2 up, 3 down, 4 and 5 running (4
     * mirrored), 6 and 7 hit (6 mirrored); the mirrored states are the ones reached by moving
     * left.
     */
    private byte      bearState        =
        1;
    private int[]     bearPos          =
        {
            homeRange[0], homeRange[1] };
    /**
     * Pixels per step; setTiming replaces it with 10 during loadContent.
     */
    private int       moveStep         =
        7;
    /**
     * Counts steps since the walking sprite last advanced; with animInterval 2 the walk cycle
     * moves every second step.
     */
    private int       animTick         =
        0;
    private int       animInterval     =
        2;
    /**
     * True while the blocking seal sits on its arm; handleKeyStates, checkSealTriggers and
     * clampBear treat that arm as blocked only while it is set.
     */
    private boolean   iceActive        =
        false;
    /**
     * Paints since each seal's strike cycle began, or -1 when idle; drawSeals advances and ends
     * it, and the number of non-negative entries limits strikes to two at once.
     */
    private int[]     sealTimers       =
        { -1, -1, -1, -1 };
    /**
     * Strike direction per seal: 0 along y, 1 into a box, 2 along x; entries keep their value
     * after a cycle ends.
     */
    private int[]     sealModes        =
        { -1, -1, -1, -1 };
    /**
     * True only during the strike phase of each seal's cycle; checkSealTriggers tests the bear
     * against these seals alone.
     */
    private boolean[] sealAttacking    =
        { false, false, false, false };
    /**
     * Set when a seal's strike ends outside a cooldown; drawIceBlock clears it when the ice
     * animation finishes.
     */
    private boolean[] iceVisible       =
        { false, false, false, false };
    /**
     * Paints per animation phase of a seal cycle.
     */
    private int       frameTicks       =
        3;
    private int       chosenSeal       =
        0;
    /**
     * Exclusive upper bound for random wait limits and spawn delays; setTiming sets it to 25.
     */
    private int       randomRange      =
        20;
    /**
     * Extra phases of water shadow at the start of each strike cycle; every later bound shifts by
     * the same amount, so only the shadow phase gets longer.
     */
    private int       speedBoost       =
        0;
    /**
     * Per strike slot, paints counted toward waitLimits, or -1 when the slot is idle; onUpdate
     * polls only the first activeSeals slots.
     */
    private int[]     waitTimers       =
        { 0, 0 };
    /**
     * Random wait length per slot, from 0 to randomRange - 1, set when drawSeals restarts the
     * slot.
     */
    private int[]     waitLimits       =
        { 0, 0 };
    /**
     * Number of waitTimers slots onUpdate polls, 1 or 2.
     */
    private int       activeSeals      =
        1;
    /**
     * Seal running the blocking cycle, or -1; strike picks skip it.
     */
    private int       targetSeal       =
        -1;
    /**
     * Paint count of the blocking cycle, or -1 when none runs.
     */
    private int       attackTimer      =
        -1;
    /**
     * 0 or 1; with targetSeal it selects the arm the blocking seal takes, see drawSealIdle.
     */
    private int       targetSide       =
        0;
    /**
     * Updates counted toward spawnDelay before pickTargetSeal is tried; -1 disables the count.
     */
    private int       spawnDelayCounter =
        -1;
    /**
     * drawSealApproach draws a new random value for it at the end of each blocking cycle.
     */
    private int       spawnDelay       =
        10;
    /**
     * Arm the blocking seal holds: 0 up, 1 left, 2 right, 3 down; it keeps its last value after
     * the cycle ends, so readers also check iceActive or attackTimer.
     */
    private int       targetDir        =
        0;
    /**
     * Paints since the blocking seal's tail last changed frame.
     */
    private int       iceFrameCounter  =
        0;
    private int       iceFrameInterval =
        2;
    /**
     * One counter shared by all visible ice blocks, which also share iceSprite.
     */
    private int       iceTick          =
        0;
    private int       iceTickInterval  =
        3;
    /**
     * Percent loaded, raised by loadContent and read through getProgress.
     */
    private int       loadProgress     =
        0;
    /**
     * Pause between groups of images in loadContent.
     */
    private int       sleepMs          =
        100;
    /**
     * drawIceBlock plays [0]; loadContent plays each entry once.
     */
    public static String[] soundFiles  =
        {
            "/l4_attack.mid",
            "/win_level.mid",
            "/lost_level.mid" };

    /**
     * titleIndex must be 0 to 2 to index levelTitles; levelSubtitle is read at construction time.
     */
    public BearSealLevel4(int titleIndex, int levelIndex) {
        super("Level4", levelTitles[titleIndex], levelSubtitle, 1,
                levelIndex);
    }

    /**
     * Each sheet is cut into equal frames: width / 2 gives two frames, width / 3 three, and the
     * seal body uses the whole image as one frame. loadProgress rises in steps that getProgress
     * reports, with sleepMs pauses between some groups. Any exception stops loading at that point
     * and is dropped, so later fields keep their earlier values and loadProgress stays at its last
     * step.
     */
    protected final void loadContent() {
        super.loadContent();
        try {
            backgroundImage =
                Image.createImage("/level4_bear_attacked.png");
            bearAttackedSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_bear_stay.png");
            bearStaySprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            loadProgress = 10;
            backgroundImage =
                Image.createImage("/level4_bear_up.png");
            bearUpSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 3,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_bear_down.png");
            bearDownSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 3,
                        backgroundImage
                                .getHeight());
            loadProgress = 20;
            Thread.sleep(sleepMs);
            backgroundImage =
                Image.createImage("/level4_bear_run.png");
            bearRunSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 3,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_water_shadow.png");
            waterShadowSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            loadProgress = 30;
            backgroundImage =
                Image.createImage("/level4_seal_ready.png");
            sealReadySprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_seal_top.png");
            sealTopSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            loadProgress = 40;
            Thread.sleep(sleepMs);
            backgroundImage =
                Image.createImage("/level4_seal_top_left.png");
            sealTopLeftSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_seal_left.png");
            sealLeftSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            loadProgress = 50;
            backgroundImage =
                Image.createImage("/level4_seal_down_left.png");
            sealDownLeftSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_seal_down.png");
            sealDownSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            loadProgress = 80;
            Thread.sleep(sleepMs);
            backgroundImage =
                Image.createImage("/level4_seal_tail.png");
            sealTailSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 2,
                        backgroundImage
                                .getHeight());
            backgroundImage =
                Image.createImage("/level4_seal_ice.png");
            iceSprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth() / 3,
                        backgroundImage
                                .getHeight());
            loadProgress = 90;
            backgroundImage =
                Image.createImage("/level4_seal_stay.png");
            sealStaySprite =
                new Sprite(backgroundImage,
                        backgroundImage
                                .getWidth(),
                        backgroundImage
                                .getHeight());
            // From here backgroundImage holds the background itself, replacing the last sheet it
            // held.
            backgroundImage =
                Image.createImage("/level4_bg.jpg");
            loadProgress = 100;
            menuImage =
                Image.createImage("/softkey_menu_left.png");
            // Every sound is started once here through playSound.
            for (int i = 0; i < soundFiles.length; ++i)
                ((MainCanvas) getCanvas())
                        .playSound(soundFiles[i]);

            // Replaces the field defaults: 10 pixels per step, random range 25, 3 paints per
            // phase.
            setTiming(10, 25, 3);
        } catch (Exception ex) {
        }
    }

    /**
     * lvl sets both levelNo and the seal wave, so it must be 1 to 3 for levelDurations; the
     * running score starts at baseScore, and levelScore is added only when state 9 is entered.
     */
    public final void setLevel(int lvl, int baseScore, int lives) {
        levelNo = lvl;
        this.baseScore = baseScore;
        setLives(lives);
        setScore(this.baseScore);
        // startSealWave reads levelNo, so levelNo must be stored first.
        startSealWave(lvl);
    }

    /**
     * Clamps from above only: with levelNo 2, a total of 230 becomes 200.
     */
    public final void addScore(int delta) {
        levelScore += delta;
        if (levelScore >= levelNo * 100)
            levelScore = levelNo * 100;
    }

    /**
     * Pays a fixed part plus a part that falls as elapsed grows. Level 1: 33, plus 67 below 800,
     * or 70 - (elapsed - 800) * 3 / 50 below 1800, nothing more after that; elapsed 1300 gives 70
     * - 30 = 40, so 73 in all. At exactly 800 the sum is 103, which addScore cuts to 100.
     */
    public final void addTimeBonus() {
        switch (levelNo) {
        case 1:
            addScore(33);
            if (elapsed < 800) {
                addScore(67);
                break;
            } else if (elapsed < 1800) {
                addScore(70 - (elapsed - 800) * 3 / 50);
                break;
            }
            break;

        // Example: elapsed 4200 gives 65 + 140 - 700 * 5 / 50 = 65 + 70 = 135, under the cap of
        // 200.
        case 2:
            addScore(65);
            if (elapsed < 3500) {
                addScore(135);
                break;
            } else if (elapsed < 4900) {
                addScore(140 - (elapsed - 3500) * 5 / 50);
                break;
            }
            break;

        // Example: elapsed 4500 gives 100 + 200 - 500 * 8 / 50 = 100 + 120 = 220, under the cap of
        // 300.
        case 3:
            addScore(100);
            if (elapsed < 4000) {
                addScore(200);
                break;
            } else if (elapsed < 5250) {
                addScore(200 - (elapsed - 4000) * 8 / 50);
                break;
            }
            break;
        }
    }

    /**
     * Called with moveStep on each step the bear takes.
     */
    public final void addElapsed(int time) {
        elapsed += time;
    }

    public final int getLevelScore() {
        return levelScore;
    }

    /**
     * Drops the background and sprites, stops sound and asks for a collection; drawBear and the
     * seal draws need the sprites, so loadContent must run again before the next paint.
     */
    public final void releaseResources() {
        super.releaseResources();
        backgroundImage = null;
        bearAttackedSprite = null;
        bearUpSprite = null;
        bearDownSprite = null;
        bearRunSprite = null;
        bearStaySprite = null;
        waterShadowSprite = null;
        sealReadySprite = null;
        sealTopSprite = null;
        sealTopLeftSprite = null;
        sealLeftSprite = null;
        sealDownLeftSprite = null;
        sealDownSprite = null;
        sealStaySprite = null;
        sealTailSprite = null;
        iceSprite = null;
        ((MainCanvas) getCanvas()).stopSound();
        System.gc();
    }

    protected final void handleKey(int keyCode, long idleTime) {
        // test keys, while testKeys is set: '*' ends the timer, '0' adds a life, '#' clears the lives
        if (testKeys && keyCode == Canvas.KEY_STAR)
            startTimer(0L);
        if (testKeys && keyCode == Canvas.KEY_NUM0)
            setLives(getLives() + 1);
        if (testKeys && keyCode == Canvas.KEY_POUND)
            setLives(0);
        // The test keys act before the superclass handles the same key.
        super.handleKey(keyCode, idleTime);
    }

    /**
     * Moves the bear one moveStep per call along the cross: up and down only while x is within
     * homeRange[2] of 95, left and right only while y is within homeRange[3] of 115, snapping the
     * other coordinate onto the path. Each arm has an outer limit, tightened by the seal sprite's
     * size while iceActive holds that arm. Limits are checked before the step, so the bear can end
     * up to moveStep past one. keyFlags[12] to [15] are tried in that order; with none set a
     * moving pose falls back to standing, and hit poses 6 and 7 are left for drawBear to clear.
     */
    protected final void handleKeyStates(boolean[] keyFlags) {
        if (getState() == 2)
            if (keyFlags[12]) {
                bearState = 2;
                // The open upper limit is y >= 20 + top bar height + 20.
                if (bearPos[0] >= homeRange[0] - homeRange[2]
                        && bearPos[0] <= homeRange[0]
                                + homeRange[2]
                        && bearPos[1] >= homeRange[2]
                                + ((MainCanvas) getCanvas())
                                        .getTopBarHeight()
                                + zoneMargins[0]) {
                    // With the blocking seal on the up arm the limit grows by half the seal
                    // sprite's height and zoneMargins[1].
                    if (targetDir == 0 && iceActive) {
                        if (bearPos[1] >= homeRange[2]
                                + ((MainCanvas) getCanvas())
                                        .getTopBarHeight()
                                + sealStaySprite
                                        .getHeight() / 2
                                + zoneMargins[1]) {
                            ++animTick;
                            bearPos[0] = homeRange[0];
                            bearPos[1] -= moveStep;
                            addElapsed(moveStep);
                        } else
                            bearState = 1;
                    } else {
                        ++animTick;
                        bearPos[0] = homeRange[0];
                        bearPos[1] -= moveStep;
                        addElapsed(moveStep);
                    }
                } else
                    bearState = 1;
            } else if (keyFlags[13]) {
                bearState = 3;
                // The open lower limit is y <= screen height - 45.
                if (bearPos[0] >= homeRange[0] - homeRange[2]
                        && bearPos[0] <= homeRange[0]
                                + homeRange[2]
                        && bearPos[1] <= getScreenHeight()
                                - homeRange[2]
                                - zoneMargins[4]) {
                    if (targetDir == 3 && iceActive) {
                        if (bearPos[1] <= getScreenHeight()
                                - homeRange[2]
                                - sealStaySprite
                                        .getHeight() / 2
                                - zoneMargins[5]) {
                            ++animTick;
                            bearPos[0] = homeRange[0];
                            bearPos[1] += moveStep;
                            addElapsed(moveStep);
                        } else
                            bearState = 1;
                    } else {
                        ++animTick;
                        bearPos[0] = homeRange[0];
                        bearPos[1] += moveStep;
                        addElapsed(moveStep);
                    }
                } else
                    bearState = 1;
            } else if (keyFlags[14]) {
                bearState = 4;
                // The left arm needs y within 105..125 and x at least 35.
                if (bearPos[1] >= homeRange[1] - homeRange[3]
                        && bearPos[1] <= homeRange[1]
                                + homeRange[3]
                        && bearPos[0] >= homeRange[2]
                                + zoneMargins[6]) {
                    // A blocked left arm needs x >= 20 + seal width + 25; at the limit the bear
                    // stands facing left, state 0.
                    if (targetDir == 1 && iceActive) {
                        if (bearPos[0] >= homeRange[2]
                                + sealStaySprite.getWidth()
                                + zoneMargins[7]) {
                            ++animTick;
                            bearPos[0] -= moveStep;
                            bearPos[1] = homeRange[1];
                            addElapsed(moveStep);
                        } else
                            bearState = 0;
                    } else {
                        ++animTick;
                        bearPos[0] -= moveStep;
                        bearPos[1] = homeRange[1];
                        addElapsed(moveStep);
                    }
                } else
                    bearState = 0;
            } else if (keyFlags[15]) {
                bearState = 5;
                // The right arm allows x up to screen width - 40 when open, or screen width - 25 -
                // seal width while blocked.
                if (bearPos[1] >= homeRange[1] - homeRange[3]
                        && bearPos[1] <= homeRange[1]
                                + homeRange[3]
                        && bearPos[0] <= getScreenWidth()
                                - homeRange[2]
                                - zoneMargins[2]) {
                    if (targetDir == 2 && iceActive) {
                        if (bearPos[0] <= getScreenWidth()
                                - homeRange[2]
                                - sealStaySprite.getWidth()
                                - zoneMargins[3]) {
                            ++animTick;
                            bearPos[0] += moveStep;
                            bearPos[1] = homeRange[1];
                            addElapsed(moveStep);
                        } else
                            bearState = 1;
                    } else {
                        ++animTick;
                        bearPos[0] += moveStep;
                        bearPos[1] = homeRange[1];
                        addElapsed(moveStep);
                    }
                } else
                    bearState = 1;
            } else if (bearState == 4)
                bearState = 0;
            else if (bearState == 5 || bearState == 2
                    || bearState == 3)
                bearState = 1;
    }

    /**
     * Reacts only when getStatus() is 5 and the key code is -6; all other commands are ignored.
     */
    protected final void handleCommand(int keyCode, String label) {
        if (getStatus() == 5 && keyCode == -6)
            ((MainCanvas) getCanvas()).showPopup(this, 16);
    }

    /**
     * Runs only in state 2, in this order: poll the strike wait slots, count toward the next
     * blocking seal, test hits, expire stun and cooldown, then clampBear. clampBear comes after
     * the hit test, so a bear that walks into the blocking seal is hit before it is moved back.
     */
    protected final void onUpdate() {
        if (getState() == 2) {
            for (int i = 0; i < activeSeals; ++i) {
                // A slot fires when its count reaches its limit; a slot at -1 never fires because
                // limits are never negative. The starting counts and limits of 0 make slot 0 fire
                // on the first update.
                if (waitTimers[i] >= waitLimits[i]) {
                    int cnt = 0;
                    for (int j = 0; j < 4; ++j)
                        if (sealTimers[j] != -1)
                            ++cnt;
                    // At most two seals strike at once; a slot that fires while two are busy still
                    // goes idle and waits for drawSeals to restart it.
                    if (cnt < 2)
                        assignSealAttack();
                    waitTimers[i] = -1;
                } else if (waitTimers[i] != -1)
                    ++waitTimers[i];
            }
            // A counter at -1 stays at -1, so the blocking seal comes only after something sets
            // the counter to 0.
            if (spawnDelayCounter >= spawnDelay)
                pickTargetSeal();
            else if (spawnDelayCounter != -1)
                ++spawnDelayCounter;
            checkSealTriggers();
            if (stunned)
                updateStunTimer();
            if (cooling)
                updateCooldown();
            clampBear();
        }
    }

    /**
     * Starts the blocking cycle when fewer than two seals are striking: it picks a random idle
     * seal and side and sets attackTimer to 0 for drawSealApproach to advance. Otherwise it resets
     * spawnDelayCounter so the attempt repeats after spawnDelay more updates. Math.abs(nextInt() %
     * n) gives 0 to n - 1, and with at most one busy seal the retry loop always has a free seal to
     * find.
     */
    public final void pickTargetSeal() {
        int cnt = 0;
        for (int i = 0; i < 4; ++i)
            if (sealTimers[i] != -1)
                ++cnt;
        if (cnt < 2) {
            // While the blocking seal is out only the first wait slot is polled; drawSealApproach
            // sets 2 again when the cycle ends.
            activeSeals = 1;
            targetSeal = Math
                    .abs(random.nextInt() % 4);
            while (sealTimers[targetSeal] != -1) {
                System.out.println("targetSealStay");
                targetSeal = Math.abs(random
                        .nextInt() % 4);
            }
            targetSide = Math
                    .abs(random.nextInt() % 2);
            attackTimer = 0;
            spawnDelayCounter = -1;
        } else
            spawnDelayCounter = 0;
    }

    /**
     * Picks an idle seal other than targetSeal by where the bear is: above y 77 from seals 0 and
     * 1, below y 150 from 2 and 3, left of x 58 from 0 and 2, right of x 115 from 1 and 3, asking
     * setSealMode for mode 0 or 2; in the middle area any seal, with mode 1. Setting its timer to
     * 0 then starts the cycle in drawSeals. Example: a bear at (95, 60) is above 77, so seal 0 or
     * 1 strikes along y.
     */
    public final void assignSealAttack() {
        if (bearPos[1] < attackZones[0][0][0]) {
            for (chosenSeal = Math
                    .abs(random.nextInt() % 2);
                    sealTimers[chosenSeal] != -1
                            || targetSeal == chosenSeal;) {
                System.out.println(
                        "targetSealAttack1");
                // A clash with targetSeal rerolls from all four seals, and the loop then accepts
                // any idle seal other than targetSeal.
                if (targetSeal == chosenSeal)
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 4);
                else
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 2);
            }
            setSealMode(0);
        } else if (bearPos[1] > attackZones[0][0][1]) {
            for (chosenSeal = Math
                    .abs(random.nextInt() % 2)
                    + 2; sealTimers[chosenSeal] != -1
                            || targetSeal == chosenSeal;) {
                System.out.println(
                        "targetSealAttack2:"
                                + sealTimers[chosenSeal]
                                + "/" + targetSeal
                                + "/"
                                + chosenSeal);
                if (targetSeal == chosenSeal)
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 4);
                else
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 2)
                            + 2;
            }
            setSealMode(0);
        } else if (bearPos[0] < attackZones[2][0][0]) {
            for (chosenSeal = Math
                    .abs(random.nextInt() % 2) * 2; sealTimers[chosenSeal] != -1
                            || targetSeal == chosenSeal;) {
                System.out.println(
                        "targetSealAttack3");
                if (targetSeal == chosenSeal)
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 4);
                else
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 2)
                            * 2;
            }
            setSealMode(2);
            System.out.println(
                    String.valueOf(targetSeal) + ":"
                            + chosenSeal);
        } else if (bearPos[0] > attackZones[2][0][1]) {
            for (chosenSeal = Math
                    .abs(random.nextInt() % 2)
                    * 2 + 1; sealTimers[chosenSeal] != -1
                            || targetSeal == chosenSeal;) {
                System.out.println(
                        "targetSealAttack4");
                if (targetSeal == chosenSeal)
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 4);
                else
                    chosenSeal = Math
                            .abs(random
                                    .nextInt() % 2)
                            * 2 + 1;
            }
            setSealMode(2);
            System.out.println(
                    String.valueOf(targetSeal) + ":"
                            + chosenSeal);
        } else {
            for (chosenSeal = Math
                    .abs(random.nextInt() % 4); sealTimers[chosenSeal] != -1
                            || targetSeal == chosenSeal;) {
                System.out.println(
                        "targetSealAttack5");
                chosenSeal = Math
                        .abs(random.nextInt() % 4);
            }
            // The middle case sets mode 1 directly, without setSealMode.
            sealModes[chosenSeal] = 1;
        }
        sealTimers[chosenSeal] = 0;
    }

    /**
     * Gives chosenSeal the requested mode unless some entry already holds it, in which case mode
     * 1. Finished seals keep their mode and count in the scan: if seal 1 last struck in mode 0, a
     * new mode 0 request for seal 0 becomes mode 1.
     */
    public final void setSealMode(int mode) {
        for (int i = 0; i < 4; ++i)
            if (sealModes[i] == mode) {
                sealModes[chosenSeal] = 1;
                return;
            }
        sealModes[chosenSeal] = mode;
    }

    /**
     * Calls stun for each striking seal whose zone holds the bear, then for the blocking seal
     * while iceActive once the bear is past the hit line of its arm.
     */
    public final void checkSealTriggers() {
        for (int i = 0; i < 4; ++i) {
            if (sealAttacking[i])
                switch (sealModes[i]) {
                case 0:
                    // Seals 0 and 1 hit above y 77, seals 2 and 3 below y 150.
                    if (i < 2) {
                        if (bearPos[1] < attackZones[0][0][0])
                            stun();
                    } else if (bearPos[1] > attackZones[0][0][1])
                        stun();
                    break;

                case 1:
                    // Example: seal 0 in mode 1 hits a bear with x in 62..105 and y in 80..120, a
                    // box that contains the home point (95, 115).
                    if (bearPos[0] >= attackZones[1][i][0]
                            && bearPos[0] <= attackZones[1][i][1]
                            && bearPos[1] >= attackZones[1][i][2]
                            && bearPos[1] <= attackZones[1][i][3])
                        stun();
                    break;

                case 2:
                    // Seals 0 and 2 hit left of x 58, seals 1 and 3 right of x 115.
                    if (i == 0 || i == 2) {
                        if (bearPos[0] < attackZones[2][0][0])
                            stun();
                    } else if (bearPos[0] > attackZones[2][0][1])
                        stun();
                    break;
                }
        }
        // attackTimer >= 0 spans the whole blocking cycle, but iceActive limits hits to the phase
        // where the seal sits on its arm.
        if (attackTimer >= 0)
            switch (targetDir) {
            case 0:
                if (bearPos[1] < attackThresholds[0]
                        && iceActive)
                    stun();
                break;

            case 1:
                if (bearPos[0] < attackThresholds[2]
                        && iceActive)
                    stun();
                break;

            case 2:
                if (bearPos[0] > attackThresholds[3]
                        && iceActive)
                    stun();
                break;

            case 3:
                if (bearPos[1] > attackThresholds[1]
                        && iceActive)
                    stun();
                break;
            }
    }

    /**
     * On the first hit within hitWindowMs it picks the hit pose that keeps the facing (0 and 4
     * face left and give 6, others give 7), sets resetPending for getChoice and records the time.
     * It always sets stunned and cooling, but restarts the cooldown clock only when no cooldown is
     * running.
     */
    public final void stun() {
        if (!stunned)
            if (bearState == 0 || bearState == 4) {
                bearState = 6;
                resetPending = true;
                stunStartTime = System
                        .currentTimeMillis();
            } else if (bearState != 6
                    && bearState != 7) {
                bearState = 7;
                resetPending = true;
                stunStartTime = System
                        .currentTimeMillis();
            }
        stunned = true;
        if (!cooling)
            cooldownStart = System
                    .currentTimeMillis();
        cooling = true;
    }

    /**
     * Clears stunned once hitWindowMs has passed since the hit.
     */
    protected final void updateStunTimer() {
        nowTime = System.currentTimeMillis();
        if (nowTime - stunStartTime >= hitWindowMs)
            stunned = false;
    }

    /**
     * Clears cooling cooldownMs after it began; since stun() restarts the clock only when cooling
     * is off, a bear that stays in a zone re-arms it each time it lapses.
     */
    protected final void updateCooldown() {
        cooldownNow = System.currentTimeMillis();
        if (cooldownNow
                - cooldownStart >= cooldownMs)
            cooling = false;
    }

    /**
     * Besides drawing, drawSeals, drawSealApproach and drawIceBlock advance the seal counters, so
     * each paint is one tick of seal timing.
     */
    protected final void paintOverlay(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        ((MainCanvas) getCanvas())
                .drawTopBar(g);
        paintLives(g);
        paintClock(g);
        drawBear(g);
        paintScore(g);
        // lower seals are drawn last so they overlap the rest
        if (sealTimers[2] < 0 && sealTimers[3] < 0) {
            drawSeals(g);
            for (int i = 0; i < 4; ++i)
                if (iceVisible[i])
                    drawIceBlock(g, i,
                            sealModes[i]);
            drawSealApproach(g);
        } else {
            for (int i = 0; i < 4; ++i)
                if (iceVisible[i])
                    drawIceBlock(g, i,
                            sealModes[i]);
            drawSealApproach(g);
            drawSeals(g);
        }
        drawSoftKey(g);
    }

    /**
     * Draws the pose for bearState centred on bearPos; the transform is set on each draw because
     * one sprite serves both facings and keeps its last transform. Standing and hit poses advance
     * a frame every paint, walking poses only when animTick has reached animInterval.
     */
    public final void drawBear(Graphics g) {
        switch (bearState) {
        case 0:
            bearStaySprite.setTransform(Sprite.TRANS_MIRROR);
            bearStaySprite.setPosition(
                    bearPos[0]
                            - bearStaySprite
                                    .getWidth() / 2,
                    bearPos[1]
                            - bearStaySprite
                                    .getHeight() / 2);
            bearStaySprite.nextFrame();
            bearStaySprite.paint(g);
            break;

        case 1:
            bearStaySprite.setTransform(Sprite.TRANS_NONE);
            bearStaySprite.setPosition(
                    bearPos[0]
                            - bearStaySprite
                                    .getWidth() / 2,
                    bearPos[1]
                            - bearStaySprite
                                    .getHeight() / 2);
            bearStaySprite.nextFrame();
            bearStaySprite.paint(g);
            break;

        case 2:
            bearUpSprite.setPosition(
                    bearPos[0]
                            - bearUpSprite.getWidth() / 2,
                    bearPos[1]
                            - bearUpSprite
                                    .getHeight() / 2);
            if (animTick >= animInterval) {
                animTick = 0;
                bearUpSprite.nextFrame();
            }
            bearUpSprite.paint(g);
            break;

        case 3:
            bearDownSprite.setPosition(
                    bearPos[0]
                            - bearDownSprite
                                    .getWidth() / 2,
                    bearPos[1]
                            - bearDownSprite
                                    .getHeight() / 2);
            if (animTick >= animInterval) {
                animTick = 0;
                bearDownSprite.nextFrame();
            }
            bearDownSprite.paint(g);
            break;

        case 4:
            bearRunSprite.setTransform(Sprite.TRANS_MIRROR);
            bearRunSprite.setPosition(
                    bearPos[0]
                            - bearRunSprite.getWidth() / 2,
                    bearPos[1]
                            - bearRunSprite.getHeight() / 2);
            if (animTick >= animInterval) {
                animTick = 0;
                bearRunSprite.nextFrame();
            }
            bearRunSprite.paint(g);
            break;

        case 5:
            bearRunSprite.setTransform(Sprite.TRANS_NONE);
            bearRunSprite.setPosition(
                    bearPos[0]
                            - bearRunSprite.getWidth() / 2,
                    bearPos[1]
                            - bearRunSprite.getHeight() / 2);
            if (animTick >= animInterval) {
                animTick = 0;
                bearRunSprite.nextFrame();
            }
            bearRunSprite.paint(g);
            break;

        case 6:
            bearAttackedSprite.setTransform(Sprite.TRANS_MIRROR);
            bearAttackedSprite.setPosition(
                    bearPos[0]
                            - bearAttackedSprite
                                    .getWidth() / 2,
                    bearPos[1]
                            - bearAttackedSprite
                                    .getHeight() / 2);
            bearAttackedSprite.nextFrame();
            bearAttackedSprite.paint(g);
            // A hit pose shows for one paint, then drops back to standing with the same facing.
            bearState = 0;
            break;

        case 7:
            bearAttackedSprite.setTransform(Sprite.TRANS_NONE);
            bearAttackedSprite.setPosition(
                    bearPos[0]
                            - bearAttackedSprite
                                    .getWidth() / 2,
                    bearPos[1]
                            - bearAttackedSprite
                                    .getHeight() / 2);
            bearAttackedSprite.nextFrame();
            bearAttackedSprite.paint(g);
            bearState = 1;
        }
    }

    /**
     * Advances each active seal's counter and draws its phase; after a shadow phase of frameTicks
     * * (4 + speedBoost) each phase lasts frameTicks paints. With frameTicks 3 and speedBoost 0
     * the first paint gives 1, so 1..11 show the shadow, 12..17 the ready frames, 18..20 the first
     * pose, 21..23 the strike, 24..26 the pose again, 27..32 the ready frames in reverse, and 33
     * ends the cycle.
     */
    public final void drawSeals(Graphics g) {
        for (int i = 0; i < 4; ++i)
            if (sealTimers[i] >= 0) {
                ++sealTimers[i];
                if (sealTimers[i] < frameTicks
                        * (4 + speedBoost)) {
                    waterShadowSprite.setPosition(
                            sealPositions[i][0],
                            sealPositions[i][1]);
                    waterShadowSprite.nextFrame();
                    waterShadowSprite.paint(g);
                } else if (sealTimers[i] < frameTicks * (5
                        + speedBoost))
                    drawSealReady(g, i, 0);
                else if (sealTimers[i] < frameTicks * (6
                        + speedBoost))
                    drawSealReady(g, i, 1);
                else if (sealTimers[i] < frameTicks * (7
                        + speedBoost))
                    drawSealFrame(g, i, 0);
                else if (sealTimers[i] < frameTicks * (8
                        + speedBoost)) {
                    // Only in this phase can checkSealTriggers hit the bear through this seal.
                    sealAttacking[i] = true;
                    drawSealFrame(g, i, 1);
                } else if (sealTimers[i] < frameTicks * (9
                        + speedBoost)) {
                    sealAttacking[i] = false;
                    // Checked on every paint of the phase, so the ice still appears if a cooldown
                    // ends partway through.
                    if (!cooling)
                        iceVisible[i] = true;
                    drawSealFrame(g, i, 0);
                } else if (sealTimers[i] < frameTicks * (10
                        + speedBoost))
                    drawSealReady(g, i, 1);
                else if (sealTimers[i] < frameTicks * (11
                        + speedBoost))
                    drawSealReady(g, i, 0);
                else {
                    // Ending a cycle restarts the first idle slot with a new random limit from 0
                    // to randomRange - 1; slots beyond activeSeals are left alone.
                    sealTimers[i] = -1;
                    // restart the first idle wait timer
                    for (int j = 0; j < activeSeals; ++j)
                        if (waitTimers[j] == -1) {
                            waitTimers[j] = 0;
                            waitLimits[j] =
                                Math.abs(random
                                        .nextInt() % randomRange);
                            break;
                        }
                }
            }
    }

    /**
     * Runs the blocking cycle on attackTimer with fixed phase lengths and no speedBoost. With
     * frameTicks 3: shadow through 11, ready frames 12..17, moving out 18..23, sitting on its arm
     * 24..59 with iceActive set, moving back 60..65, ready frames 66..71 with iceActive cleared
     * from 66, and at 72 the cycle ends.
     */
    public final void drawSealApproach(Graphics g) {
        if (attackTimer >= 0) {
            ++attackTimer;
            if (attackTimer < frameTicks * 4) {
                waterShadowSprite.setPosition(
                        sealPositions[targetSeal][0],
                        sealPositions[targetSeal][1]);
                waterShadowSprite.nextFrame();
                waterShadowSprite.paint(g);
            } else if (attackTimer < frameTicks * 5)
                drawSealReady(g, targetSeal, 0);
            else if (attackTimer < frameTicks * 6)
                drawSealReady(g, targetSeal, 1);
            else if (attackTimer < frameTicks * 7)
                drawSealMovement(g, targetSeal,
                        targetSide, 0);
            else if (attackTimer < frameTicks * 8)
                drawSealMovement(g, targetSeal,
                        targetSide, 1);
            else if (attackTimer < frameTicks * 20) {
                drawSealIdle(g);
                iceActive = true;
            } else if (attackTimer < frameTicks * 21)
                drawSealMovement(g, targetSeal,
                        targetSide, 1);
            else if (attackTimer < frameTicks * 22)
                drawSealMovement(g, targetSeal,
                        targetSide, 0);
            else if (attackTimer < frameTicks * 23) {
                drawSealReady(g, targetSeal, 1);
                iceActive = false;
            } else if (attackTimer < frameTicks * 24)
                drawSealReady(g, targetSeal, 0);
            else {
                // The end turns on the second strike slot at count 0, compared against whatever
                // waitLimits[1] already holds, and schedules the next attempt after a random
                // spawnDelay.
                activeSeals = 2;
                waitTimers[1] = 0;
                targetSeal = -1;
                attackTimer = -1;
                spawnDelayCounter = 0;
                spawnDelay = Math
                        .abs(random.nextInt()
                                % randomRange);
            }
        }
    }

    /**
     * Turns targetSeal and targetSide into targetDir: side 0 sends seals 0 and 1 up and seals 2
     * and 3 down, side 1 sends seals 0 and 2 left and seals 1 and 3 right. Seals 1 and 3 draw
     * unmirrored with the tail to the right of the body; seals 0 and 2 draw mirrored with the tail
     * on the left and the body moved right by the tail's width.
     */
    public final void drawSealIdle(Graphics g) {
        switch (targetSeal) {
        case 0:
            if (targetSide == 0)
                targetDir = 0;
            else
                targetDir = 1;
            break;

        case 1:
            if (targetSide == 0)
                targetDir = 0;
            else
                targetDir = 2;
            break;

        case 2:
            if (targetSide == 0)
                targetDir = 3;
            else
                targetDir = 1;
            break;

        case 3:
            if (targetSide == 0)
                targetDir = 3;
            else
                targetDir = 2;
        }
        if (targetSeal == 1 || targetSeal == 3) {
            sealStaySprite.setTransform(Sprite.TRANS_NONE);
            sealStaySprite.setPosition(
                    targetPositions[targetDir][0],
                    targetPositions[targetDir][1]);
            sealTailSprite.setTransform(Sprite.TRANS_NONE);
            sealTailSprite.setPosition(
                    targetPositions[targetDir][0]
                            + sealStaySprite.getWidth(),
                    targetPositions[targetDir][1]
                            + tailOffsetY);
        } else {
            sealStaySprite.setTransform(Sprite.TRANS_MIRROR);
            sealStaySprite.setPosition(
                    targetPositions[targetDir][0]
                            + sealTailSprite.getWidth(),
                    targetPositions[targetDir][1]);
            sealTailSprite.setTransform(Sprite.TRANS_MIRROR);
            sealTailSprite.setPosition(
                    targetPositions[targetDir][0],
                    targetPositions[targetDir][1]
                            + tailOffsetY);
        }
        sealStaySprite.paint(g);
        // The tail moves one frame every iceFrameInterval paints.
        ++iceFrameCounter;
        if (iceFrameCounter >= iceFrameInterval) {
            iceFrameCounter = 0;
            sealTailSprite.nextFrame();
        }
        sealTailSprite.paint(g);
    }

    /**
     * Draws the given ready frame at the seal's ready position, mirrored for the left seals 0 and
     * 2.
     */
    public final void drawSealReady(Graphics g,
            int idx, int frame) {
        if (idx == 0 || idx == 2)
            sealReadySprite.setTransform(Sprite.TRANS_MIRROR);
        else
            sealReadySprite.setTransform(Sprite.TRANS_NONE);
        sealReadySprite.setPosition(
                sealReadyPositions[idx][0],
                sealReadyPositions[idx][1]);
        sealReadySprite.setFrame(frame);
        sealReadySprite.paint(g);
    }

    /**
     * Draws the blocking seal stepping in or out: side 0 uses the sideways sprite at
     * sealAnimPositions[idx][0], any other side the vertical sprite at [idx][2]. Seals 0 and 1 use
     * the down sheet, seals 2 and 3 the top sheet, and seals 0 and 2 are mirrored.
     */
    public final void drawSealMovement(Graphics g,
            int idx, int mode, int frame) {
        switch (idx) {
        case 0:
            switch (mode == 0 ? 0 : 2) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealDownLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealDownLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealDownLeftSprite.setFrame(frame);
                sealDownLeftSprite.paint(g);
                break;

            case 2:
                sealDownSprite.setTransform(Sprite.TRANS_MIRROR);
                sealDownSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealDownSprite.setFrame(frame);
                sealDownSprite.paint(g);
            }
            break;

        case 1:
            switch (mode == 0 ? 0 : 2) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealDownLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealDownLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealDownLeftSprite.setFrame(frame);
                sealDownLeftSprite.paint(g);
                break;

            case 2:
                sealDownSprite.setTransform(Sprite.TRANS_NONE);
                sealDownSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealDownSprite.setFrame(frame);
                sealDownSprite.paint(g);
            }
            break;

        case 2:
            switch (mode == 0 ? 0 : 2) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealTopLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealTopLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealTopLeftSprite.setFrame(frame);
                sealTopLeftSprite.paint(g);
                break;

            case 2:
                sealTopSprite.setTransform(Sprite.TRANS_MIRROR);
                sealTopSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealTopSprite.setFrame(frame);
                sealTopSprite.paint(g);
            }
            break;

        case 3:
            switch (mode == 0 ? 0 : 2) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealTopLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealTopLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealTopLeftSprite.setFrame(frame);
                sealTopLeftSprite.paint(g);
                break;

            case 2:
                sealTopSprite.setTransform(Sprite.TRANS_NONE);
                sealTopSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealTopSprite.setFrame(frame);
                sealTopSprite.paint(g);
            }
        }
    }

    /**
     * Draws a striking seal's pose chosen by its mode, at sealAnimPositions[idx][mode]: 0 the
     * sideways sheet, 1 the diagonal sheet (down-left for seals 0 and 1, top-left for 2 and 3), 2
     * the vertical sheet; seals 0 and 2 are mirrored, and a mode of -1 draws nothing.
     */
    public final void drawSealFrame(Graphics g,
            int idx, int frame) {
        switch (idx) {
        case 0:
            switch (sealModes[idx]) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealDownLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealDownLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealDownLeftSprite.setFrame(frame);
                sealDownLeftSprite.paint(g);
                break;

            case 2:
                sealDownSprite.setTransform(Sprite.TRANS_MIRROR);
                sealDownSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealDownSprite.setFrame(frame);
                sealDownSprite.paint(g);
            }
            break;

        case 1:
            switch (sealModes[idx]) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealDownLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealDownLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealDownLeftSprite.setFrame(frame);
                sealDownLeftSprite.paint(g);
                break;

            case 2:
                sealDownSprite.setTransform(Sprite.TRANS_NONE);
                sealDownSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealDownSprite.setFrame(frame);
                sealDownSprite.paint(g);
            }
            break;

        case 2:
            switch (sealModes[idx]) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealTopLeftSprite.setTransform(Sprite.TRANS_MIRROR);
                sealTopLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealTopLeftSprite.setFrame(frame);
                sealTopLeftSprite.paint(g);
                break;

            case 2:
                sealTopSprite.setTransform(Sprite.TRANS_MIRROR);
                sealTopSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealTopSprite.setFrame(frame);
                sealTopSprite.paint(g);
            }
            break;

        case 3:
            switch (sealModes[idx]) {
            case 0:
                sealLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealLeftSprite.setPosition(
                        sealAnimPositions[idx][0][0],
                        sealAnimPositions[idx][0][1]);
                sealLeftSprite.setFrame(frame);
                sealLeftSprite.paint(g);
                break;

            case 1:
                sealTopLeftSprite.setTransform(Sprite.TRANS_NONE);
                sealTopLeftSprite.setPosition(
                        sealAnimPositions[idx][1][0],
                        sealAnimPositions[idx][1][1]);
                sealTopLeftSprite.setFrame(frame);
                sealTopLeftSprite.paint(g);
                break;

            case 2:
                sealTopSprite.setTransform(Sprite.TRANS_NONE);
                sealTopSprite.setPosition(
                        sealAnimPositions[idx][2][0],
                        sealAnimPositions[idx][2][1]);
                sealTopSprite.setFrame(frame);
                sealTopSprite.paint(g);
            }
        }
    }

    /**
     * Draws seal idx's ice block at its mode's position and steps the shared ice animation every
     * iceTickInterval calls. When the frame shown is the second to last, the block is hidden,
     * sound 0 plays once and the sprite moves to its last frame. With three frames starting at 0,
     * frame 1 comes after 3 calls and the block ends after 3 more; iceTick is not reset on that
     * branch, so the next visible block's first call advances at once, wrapping the frame to 0.
     */
    protected final void drawIceBlock(Graphics g,
            int idx, int mode) {
        iceSprite.setPosition(
                iceBlockPositions[idx][mode][0],
                iceBlockPositions[idx][mode][1]);
        ++iceTick;
        if (iceTick >= iceTickInterval) {
            if (iceSprite.getFrame() != iceSprite
                    .getFrameSequenceLength() - 2) {
                iceTick = 0;
                iceSprite.nextFrame();
            } else {
                iceVisible[idx] = false;
                ((MainCanvas) getCanvas())
                        .playSoundLooped(soundFiles[0],
                                1);
                iceSprite.nextFrame();
            }
        }
        iceSprite.paint(g);
    }

    /**
     * While the blocking seal is out, moves a bear that got too close back: on the up arm above y
     * 29 + seal height + a quarter of the up sprite's height, and on the down arm past y 160, to
     * the home point; on the left arm, below x 15 + twice the seal width + half the up sprite's
     * height, only x returns to 95; on the right arm x becomes 90 once it passes 115 - half the
     * seal width.
     */
    protected final void clampBear() {
        if (iceActive)
            switch (targetDir) {
            case 0:
                if (bearPos[1] < targetPositions[targetDir][1]
                        + sealStaySprite.getHeight()
                        + bearUpSprite
                                .getHeight() / 4) {
                    bearPos[0] = homeRange[0];
                    bearPos[1] = homeRange[1];
                }
                break;

            case 1:
                if (bearPos[0] < targetPositions[targetDir][0]
                        + sealStaySprite.getWidth() * 2
                        + bearUpSprite
                                .getHeight() / 2)
                    bearPos[0] = homeRange[0];
                break;

            case 2:
                if (bearPos[0] > targetPositions[targetDir][0]
                        - sealStaySprite.getWidth()
                                / 2) {
                    bearPos[0] = homeRange[0] - 5;
                }
                break;

            case 3:
                if (bearPos[1] > targetPositions[targetDir][1]) {
                    bearPos[0] = homeRange[0];
                    bearPos[1] = homeRange[1];
                }
            }
    }

    /**
     * Entering state 9 publishes baseScore plus levelScore as the score.
     */
    protected final void onStateEntered() {
        if (getState() == 9)
            setScore(baseScore + getLevelScore());
    }

    /**
     * Restarts the level timer at full length and puts the bear, standing, back at the home point.
     */
    protected final void onTimeUp() {
        startTimer(levelDurations[levelNo
                - 1]);
        bearState = 1;
        bearPos[0] = homeRange[0];
        bearPos[1] = homeRange[1];
    }

    /**
     * randomRange must be non-zero because it is used as a modulus.
     */
    public final void setTiming(int moveStep,
            int randomRange, int frameTicks) {
        this.moveStep = moveStep;
        this.randomRange = randomRange;
        this.frameTicks = frameTicks;
    }

    /**
     * Wave 1 polls one strike slot; waves 2 and 3 poll two and lengthen the shadow phase by 3,
     * while wave 1 leaves speedBoost as it was. Only wave 3 starts spawnDelayCounter at 0, and
     * nothing else in this class sets it before a blocking cycle has run, so waves 1 and 2 get a
     * blocking seal only if pickTargetSeal is called from outside. Each wave starts the timer for
     * levelNo.
     */
    public final void startSealWave(int wave) {
        switch (wave) {
        case 1:
            activeSeals = 1;
            spawnDelayCounter = -1;
            startTimer(levelDurations[levelNo
                    - 1]);
            break;

        case 2:
            activeSeals = 2;
            spawnDelayCounter = -1;
            speedBoost = 3;
            startTimer(levelDurations[levelNo
                    - 1]);
            break;

        case 3:
            activeSeals = 2;
            spawnDelayCounter = 0;
            speedBoost = 3;
            startTimer(levelDurations[levelNo
                    - 1]);
        }
    }

    public final int getProgress() {
        return loadProgress;
    }

    /**
     * Draws the menu soft-key image in the bottom-left corner.
     */
    protected final void drawSoftKey(Graphics g) {
        g.drawImage(menuImage, 0,
                getScreenHeight()
                        - menuImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns 1 when the timer ran out with lives left, after adding the time bonus once and
     * building the result text; -2 when a hit is pending, after resetting the pose, elapsed and
     * levelScore; -1 with no lives; otherwise 0. The checks run in that order, so a timeout wins
     * over a hit reported in the same call.
     */
    protected final int getChoice() {
        if (getTimer().getRemaining() <= 0L
                && getLives() > 0) {
            if (firstRun) {
                addTimeBonus();
                firstRun = false;
            }
            statusText = String.valueOf(goodResultTexts[0])
                    + getLevelScore()
                    + goodResultTexts[1]
                    + (baseScore + getLevelScore())
                    + goodResultTexts[2];
            getTimer().stop();
            setChoiceTexts(statusText,
                    badResultText);
            return 1;
        }
        if (resetPending) {
            bearState = 1;
            resetPending = false;
            elapsed = 0;
            levelScore = 0;
            return -2;
        }
        // statusText is still empty here unless a win result was built earlier.
        if (getLives() == 0) {
            levelScore = 0;
            getTimer().stop();
            setChoiceTexts(statusText,
                    badResultText);
            return -1;
        }
        return 0;
    }
}
