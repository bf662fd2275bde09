/*
 * Shows a full-screen about image with a menu softkey image in the bottom-left corner and, on key
 * -6, returns to the main menu. loadContent loads both images while stepping the progress value
 * that getProgress reports. paint draws both images, so it needs them loaded, and releaseResources
 * drops them.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen showing the game's about image.
 *
 */
public final class AboutScreen
extends Screen
implements Loadable
{
    /**
     * Read through getProgress; goes 20, then 70 once the about image loads, then 100 once both
     * images have loaded.
     */
    private int progress = 0;
    private int loadDelay = 100;

    private Image menuSoftkeyImage, aboutImage;

    public static String[] labels = new String[8];

    public AboutScreen()
    {
        super();
    }

    protected final void loadContent()
    {
        try
        {
            progress = 20;
            Thread.sleep(loadDelay);

            aboutImage = Image.createImage("/about.jpg");

            progress = 70;
            Thread.sleep(loadDelay);

            //Left softkey image
            menuSoftkeyImage = Image.createImage("/softkey_menu_left.png");

            progress = 100;
        }
        catch(Exception e)
        {
        }
    }

    protected final void update()
    {
    }

    protected final void paint(Graphics g)
    {
        // Draw screen
        g.drawImage(aboutImage, 0, 0, g.TOP | g.LEFT);

        // Then draw soft keys
        g.drawImage(menuSoftkeyImage, 0, getScreenHeight()-menuSoftkeyImage.getHeight(), g.TOP | g.LEFT);


    }

    protected final void handleCommand(int keyCode, String label)
    {
        if (keyCode == -6)
        {
            // The main menu task carries a different payload for menu index 0, for index 2 and for
            // any other index.
            if (((MainCanvas)getCanvas()).getMenuIndex() == 0)
                ScreenRouter.navigate(new Task(1, "Main Menu", "15".getBytes(), null), this, getCanvas());
            else if (((MainCanvas)getCanvas()).getMenuIndex() == 2)
                ScreenRouter.navigate(new Task(1, "Main Menu", "16".getBytes(), null), this, getCanvas());
            else
                ScreenRouter.navigate(new Task(1, "Main Menu", "17".getBytes(), null), this, getCanvas());

            // This screen is removed only after the navigation task has been issued.
            getCanvas().removeScreen(getScreenId());
        }
    }
    
    protected final void releaseResources()
    {
        aboutImage = null;
        menuSoftkeyImage = null;
        
        System.gc();
    }

    public final int getProgress()
    {
        return progress;
    }
}
