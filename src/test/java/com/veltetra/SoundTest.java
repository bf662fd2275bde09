/*
 * Checks the sound row of the main menu. Choosing it stops the theme, switches menuLayout from 0
 * to 1, sets MainCanvas.soundSetting to 0 and writes "0" under "is sound on" in the "VelteTra"
 * store. After Quit and a new start, choosing the row again restores layout 0, setting 1 and the
 * theme. playing reads the sound player's current field, which the asserts expect to be null when
 * nothing plays.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest {

	private static Object playing() throws Exception {
		return field(canvas.getMidlet().getSoundPlayer(), "current");
	}

	@Test
	public void soundOffIsSavedAndTheNextStartOpensTheMenuWithSoundOn() throws Exception {
		start();
		MainMenu menu = openMenu();
		assertEquals(0, MainMenu.menuLayout);
		assertNotNull("the theme plays", playing());
		press(DOWN);
		press(FIRE); // the sound row: sound off
		assertEquals(1, MainMenu.menuLayout);
		assertEquals(0, MainCanvas.soundSetting);
		assertNull("the theme stopped", playing());
		assertEquals("0", new String(new SaveStore("VelteTra").read("is sound on")));

		press(UP);
		press(UP);
		press(UP);
		press(FIRE); // Quit
		Thread.sleep(500);
		// soundSetting is static and outlives Quit, so it is set back to 1 by hand; layout 1 after
		// the restart therefore cannot come from this field.
		MainCanvas.soundSetting = 1;
		start();
		menu = openMenu();
		assertEquals("the menu offers sound on", 1, MainMenu.menuLayout);
		press(DOWN);
		press(FIRE); // sound on
		assertEquals(0, MainMenu.menuLayout);
		assertEquals(1, MainCanvas.soundSetting);
		assertNotNull("the theme plays again", playing());
	}
}
