/*
 * Shows the introduction for the current level: a level image above a tiled background, a snow
 * strip, wrapped text that scrolls one line at a time, and Menu and Next softkeys. loadContent
 * picks the text from labels and the image from MainCanvas.introImages by the canvas level index,
 * wraps the text and works out how many lines fit. handleKey moves a window over those lines,
 * which paint and drawText read through visibleEnd and maxVisibleLines. Next launches the minigame
 * task for the same level index and removes this screen; Menu opens a popup.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroductionScreen
extends Screen
implements Loadable
{
    private int loadProgress = 0;
    private int loadDelay = 100;

    private Image backgroundTile;
    private Image levelImage;
    private Image snowImage;
    private Image menuSoftkeyImage;
    private Image nextSoftkeyImage;

    private String[] texts;
    private int lineCount;
    private int textMargin = 20;
    
    private int lineGap = 2;
    private int topMargin = 20;
    /**
     * Exclusive end of the visible line window, which covers the maxVisibleLines lines before it;
     * once the text is longer than the space, it stays between maxVisibleLines and lineCount.
     */
    private int visibleEnd;
    private int maxVisibleLines;
    private int listHeight;

    /**
     * Indexed by the canvas level index to pick this level's introduction text.
     */
    public static String[] labels = new String[12];

    //For scroller indicator UP and down arrow
    public static final int[] arrowSizes = {5, 10};
    private int arrowGap = 25;
    /**
     * Shared x and y anchor of both scroll arrows, set in loadContent once the Next softkey height
     * is known.
     */
    private int[] arrowPositions = {0,0};

    /**
     * The first value is the vertical offset of the level image, the background tiles and the snow
     * strip.
     */
    private int[] bodyOffsets = {15, 7};

    public IntroductionScreen()
    {
        super();
    }

    protected final void loadContent()
    {
        try
        {
            MainCanvas.getFontRenderer().setColor(MainCanvas.colors[1]);

            loadProgress = 20;
            Thread.sleep(loadDelay);

            backgroundTile = Image.createImage("/result_bg.png");

            // Get list of text lines for the chosen level.
            texts = MainCanvas.getFontRenderer().wrapText(MainCanvas.replaceNextLine(labels[((MainCanvas)getCanvas()).getLevelIndex()]), getScreenWidth() - topMargin - textMargin);

            levelImage = Image.createImage("/" + MainCanvas.introImages[((MainCanvas)getCanvas()).getLevelIndex()]);

            lineCount = texts.length;

            loadProgress = 50;
            Thread.sleep(loadDelay);

            //Snow image
            snowImage = Image.createImage("/result_snow.png");

            loadProgress = 80;
            Thread.sleep(loadDelay);

            //Left softkey image
            menuSoftkeyImage = Image.createImage("/softkey_menu_left.png");

            // Height left for text, e.g. screen 320, image 150, softkey 20 and a 12-pixel font:
            // 320-150-20-24 = 126, so maxVisibleLines is 126/12 = 10.
            listHeight = getScreenHeight() - levelImage.getHeight() - menuSoftkeyImage.getHeight() - MainCanvas.getFontRenderer().getHeight() * lineGap;

            //Number of text lines that fit between the image and the softkeys
            maxVisibleLines = listHeight / MainCanvas.getFontRenderer().getHeight();

            if (lineCount > maxVisibleLines)
                visibleEnd = maxVisibleLines;
            else
                visibleEnd = lineCount;

            loadProgress = 100;

             Thread.sleep(loadDelay);

            //Right softkey image
            nextSoftkeyImage = Image.createImage("/softkey_next_right.png");

            // The arrow centre sits half an arrow width from the right edge; the up arrow tip is
            // arrowGap plus two softkey heights above the bottom.
            arrowPositions[0] = getScreenWidth()-arrowSizes[1]/2;
            arrowPositions[1] = getScreenHeight()-arrowGap-nextSoftkeyImage.getHeight()*2;


System.out.println(((MainCanvas)getCanvas()).getLevelIndex());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void releaseResources()
    {
        levelImage = null;
        backgroundTile = null;
        snowImage = null;
        menuSoftkeyImage = null;
        nextSoftkeyImage = null;

        for(int i=0; i<texts.length; i++)
        {
            texts[i] = null;
        }

        texts = null;

        System.gc();

        return;
    }

    protected final void update()
    {

    }

    protected final void paint(Graphics g)
    {
        // Nothing is drawn until loadContent has set the level image.
        if (levelImage != null)
        {
            g.drawImage(levelImage, 0, bodyOffsets[0], Graphics.TOP | Graphics.LEFT);

            ((MainCanvas)getCanvas()).drawOverlay(g);
            
            //Draw tiled background image
            for(int x=0; x<getScreenWidth()/backgroundTile.getWidth(); x++)
            {
                g.drawImage(backgroundTile, x*backgroundTile.getWidth(), levelImage.getHeight()+bodyOffsets[0], Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(snowImage, 0, levelImage.getHeight()-snowImage.getHeight() + bodyOffsets[0], Graphics.TOP | Graphics.LEFT);

            //First draw the soft keys
            drawSoftkeys(g);

            //Draw the visible text lines
            drawText(g);

            // Arrows only appear when the line count differs from the number of lines that fit; up
            // shows once the window has moved down, and down shows while lines remain below it.
            if (maxVisibleLines != lineCount)
            {
                if (visibleEnd > maxVisibleLines)
                {
                    //Menu Items Arrow UP
                    drawUpArrow(g);
                }

                if (visibleEnd < lineCount)
                {
                    //Menu Items Arrow DOWN
                    drawDownArrow(g);
                }
            }
        }
    }

    protected final void drawUpArrow(Graphics g)
    {
        g.setColor(255, 255, 255);
        // Upward triangle with its tip at the anchor and a base arrowSizes[1] wide, arrowSizes[0]
        // below the tip.
        g.fillTriangle(arrowPositions[0], arrowPositions[1], arrowPositions[0]-arrowSizes[1]/2, arrowPositions[1] + arrowSizes[0], arrowPositions[0]+arrowSizes[1]/2, arrowPositions[1] + arrowSizes[0]);
    }

    protected final void drawDownArrow(Graphics g)
    {
        g.setColor(255, 255, 255);
        // Downward triangle whose base lies arrowGap below the up arrow's base and whose tip is
        // arrowSizes[0] lower still.
        g.fillTriangle(arrowPositions[0]-arrowSizes[1]/2, arrowPositions[1] + arrowSizes[0] + arrowGap, arrowPositions[0], arrowPositions[1] + arrowSizes[0]*2 + arrowGap, arrowPositions[0]+arrowSizes[1]/2, arrowPositions[1] + arrowSizes[0] + arrowGap);
    }

    protected final void drawText(Graphics g)
    {
        int offset = 0;
     
        for (int i=Math.max(0, visibleEnd - maxVisibleLines); i<visibleEnd; i++)
        {
            // Slot n sits at the level image height plus (n + 2) font heights, indented
            // textMargin/4 pixels.
            MainCanvas.getFontRenderer().drawString(g, texts[i], textMargin / 4, levelImage.getHeight() + MainCanvas.getFontRenderer().getHeight() + MainCanvas.getFontRenderer().getHeight() * (offset + 1), g.LEFT | g.TOP);

            offset++;
        }
    }

    public final void drawSoftkeys(Graphics g)
    {
        // Draw soft keys
        g.drawImage(menuSoftkeyImage, 0, getScreenHeight()-menuSoftkeyImage.getHeight(), g.TOP | g.LEFT);
        // The Next softkey is aligned to the bottom-right corner.
        g.drawImage(nextSoftkeyImage, getScreenWidth()-nextSoftkeyImage.getWidth(), getScreenHeight()-nextSoftkeyImage.getHeight(), g.TOP | g.LEFT);
    }

    //Scrolls the text one line per up or down key press
    protected final void handleKey(int keyCode, long idleTime)
    {
          if (lineCount > maxVisibleLines)
          {
                  // Key -1 pulls the window up a line and -2 pushes it down, each stopping at the
                  // ends of the text.
                  if (keyCode == -1 && visibleEnd > maxVisibleLines)
                  {
                         visibleEnd--;
                  }

                  if (keyCode == -2 && visibleEnd < lineCount)
                  {
                        visibleEnd++;
                  }
          }
    }

    protected final void handleCommand(int keyCode, String label)
    {
        // Commands are acted on only while the screen status is 5.
        if(getStatus() == 5)
        {
            if (keyCode == -6)
            {
                // Both the key and the softkey label must match before anything happens.
                if (label.equals("Menu"))
                    ((MainCanvas)getCanvas()).showPopup(this, 16);
            }
            else if (keyCode == -7)
            {
                if (label.equals("Next"))
                {
                    // Passes the level index as decimal text bytes, so the minigame task gets the
                    // same level this screen showed.
                    ScreenRouter.navigate( new Task(1, "Minigame", String.valueOf(((MainCanvas)getCanvas()).getLevelIndex()).getBytes(), null), this, getCanvas());
System.out.println("counter:"+((MainCanvas)getCanvas()).getLevelIndex());
                    getCanvas().removeScreen(getScreenId());
                }
            }
        }
    }

    public final int getProgress()
    {
        return loadProgress;
    }
}
