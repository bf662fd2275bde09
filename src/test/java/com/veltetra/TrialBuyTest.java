/*
 * On an unpaid start, FIRE moves on from Splash to the trial note, and the left soft key there
 * makes one buy request through TestPaClient while the note stays active.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.bpgamedev.Screen;

import org.junit.Test;

public class TrialBuyTest {

	@Test
	public void buyOnTheTrialNoteHandsTheRequestToThePaymentClient() throws Exception {
		final TestPaClient client = new TestPaClient(0);
		usePaymentClient(client);
		start();
		waitActive("Splash");
		press(FIRE);
		waitActive("BPI TRIAL NOTE");
		press(LEFT_SOFT);
		assertEquals(1, client.requests);
		assertEquals(Screen.ACTIVE, status("BPI TRIAL NOTE"));
	}
}
