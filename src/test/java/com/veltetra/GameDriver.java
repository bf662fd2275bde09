package com.veltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.al.bpgamedev.GameCanvas;
import com.al.bpgamedev.Screen;
import com.al.veltetra.minigame.AbstractMiniGame;
import com.bpi.pa.client.PaClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the real BearMIDlet in MicroEmulator's headless host and presses keys
 * through its canvas. One game a test JVM: the build forks one for each test
 * class.
 */
final class GameDriver {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** A payment client that answers as a test sets it and counts the buy requests: for tests only */
	static final class TestPaClient extends PaClient {
		final int status;
		int requests;

		TestPaClient(final int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public void send() {
			requests++;
		}
	}

	static MainCanvas canvas;

	private GameDriver() {
	}

	/** Puts a payment client in place before the MIDlet starts */
	static void usePaymentClient(final PaClient client) throws Exception {
		final Field field = BearMIDlet.class.getDeclaredField("paClient");
		field.setAccessible(true);
		field.set(null, client);
	}

	/** Turns the mini-games' '*', '0' and '#' test keys on or off */
	static void useTestKeys(final boolean on) throws Exception {
		final Field field = AbstractMiniGame.class.getDeclaredField("testKeys");
		field.setAccessible(true);
		field.setBoolean(null, on);
	}

	/** With the test keys off, presses '0', '#' and '*' in a playing game, whose lives and play stay as they were */
	static void pressTestKeysOff(final AbstractMiniGame game) throws Exception {
		useTestKeys(false);
		final int lives = game.getLives();
		press('0');
		press('#');
		press('*');
		Thread.sleep(200);
		assertEquals(lives, game.getLives());
		assertEquals(2, game.getState());
	}

	/** MicroEmulator's headless host, kept for restarts over the same record stores */
	private static Common emulator;

	/** Starts the game as org.microemu.app.Headless.main does */
	static MainCanvas start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		useTestKeys(true);
		if (emulator == null) {
			emulator = (Common) field(new Headless(), "emulator");
			emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--appclassloader",
					"system", "com.veltetra.BearMIDlet" })), new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		final MainCanvas previous = canvas;
		canvas = null;
		emulator.initMIDlet(true);
		for (int i = 0; i < 200 && canvas == null; i++) {
			final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof MainCanvas
					&& Display.getDisplay(midlet).getCurrent() != previous) {
				canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
			}
			Thread.sleep(50);
		}
		if (canvas == null) {
			fail("the MIDlet did not show its canvas");
		}
		return canvas;
	}

	/** From the splash through the trial note (unpaid) to the main menu */
	static MainMenu openMenu() throws Exception {
		waitActive("Splash");
		press(FIRE);
		if (BearMIDlet.getPaStatus() != 1) {
			waitActive("BPI TRIAL NOTE");
			press(RIGHT_SOFT);
		}
		return (MainMenu) waitActive("MainMenu");
	}

	/** Moves the menu's highlight down from the top to the row of an option and presses Fire */
	static void choose(final MainMenu menu, final int option) throws Exception {
		final int[] rows = ((int[][]) field(menu, "optionLayout"))[MainMenu.menuLayout];
		int row = 0;
		while (rows[row] != option) {
			row++;
		}
		while (((Integer) field(menu, "selection")).intValue() != row) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Waits until a mini-game's own state is the one given */
	static void waitState(final AbstractMiniGame game, final int state) throws Exception {
		for (int i = 0; i < 200 && game.getState() != state; i++) {
			Thread.sleep(50);
		}
		assertEquals("the game's state", state, game.getState());
	}

	/** From a level's introduction: Next, the two dialogs, Ready and Go, up to play */
	static AbstractMiniGame startLevel(final String name) throws Exception {
		press(RIGHT_SOFT);
		final AbstractMiniGame game = (AbstractMiniGame) waitActive(name);
		return play(game);
	}

	/** From the "How to play" dialog of a loaded mini-game up to play */
	static AbstractMiniGame play(final AbstractMiniGame game) throws Exception {
		assertEquals(0, game.getState());
		press(FIRE);
		assertEquals(1, game.getState());
		press(FIRE);
		assertEquals(4, game.getState());
		press(FIRE);
		waitState(game, 2);
		return game;
	}

	/** Wins a playing mini-game with its '*' key and goes on to the result screen */
	static ResultScreen win(final AbstractMiniGame game) throws Exception {
		press('*');
		waitState(game, 9);
		press(FIRE);
		return (ResultScreen) waitActive(ResultScreen.class.getName());
	}

	/** Writes the saved game through the running canvas and its save store */
	static void saveGame(final int level, final int score, final int lives) throws Exception {
		canvas.setResumeLevel(level);
		canvas.setScore(score);
		canvas.setLife(lives);
		((SaveStore) field(canvas, "saveStore")).save();
	}

	/** Paid, saves a game at a level, starts again and continues it from the menu */
	static AbstractMiniGame continueAt(final int levelIndex, final String name) throws Exception {
		usePaymentClient(new TestPaClient(1));
		start();
		openMenu();
		saveGame(levelIndex, 150, 2);
		start();
		choose(openMenu(), 3);
		return play((AbstractMiniGame) waitActive(name));
	}

	/** Waits until the MIDlet's display shows something of the given type */
	static Object waitShown(final Class type) throws Exception {
		Object current = null;
		for (int i = 0; i < 100 && !type.isInstance(current); i++) {
			Thread.sleep(50);
			current = Display.getDisplay(canvas.getMidlet()).getCurrent();
		}
		assertEquals(type, current.getClass());
		return current;
	}

	/** New Game from the menu, through the story and level one's introduction, up to play */
	static AbstractMiniGame newGame() throws Exception {
		choose(openMenu(), 0);
		waitActive(OpeningScreen.class.getName());
		press(RIGHT_SOFT);
		waitActive(IntroductionScreen.class.getName());
		return startLevel("level1");
	}

	/** Types a nickname into the nickname form and presses its OK */
	static ScorePage enterNickname(final String name) throws Exception {
		final Form form = (Form) waitShown(Form.class);
		((TextField) form.get(0)).setString(name);
		final CommandListener listener = (CommandListener) field(form, "listener");
		listener.commandAction((Command) field(listener, "okCommand"), form);
		waitShown(MainCanvas.class);
		return (ScorePage) waitActive(ScorePage.class.getName());
	}

	static void press(final int keyCode) throws Exception {
		call("keyPressed", keyCode);
		call("keyReleased", keyCode);
		Thread.sleep(80);
	}

	static void hold(final int keyCode) throws Exception {
		call("keyPressed", keyCode);
	}

	static void release(final int keyCode) throws Exception {
		call("keyReleased", keyCode);
	}

	private static void call(final String name, final int keyCode) throws Exception {
		final Method method = GameCanvas.class.getDeclaredMethod(name, int.class);
		method.setAccessible(true);
		method.invoke(canvas, keyCode);
	}

	/** The status of the named screen, or -1 where the canvas has none */
	static int status(final String name) {
		final String[][] rows = canvas.getScreenList();
		for (int i = rows.length - 1; i >= 0; i--) {
			if (rows[i][0].equals(name)) {
				return Integer.parseInt(rows[i][1]);
			}
		}
		return -1;
	}

	/** Waits until the named screen is loaded, shown and taking keys */
	static Screen waitActive(final String name) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (status(name) == Screen.ACTIVE) {
				Thread.sleep(100);
				return canvas.findScreen(name);
			}
			Thread.sleep(50);
		}
		fail(name + " is not active; screens: " + describe());
		return null;
	}

	static String describe() {
		final StringBuffer text = new StringBuffer();
		final String[][] rows = canvas.getScreenList();
		for (int i = 0; i < rows.length; i++) {
			text.append(rows[i][0]).append('=').append(rows[i][1]).append(' ');
		}
		return text.toString();
	}

	/** What the canvas paints now, as RGB pixels */
	static int[] snapshot() throws Exception {
		final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		final Method paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, image.getGraphics());
		final int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
		image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
		return rgb;
	}

	static Object field(final Object owner, final String name) throws Exception {
		Class type = owner.getClass();
		while (true) {
			try {
				final Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}
}
