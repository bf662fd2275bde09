/*
 * Checks the MainMenu selection on an unpaid start. The last row of the current layout is option
 * 8, UP from row 0 wraps to that last row and DOWN wraps back to 0. A screenshot then shows the
 * highlight colour on the chosen row.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void upAndDownMoveTheHighlightAndWrapAndTheLastRowIsBuy() throws Exception {
		start();
		final MainMenu menu = openMenu();
		final int[][] layout = (int[][]) field(menu, "optionLayout");
		final int last = layout[MainMenu.menuLayout].length - 1;
		assertEquals("unpaid, the last row is Buy", 8, layout[MainMenu.menuLayout][last]);

		press(UP);
		assertEquals(last, field(menu, "selection"));
		press(DOWN);
		assertEquals(0, field(menu, "selection"));
		press(DOWN);
		assertEquals(1, field(menu, "selection"));

		// the highlight, the right half of menu_txt.png, stands on the chosen row
		final int[] pixels = snapshot();
		// rowTop comes from the canvas height, and row 1 begins 15 pixels below it; for a height
		// of 320, rowTop is 190, so the highlighted pixel is read from pixel row 212 and the
		// unhighlighted one from pixel row 197, both at mid-width.
		final int rowTop = canvas.getHeight() - 135 + 5;
		assertEquals(0x5a94f9, pixels[(rowTop + 15 + 7) * canvas.getWidth() + canvas.getWidth() / 2] & 0xffffff);
		assertEquals(0xf0f0f0, pixels[(rowTop + 7) * canvas.getWidth() + canvas.getWidth() / 2] & 0xffffff);
	}
}
