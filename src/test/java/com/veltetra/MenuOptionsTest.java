/*
 * Exercises the main menu options through their option codes, given as constants. Help is checked
 * through MainMenu's own fields (inHelp, helpScrollIndex, helpScrollOffset, detailLines,
 * detailScroll, inHelpDetail), while About and the leaderboard open as separate screens. The
 * TestPaClient argument, 0 or 1, is set before start and decides whether Buy shows in the layout.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuOptionsTest {

	/**
	 * These are option codes as they appear in optionLayout rows, and choose is passed these codes
	 * rather than row positions.
	 */
	private static final int ABOUT = 1, QUIT = 2, HELP = 6, LEADERBOARD = 7, BUY = 8;

	@Test
	public void helpListsTheTopicsAndOpensTheChosenOneScrolled() throws Exception {
		start();
		final MainMenu menu = openMenu();
		choose(menu, HELP);
		assertEquals(Boolean.TRUE, field(menu, "inHelp"));
		assertEquals("Help", menu.helpTitle);
		for (int i = 0; i < 7; i++) {
			press(DOWN);
		}
		// Seven DOWN presses from 0 reach topic 7; with six rows visible, the offset becomes 7 - 6
		// + 1 = 2.
		assertEquals(7, field(menu, "helpScrollIndex"));
		assertEquals("the list scrolls past six rows", 2, field(menu, "helpScrollOffset"));
		for (int i = 0; i < 4; i++) {
			press(UP);
		}
		// Four UP presses from 7 give 3; the offset is not checked at this point.
		assertEquals(3, field(menu, "helpScrollIndex"));
		press(FIRE);
		final String[] lines = (String[]) field(menu, "detailLines");
		final StringBuffer topic = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			topic.append(lines[i]).append(' ');
		}
		// indexOf > 0 requires each phrase to appear somewhere after the very start of the joined
		// text.
		assertTrue("topic 3 is two texts joined", topic.toString().indexOf("press 1, 3, 7") > 0
				&& topic.toString().indexOf("at stage 3 hold") > 0);
		// More than six lines is what lets the next DOWN move detailScroll to 1.
		assertTrue(lines.length > 6);
		press(DOWN);
		assertEquals(1, field(menu, "detailScroll"));
		// RIGHT_SOFT only leaves the topic and returns to the list; LEFT_SOFT then leaves Help.
		press(RIGHT_SOFT);
		assertEquals(Boolean.FALSE, field(menu, "inHelpDetail"));
		assertEquals(Boolean.TRUE, field(menu, "inHelp"));
		press(LEFT_SOFT);
		assertEquals(Boolean.FALSE, field(menu, "inHelp"));
	}

	@Test
	public void aboutAndTheLeaderboardReturnToTheMenu() throws Exception {
		start();
		choose(openMenu(), ABOUT);
		waitActive(AboutScreen.class.getName());
		assertEquals(-1, status("MainMenu"));
		press(LEFT_SOFT);
		choose((MainMenu) waitActive("MainMenu"), LEADERBOARD);
		final ScorePage scores = (ScorePage) waitActive(ScorePage.class.getName());
		final String[] names = (String[]) field(scores, "names");
		final int[] points = (int[]) field(scores, "scores");
		// With nothing saved yet, each of the five rows must read Empty with 0 points.
		assertEquals(5, names.length);
		for (int i = 0; i < 5; i++) {
			assertEquals("Empty", names[i]);
			assertEquals(0, points[i]);
		}
		press(LEFT_SOFT);
		waitActive("MainMenu");
	}

	@Test
	public void buyHandsTheRequestOnUnpaidAndQuitEndsTheMidlet() throws Exception {
		final TestPaClient client = new TestPaClient(0);
		usePaymentClient(client);
		start();
		final MainMenu menu = openMenu();
		choose(menu, BUY);
		assertEquals(1, client.requests);
		assertEquals(com.al.bpgamedev.Screen.ACTIVE, status("MainMenu"));
		// The row above Buy is expected to be Quit; 300 ms after FIRE the MIDlet must no longer be
		// the current BearMIDlet.
		press(UP);
		press(FIRE);
		Thread.sleep(300);
		assertFalse("the MIDlet has ended", MIDletBridge.getCurrentMIDlet() instanceof BearMIDlet);
	}

	@Test
	public void paidTheSplashLeadsToAMenuWithoutBuy() throws Exception {
		usePaymentClient(new TestPaClient(1));
		start();
		final MainMenu menu = openMenu();
		final int[] rows = ((int[][]) field(menu, "optionLayout"))[MainMenu.menuLayout];
		assertEquals(QUIT, rows[rows.length - 1]);
		for (int i = 0; i < rows.length; i++) {
			assertTrue(rows[i] != BUY);
		}
	}
}
