package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class BearSlideLevelTest {

	/** Calls the game's own method of that name */
	private static void run(final AbstractMiniGame game, final String name, final Object... arguments) throws Exception {
		final Method[] methods = game.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name)) {
				methods[i].setAccessible(true);
				methods[i].invoke(game, arguments);
				return;
			}
		}
		fail(name);
	}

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

	@Test
	public void atLevelTenABlockFallsAtItsOwnSpeedDownItsLaneAndTwoBlocksMeetingAreBothPushed() throws Exception {
		final AbstractMiniGame game = continueAt(9, "Minigame - Level2");
		final Sprite[] blocks = (Sprite[]) field(game, "blocks");
		final int[] x = (int[]) field(game, "blockX");
		final int[] y = (int[]) field(game, "blockY");
		final int[] hits = (int[]) field(game, "collisionCount");
		// the ticks wait while the canvas's screens are held
		synchronized (field(canvas, "screens")) {
			Arrays.fill(blocks, null);
			// column 0 at speed 2 into lane 1, which starts where the column does
			run(game, "spawnBlock", 0, 2);
			((int[]) field(game, "blockLane"))[0] = 1;
			run(game, "onUpdate");
			assertEquals(70, x[0]);
			assertEquals(97 + 2, y[0]);

			// slot 0 empty, the blocks in slots 1 and 2 overlap
			Arrays.fill(blocks, null);
			run(game, "spawnBlock", 1, 1);
			run(game, "spawnBlock", 2, 1);
			run(game, "spawnBlock", 3, 1);
			blocks[0] = null;
			x[1] = 105;
			y[1] = 111;
			x[2] = 100;
			y[2] = 110;
			Arrays.fill(hits, 0);
			run(game, "resolveCollisions");
			assertArrayEquals(new int[] { 0, 1, 1, 0, 0 }, hits);
		}
	}
}
