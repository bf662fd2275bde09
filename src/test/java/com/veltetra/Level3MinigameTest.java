/*
 * Plays the Level3 minigame reached by continueAt(2, ...), which starts with a score of 150 and
 * two lives. Holding DOWN or RIGHT for 300 ms must raise bearPos y or x, FIRE must set catchAction
 * to 1, and a win must lead to the level 4 introduction at level index 3. The second test checks
 * that pressTestKeysOff leaves catchCounter[1] at 0.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import org.junit.Test;

public class Level3MinigameTest {

	@Test
	public void theBearSwimsAndCatchesAndAWinLeadsToLevelFour() throws Exception {
		final AbstractMiniGame game = continueAt(2, "Level3");
		assertEquals(150, game.getScore());
		assertEquals(2, game.getLives());
		final int[] position = (int[]) field(game, "bearPos");
		final int y = position[1];
		hold(DOWN);
		Thread.sleep(300);
		release(DOWN);
		assertTrue("down dives", position[1] > y);
		final int x = position[0];
		hold(RIGHT);
		Thread.sleep(300);
		release(RIGHT);
		assertTrue("right swims on", position[0] > x);
		press(FIRE);
		assertEquals("Fire starts a catch", 1, field(game, "catchAction"));

		final ResultScreen result = win(game);
		assertTrue(game.getScore() >= 150);
		assertEquals(0, field(result, "outcome"));
		press(RIGHT_SOFT);
		waitActive(IntroductionScreen.class.getName());
		assertEquals(3, canvas.getLevelIndex());
	}

	@Test
	public void theTestKeysDoNothingInTheGame() throws Exception {
		final AbstractMiniGame game = continueAt(2, "Level3");
		pressTestKeysOff(game);
		assertEquals(0, ((int[]) field(game, "catchCounter"))[1]);
	}
}
