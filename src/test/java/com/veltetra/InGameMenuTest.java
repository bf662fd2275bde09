/*
 * Checks the in-game menu and how interruptions are handled on a running level 1 game. The left
 * soft key, or the canvas being hidden and shown again, must bring up MainMenu with menuLayout 2
 * while the game's timer stands still. Menu option 3 must then bring the game back with its timer
 * running. Both clock helpers compare getRemaining() before and after a 600 ms sleep.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.bpgamedev.Screen;
import com.al.veltetra.minigame.AbstractMiniGame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InGameMenuTest {

	/**
	 * An unchanged remaining time across 600 ms is read as a halted timer; assertClockRuns makes
	 * the opposite check.
	 */
	private static void assertClockStandsStill(final AbstractMiniGame game) throws Exception {
		final long remaining = game.getTimer().getRemaining();
		Thread.sleep(600);
		assertEquals(remaining, game.getTimer().getRemaining());
	}

	private static void assertClockRuns(final AbstractMiniGame game) throws Exception {
		final long remaining = game.getTimer().getRemaining();
		Thread.sleep(600);
		assertTrue(game.getTimer().getRemaining() < remaining);
	}

	@Test
	public void theMenuKeySuspendsTheGameAndContinueBringsItBack() throws Exception {
		start();
		final AbstractMiniGame game = newGame();
		press(LEFT_SOFT);
		MainMenu menu = (MainMenu) waitActive("MainMenu");
		assertEquals("the in-game menu", 2, MainMenu.menuLayout);
		// The level stays LOADED beneath the menu rather than being dropped.
		assertEquals(Screen.LOADED, status("level1"));
		assertClockStandsStill(game);

		choose(menu, 1); // About, and back to the in-game menu
		waitActive(AboutScreen.class.getName());
		press(LEFT_SOFT);
		menu = (MainMenu) waitActive("MainMenu");
		assertEquals(2, MainMenu.menuLayout);

		choose(menu, 3); // Continue
		waitActive("level1");
		// After Continue, MainMenu must report status -1, as screens that have been left do
		// elsewhere in these tests, and the game must be back in state 2 with its own soft-key
		// labels.
		assertEquals(-1, status("MainMenu"));
		assertEquals(2, game.getState());
		assertEquals("Menu", canvas.getSoftKeyLabel(LEFT_SOFT));
		assertEquals("Back", canvas.getSoftKeyLabel(RIGHT_SOFT));
		assertClockRuns(game);
	}

	@Test
	public void hiddenTheGamePausesAndShownAgainTheMenuOpensOverIt() throws Exception {
		start();
		final AbstractMiniGame game = newGame();
		final Display display = Display.getDisplay(canvas.getMidlet());
		// A Form titled "a call" replaces the canvas on the display; the timer must stop while the
		// canvas is hidden and stay stopped once the menu opens on its return.
		display.setCurrent(new Form("a call"));
		waitShown(Form.class);
		assertClockStandsStill(game);
		display.setCurrent(canvas);
		final MainMenu menu = (MainMenu) waitActive("MainMenu");
		assertEquals(2, MainMenu.menuLayout);
		assertClockStandsStill(game);
		choose(menu, 3);
		waitActive("level1");
		assertClockRuns(game);
	}

	@Test
	public void anInterruptionOverTheMenuLeavesOneMenu() throws Exception {
		start();
		final AbstractMiniGame game = newGame();
		press(LEFT_SOFT);
		waitActive("MainMenu");
		final Display display = Display.getDisplay(canvas.getMidlet());
		display.setCurrent(new Form("a call"));
		waitShown(Form.class);
		// The menu was already open before the interruption, so after the return a single Continue
		// must leave MainMenu at status -1 and restore the game's Menu label.
		display.setCurrent(canvas);
		waitShown(MainCanvas.class);
		choose((MainMenu) waitActive("MainMenu"), 3);
		waitActive("level1");
		assertEquals(-1, status("MainMenu"));
		assertEquals("Menu", canvas.getSoftKeyLabel(LEFT_SOFT));
		assertClockRuns(game);
	}
}
