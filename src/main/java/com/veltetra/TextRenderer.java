/*
 * Draws framed boxes with optional blue header bars, and text lists with optional leading icons
 * and a scroll bar, all through one shared font renderer. drawBox paints the frame and header,
 * drawTextList and drawTextListWithImages fill a region line by line, and getLineCapacity gives
 * the number of lines the list drawing fits into a region.
 */
package com.veltetra;

import com.al.bpgamedev.util.FontRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for rendering various highlighted text boxes on the screen.
 *
 */
public final class TextRenderer
{
    /**
     * Captured once when the class initialises, so it holds whatever MainCanvas returns at that
     * moment.
     */
    private static FontRenderer font = MainCanvas.getFontRenderer();

    /**
     * Pixel gap between list lines, also used as the margin around icons.
     */
    public static int PADDING = 3;

    public static final void drawBox(Graphics g, String headerText, int[] position, int[] size, int headerHeight)
    {
        // Draw rectangles from back to front.
        g.setColor(0xffffff);
        // The frame is a white fill, a black outline and three outlines inset by 2, 3 and 4
        // pixels, each darker than the one outside it.
        g.fillRect(position[0], position[1], size[0], size[1]);

        g.setColor(0x000000);
        g.drawRect(position[0], position[1], size[0], size[1]);

        g.setColor(0xb1b0b0);
        g.drawRect(position[0]+2, position[1]+2, size[0]-4, size[1]-4);

        g.setColor(0x968f88);
        g.drawRect(position[0]+3, position[1]+3, size[0]-6, size[1]-6);

        g.setColor(0x383838);
        g.drawRect(position[0]+4, position[1]+4, size[0]-8, size[1]-8);

        if (headerText != null)
        {
            g.setColor(0x5a94f9);
            // The header band starts inside the innermost outline and is followed by a 3-pixel
            // dark rule.
            g.fillRect(position[0]+5, position[1]+5, size[0]-9, headerHeight);

            g.setColor(0x383838);
            g.fillRect(position[0]+5, position[1]+5+headerHeight, size[0]-9, 3);

            // Draw header text
            font.setColor(MainCanvas.colors[0]);
            // Centres the header text, e.g. box width 100 and text width 41 give x = position + 5
            // + (91-41)/2 = position + 30.
            font.drawString(g, headerText, position[0]+5+(size[0]-9-font.stringWidth(headerText))/2, position[1]+5+(headerHeight-font.getHeight())/2,Graphics.TOP| Graphics.LEFT);
        }

        return;
    }

    //These methods draw text lines without image buttons
    public static final void drawTextList(Graphics g, String[] strings, int focusIndex, int[] position, int[] size)
    {
        drawTextListWithImages(g, strings, null, focusIndex, position, size, false);
    }

    public static final void drawTextListWithImages(Graphics g, String[] strings, Image[] images, int focusIndex, int[] position, int[] size, boolean drawScroller)
    {
        // The number of menu items that can be drawn in one screenful.
        int textCapacity = TextRenderer.getLineCapacity(size[1]);

        // Draw menu options
        font.setColor(MainCanvas.colors[1]);

        // focusIndex is the first string drawn, and line i sits PADDING + i*(font height +
        // PADDING) below the top.
        for (int i=0; i<Math.min(textCapacity, strings.length); i++)
        {
            if (images != null)
                g.drawImage(images[focusIndex+i], position[0]+5+PADDING, position[1]+PADDING+i*PADDING+i*font.getHeight(), Graphics.TOP| Graphics.LEFT);
            // With icons, the text shifts right by the icon width plus twice PADDING.
            font.drawString(g, strings[focusIndex+i], position[0]+5+(images == null?0:(images[focusIndex+i].getWidth()+2*PADDING)), position[1]+PADDING+i*PADDING+i*font.getHeight(), Graphics.TOP| Graphics.LEFT);
        }

        if(textCapacity < strings.length)
        {
            // Each scroll position gets an equal share of the height, e.g. 8 strings, capacity 5
            // and height 90 give 4 positions and a 22-pixel handle, and focusIndex 3 puts the
            // handle 66 pixels down.
            int handleOffset = focusIndex*(size[1]/(strings.length-textCapacity+1));
            int handleHeight = (size[1]/(strings.length-textCapacity+1));

            //Draw the right scroller
            g.setColor(0xffffff);
            g.fillRect(size[0]+position[0]-3, position[1], 3, size[1]);

            g.setColor(0x5a94f9);

            //Draw Slider handle
            g.fillRect(size[0]+position[0]-3, position[1]+handleOffset, 3, handleHeight);
        }

        return;
    }

    //Number of text lines that fit into the given height
    public static final int getLineCapacity(int height)
    {
        // E.g. a 90-pixel region with a 15-pixel font holds 90/18 = 5 lines.
        return height / (font.getHeight() + PADDING);
    }
}
