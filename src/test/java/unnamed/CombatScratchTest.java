package unnamed;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.GameScreen;
import host.MidletRunner;

@RunWith(MidletRunner.class)
public class CombatScratchTest {

	private Game game;

	@Before
	public void newGame() throws Exception {
		if (GameScreen.instance == null) {
			GameScreen.instance = new GameScreen();
			new SplashScreen().run();
		}
		game = new Game(3, 10, 10);
		game.setup(5, (byte) 1);
		game.init();
	}

	private static void key(String name, int code) throws Exception {
		Method method = GameScreen.class.getDeclaredMethod(name, new Class[] { int.class });
		method.setAccessible(true);
		method.invoke(GameScreen.instance, new Object[] { new Integer(code) });
	}

	private void hold(int code, int frames) throws Exception {
		key("keyPressed", code);
		for (int i = 0; i < frames; i++) {
			game.isDone();
			dump();
		}
		key("keyReleased", code);
	}

	private void dump() {
		StringBuffer sb = new StringBuffer("t" + Game.tick + " hero " + game.player.posX + "," + game.player.posY + " st" + game.player.power + " a" + game.player.animId + " hp" + game.player.getStat(4));
		Monster2[] g = game.stage.gates;
		for (int i = 0; g != null && i < g.length; i++) {
			sb.append(" | m" + i + " " + g[i].posX + "," + g[i].posY + " st" + g[i].power + " a" + g[i].animId + " hp" + g[i].getStat(4) + " v" + g[i].visible);
		}
		System.out.println(sb);
	}

	@Test
	public void worker() throws Exception {
		game.isDone();
		game.changeMap(4, 9, 1);
		game.isDone();
		hold(54, 1);
		hold(53, 1); game.isDone();
		game.changeMap(4, 4, 4);
		for (int i = 0; i < 70; i++) { game.isDone(); }
		hold(49, 1);
		System.out.println("worker " + game.worker + " mp " + game.player.getStat(5));
		for (int i = 0; i < 150; i++) { game.isDone(); dump(); if (game.worker != null) System.out.println("w " + game.worker.posX + "," + game.worker.posY + " st" + game.worker.power + " a" + game.worker.animId + " hp" + game.worker.getStat(4) + " tgt " + game.worker.linkedTarget + " vis " + game.worker.visible); }
	}

	@Test
	public void chargeComboDrop() throws Exception {
		game.isDone();
		game.changeMap(4, 4, 3);
		game.isDone();
		hold(50, 1);
		System.out.println("combo");
		key("keyPressed", 53); key("keyReleased", 53);
		for (int i = 0; i < 14; i++) { if (i % 3 == 0) { key("keyPressed", 53); key("keyReleased", 53); } game.isDone(); dump(); }
		System.out.println("charge");
		hold(53, 40);
		for (int i = 0; i < 40; i++) { game.isDone(); dump(); }
		System.out.println("potions " + game.countOf(GameResources.getObject(5)) + " objects " + game.objects.size());
		game.changeMap(4, 10, 10);
		for (int i = 0; i < 100; i++) { game.isDone(); dump(); }
	}

	@Test
	public void skills() throws Exception {
		game.isDone();
		game.changeMap(4, 9, 1);
		game.isDone();
		hold(54, 1);
		for (int k = 0; k < 4; k++) { hold(53, 1); game.isDone(); }
		Slot[] eq = game.player.getEquipment();
		for (int k = 0; k < eq.length; k++) System.out.println("eq" + k + " " + eq[k] + " " + (eq[k] == null ? null : eq[k].unit));
		System.out.println("mp " + game.player.getStat(5) + " objects " + game.objects.size());
		for (int i = 0; i < 60; i++) { game.isDone(); }
		hold(49, 1);
		System.out.println("worker " + game.worker + " mp " + game.player.getStat(5));
		for (int i = 0; i < 20; i++) { game.isDone(); if (game.worker != null) System.out.println("w " + game.worker.posX + "," + game.worker.posY + " st" + game.worker.power + " a" + game.worker.animId + " hp" + game.worker.getStat(4) + " tgt " + game.worker.linkedTarget); }
		hold(49, 1);
		hold(51, 1);
		System.out.println("key3 mp " + game.player.getStat(5) + " hp " + game.player.getStat(4));
		for (int i = 0; i < 30; i++) { game.isDone(); }
		hold(55, 1);
		System.out.println("key7 mp " + game.player.getStat(5) + " st " + game.player.power + " objects " + game.objects.size());
		for (int i = 0; i < 30; i++) { game.isDone(); System.out.println("st " + game.player.power + " a" + game.player.animId + " objects " + game.objects.size() + " mp " + game.player.getStat(5)); }
		hold(57, 1);
		for (int i = 0; i < 200; i++) { game.isDone(); dump(); }
	}

	@Test
	public void explore() throws Exception {
		game.isDone();
		game.changeMap(4, 4, 3);
		game.isDone();
		dump();
		hold(50, 1);
		for (int k = 0; k < 6; k++) {
			hold(53, 1);
			for (int i = 0; i < 10; i++) { game.isDone(); dump(); }
		}
		for (int i = 0; i < 100; i++) { game.isDone(); dump(); }
	}
}
