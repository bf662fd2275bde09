package com.veltetra;

import static com.veltetra.GameDriver.*;
import static org.junit.Assert.*;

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
		assertEquals(100, game.getProgress());
		assertEquals(0, game.getScore());
		assertEquals(3, game.getLives());
		assertEquals("How to play", AbstractMiniGame.introText);
		assertEquals(0, game.getState());
	}
}
