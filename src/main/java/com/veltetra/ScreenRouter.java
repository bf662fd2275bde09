/*
 * Hands a task to the canvas's form handler only when its name is one of the known screen names.
 * It returns 1 when the task was handed on and 3 when the name is unknown.
 */
package com.veltetra;

import com.al.bpgamedev.GameCanvas;
import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.Task;

public final class ScreenRouter {

	public static final byte navigate(final Task task,
			final Screen origin, final GameCanvas gameCore) {
		// Only known screens can be opened
		if (task.getName().equals("Main Menu")
				|| task.getName().equals("Score Page")
				|| task.getName().equals("About Page")
				|| task.getName().equals("Nickname Form")
				|| task.getName().equals("Minigame")
				|| task.getName().equals("Introduction")
				|| task.getName().equals("Intermizzo")
				|| task.getName().equals("open end")
				|| task.getName().equals("BPI Charge")
				|| task.getName().equals("BPI TRIAL NOTE")
				|| task.getName().equals("BPI TRIAL EXPIRED")
				|| task.getName().equals("BPI Charging")
				|| task.getName().equals("BPI Charged")) {
			// Name matching is exact and case-sensitive, so "main menu", for example, returns 3.
			gameCore.handleForm(task);
			return 1;
		}
		else {
			return 3;
		}
	}
}
