/*
 * Drives the real game: it continues a saved game at level index 3 into "Level4", moves the bear
 * with held keys, then wins and goes through the result screen to the next story page.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import org.junit.Test;

public class BearSealLevel4Test {

	@Test
	public void theBearMovesAndAWinShowsTheBonusThenTheNextStoryPage() throws Exception {
		final AbstractMiniGame game = continueAt(3, "Level4");
		final int[] position = (int[]) field(game, "bearPos");
		final int x = position[0];
		hold(LEFT);
		Thread.sleep(300);
		release(LEFT);
		assertTrue("left moves the bear", position[0] < x);

		final ResultScreen result = win(game);
		assertEquals(0, field(result, "outcome"));
		// After the win the canvas's level index has moved on to 4.
		assertEquals(4, canvas.getLevelIndex());
		press(RIGHT_SOFT);
		assertEquals("the bonus text", 1, field(result, "bonusShown"));
		assertTrue(((String[]) field(result, "lines"))[0].startsWith("Bonus"));
		press(RIGHT_SOFT);
		final OpeningScreen story = (OpeningScreen) waitActive(OpeningScreen.class.getName());
		assertEquals(1, field(story, "pageIndex"));
		press(RIGHT_SOFT);
		waitActive(IntroductionScreen.class.getName());
	}

	@Test
	public void theTestKeysDoNothingInTheGame() throws Exception {
		final AbstractMiniGame game = continueAt(3, "Level4");
		// Turns the test keys off and checks lives and state 2 stay as they were; the timer must
		// still have time left.
		pressTestKeysOff(game);
		assertTrue(game.getTimer().getRemaining() > 0);
	}
}
