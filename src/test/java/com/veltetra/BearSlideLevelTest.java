package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class BearSlideLevelTest {

	@Test
	public void theBearSlidesAFallCostsALifeAndTheLastLifeLostEndsTheGame() throws Exception {
		// paid: unpaid, Next on level 2's result screen shows the trial-expired note
		usePaymentClient(new TestPaClient(1));
		start();
		win(newGame());
		press(RIGHT_SOFT);
		waitActive(IntroductionScreen.class.getName());
		final AbstractMiniGame game = startLevel("Minigame - Level2");
		assertEquals(4, game.getLives());

		final int x = ((Integer) field(game, "bearX")).intValue();
		hold(RIGHT);
		Thread.sleep(300);
		release(RIGHT);
		assertTrue("right moves the bear", ((Integer) field(game, "bearX")).intValue() > x);
		hold(LEFT);
		Thread.sleep(600);
		release(LEFT);
		assertTrue("left moves the bear back", ((Integer) field(game, "bearX")).intValue() < x);

		// sliding off the ice costs a life and the round starts again
		hold(LEFT);
		waitState(game, 12);
		release(LEFT);
		assertEquals(3, game.getLives());
		waitState(game, 13);
		press(FIRE);
		waitState(game, 2);

		press('#');
		waitState(game, 9);
		assertEquals("Game over", field(canvas, "textTitle"));
		press(FIRE);
		final ResultScreen result = (ResultScreen) waitActive(ResultScreen.class.getName());
		assertEquals(1, field(result, "outcome"));
		assertTrue(((String[]) field(result, "lines"))[0].startsWith("The bear fell"));
		press(RIGHT_SOFT);
		waitShown(Form.class);
	}
}
