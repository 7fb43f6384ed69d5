/*
 * Base for screens kept on one shared static stack. show() pushes the scene, and hide() removes it
 * and repaints what remains. run() pushes the scene, loops on a timed sleep until isDone() is
 * true, then hides it. renderStack draws from the topmost scene of kind 1 to 4 upward to the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameScreen;

public abstract class Scene {
	/**
	 * Shared by all scenes. The top element is the current scene returned by getCurrent().
	 */
	protected static java.util.Stack scenes = new java.util.Stack();
	private int kind = -1;
	public int leftSoftKeyIcon = 0, rightSoftKeyIcon = 0, posX = 0, posY = 0;
	public boolean redrawRequested = false;
	private int frameDelay = 83;
	public boolean active = false;

	public Scene(int kind) {
		this.kind = kind;
	}

	public void show() {
		scenes.push(this);
		GameScreen.clearKeys();
	}

	public void hide() {
		scenes.removeElement(this);
		// Repaints the remaining scenes so the removed one vanishes from the screen.
		renderStack(GameScreen.graphics);
		GameScreen.instance.flushGraphics();
		GameScreen.clearKeys();
	}

	public abstract boolean isDone();

	public abstract void render(Graphics g, int x, int y);

	public final void draw(Graphics g) {
		render(g, posX, posY);
	}

	public final void run() {
		show();
		while (true) {
			long time = System.currentTimeMillis();
			if (isDone())
				break;
			int extraDelay = 0;
			if (redrawRequested) {
				extraDelay = frameDelay;
				redrawRequested = false;
			}
			// Aims at about 83 ms per loop. If the check took 10 ms, the sleep is 73 ms. A redraw
			// request adds frameDelay once, and the sleep never drops below 5 ms.
			time = Math.max(5L, extraDelay + 83 - (System.currentTimeMillis() - time));
			GameUtil.sleep(time);
		}
		hide();
	}

	public final void redraw() {
		draw(GameScreen.graphics);
		GameScreen.instance.flushGraphics();
	}

	// draws the stack from the topmost full-screen scene upward
	public static void renderStack(Graphics g) {
		Scene scene;
		if (scenes.isEmpty())
			return;
		int i;
		// Searches down from the top for a scene of kind 1 to 4. If none exists, nothing is drawn.
		for (i = scenes.size() - 1; i >= 0; i--) {
			scene = (Scene) scenes.elementAt(i);
			if (scene.kind == 3 || scene.kind == 1
					|| scene.kind == 4 || scene.kind == 2) {
				break;
			}
		}
		if (i < 0)
			return;
		// Draws bottom to top, so later scenes overlay earlier ones.
		for (; i < scenes.size(); i++) {
			scene = (Scene) scenes.elementAt(i);
			scene.draw(g);
		}
	}

	public static void drawSoftKeyIcon(Graphics g, int kind, int x, int y, int anchor) {
		switch (kind) {
		case 1:
			// Case 1 falls through to case 2, so both draw the left image.
			;
		case 2:
			g.drawImage(GameResources.leftImage, x, y, anchor);
			return;
		case 3:
			g.drawImage(GameResources.upImage, x, y, anchor);
			return;
		case 4:
			g.drawImage(GameResources.downImage, x, y, anchor);
			return;
		case 5:
			g.drawImage(GameResources.rightImage, x, y, anchor);
			return;
		}
	}

	public static Scene getCurrent() {
		if (scenes.isEmpty())
			return null;
		return (Scene) scenes.peek();
	}

	public final void clearSoftKeyIcons() {
		leftSoftKeyIcon = 0;
		rightSoftKeyIcon = 0;
	}
}
