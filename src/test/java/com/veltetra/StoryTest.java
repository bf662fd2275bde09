/*
 * Follows a new game from menu option 0 through the opening story and level 1's introduction into
 * the game, and checks FontRenderer.wrapText. joined turns a line array into one string with a
 * space after each line. That lets the tests check how a text begins, wherever it was wrapped.
 */
package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

import com.al.bpgamedev.util.FontRenderer;
import com.al.veltetra.minigame.AbstractMiniGame;

import org.junit.Test;

public class StoryTest {

	private static String joined(final Object lines) {
		final String[] text = (String[]) lines;
		final StringBuffer all = new StringBuffer();
		for (int i = 0; i < text.length; i++) {
			all.append(text[i]).append(' ');
		}
		return all.toString();
	}

	@Test
	public void newGameShowsTheStoryThenLevelOnesIntroductionThenItsGame() throws Exception {
		start();
		choose(openMenu(), 0);
		final OpeningScreen story = (OpeningScreen) waitActive(OpeningScreen.class.getName());
		assertEquals(0, canvas.getLevelIndex());
		assertTrue(joined(field(story, "lines")).startsWith("A polar bear lives"));
		// DOWN shows one more line and UP takes it back, so visibleLines moves by one each way.
		final int shown = ((Integer) field(story, "visibleLines")).intValue();
		press(DOWN);
		assertEquals(shown + 1, field(story, "visibleLines"));
		press(UP);
		assertEquals(shown, field(story, "visibleLines"));

		press(RIGHT_SOFT);
		final IntroductionScreen intro = (IntroductionScreen) waitActive(IntroductionScreen.class.getName());
		assertTrue(joined(field(intro, "texts")).startsWith("The bear wakes up tied"));
		press(RIGHT_SOFT);
		final AbstractMiniGame game = (AbstractMiniGame) waitActive("level1");
		// A new game enters level 1 at progress 100, score 0, three lives and state 0.
		assertEquals(100, game.getProgress());
		assertEquals(0, game.getScore());
		assertEquals(3, game.getLives());
		assertEquals("How to play", AbstractMiniGame.introText);
		assertEquals(0, game.getState());
	}

	@Test
	public void textsWrapAtSpacesWithinTheWidthAndBreakAtLineBreaks() throws Exception {
		start();
		final FontRenderer font = MainCanvas.getFontRenderer();
		// The newline forces a break even though a width of 1000 would fit the whole text.
		assertArrayEquals(new String[] { "one", "two three" }, font.wrapText("one\ntwo three", 1000));
		// Using the exact width of "the bear slides" as the limit forces the first line to end
		// there; each later line must fit, and the lines rejoined with single spaces must give
		// back the input, so no word is lost or split.
		final int width = font.stringWidth("the bear slides");
		final String[] lines = font.wrapText("the bear slides on the breaking ice", width);
		assertEquals("the bear slides", lines[0]);
		final StringBuffer all = new StringBuffer(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			assertTrue(font.stringWidth(lines[i]) <= width);
			all.append(' ').append(lines[i]);
		}
		assertEquals("the bear slides on the breaking ice", all.toString());
		// At width 5 neither word fits, yet each becomes its own line instead of being cut, which
		// gives two lines.
		assertEquals("a word wider than the line stands alone", 2,
				font.wrapText("unbreakable word", 5).length);
	}
}
