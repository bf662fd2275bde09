/*
 * Drives the game to its end through the static helpers of GameDriver and checks the high-score
 * path. A lost last life, or a won twelfth level, leads through the result screen to a nickname
 * entry and then to a ScorePage. assertInTable reads the page's names and scores arrays.
 * loseToTheNicknameForm presses '#', waits for game state 9, then presses FIRE and the right soft
 * key, and each test follows it with enterNickname. The third test pauses and restarts the MIDlet
 * while the nickname Form is shown, then enters a name.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameEndTest {

	/** The entry stands in the table, which is in falling order */
	private static void assertInTable(final ScorePage page, final String name, final int score) throws Exception {
		final String[] names = (String[]) field(page, "names");
		final int[] scores = (int[]) field(page, "scores");
		boolean found = false;
		for (int i = 0; i < 5; i++) {
			found |= names[i].equals(name) && scores[i] == score;
			assertTrue(i == 0 || scores[i - 1] >= scores[i]);
		}
		assertTrue(name + " " + score + " in the table", found);
	}

	/** Loses the last life with the '#' key and goes on past the result screen */
	private static void loseToTheNicknameForm(final AbstractMiniGame game) throws Exception {
		press('#');
		waitState(game, 9);
		press(FIRE);
		waitActive(ResultScreen.class.getName());
		press(RIGHT_SOFT);
	}

	@Test
	public void theLastLifeLostLeadsToTheNicknameAndASavedHighScore() throws Exception {
		// continueAt(2, "Level3") begins with a score of 150, as Level3MinigameTest also asserts,
		// so the saved entry is expected to carry 150.
		loseToTheNicknameForm(continueAt(2, "Level3"));
		final ScorePage page = enterNickname("Bo");
		final String[] entry = (String[]) field(page, "newEntry");
		assertEquals("Bo", entry[0]);
		assertEquals("150", entry[1]);
		// blinkState is sampled 20 times, 50 ms apart, about one second in all; the value indexes
		// seen, so it must be 0 or 1, and both values must turn up.
		final boolean[] seen = new boolean[2];
		for (int i = 0; i < 20; i++) {
			seen[((Integer) field(page, "blinkState")).intValue()] = true;
			Thread.sleep(50);
		}
		assertTrue("the new entry blinks", seen[0] && seen[1]);
		assertInTable(page, "Bo", 150);
		press(LEFT_SOFT);
		waitActive("MainMenu");

		// A fresh start followed by menu option 7 opens the leaderboard, showing that the entry
		// outlived the ScorePage that added it.
		start();
		choose(openMenu(), 7);
		assertInTable((ScorePage) waitActive(ScorePage.class.getName()), "Bo", 150);
	}

	@Test
	public void winningLevelTwelveEndsWithTheLastStoryPageAndTheNickname() throws Exception {
		final ResultScreen result = win(continueAt(11, "Level4"));
		// continueAt(11, ...) followed by a win must leave the level index at 12.
		assertEquals(12, canvas.getLevelIndex());
		press(RIGHT_SOFT);
		// The first right soft key on the result screen only sets bonusShown to 1; the second goes
		// on to story page 3.
		assertEquals(1, field(result, "bonusShown"));
		press(RIGHT_SOFT);
		final OpeningScreen story = (OpeningScreen) waitActive(OpeningScreen.class.getName());
		assertEquals(3, field(story, "pageIndex"));
		press(RIGHT_SOFT);
		final ScorePage page = enterNickname("Al");
		final String[] entry = (String[]) field(page, "newEntry");
		assertEquals("Al", entry[0]);
		assertInTable(page, "Al", Integer.parseInt(entry[1]));
	}

	@Test
	public void aPauseOverTheNicknameFormKeepsTheForm() throws Exception {
		start();
		loseToTheNicknameForm(newGame());
		waitShown(Form.class);
		final MIDletAccess access = MIDletBridge.getMIDletAccess(canvas.getMidlet());
		access.pauseApp();
		access.startApp();
		// The sleep gives the resumed MIDlet time before DOWN is sent straight through the display
		// access, bypassing the press helper.
		Thread.sleep(500);
		access.getDisplayAccess().keyPressed(DOWN);
		final ScorePage page = enterNickname("Cy");
		assertEquals("Cy", ((String[]) field(page, "newEntry"))[0]);
	}
}
