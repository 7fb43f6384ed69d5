/*
 * Application entry point that creates a GameScreen on the first start, shows it and starts its
 * run thread. Later starts and pauses are passed to the existing screen.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
	
	private static Display display = null;
	public static MainMIDlet instance = null;
	
	public MainMIDlet() {
		MainMIDlet.instance = this;
	}
	
	protected void destroyApp(boolean unconditional) {
	}
	
	protected void pauseApp() {
		if(GameScreen.instance != null) {
			GameScreen.instance.hideNotify();
		}
	}
	
	protected void startApp() {
		if(GameScreen.instance == null) {
			GameScreen.instance = new GameScreen();
			display = Display.getDisplay(this);
			display.setCurrent(GameScreen.instance);
			new Thread(GameScreen.instance).start();
		} else {
			GameScreen.instance.showNotify();
		}
	}

}
