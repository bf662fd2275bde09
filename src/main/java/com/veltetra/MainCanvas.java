/*
 * Drives the whole game's screen flow. The constructor reads sound, resume, score, life and
 * high-score records from a SaveStore, and it writes a default for each record it can't parse. It
 * then loads localized strings into static fields of the other screens and shows a splash screen
 * that carries the main-menu Task. After that, showForm creates, registers and shows a screen
 * chosen by each Task's name. It walks the twelve entries of levelPositions with levelIndex and
 * persists the resume level, score and lives before each minigame. The static fields (savedScore,
 * savedLife, resumeLevel, result arrays, soundSetting) are shared with the other screens, and
 * store writes only become durable when saveStore.save() runs.
 */
package com.veltetra;

import com.al.bpgamedev.GameCanvas;
import com.al.bpgamedev.GameMIDlet;
import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.FontRenderer;
import com.al.bpgamedev.util.Task;
import com.al.bpgamedev.util.SoundPlayer;
import com.al.bpgamedev.util.TextBundle;
import com.al.veltetra.minigame.AbstractMiniGame;
import com.veltetra.minigame.level1.Level1Game;
import com.al.veltetra.minigame.level2.BearSlideLevel;
import com.veltetra.minigame.level3.Level3Minigame;
import com.al.veltetra.minigame.level4.BearSealLevel4;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas
extends GameCanvas {
    /**
     * Static but assigned in the constructor, so getFontRenderer returns null until a MainCanvas
     * has been built.
     */
    private static FontRenderer fontRenderer;
    private boolean active = true;
    private boolean readyFlag = false;
    /**
     * Stays null when /topbar.png can't be loaded; the constructor only prints the trace.
     */
    private Image topBar = null;
    private BearSealLevel4 level4Game;
    /** mini-game du level 3 */
    private Level3Minigame level3Game = null;
    /**
     * Each screen field below holds the latest instance made by showForm, and every visit to a
     * branch replaces it with a new object.
     */
    private Level1Game level1Game;
    private BearSlideLevel level2Game = null;
    private ResultScreen  intermizzoScreen = null;
    private IntroductionScreen introScreen = null;
    private MainMenu mainMenuScreen=null;
    private BpiPurchaseScreen noticeScreen = null;
    private AboutScreen aboutScreen = null;
    private ScorePage scoreScreen = null;
    private OpeningScreen openingScreen = null;
    /**
     * Record store opened under the name "VelteTra"; write and delete calls change it, and save()
     * commits them.
     */
    private SaveStore saveStore;
    /**
     * Registered before any other screen; while its status is neither 4 nor 5, update and
     * drawOverlay treat loading as still in progress.
     */
    private LoadingScreen loadingScreen;
    private SoundPlayer soundPlayer;
    /**
     * Filename remembered by queueSound, so replayPendingSound can restart it and hasMusic returns
     * true; stopSound clears it.
     */
    private String pendingSound;
    /**
     * Screen name of the most recently started minigame, looked up again by findScreen when the
     * canvas is hidden or shown.
     */
    private String lastMinigame = null;
    /**
     * Keeps update from calling showScreen on the loading screen every frame; noOtherScreenLoaded
     * resets it once the loading screen is hidden.
     */
    private boolean loadingShown = false;
    /**
     * Task handed to the splash screen; its payload decides which main-menu layout pair showForm
     * builds.
     */
    private Task mainMenuForm;
    /**
     * drawText uses index 1 as the text colour.
     */
    public static final int[] colors = {0xffffff, 0x212121, 0xecd702};// bright. dark. 
    /**
     * Set to 0 when the result screen continues to the next level and to 1 when the run ends and
     * the saved game is cleared.
     */
    private int intermizzoMode = 0;
    private boolean gameCompleted = false;
    /** minigame type and its stage for each level. */
    public static final int[][] levelPositions = {
        {1,1},
        {2,1},
        {3,1},
        {4,1},
        {1,2},
        {2,2},
        {3,2},
        {4,2},
        {1,3},
        {2,3},
        {3,3},
        {4,3}
    };
    
    /**
     * Indexed by levelIndex like levelPositions: twelve entries cycling through four intro images,
     * one per minigame type.
     */
    public static final String[] introImages = {
        "Level01_intro.jpg",
        "Level02_intro.jpg",
        "Level03_intro.jpg",
        "Level04_intro.jpg",
        "Level01_intro.jpg",
        "Level02_intro.jpg",
        "Level03_intro.jpg",
        "Level04_intro.jpg",
        "Level01_intro.jpg",
        "Level02_intro.jpg",
        "Level03_intro.jpg",
        "Level04_intro.jpg",
    };
    
    /**
     * One {win, lose} image pair per level index, in the same order as levelPositions.
     */
    private static final String[][] resultImages = {
        {"level01_win.jpg","level01_lose.jpg"},
        {"level02_win.jpg","level02_lose.jpg"},
        {"level03_win.jpg","level03_lose.jpg"},
        {"level04_win.jpg","level04_lose.jpg"},
        {"level01_win.jpg","level01_lose.jpg"},
        {"level02_win.jpg","level02_lose.jpg"},
        {"level03_win.jpg","level03_lose.jpg"},
        {"level04_win.jpg","level04_lose.jpg"},
        {"level01_win.jpg","level01_lose.jpg"},
        {"level02_win.jpg","level02_lose.jpg"},
        {"level03_win.jpg","level03_lose.jpg"},
        {"level04_win.jpg","level04_lose.jpg"}
    };
    /**
     * Index into levelPositions, restored from the "game resume" record at start-up. For example,
     * 5 selects {2,2}: a BearSlideLevel built with stage index 1.
     */
    private int levelIndex=0;
    /**
     * Record keys of the five high-score values, paired by position with nameKeys.
     */
    public static final String scoreKeys[] = {"Date1Result","Date2Result","Date3Result",
        "Date4Result","Date5Result"};
    public static final String nameKeys[] = {"Name1Result","Name2Result","Name3Result",
        "Name4Result","Name5Result"           
    };
    /**
     * Screen disabled by showPopup; hidePopup re-enables and resumes it.
     */
    private Screen popup;
    /**
     * Soft-key labels of keys -6 and -7 captured when a popup opens, so hidePopup can put them
     * back.
     */
    private String[] popupButtons;
    /**
     * Mirrors soundSetting (true for 1); only setSoundOn changes both together.
     */
    private boolean soundOn = true;
    /** sound setting. */
    public static int soundSetting = 1;
    /** level of mini game of which this could resume. */
    public static int resumeLevel = 0;
    /** store saved scores. */
    public static int savedScore = 0;
    /**
     * Lives persisted under "Game Life"; when the record is missing, loadSaveData stores 3 but
     * leaves this field as it was.
     */
    public static int savedLife = 0;
    /** names of saved scores. */
    public static String[] resultNames=new String[5];
    /** scores. */
    public static int[] resultScores=new int[5];
    /** The default value of result scores. */
    private static String[][] defaultResults = {
        {"Empty","0"},        
        {"Empty","0"},        
        {"Empty","0"},        
        {"Empty","0"},        
        {"Empty","0"} 
    };
    /** the player's nickname. */
    public static String playerName;
    /**
     * Set to 1 only when "game resume" parses, which makes the constructor build the menu task
     * with payload 17.
     */
    private int hasSavedGame=0;
    /**
     * 1 when the first score record parses. The constructor then loads all five results; otherwise
     * it writes the defaults.
     */
    private int hasResults=0;
    /** index of the menu. */
    private int menuIndex=0;
    /**
     * Returned by getSeparator; nothing in this class changes it from a single space.
     */
    private String separator=" ";
    /**
     * Width and height of the centred text box used by setText, scrollText and drawText.
     */
    private final int[] textSize = new int[]{160, 160};
    /**
     * Top-left corner of the text box, recomputed on each drawText call from the canvas size.
     */
    private final int[] textPos = new int[2];
    private final int[] textMargin = new int[]{5, 5};
    /**
     * Subtracted from the wrap width in setText.
     */
    private int textIndent = 10;
    /**
     * Index of the first wrapped line shown; setText and clearText reset it to 0.
     */
    private int textScroll = 0;
    private String textTitle;
    private String[] textLines;
    /**
     * Marker read from the "-minigames" bundle, which replaceNextLine swaps for "\n". It is null
     * until loadTexts has run.
     */
    private static String nextLineString;


    /**
     * Order matters here: save data is read before the result arrays and sound flag are set, texts
     * are loaded before any screen reads the static strings, and the splash is shown last with the
     * menu task it will hand on.
     */
    public MainCanvas(final GameMIDlet display) {
        super(display);
        saveStore = new SaveStore("VelteTra");
        
      
        // Overwrites the static renderer, so every canvas instance shares the last one created.
        fontRenderer= new FontRenderer(getMidlet().getTextBundle());
        fontRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        try {
            topBar = Image.createImage("/topbar.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }        


        // Added before the splash so that update and drawOverlay always have a loading screen to
        // query.
        loadingScreen =new LoadingScreen(this);
        addScreen(loadingScreen);

        setBackgroundColor(0x5589b9);
        soundPlayer = getMidlet().getSoundPlayer();

        // Fills hasSavedGame and hasResults, which the next lines and the menu-task choice depend
        // on.
        loadSaveData();
        // First run, or a missing first score record: the five entries become "Empty"/0 and are
        // written to the store.
        if(hasResults==0){
          resetResults();  
          hasResults=1;
        }else  loadSavedResults();
        // Always writes the "is sound on" record and commits it, even when the value read back is
        // unchanged.
        if(soundSetting==1)
            setSoundOn(true);
        else setSoundOn(false);
        try {

            loadTexts();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The menu Task payload is read by showForm with readInt. "17\n" plus the resume level
        // selects layouts 4/5, while "15" selects layouts 0/1.
        if (hasSavedGame == 1)
            mainMenuForm =new Task(1,"Main Menu", 
                    ("17\n" + resumeLevel).getBytes(), null);
        else   mainMenuForm = new Task(1,"Main Menu", String.valueOf(15).getBytes(), null);

        final SplashScreen task = new SplashScreen("splash.jpg",mainMenuForm);

        task.setVisible(true);
        task.setEnabled(true);

        addScreen(task);
        loadingScreen.setTask(task);
        showScreen(task.getName());
       
        this.setFullScreenMode(true);

        // Commits the defaults written by loadSaveData and resetResults.
        saveStore.save();
    }

    /**
     * Every record is read and parsed on its own, so one bad record doesn't stop the rest. Any
     * exception from reading or parsing counts as "missing", and a default is written for sound
     * (1), score (0) and lives (3).
     */
    private void loadSaveData() {
    
        try {
            // A stored "0" gives soundSetting 0. When the read fails, only the record is rewritten
            // and the static field keeps its current value.
            soundSetting = Integer.parseInt(new String(saveStore.read("is sound on")));
            
        } catch (Exception ex) {
            saveRecord("is sound on",String.valueOf(1).getBytes());
        }
        
        try {
            // Restores levelIndex, not resumeLevel; success is the only thing that sets
            // hasSavedGame.
            levelIndex = Integer.parseInt(new String(saveStore.read("game resume")));
            hasSavedGame = 1;
            
        } catch (Exception ex) {
            // no saved game
        }
        
        
        try {
            savedScore = Integer.parseInt(new String(saveStore.read("game score")));
            
        } catch (Exception ex) {
            saveRecord("game score", String.valueOf(0).getBytes());
        }
        
        try {
            savedLife = Integer.parseInt(new String(saveStore.read("Game Life")));
          
        } catch (Exception ex) {
            saveRecord("Game Life", String.valueOf(3).getBytes());
        }
        try {
            // Only the first score key is probed; the parsed value is discarded, since success
            // alone decides whether all five results exist.
            Integer.parseInt(new String(saveStore.read(scoreKeys[0])));
            hasResults=1;
        } catch (Exception ex) {
            
            hasResults=0;
        }
        
    }
    
    public final void setIntermizzoMode(final int mode) {
        this.intermizzoMode = mode;
    }
    
    public final int getIntermizzoMode() {
        return this.intermizzoMode;
    }
    
    /**
     * Reads the five stored names. When the "UTF-8" charset name is rejected it retries the "UTF8"
     * spelling, and if both fail that slot stays null.
     */
    public final String[] loadNames() {
        String[] loadedNames = new String[5];
        for (int i = 0; i < resultNames.length; i++) {
          try {
              
                
            loadedNames[i] = new String(saveStore.read(nameKeys[i]), "UTF-8");
          } catch (UnsupportedEncodingException e) {
              try {
                  loadedNames[i] = new String(saveStore.read(nameKeys[i]), "UTF8");
              } catch (UnsupportedEncodingException ex) {
                  ex.printStackTrace();
              }
          }
        }
        return loadedNames;
    }
    
    /**
     * Parses all five stored scores; a missing or non-numeric record propagates as an exception to
     * the caller.
     */
    public final int[] getScores() {
        int[] loadedScores = new int[5];
        for (int i = 0; i < resultNames.length; i++) { 
            loadedScores[i] =Integer.parseInt( new String(saveStore.read(scoreKeys[i])));
        }
        return loadedScores;
    }
    
    /**
     * Fills the shared static arrays in place. If decoding a name fails, that slot keeps its
     * previous value while the score is still parsed.
     */
    private void loadSavedResults() {
        for (int i = 0; i< resultNames.length; i++) {
            try {
                resultNames[i] = new String(saveStore.read(nameKeys[i]), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            resultScores[i] = Integer.parseInt(new String(saveStore.read(scoreKeys[i])));
            
        }
    }
    /**
     * Writes the "Empty"/0 defaults with the platform default encoding, unlike saveResults, which
     * asks for UTF-8.
     */
    private void resetResults() {
        for (int i = 0; i< 5; i++) {
            resultNames[i] = defaultResults[i][0];
            resultScores[i] = Integer.parseInt(defaultResults[i][1]);
             saveRecord(MainCanvas.nameKeys[i], resultNames[i].getBytes());
            saveRecord(MainCanvas.scoreKeys[i], String.valueOf(resultScores[i]).getBytes());
        }
    }
    
    /**
     * Only stages the record in saveStore; it persists on the next saveStore.save() call.
     */
    public final void saveRecord(final String key, final byte[] data) {
        saveStore.write(key,data);
    }
    
    /**
     * Each group of getString calls follows the load call for its bundle suffix ("-intro",
     * "-minigames", "-result", "-Intermizzo", "-about"), so moving a lookup past another load
     * changes which bundle it is read after.
     */
    private void loadTexts() throws IOException {      
        final TextBundle texts =getMidlet().getTextBundle();
        texts.load("-intro");
        for (int i = 0; i < IntroductionScreen.labels.length; i++) {
            IntroductionScreen.labels[i] = texts.getString("Introduction.word[" + i + "]");
        } 
       
        for (int i=0; i<OpeningScreen.storyTexts.length;  i++) {
         OpeningScreen.storyTexts[i] = texts.getString("opening[" + i + "]");  
        }
         
        texts.load("-minigames");

        nextLineString = texts.getString("NEXT_LINE_STRING");
      
        // The loop bound comes from Level1Game.levelTitles alone, so the other titles and
        // subtitles arrays filled here must be at least that long.
        for (int i = 0; i < Level1Game.levelTitles.length; i++) {
    
            Level1Game.levelTitles[i]=texts.getString("Level1.PLAY_INSTRUCTION[" + i + "]");
            
            Level1Game.levelHints[i]=texts.getString("Level1.KEY_INSTRUCTION[" + i + "]");
        
            
            BearSlideLevel.titles[i]=texts.getString("Level2.PLAY_INSTRUCTION[" + i + "]");
      
            BearSlideLevel.subtitles[i]=texts.getString("Level2.KEY_INSTRUCTION[" + i + "]");
            
            Level3Minigame.titles[i] = texts.getString("Level3.PLAY_INSTRUCTION[" + i + "]");
            
            Level3Minigame.subtitles[i] = texts.getString("Level3.KEY_INSTRUCTION[" + i + "]");
            
            BearSealLevel4.levelTitles[i] = texts.getString("Level4.PLAY_INSTRUCTION[" + i + "]");
        }
        
        // Level 4 gets one shared key-instruction string rather than one per stage.
        BearSealLevel4.levelSubtitle = texts.getString("Level4.KEY_INSTRUCTION");
      
        AbstractMiniGame.introText = texts.getString("How_To_Play");
    
        AbstractMiniGame.keysTitle = texts.getString("Key_Instructions");
        AbstractMiniGame.readyText = texts.getString("Ready_Label");
        AbstractMiniGame.goText = texts.getString("Go_Label");
        AbstractMiniGame.stageLabel = texts.getString("Level_Label");
        AbstractMiniGame.stageClearText = texts.getString("Clear_Label");
        AbstractMiniGame.timeUpText = texts.getString("Lost_Life_Label");

        texts.load("-result");
        AbstractMiniGame.badResultText = texts.getString("Bad_Result");

            
        // Array slots 0 to 2 take the keys numbered [1] to [3].
        AbstractMiniGame.goodResultTexts[0] = texts.getString("Good_Result[1]");
  
        AbstractMiniGame.goodResultTexts[1] =texts.getString("Good_Result[2]");
        AbstractMiniGame.goodResultTexts[2] =texts.getString("Good_Result[3]");

 
        // The three NicknameForm fields take the keys "enternickname", "back" and "title" in that
        // order.
        NicknameForm.titleText = texts.getString("enternickname");

        NicknameForm.fieldLabel = texts.getString("back");

        NicknameForm.okLabel = texts.getString("title");
     
        texts.load("-Intermizzo");
        for (int i = 0; i < ResultScreen.resultTexts.length; i++) {
            ResultScreen.resultTexts[i][0] = texts.getString("Intermizzo.word[" + i + "][0]");      
            ResultScreen.resultTexts[i][1] = texts.getString("Intermizzo.word[" + i + "][1]");                   
        }

   
        for(int i=0;i<ResultScreen.bonusTexts.length;i++) {
           
 
            // Each bonus text joins two keys. For i = 2 that is "intermizzo.level4win[2]" followed
            // by "intermizzo.level4win[21]".
            ResultScreen.bonusTexts[i]=texts.getString("intermizzo.level4win["+i+"]");
            ResultScreen.bonusTexts[i]=
                    (new StringBuffer()).append(ResultScreen.bonusTexts[i])
                   .append(texts.getString("intermizzo.level4win["+i+"1]")).toString();
            
        }
 
        texts.load("-about");
        for (int i = 0; i < AboutScreen.labels.length; i++) {
            AboutScreen.labels[i] = texts.getString("about.info[" + i + "]");
            
        }
    }
    
    public final String getSeparator() {
        return this.separator;
    }
    
    public final void setGameCompleted(boolean completed) {
        this.gameCompleted = completed;
    }
    
    public final boolean isGameCompleted() {
        return this.gameCompleted;
    }
    
    public final void setMenuIndex(int menu) {
        this.menuIndex = menu;
    }
    
    public final int getMenuIndex() {
        return this.menuIndex;
    }
    
    public final void setPlayerName(final String name) {
        playerName = name;
    }
    
    /**
     * Stores the caller's arrays by reference, so later changes to them show through the static
     * fields.
     */
    public final void setResults(final int[] scores, final String[] names) {
        MainCanvas.resultNames = names;
        MainCanvas.resultScores = scores;
    }
    
    /**
     * resumeLevel is static, so the value is shared across instances; the record is staged and
     * only committed by a later save.
     */
    public final void setResumeLevel(int resumeLevel) {
        saveRecord("game resume", String.valueOf(resumeLevel).getBytes());
        this.resumeLevel = resumeLevel;
    }

    
    /**
     * Stages "game score" and updates the shared static; commit happens on the next save.
     */
    public final void setScore(int score) {
        saveRecord("game score", String.valueOf(score).getBytes());
        this.savedScore = score;
    }
    
    public final void setLife(int life) {
        saveRecord("Game Life", String.valueOf(life).getBytes());
        this.savedLife = life;
    }
    
    /**
     * Not persisted; only setResumeLevel writes the level to the store.
     */
    public final void setLevelIndex(int levelIndex) {
     
        this.levelIndex = levelIndex;
    }
    
    public final int getLevelIndex() {
        return this.levelIndex;
    }
    
    public final int getResumeLevel() {
        return this.resumeLevel;
    }
    
    /**
     * Writes one name and score pair per entry of names, so names may hold at most five entries
     * and scores must be at least as long. The store is committed at the end.
     */
    public final void saveResults(final String[] names, final int[] scores) {
        for (int i = 0; i < names.length; i++) {
          
            try {
                saveRecord(MainCanvas.nameKeys[i], names[i].getBytes("UTF-8"));   
            } catch (UnsupportedEncodingException ex) {
                try {
                    saveRecord(MainCanvas.nameKeys[i], names[i].getBytes("UTF8"));
                } catch (UnsupportedEncodingException ex2) {
                    ex2.printStackTrace();
                }
            }
            saveRecord(MainCanvas.scoreKeys[i], String.valueOf(scores[i]).getBytes());
        }
        saveStore.save();
    }
    
    public final void setReadyFlag(final boolean b) {
        this.readyFlag = b;
    }
    
    public final boolean isReadyFlag() {
        return this.readyFlag;
    }
    
    public final void drawTopBar(final Graphics graphics) {
        // Drawn at the canvas origin; getTopBarHeight gives the height that content below it must
        // skip.
        graphics.drawImage(topBar, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    public final int getTopBarHeight() {
        return topBar.getHeight();
    }
    public static final FontRenderer getFontRenderer() {
        return fontRenderer;
    }
    /**
     * Removes the resume, life and score records and commits. On the next start loadSaveData sees
     * no saved game and writes score 0 and 3 lives again.
     */
    public final void clearSavedGame() {
        saveStore.delete("game resume");
    	saveStore.delete("Game Life");
    	saveStore.delete("game score");
    	hasSavedGame = 0;
        saveStore.save();
    }
    
 
    
    /**
     * Public entry point for routing a Task to its screen.
     */
    public final void handleForm(final Task f) {
        showForm(f);
    }
    
    /**
     * Dispatches on the Task name. Most branches create a new screen, register it, point the
     * loading screen at it and show it. An unmatched name does nothing except the final commit.
     */
    private void showForm(final Task form) {
        if (form.getName().equals("Nickname Form")) {
            // The nickname form is constructed with the canvas and MIDlet and is not registered
            // here as a canvas screen.
            new NicknameForm(this, getMidlet());
        }else if(form.getName().equals("open end")) {
            openingScreen = new OpeningScreen();
            addScreen(openingScreen);
            loadingScreen.setTask(openingScreen);
            showScreen(openingScreen.getName());
            refresh();
            setSoftKeyLabels("Menu","Next");
        }
        else if (form.getName().equals("About Page")) {
            aboutScreen = new AboutScreen();
            addScreen(aboutScreen);
            loadingScreen.setTask(aboutScreen);
            showScreen(aboutScreen.getName());
            refresh();
        }  else if (form.getName().equals("Score Page")) {
            scoreScreen = new ScorePage();
            // Opening the score page discards any saved game before the screen is shown.
            clearSavedGame();
            addScreen(scoreScreen);
            loadingScreen.setTask(scoreScreen);
            showScreen(scoreScreen.getName());
            refresh();
     
        } else if(form.getName().equals("Main Menu")) {
          
            // The payload picks a layout pair: 15 gives 0/1, 16 gives 2/3, 17 gives 4/5. Sound on
            // takes the first of each pair; any other value builds no menu.
            switch (form.readInt()) {
                case 15:
                    mainMenuScreen = new MainMenu();
                    if(soundOn)
                        mainMenuScreen.setMenuLayout(0);
                    else  mainMenuScreen.setMenuLayout(1);
                    mainMenuScreen.setVisible(true);
                    mainMenuScreen.setEnabled(true);
                    addScreen(mainMenuScreen);
                    loadingScreen.setTask(mainMenuScreen);
                    showScreen(mainMenuScreen.getName());
                    refresh();
                    break;
                case 16:
                    mainMenuScreen = new MainMenu();
                    if(soundOn)
                        mainMenuScreen.setMenuLayout(2);
                    else  mainMenuScreen.setMenuLayout(3);
                    mainMenuScreen.setVisible(true);

                    mainMenuScreen.setEnabled(true);
                    addScreen(mainMenuScreen);
                    loadingScreen.setTask(mainMenuScreen);
                    showScreen(mainMenuScreen.getName());
                    refresh();
                    break;
                   
                case 17:
                    mainMenuScreen = new MainMenu();
                    if(soundOn)
                        mainMenuScreen.setMenuLayout(4);
                    else  mainMenuScreen.setMenuLayout(5);
                    mainMenuScreen.setVisible(true);

                    mainMenuScreen.setEnabled(true);
                    addScreen(mainMenuScreen);
                    loadingScreen.setTask(mainMenuScreen);
                    showScreen(mainMenuScreen.getName());
                    refresh();
                    break;
              }
        } else if (form.getName().equals("Minigame")) {
           
            // Column 0 of levelPositions picks the minigame type, and column 1 is its 1-based
            // stage, passed as stage minus one along with levelIndex. For example, levelIndex 9 is
            // {2,3}: BearSlideLevel(2, 9) with setLevelParams(3, savedScore, savedLife).
            switch(levelPositions[levelIndex][0]){
                case 1:
                    level1Game = new Level1Game(levelPositions[levelIndex][1]-1, levelIndex);
                   
                    // Stage 1 of type 1, which is only levelIndex 0, is given score 0 and 3 lives;
                    // later stages carry the saved score and lives.
                    if(levelPositions[levelIndex][1]==1)
                        level1Game.setLevel(1, 0, 3);
                    else 
                        level1Game.setLevel(levelPositions[levelIndex][1], savedScore, savedLife);

                    // Resume level, score and lives are staged before showing, and showForm
                    // commits them at its end.
                    setResumeLevel(levelIndex);
                    setScore(savedScore);
                    setLife(savedLife);
                    addScreen(level1Game);
                    loadingScreen.setTask(level1Game);
                    showScreen(level1Game.getName());

                    // Remembered so hideNotify can pause this minigame and showNotify can put the
                    // menu popup over it.
                    lastMinigame = level1Game.getName();
                    refresh();
                    break;
                case 2:
                    level2Game = new BearSlideLevel(levelPositions[levelIndex][1]-1,levelIndex);
                    level2Game.setLevelParams(levelPositions[levelIndex][1], savedScore, savedLife);
                    addScreen(level2Game);
                    setResumeLevel(levelIndex);
                    setScore(savedScore);
                    setLife(savedLife);
                    loadingScreen.setTask(level2Game);
                    showScreen(level2Game.getName());
                    lastMinigame = level2Game.getName();
                    refresh();
                    break;
                case 3:
                    level3Game = new Level3Minigame(levelPositions[levelIndex][1]-1,levelIndex);
               
                    level3Game.setLevel(levelPositions[levelIndex][1], savedScore, savedLife);
                    addScreen(level3Game);
                    setResumeLevel(levelIndex);
                    setScore(savedScore);
                    setLife(savedLife);
                    loadingScreen.setTask(level3Game);
                    showScreen(level3Game.getName());
                    lastMinigame = level3Game.getName();
                    refresh();
                    break;
                    
                case 4:
                    level4Game = new BearSealLevel4(levelPositions[levelIndex][1]-1,levelIndex);
                    level4Game.setLevel(levelPositions[levelIndex][1], savedScore, savedLife);
                    addScreen(level4Game);
                    setResumeLevel(levelIndex);
                    setScore(savedScore);
                    setLife(savedLife);
                    loadingScreen.setTask(level4Game);
                    showScreen(level4Game.getName());
                    lastMinigame = level4Game.getName();
                    refresh();
                    break;
            }
            
          
        } else if (form.getName().equals("Intermizzo")) {
      
            // form data: result, score, life
            int stageOfMinigame = form.readInt();
            // Score and lives from the finished minigame become the new shared totals.
            savedScore = form.readInt();
            savedLife = form.readInt();  
            
            // The first payload value is passed back unchanged as the payload of the next
            // "Minigame" task handed to the result screen.
            final Task minigame = new Task(1, "Minigame", 
            String.valueOf(stageOfMinigame).getBytes(),null);
      
            intermizzoScreen = new ResultScreen(minigame);
           
            // Continues the run unless the value read is 1 or the current level is the last one
            // (index 11). For example, levelIndex 3 with value 2 and 2 lives gives 3 lives,
            // levelIndex 4, and all three records staged.
            if(stageOfMinigame!=1 && levelIndex!=levelPositions.length-1)
            {
                    savedLife++;
                    levelIndex++;  
                    setResumeLevel(levelIndex);
                    setScore(savedScore);
                    setLife(savedLife);     
                    intermizzoMode = 0;
            }else{
                    // The run ends here: levelIndex still advances, intermizzoMode becomes 1, and
                    // the saved game is deleted.
                    levelIndex++;
                    intermizzoMode = 1;
                    clearSavedGame(); 
            }
        
            addScreen(intermizzoScreen);
            loadingScreen.setTask(intermizzoScreen);
            showScreen(intermizzoScreen.getName());
            refresh();
            
        } else if (form.getName().equals("Introduction")) {

            introScreen = new IntroductionScreen();
            addScreen(introScreen);
            loadingScreen.setTask(introScreen);
            showScreen(introScreen.getName());
            refresh();
            setSoftKeyLabels("Menu","Next");
        } else if (form.getName().equals("BPI Charge")) {
            BearMIDlet.sendPasc();
        } else if (form.getName().equals("BPI TRIAL NOTE") ||
                   form.getName().equals("BPI TRIAL EXPIRED" ) ||
                   form.getName().equals("BPI Charging") ||
                   form.getName().equals("BPI Charged")) {
 
            // The same notice screen class serves four Task names and receives the Task itself.
            noticeScreen = new BpiPurchaseScreen(form);
            noticeScreen.setVisible(true);
            noticeScreen.setEnabled(true);
            addScreen(noticeScreen);
            loadingScreen.setTask(noticeScreen);
            showScreen(noticeScreen.getName());
            
            
        } 
        // Reached after every branch, including unmatched names, so any staged writes are
        // committed.
        saveStore.save();
    }
    
    /**
     * Opens a menu over p. It hides, disables and suspends p, saves the labels of soft keys -6 and
     * -7, then routes a "Main Menu" task carrying i through ScreenRouter. A hidePopup call has to
     * follow to restore p.
     */
    public final void showPopup(final Screen p,final int i) {
                
        this.popup = p;
        popup.setVisible(false);
        popup.setEnabled(false);
        suspendScreen(popup.getName());
        popupButtons = new String[2];
        popupButtons[0] = getSoftKeyLabel(-6);
        popupButtons[1] = getSoftKeyLabel(-7);
        Task form = new Task(1,"Main Menu",
        String.valueOf(i).getBytes(),null);
        ScreenRouter.navigate(form,p,this);
    }
    
    /**
     * Reverses showPopup and restores the saved soft-key labels. It relies on popup and
     * popupButtons having been set, and clears both afterwards.
     */
    public final void hidePopup() {
        popup.setVisible(true);
        popup.setEnabled(true);
        resumeScreen(popup.getName());
        refresh();
        setSoftKeyLabels(popupButtons[0], popupButtons[1]);
        popupButtons = null;
        popup = null;
    }
    
    /**
     * Keeps soundOn and soundSetting consistent and commits the "is sound on" record right away.
     */
    public final void setSoundOn(boolean isSoundOn) {
   
        this.soundOn = isSoundOn;
        soundSetting = soundOn ? 1 : 0;
        saveRecord("is sound on", String.valueOf(soundSetting).getBytes());
        
        saveStore.save();
    }
    
    
    public final boolean isActive() {
        return active;
    }
    
    public final void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Only loads the file and remembers it; nothing plays until replayPendingSound or
     * playSoundLooped runs.
     */
    public final void queueSound(String filename) {
        soundPlayer.load(filename);
        pendingSound = filename;
    }
    
    /**
     * Restarts the remembered file with loop count -1, and does nothing when no file is queued.
     */
    public final void replayPendingSound() {
       if(pendingSound!=null)
        playSoundLooped(pendingSound, -1);
    }
    
    public final boolean hasMusic() {
        return pendingSound != null;
    }
    
    /**
     * Only loads the file, so no sound starts from this call.
     */
    public final void playSound(String filename) {
       soundPlayer.load(filename);
    }

    public final void playSoundLooped(String filename, int loop) {
        // soundOn is passed with every play request, so the player knows whether sound is enabled.
        soundPlayer.play(filename, soundOn, 100, loop);
    }
    
    public final void pauseSound() {
        
      soundPlayer.pause();
    }
    
    
    /**
     * Clearing pendingSound makes hasMusic false and stops replayPendingSound from restarting the
     * track.
     */
    public final void stopSound() {
      soundPlayer.stop();
      pendingSound = null;
    }
    
    
    /**
     * Calls drawMessage only while the loading screen's status is neither 4 nor 5.
     */
    protected final void drawOverlay(final Graphics graphics) {
        super.drawOverlay(graphics);
        if (loadingScreen!=null&&                        
        loadingScreen.getStatus() != 5 &&
                                    loadingScreen.getStatus() != 4) {
            drawMessage(graphics);
        }
       
    }
    
    public final void drawMessage(final Graphics graphics) {
      
        
  if(getSoftKeyLabel(-6)!=null)
       if(!getSoftKeyLabel(-6).equals("")) {
    }
        
        
    }
    
    /**
     * Shows the loading screen once, when no other screen is in status 3 to 5, the loading screen
     * itself isn't at status 4 or 5, and it isn't already shown.
     */
    protected final void update() {
        super.update();
        if (noOtherScreenLoaded()&&
                loadingScreen.getStatus() != 5 &&
                                    loadingScreen.getStatus() != 4&&!loadingShown)
            {
        
            showScreen(loadingScreen.getName());
            loadingShown = true;
            }
    }
    
    /**
     * Scans the screen list as {name, status-string} rows, skipping the loading screen. The first
     * other screen whose status parses to 3, 4 or 5 makes it return false, and if loading has also
     * reached 4 or 5 it hides the loading screen and resets loadingShown. Any exception from that
     * hide is swallowed.
     */
    private boolean noOtherScreenLoaded() {
        String[][] names = getScreenList();
  
        for (int i = 0; i < names.length; i++) {
            if (names[i][0] != null)
                if (!names[i][0].
                equals(loadingScreen.getName()))
                if(Integer.parseInt(names[i][1])>=3 &&
                Integer.parseInt(names[i][1])<=5) {
                     
                    try{
        
                    if(loadingScreen.getStatus() == 5 ||
                                        loadingScreen.getStatus() == 4) {
        
                        hideScreen(loadingScreen.getName());
                        loadingShown = false;
                    }
                    }catch(Exception e){}
                    return false;
              
                }
        }

        return true;
    }
    
    /**
     * Wraps the text to 160 - 2*(5+5) - 10 = 130 pixels and starts scrolling from the top.
     */
    public final void setText(final String title, final String text) {
        textScroll = 0;
        textTitle = title;
        textLines = fontRenderer.wrapText(text, textSize[0] - 2*(5 + textMargin[0]) - textIndent);
    }
    public final void clearText() {
        textScroll = 0;
        textTitle = null;
        textLines = null;
    }
    /**
     * -1 scrolls up and stops at 0. -2 scrolls down until the last visible row reaches the end, so
     * if TextRenderer reports 8 rows for 20 lines, textScroll stops at 12. Scrolling down needs
     * textLines to be set by setText.
     */
    public final void scrollText(final int direction, final long time) {
        if (direction == -1) {
            textScroll = Math.max(0, textScroll - 1);
        } else if (direction == -2) {
            final int rows = TextRenderer.getLineCapacity(textSize[1]- 2*textMargin[1] - 14);
            if (rows < textLines.length)
                textScroll = Math.min(textLines.length - rows, textScroll + 1);
        }
    }
    
    /**
     * Does nothing until setText has run. On a 240x320 canvas the box sits at (40,80); the list
     * starts 5 px in and 24 px down and is drawn in an area 150 by 131 px.
     */
    public final void drawText(final Graphics graphics) {
        if (textTitle == null || textLines == null)
            return;
        fontRenderer.setColor(colors[1]);

        textPos[0] = (getWidth() - textSize[0])
        /
        2;
        textPos[1] = (getHeight() - textSize[1])
        / 2;

        TextRenderer.drawBox(graphics, textTitle, textPos, textSize, 14);
        
        TextRenderer.drawTextList(graphics, textLines, textScroll, 
                                    new int[] {textPos[0] + textMargin[0], textPos[1] + 2*textMargin[1] + 14},
                                    new int[] {textSize[0] - 2*textMargin[0], textSize[1] - 2*textMargin[1] - 5 - 14});
    }
    
    
    /**
     * Depends on loadTexts having set nextLineString from the "-minigames" bundle.
     */
    public static final String replaceNextLine(final String text) {
        
        return replaceAll(text, nextLineString, "\n");
    }
    
    /**
     * Replaces the first occurrence of replace in each pass, for at most text.length() passes;
     * that limit stops the loop even when with contains replace. For example, ("a|b|c", "|", "\n")
     * gives "a\nb\nc".
     */
    public static final String replaceAll(final String text, final String replace,
        final String with) {
        String ret = text;
        int idx = 0;        
        for (int i = 0; i < text.length() && ((idx = ret.indexOf(replace)) >= 0); i++) {
            ret = new StringBuffer().append(ret.substring(0, idx)).append(with)
         .append(ret.substring(idx + replace.length(), ret.length())).toString();
        }
        return ret;
    }
  
    
    /**
     * Twelve, the number of rows in levelPositions.
     */
    public final int getLevelCount() {          
        return levelPositions.length;
    }

    /**
     * When the canvas becomes visible again, the menu popup goes over the last minigame.
     */
    public final void showNotify() {
        super.showNotify();
               
       this.resumeMinigame();
    }
    
    /**
     * Looks up the last minigame screen by name, and when it is still registered opens a popup
     * over it with value 16. That is the value showForm's Main Menu branch handles with layouts 2
     * or 3.
     */
    public final void resumeMinigame() {
       System.out.println("lastminigame:"+lastMinigame);
        if(lastMinigame!=null){
           AbstractMiniGame minigame = (AbstractMiniGame)findScreen(lastMinigame);    
           
           if(minigame!=null){
               
          
               showPopup(minigame,16);
           }
        }
    }

    /**
     * When the canvas is hidden, the running minigame is paused and the store is committed.
     */
    public final void hideNotify() {
        super.hideNotify();
        pauseMinigame();
    }
    
    public final void pauseMinigame() {
        
        if(lastMinigame!=null){
           
              AbstractMiniGame minigame = (AbstractMiniGame)findScreen(lastMinigame);    
              if(minigame!=null)
              minigame.pause();
        }
            
        saveStore.save();
    }
    
   
    public static final void doNothing() {
    }
}
