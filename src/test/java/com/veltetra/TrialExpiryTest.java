/*
 * An unpaid player who wins level 1 and then level 2 is sent to the expired-trial note instead of
 * the next introduction. There, the left soft key makes one buy request and the right soft key
 * returns to the main menu with layout 0.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TrialExpiryTest {

	@Test
	public void unpaidNextAfterLevelTwoShowsTheExpiredNote() throws Exception {
		final TestPaClient client = new TestPaClient(0);
		usePaymentClient(client);
		start();
		win(newGame());
		press(RIGHT_SOFT);
		waitActive(IntroductionScreen.class.getName());
		win(startLevel("Minigame - Level2"));
		press(RIGHT_SOFT);
		waitActive("BPI TRIAL EXPIRED");
		assertEquals(-1, status(IntroductionScreen.class.getName()));
		press(LEFT_SOFT);
		assertEquals("Buy hands the request on", 1, client.requests);
		press(RIGHT_SOFT);
		waitActive("MainMenu");
		assertEquals(0, MainMenu.menuLayout);
	}
}
