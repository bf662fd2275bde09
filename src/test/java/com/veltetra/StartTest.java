/*
 * Checks the start sequence: Splash stays for more than 3000 ms, then gives way by itself to the
 * trial note. The note's text scrolls one line per DOWN or UP press, and its right soft key opens
 * the main menu.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashGoesOnByItselfToTheTrialNoteWhoseTryOpensTheMenu() throws Exception {
		start();
		waitActive("Splash");
		final long shown = System.currentTimeMillis();
		waitActive("BPI TRIAL NOTE");
		assertTrue(System.currentTimeMillis() - shown > 3000);
		assertEquals(-1, status("Splash"));
		assertNotNull(field(canvas, "textLines"));

		final int rows = ((String[]) field(canvas, "textLines")).length;
		// The note needs more lines than getLineCapacity allows for 136, otherwise the DOWN
		// presses could not scroll it.
		assertTrue("the note is longer than its box", rows > TextRenderer.getLineCapacity(160 - 10 - 14));
		press(DOWN);
		press(DOWN);
		assertEquals(2, field(canvas, "textScroll"));
		press(UP);
		assertEquals(1, field(canvas, "textScroll"));

		press(RIGHT_SOFT);
		waitActive("MainMenu");
		assertEquals(-1, status("BPI TRIAL NOTE"));
	}
}
