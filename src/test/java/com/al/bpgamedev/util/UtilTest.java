/*
 * Checks the utilities on their own: Task reads its values in order, GameTimer runs only while
 * started and unpaused, and TextBundle replaces its section on each load.
 */
package com.al.bpgamedev.util;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class UtilTest {

	@Test
	public void aTaskReadsItsValuesInTurn() {
		// The data is "0", "172" and "3" joined by the separator, read back in turn.
		final Task task = new Task(1, "Intermizzo", ("0" + Task.getSeparator() + "172" + Task.getSeparator() + "3").getBytes(), null);
		assertEquals(0, task.readInt());
		assertEquals(172, task.readInt());
		assertEquals(3, task.readInt());
	}

	@Test
	public void theTimerStandsStillWhilePausedAndNeverGoesBelowZero() throws Exception {
		final GameTimer timer = GameTimer.create(1000);
		Thread.sleep(60);
		// runningSince stays -1 until start, so no time passes.
		assertEquals("not started", 1000, timer.getRemaining());
		timer.start();
		Thread.sleep(60);
		timer.pause();
		final long paused = timer.getRemaining();
		assertTrue(paused <= 950);
		Thread.sleep(60);
		assertEquals(paused, timer.getRemaining());
		// start after a pause resumes the clock from where it stood.
		timer.start();
		Thread.sleep(60);
		assertTrue(timer.getRemaining() < paused);
		timer.stop();
		// A zero duration gives max(0, 0) = 0.
		assertEquals(0, GameTimer.create(0).getRemaining());
	}

	@Test
	public void aSectionReplacesTheOneBeforeAndAMissingOneFails() throws Exception {
		final TextBundle texts = new TextBundle(3);
		texts.load("-result");
		assertEquals("Game over--You lost your last life.", texts.getString("Bad_Result"));
		texts.load("-bpi");
		assertNull(texts.getString("Bad_Result"));
		assertNotNull(texts.getString("BPI_TRIAL_NOTE"));
		try {
			// The missing resource throws before texts.clear(), so the "-bpi" texts stay loaded.
			texts.load("-none");
			fail();
		} catch (IOException expected) {
		}
	}
}
