/*
 * Shows the result of a finished level: a win or lose picture, a tiled strip with snow, and
 * wrapped result text that the up and down keys scroll. The level index comes from the canvas, and
 * the outcome is an int read from the Task passed to the constructor; together they pick entries
 * in the static resultTexts and in resultImagePaths, which loadContent fills before paint draws
 * anything. After a win on a level whose index is a multiple of 4, the first right softkey press
 * swaps in the bonus picture and text, and the next press moves on. handleCommand chooses the next
 * screen from the level index, the level count and the outcome.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen extends Screen implements Loadable {
	
	/**
	 * Game Images
	 */
	private Image resultBackground, resultTile, snowImage;
	private Image softkeyLeft, softkeyRight;

	/**
	 * Carries the outcome int, read once in loadContent and then cleared.
	 */
	private Task resultInfo;
	
	private int loadProgress = 0;
	private int loadDelay = 100;
	
	/**
	 * Indexed by level index minus 1, then 0 for a win and 1 for a loss.
	 */
	public static String[][] resultTexts = new String[13][2];
	
	/**
	 * Indexed like resultTexts, with pictures repeating every 4 levels: rows 0, 4 and 8 use the
	 * level01 pictures. Rows 3, 7 and 11 hold the lose picture in both entries, and row 12 has a
	 * win picture.
	 */
	private String[][] resultImagePaths = new String[13][2];
	
	// 0 when the level was won
	private int outcome;
	private int lineCount;
	private String[] lines;
	private String[] bonusLines;
	private int bonusLineCount;
	/**
	 * One past the last line shown; the visible window is lines from displayLineIndex -
	 * visibleLines up to displayLineIndex.
	 */
	private int displayLineIndex;

	private int textMargin = 20;
	private int textAreaHeight;
	private int visibleLines;
	/**
	 * bonusShown is 0 until the bonus text has been swapped in; bonusLevelIndex picks the
	 * bonusTexts entry.
	 */
	private int bonusShown = 0, bonusLevelIndex = 0;
	private int textWidthPad = 30;
	
	private int[] lineOffsets = new int[] { 8, 10 };
	
	public static String[] bonusTexts = new String[3];
	
	/**
	 * Arrow height (5) and width (10).
	 */
	public static final int[] arrowSize = new int[] { 5, 10 };
	private int arrowGap = 20;
	private int[] arrowPosition = new int[] { 0, 0 };
	
	/**
	 * Fills resultImagePaths with the same picture for rows 4 apart.
	 */
	public final void loadImagePaths() {
		resultImagePaths[0][0] = "/level01_win.jpg";
		resultImagePaths[0][1] = "/level01_lose.jpg";
		resultImagePaths[4][0] = "/level01_win.jpg";
		resultImagePaths[4][1] = "/level01_lose.jpg";
		resultImagePaths[8][0] = "/level01_win.jpg";
		resultImagePaths[8][1] = "/level01_lose.jpg";
		
		resultImagePaths[1][0] = "/level02_win.jpg";
		resultImagePaths[1][1] = "/level02_lose.jpg";
		resultImagePaths[5][0] = "/level02_win.jpg";
		resultImagePaths[5][1] = "/level02_lose.jpg";
		resultImagePaths[9][0] = "/level02_win.jpg";
		resultImagePaths[9][1] = "/level02_lose.jpg";

		resultImagePaths[2][0] = "/level03_win.jpg";
		resultImagePaths[2][1] = "/level03_lose.jpg";
		resultImagePaths[6][0] = "/level03_win.jpg";
		resultImagePaths[6][1] = "/level03_lose.jpg";
		resultImagePaths[10][0] = "/level03_win.jpg";
		resultImagePaths[10][1] = "/level03_lose.jpg";
	
		resultImagePaths[3][0] = "/level04_lose.jpg";
		resultImagePaths[3][1] = "/level04_lose.jpg";
		resultImagePaths[7][0] = "/level04_lose.jpg";
		resultImagePaths[7][1] = "/level04_lose.jpg";
		resultImagePaths[11][0] = "/level04_lose.jpg";
		resultImagePaths[11][1] = "/level04_lose.jpg";
	
		resultImagePaths[12][0] = "/level04_win.jpg";
		resultImagePaths[12][1] = "/level04_lose.jpg";
	
	}
	
	public ResultScreen(Task params) {
		super();
		resultInfo = params;
	}

	protected final void loadContent() {

		try {

			MainCanvas.getFontRenderer().setColor(MainCanvas.colors[1]);
			resultTile = Image.createImage("/result_bg.png");
			
			loadProgress = 10;
			Thread.sleep(loadDelay);
			loadImagePaths();
			outcome = resultInfo.readInt();			
			
			loadProgress = 30;
			Thread.sleep(loadDelay);
					
			// Uses the text for this level and outcome, for example row 4 for level 5, wrapped to
			// the screen width minus 50.
			lines = MainCanvas.getFontRenderer().wrapText(MainCanvas.replaceNextLine(resultTexts[ ((MainCanvas)getCanvas()).getLevelIndex() - 1][outcome == 0 ? 0 : 1]), getScreenWidth() - textWidthPad - textMargin);
			resultBackground = Image.createImage(resultImagePaths[ ((MainCanvas)getCanvas()).getLevelIndex() - 1][outcome == 0 ? 0 : 1]);
			lineCount = lines.length;
			
			loadProgress = 50;
			Thread.sleep(loadDelay);
			
			snowImage = Image.createImage("/result_snow.png");
			
			loadProgress = 80;
			Thread.sleep(loadDelay);
			
			softkeyLeft = Image.createImage("/softkey_menu_left.png");	
			
			// Prepares the bonus text only on a win of a level whose index is a multiple of 4. The
			// entry is (resumeLevel - 1) / 4; for example, resume level 9 gives entry 2, the last
			// of the three.
			if ((((MainCanvas)getCanvas()).getLevelIndex() % 4 == 0) && (outcome == 0) && (bonusShown == 0)) {
				bonusLevelIndex = (((MainCanvas)getCanvas()).getResumeLevel() - 1) / 4;
				
				bonusLines = MainCanvas.getFontRenderer().wrapText(
				MainCanvas.replaceNextLine(bonusTexts[bonusLevelIndex]), getScreenWidth() - textWidthPad - textMargin);
				bonusLineCount = lines.length;
			}
			
			loadProgress = 90;
			Thread.sleep(loadDelay);
			
			softkeyRight = Image.createImage("/softkey_next_right.png");
			
			resultInfo.clear();
			
			// The text area is what is left under the picture after the softkey and one font line.
			// For example, 208 - 120 - 20 - 12 = 56, which fits 56 / 12 = 4 lines.
			textAreaHeight = (getScreenHeight() - resultBackground.getHeight() - softkeyLeft.getHeight() - MainCanvas.getFontRenderer()
					.getHeight());
			visibleLines = textAreaHeight / MainCanvas.getFontRenderer().getHeight();
			// Starts with the first page shown, or all lines when they fit.
			if (lineCount > visibleLines) {
				displayLineIndex = visibleLines;
				System.out.println("displayLinePointer :" + displayLineIndex);
			} else {
				displayLineIndex = lineCount;
			}

			// Puts the scroll arrows at the right edge, above the softkeys.
			arrowPosition[0] = getScreenWidth() - (arrowSize[1] / 2);
			arrowPosition[1] = getScreenHeight() - arrowGap - (softkeyRight.getHeight() * 2);
			loadProgress = 100;
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Expects loadContent to have set lines, since the loop reads lines.length.
	 */
	public final void releaseResources() {
		
		for(int i = 0;i <lines.length;i++){
			lines[i]= null;
		}
		
		for(int i = 0; i < resultImagePaths.length; i++){
			resultImagePaths[i][0] = null;
			resultImagePaths[i][1] = null;
		}
		resultImagePaths = null;
		
		
		lines = null;
		bonusLines= null;
		resultImagePaths= null;
		
		resultBackground = null;
		resultTile = null; 
		snowImage= null;
		softkeyLeft= null;
		softkeyRight= null;
		
		resultInfo = null;
		
		System.gc();
	}
	
	protected final void prepare() {
		
	}

	protected final void paint(Graphics g) {

		// Draws nothing until loadContent has created the result picture.
		if (resultBackground != null) {
			g.drawImage(resultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			((MainCanvas)getCanvas()).drawOverlay(g);
	        for (int i = 0; i < getScreenWidth() / resultTile.getWidth(); i++) {        	
	           g.drawImage(resultTile, resultTile.getWidth() * i, resultBackground.getHeight(), Graphics.TOP | Graphics.LEFT);
	        }
	        // Aligns the bottom of the snow image with the bottom of the result picture.
	        g.drawImage(snowImage, 0, resultBackground.getHeight() - snowImage.getHeight(), 
	        			Graphics.TOP | Graphics.LEFT);
	       
	        drawSoftkeys(g);
	        drawResultLines(g);
	        
	        // The up arrow shows when lines are hidden above, and the down arrow when lines remain
	        // below.
	        if (displayLineIndex > visibleLines)
	        	drawUpArrow(g);
	        if (displayLineIndex < lineCount)
	        	drawDownArrow(g);
		}
	}

	public final void drawSoftkeys(Graphics g) {
		g.drawImage(softkeyLeft, 0, getScreenHeight() - softkeyLeft.getHeight(), Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(softkeyRight, getScreenWidth() - softkeyRight.getWidth(),
				getScreenHeight() - softkeyRight.getHeight(), Graphics.TOP
						| Graphics.LEFT);
	}
	
	protected final void drawResultLines(Graphics g) {
		int rowIndex = 0;
		// Row positions restart at 0 for the window, so line displayLineIndex - visibleLines is
		// always drawn just below the picture, offset by lineOffsets[1] plus half a font height.
		for (int i = Math.max(0, displayLineIndex - visibleLines); i < displayLineIndex; i++) {
			MainCanvas.getFontRenderer().drawString(g,	lines[i],
					(textMargin) / 4,
					resultBackground.getHeight() + lineOffsets[1]+ MainCanvas.getFontRenderer().getHeight() / 2
							+ MainCanvas.getFontRenderer().getHeight() * rowIndex,Graphics.TOP | Graphics.LEFT);
			rowIndex++;
		}
	}
 
	protected final void handleKey(int keycode, long idleTimer) {

		// Scrolling is possible only when the text is longer than the window; displayLineIndex
		// stays between visibleLines and lineCount.
		if (lineCount > visibleLines) {
			if (keycode == -1) {

				if (displayLineIndex > visibleLines) {
					displayLineIndex--;
					System.out.println("displayLinePointer -- : " + displayLineIndex);
				}
			}
			if (keycode == -2) {
				if (displayLineIndex < lineCount){
					System.out.println("displayLinePointer ++ : " + displayLineIndex);		
					System.out.println("selectItem :" + lineCount);		
					displayLineIndex++;
				}
				
			}
		}
		
	}

	protected final void drawUpArrow(Graphics g) {
		g.setColor(255, 255, 255);

		// Draws an upward triangle whose tip is at arrowPosition and whose base, 10 wide, sits 5
		// below it.
		g.fillTriangle(arrowPosition[0], arrowPosition[1], arrowPosition[0]
				- (arrowSize[1] / 2), arrowPosition[1] + arrowSize[0],
				arrowPosition[0] + (arrowSize[1] / 2), arrowPosition[1]
						+ arrowSize[0]);
	}

	protected final void drawDownArrow(Graphics g) {
		g.setColor(255, 255, 255);

		// Draws a downward triangle arrowGap below the up arrow, with its tip at the bottom.
		g.fillTriangle(arrowPosition[0] - (arrowSize[1] / 2), arrowPosition[1] + arrowSize[0] + arrowGap,
									arrowPosition[0], arrowPosition[1] + (arrowSize[0]*2) + arrowGap,
									arrowPosition[0] + (arrowSize[1] / 2), arrowPosition[1] + arrowSize[0] + arrowGap);
	}


	protected final void handleCommand(int keyCode, String label) {

		// The left key opens popup 16 over this screen.
		if (keyCode == -6) {
			((MainCanvas)getCanvas()).showPopup(this,16);
		}
		if (keyCode == -7) {
			
			//if in level 2,check for pa
			if (((MainCanvas)getCanvas()).getLevelIndex() == 2) {
				if (BearMIDlet.getPaStatus() != 1) {
					ScreenRouter.navigate(Task.create("BPI TRIAL EXPIRED"), this, getCanvas());
		    		getCanvas().removeScreen(getScreenId());
					return;
				}
			}
			
			// On the first press after a win on a multiple-of-4 level, loads the bonus picture,
			// replaces the lines with bonusLines, resets the window and returns without leaving
			// the screen.
			if (((MainCanvas)getCanvas()).getLevelIndex() % 4 == 0) {
				if (outcome == 0) {
					if (bonusShown == 0) {
						try {
						resultBackground = Image.createImage("/level04_win.jpg");
						}
						catch(Exception e) {}
						
						bonusShown = 1;
						bonusLevelIndex = (((MainCanvas)getCanvas()).getResumeLevel() - 1) / 4;
						
						lines = bonusLines;
						System.out.println("tempSelectedItem : " + bonusLineCount);
						lineCount = lines.length;
						System.out.println("SelectedItem : " + lineCount);
						if (lineCount > visibleLines) {
							displayLineIndex = visibleLines;
						} 
						else {
							displayLineIndex = lineCount;
						}
						
						return;
					}
				}
			}
			
			// On a win with levels remaining, multiples of 4 go to "open end" and other levels go
			// to "Introduction", each passed the level index as text bytes. Reaching the level
			// count marks the game completed whatever the outcome, and any other case opens the
			// nickname form with menu index 0.
			if (outcome == 0 && ((MainCanvas)getCanvas()).getLevelIndex() < ((MainCanvas)getCanvas()).getLevelCount())  {
				if (((MainCanvas)getCanvas()).getLevelIndex() % 4 == 0) {										
					ScreenRouter.navigate(new Task(1, "open end", String
							.valueOf(((MainCanvas)getCanvas()).getLevelIndex()).getBytes(), null), this, getCanvas());
				} else {
					ScreenRouter.navigate(new Task(1, "Introduction", String
						.valueOf(((MainCanvas)getCanvas()).getLevelIndex()).getBytes(), null), this, getCanvas());
				}
				
	    		getCanvas().removeScreen(getScreenId());
			} else if (((MainCanvas)getCanvas()).getLevelIndex() == ((MainCanvas)getCanvas()).getLevelCount())  {				
				((MainCanvas)getCanvas()).setGameCompleted(true);
				ScreenRouter.navigate(new Task(1, "open end",
						null, null), this, getCanvas());
	    		getCanvas().removeScreen(getScreenId());
			} else {		
				((MainCanvas)getCanvas()).setMenuIndex(0);
				
				ScreenRouter.navigate(new Task(1, "Nickname Form", null, null), this, getCanvas());					
			
				getCanvas().removeScreen(getScreenId());
			}
		}
	}

	public final int getProgress() {
		return loadProgress;
	}

}
