/*
 * Keeps the screen last passed to setScreen, null until then.
 */
package app.core.manager;

import app.core.constants.Constants;

public class ScreenTracker {
	public Constants.Screen currentScreen;

	public void setScreen(Constants.Screen screen) {
		currentScreen = screen;
	}
}
