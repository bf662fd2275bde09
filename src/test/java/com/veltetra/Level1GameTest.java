/*
 * Plays level 1 from a new game. It checks that the clock counts down and that the key matching
 * pickedIndex lowers that rope's count. It then checks that a timer run out costs a life and ties
 * the ropes again, and that a win leads to level 2's introduction.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import org.junit.Test;

public class Level1GameTest {

	@Test
	public void theRopeKeysUntieTheBearATimeUpCostsALifeAndAWinLeadsToLevelTwo() throws Exception {
		start();
		final AbstractMiniGame game = newGame();
		final long remaining = game.getTimer().getRemaining();
		Thread.sleep(1100);
		assertTrue("the clock counts down", game.getTimer().getRemaining() < remaining);

		final int[] counts = (int[]) field(game, "counts");
		final int[] keys = { '1', '3', '7', '9' };
		int untied = 0;
		// A pickedIndex below 4 selects both the rope count and its key, since keys is in rope
		// order; any other value is waited out 50 ms at a time, for at most 100 tries.
		for (int tries = 0; tries < 100 && untied < 3; tries++) {
			final int picked = ((Integer) field(game, "pickedIndex")).intValue();
			if (picked < 4) {
				final int before = counts[picked];
				press(keys[picked]);
				assertEquals("key " + (char) keys[picked] + " pulls its rope", before - 1, counts[picked]);
				untied++;
			} else {
				Thread.sleep(50);
			}
		}
		assertEquals(3, untied);

		// the clock runs out with lives left: a life goes and the round starts again
		game.startTimer(0);
		game.getTimer().start();
		waitState(game, 12);
		assertEquals(2, game.getLives());
		waitState(game, 13);
		// 28 is the expected total of the four rope counts after the reset, so the three pulls
		// made above must be undone.
		assertEquals("the ropes are tied again", 28, counts[0] + counts[1] + counts[2] + counts[3]);
		press(FIRE);
		waitState(game, 2);
		// FIRE resumes play in state 2 with the clock well above 50000 again.
		assertTrue(game.getTimer().getRemaining() > 50000);

		final ResultScreen result = win(game);
		assertTrue(game.getScore() > 0);
		assertEquals(1, canvas.getLevelIndex());
		assertEquals(0, field(result, "outcome"));
		assertTrue(((String[]) field(result, "lines"))[0].startsWith("The bear is free!"));
		press(RIGHT_SOFT);
		waitActive(IntroductionScreen.class.getName());
		assertEquals(-1, status(ResultScreen.class.getName()));
	}
}
