/*
 * Checks the saved game held in the canvas's SaveStore under "game resume", "game score" and "Game
 * Life". A paid start saves a won level. The next start offers Continue (menuLayout 4), which
 * leads into level 2 with the score and lives intact. stored reads a key and parses its bytes as a
 * decimal int.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.veltetra.minigame.AbstractMiniGame;

import org.junit.Test;

public class SavedGameTest {

	private static int stored(final String key) throws Exception {
		return Integer.parseInt(new String(((SaveStore) field(canvas, "saveStore")).read(key)));
	}

	@Test
	public void aWonLevelIsSavedAndContinuedAtTheNextStartWhenPaid() throws Exception {
		usePaymentClient(new TestPaClient(1));
		start();
		final AbstractMiniGame first = newGame();
		win(first);
		final int score = first.getScore();
		assertEquals(1, stored("game resume"));
		assertEquals(score, stored("game score"));
		assertEquals("a won level gives a life", 4, stored("Game Life"));
		((SaveStore) field(canvas, "saveStore")).save();

		start();
		final MainMenu menu = openMenu();
		assertEquals("the menu offers Continue", 4, MainMenu.menuLayout);
		choose(menu, 3);
		final AbstractMiniGame game = play((AbstractMiniGame) waitActive("Minigame - Level2"));
		assertEquals(score, game.getScore());
		assertEquals(4, game.getLives());
	}

	@Test
	public void withNoSavedGameTheNextStartOffersNoContinue() throws Exception {
		usePaymentClient(new TestPaClient(1));
		start();
		openMenu();
		// After clearSavedGame, the starts that follow must show menuLayout 0.
		canvas.clearSavedGame();
		start();
		openMenu();
		start();
		openMenu();
		assertEquals(0, MainMenu.menuLayout);
	}

	@Test
	public void unpaidTryLeadsToThePlainMenu() throws Exception {
		usePaymentClient(new TestPaClient(1));
		start();
		openMenu();
		// saveGame stores a game while the client answers paid; once the client answers unpaid,
		// Continue must be hidden, leaving layout 0.
		saveGame(3, 100, 2);
		usePaymentClient(new TestPaClient(0));
		start();
		openMenu();
		assertEquals(0, MainMenu.menuLayout);
	}
}
