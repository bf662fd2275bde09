/*
 * Checks rope cutting with FIRE at the later stages of level 1, reached through continueAt with 4
 * and 8. waitAtRope polls every 5 ms, up to 2000 times. It stops when barValue equals barMax and
 * pathIndex equals the first value of one of the hitZones, and fails if that never happens. sum
 * totals the four rope counts, so a single cut shows as a drop of one.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import org.junit.Test;

public class Level1StagesTest {

	private static int sum(final int[] counts) {
		return counts[0] + counts[1] + counts[2] + counts[3];
	}

	/** Waits until the bar is full and the bear stands at the start of a rope's zone */
	private static void waitAtRope(final AbstractMiniGame game) throws Exception {
		final int[][] zones = (int[][]) field(game, "hitZones");
		for (int i = 0; i < 2000; i++) {
			final int at = ((Integer) field(game, "pathIndex")).intValue();
			// equals compares the two boxed values by content, so a full bar means equal numbers,
			// not the same object.
			if (field(game, "barValue").equals(field(game, "barMax"))) {
				for (int zone = 0; zone < zones.length; zone++) {
					if (at == zones[zone][0]) {
						return;
					}
				}
			}
			Thread.sleep(5);
		}
		fail("the bear never reached a rope");
	}

	@Test
	public void atStageTwoFireAtARopeCutsIt() throws Exception {
		final AbstractMiniGame game = continueAt(4, "level1");
		final int[] counts = (int[]) field(game, "counts");
		final int before = sum(counts);
		waitAtRope(game);
		press(FIRE);
		assertEquals(before - 1, sum(counts));
	}

	@Test
	public void atStageThreeFireHeldAtARopeAndLetGoInTimeCutsIt() throws Exception {
		final AbstractMiniGame game = continueAt(8, "level1");
		final int[] counts = (int[]) field(game, "counts");
		final int before = sum(counts);
		waitAtRope(game);
		hold(FIRE);
		// Polls every 20 ms, up to 20 times, until actionState turns 1 after FIRE is held.
		for (int i = 0; i < 20 && ((Integer) field(game, "actionState")).intValue() != 1; i++) {
			Thread.sleep(20);
		}
		assertEquals("the countdown starts", 1, field(game, "actionState"));
		// The release is aimed at startTime plus timeLimit; if that moment has already passed,
		// Math.max keeps the sleep at 0, because Thread.sleep throws on a negative value. For
		// example, startTime 1000, timeLimit 500 and now 1200 give a sleep of 300.
		final long letGo = ((Long) field(game, "startTime")).longValue()
				+ ((Integer) field(game, "timeLimit")).intValue();
		Thread.sleep(Math.max(0, letGo - System.currentTimeMillis()));
		release(FIRE);
		assertEquals(before - 1, sum(counts));
	}
}
