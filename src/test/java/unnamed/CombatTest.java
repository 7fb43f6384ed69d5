package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.MainMIDlet;
import host.MidletRunner;

/**
 * The fighting on the shipped data: map 4 with its three slimes (objects_combat.py 1100) and the
 * keeper who hands out slimes as creatures, and the boss of map 32. Keys go through
 * game.GameScreen.keyPressed/keyReleased; one call of Game.isDone is one frame. The tests assert
 * what does not hang on the random rolls (hit variance, wander, the companion's stats).
 */
@RunWith(MidletRunner.class)
public class CombatTest {

	private Game game;

	@Before
	public void newGame() throws Exception {
		game = Play.newGame();
		game.isDone();
	}

	// on map 4, below the first slime (tile 4, 2), facing it
	private Monster2 besideTheFirstSlime() throws Exception {
		game.changeMap(4, 4, 3);
		Play.hold(game, 50, 1);
		return game.stage.monsters[0];
	}

	// 5 whenever the hero stands ready, until the slime is down
	private void strikeDown(Monster2 slime) throws Exception {
		for (int i = 0; i < 300 && !slime.isDepleted(); i++) {
			Play.hold(game, game.player.power == 0 ? 53 : 0, 1);
		}
		assertTrue(slime.isDepleted());
	}

	private boolean hasEffect(Class kind) {
		boolean found = false;
		game.objects.startIteration();
		while (game.objects.hasNext()) {
			found |= kind.isInstance(game.objects.next());
		}
		return found;
	}

	// the keeper of map 4 (tile 10, 1) puts a slime in the next free creature slot each time; then
	// back on the start map, where no monster comes between the keys
	private void fourCreatures() throws Exception {
		game.changeMap(4, 9, 1);
		Play.hold(game, 54, 1);
		for (int i = 0; i < 4; i++) {
			Play.hold(game, 53, 1);
		}
		for (int i = 0; i < 4; i++) {
			assertTrue(game.player.getEquipment()[i].unit instanceof Creature);
		}
		game.changeMap(3, 10, 10);
	}

	/**
	 * Answers the menus the game opens (PagedTextBox, modal), each with its keys in turn, and keeps
	 * them in menus.
	 */
	private static Thread answer(final int[][] keys, final PagedTextBox[] menus) {
		Thread player = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < keys.length; i++) {
						while (!(Scene.getCurrent() instanceof PagedTextBox) || i > 0 && Scene.getCurrent() == menus[i - 1]) {
							Thread.sleep(20);
						}
						menus[i] = (PagedTextBox) Scene.getCurrent();
						for (int k = 0; k < keys[i].length; k++) {
							Play.key("keyPressed", keys[i][k]);
							Thread.sleep(300);
							Play.key("keyReleased", keys[i][k]);
						}
					}
				} catch (Exception e) {
					// interrupted: the test is over
				}
			}
		};
		player.start();
		return player;
	}

	@Test
	public void strikesShowDamageKillDropAndRespawn() throws Exception {
		Monster2 slime = besideTheFirstSlime();
		int potions = game.countOf(GameResources.getObject(5));
		for (int i = 0; i < 40 && slime.getStat(4) == slime.getStat(6); i++) {
			Play.hold(game, game.player.power == 0 ? 53 : 0, 1);
		}
		// the first swing lands, its number rises over the slime
		assertTrue(slime.getStat(4) < slime.getStat(6));
		assertTrue(hasEffect(FloatingEffect.class));
		strikeDown(slime);
		Play.frames(game, 10);
		// it falls and its potion, once the hero comes near, flies into the bag; it keeps its id
		// for the map's scripts
		assertFalse(slime.visible);
		Play.hold(game, 50, 10);
		assertEquals(potions + 1, game.countOf(GameResources.getObject(5)));
		assertSame(slime, game.stage.findObject(10));
		// away from it, it comes back after 5 * 12 frames
		Play.hold(game, 54, 40);
		for (int i = 0; i < 200 && !slime.visible; i++) {
			game.isDone();
		}
		assertTrue(slime.visible);
		assertEquals(slime.getStat(6), slime.getStat(4));
	}

	@Test
	public void aMonsterSavedDownIsReadBackDown() throws Exception {
		Monster2 slime = besideTheFirstSlime();
		strikeDown(slime);
		slime.parseExtra(new java.io.DataInputStream(new java.io.ByteArrayInputStream(slime.serialize())));
		assertTrue(slime.isDepleted());
		assertFalse(slime.visible);
	}

	@Test
	public void aComboSwingsThreeTimesAndEachSwingLands() throws Exception {
		Monster2 slime = besideTheFirstSlime();
		Play.frames(game, 12);
		int hits = 0;
		int hp = slime.getStat(4);
		int swings = 0;
		for (int i = 0; i < 40 && hits < 3; i++) {
			Play.hold(game, 53, 1);
			if (game.player.animId >= 21 && game.player.animId <= 23) {
				swings = 3;
			}
			if (slime.getStat(4) < hp) {
				hp = slime.getStat(4);
				hits++;
			}
		}
		assertEquals(3, swings);
		assertEquals(3, hits);
	}

	@Test
	public void holdingFiveCharges() throws Exception {
		// no monster on the start map
		Play.key("keyPressed", 53);
		boolean charged = false;
		for (int i = 0; i < 40 && !charged; i++) {
			game.isDone();
			charged = game.player.power == 8;
		}
		Play.key("keyReleased", 53);
		assertTrue(charged);
		assertTrue(game.player.animId >= 33 && game.player.animId <= 35);
	}

	@Test
	public void monstersChaseAndStrike() throws Exception {
		game.changeMap(4, 4, 5);
		Monster2 slime = game.stage.monsters[0];
		int distance = slime.squaredDistanceTo(game.player);
		int hp = game.player.getStat(4);
		for (int i = 0; i < 200 && game.player.getStat(4) == hp; i++) {
			game.isDone();
		}
		assertTrue(slime.squaredDistanceTo(game.player) < distance);
		assertTrue(game.player.getStat(4) < hp);
	}

	@Test
	public void aMonsterActingReleasesItsClaimedTileOnce() throws Exception {
		game.changeMap(4, 4, 5);
		Monster2 slime = game.stage.monsters[0];
		// it and another monster have claimed tile (4, 4); its turn to use its skill has come
		game.stage.adjustTileCounter(4, 4, true);
		game.stage.adjustTileCounter(4, 4, true);
		slime.claimedTileX = 4;
		slime.claimedTileY = 4;
		slime.nextActionTick = 0;
		slime.pendingSkill = slime.getTemplate();
		int claims = game.stage.getOccupancy(4, 4);
		slime.takeTurn(game.player);
		assertEquals(claims - 1, game.stage.getOccupancy(4, 4));
	}

	@Test
	public void anEnragedMonsterWithoutAnAnimationEndsItsBlow() throws Exception {
		Monster2 slime = besideTheFirstSlime();
		slime.enraged = true;
		// on an odd and an even tick since it was enraged
		for (int i = 0; i < 2; i++, Game.tick++) {
			slime.setState(2);
			slime.animation = null;
			slime.onAttackHit(0, 1);
			assertEquals(0, slime.power);
		}
	}

	@Test
	public void aFlyerStrikesFromUpToItsStepAwayInLine() throws Exception {
		game.changeMap(4, 4, 5);
		Monster2 slime = game.stage.monsters[0];
		slime.behavior = 5;
		int[][] tiles = MoveController.findStrikeTiles(slime, game.player);
		int far = 0;
		for (int i = 0; i < tiles.length; i++) {
			int d = Math.abs(tiles[i][0] - 4) + Math.abs(tiles[i][1] - 5);
			assertTrue(d > 0 && d <= slime.step && (tiles[i][0] == 4 || tiles[i][1] == 5));
			far = Math.max(far, d);
		}
		assertEquals(slime.step, far);
	}

	// a pattern as the data lists it (objects_combat.py 1201), with these stats
	private static Equipment pattern(int attackBonus, int defenseBonus, int tier, int weight) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeShort(1201);
		out.writeUTF("");
		out.writeByte(1);
		out.writeShort(1201);
		out.write(new byte[] { 0, 4, (byte) attackBonus, (byte) defenseBonus, 0, (byte) tier, 0, (byte) weight, 0, 0 });
		out.writeInt(0);
		Equipment equipment = new Equipment();
		equipment.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		return equipment;
	}

	@Test
	public void patternsReleaseEveryShot() throws Exception {
		// a companion (type 9) flinging a ring of four each frame after its head shot
		Monster2 companion = new Monster2((byte) 0);
		companion.linkedTarget = game.player;
		BulletPattern rings = new BulletPattern(pattern(1, 2, 4, 3), companion);
		UnitSprite[] shots = (UnitSprite[]) Play.field(rings, "shots");
		rings.update(0, 0);
		rings.update(0, 0);
		assertNotNull(Play.field(shots[1], "owner"));
		// 80 shots in four rings, painted in one by one
		BulletPattern square = new BulletPattern(pattern(1, 4, 6, 4), game.player);
		shots = (UnitSprite[]) Play.field(square, "shots");
		for (int i = 0; i < shots.length; i++) {
			square.update(0, 0);
		}
		for (int i = 0; i < shots.length; i++) {
			assertNotNull(Play.field(shots[i], "owner"));
		}
	}

	@Test
	public void readingsOfNothingAreZero() throws Exception {
		// a scripted foe whose maximum health a script has set to 0, and the timer of a creature
		// taken off
		Player2 foe = new Player2();
		foe.setStat(6, 10);
		foe.setStat(4, 5);
		foe.setStat(6, 0);
		assertEquals(0, foe.getStat(8));
		ChargeTimer timer = ChargeTimer.wrap(Creature.fromId((short) 1100));
		timer.detach();
		assertEquals(0, timer.getIndex());
	}

	// where the monsters of the map stand
	private String places() {
		String places = "";
		for (int i = 0; i < game.stage.monsters.length; i++) {
			places += game.stage.monsters[i].posX + "," + game.stage.monsters[i].posY + " ";
		}
		return places;
	}

	@Test
	public void thePhonesPauseHoldsTheWorldUntilFive() throws Exception {
		game.changeMap(4, 4, 5);
		Play.frames(game, 5);
		java.lang.reflect.Method pause = MainMIDlet.class.getDeclaredMethod("pauseApp", new Class[0]);
		pause.setAccessible(true);
		pause.invoke(MainMIDlet.instance, new Object[0]);
		int tick = Game.tick;
		int hp = game.player.getStat(4);
		String places = places();
		Play.frames(game, 100);
		assertEquals(tick, Game.tick);
		assertEquals(hp, game.player.getStat(4));
		assertEquals(places, places());
		Play.hold(game, 53, 1);
		Play.frames(game, 20);
		assertTrue(Game.tick > tick);
		assertFalse(places.equals(places()));
	}

	@Test
	public void skillKeysUseTheCreaturesWithTheirCooldowns() throws Exception {
		fourCreatures();
		// equipping starts the cooldowns (key 3's is the longest, 10 * 12 frames)
		Play.hold(game, 49, 1);
		assertEquals(null, game.worker);
		Play.frames(game, 121);
		int mp = game.player.getStat(5);
		// 1: the companion
		Play.hold(game, 49, 1);
		Worker worker = game.worker;
		assertNotNull(worker);
		Play.hold(game, 49, 1);
		assertSame(worker, game.worker);
		// 3: the boost, for its mana
		Play.hold(game, 51, 1);
		assertTrue(game.player.boostActive);
		assertEquals(mp - 5, game.player.getStat(5));
		// 7: the cast, then the pattern of shots, for its mana; then it cools down
		Play.hold(game, 55, 1);
		assertEquals(3, game.player.power);
		Play.frames(game, 2);
		assertTrue(hasEffect(UnitSprite.class));
		Play.frames(game, 8);
		assertEquals(0, game.player.power);
		assertEquals(mp - 10, game.player.getStat(5));
		Play.hold(game, 55, 1);
		assertEquals(0, game.player.power);
		// 9: the fourth creature's own cooldown has run out
		Play.hold(game, 57, 1);
		assertEquals(3, game.player.power);
		// a script taking the fourth creature leaves the companion and the boost
		assertTrue(game.player.removeCreature((Creature) game.player.getEquipment()[3].unit));
		assertSame(worker, game.worker);
		assertTrue(game.player.boostActive);
	}

	@Test
	public void theCompanionFightsBesideTheHero() throws Exception {
		// should the hero die meanwhile, he gives up, so that the test ends
		Thread player = answer(new int[][] { { 56, 53 } }, new PagedTextBox[1]);
		fourCreatures();
		Play.frames(game, 61);
		Play.hold(game, 49, 1);
		Worker worker = game.worker;
		assertNotNull(worker);
		// two tiles below the first slime; the hero does not swing
		game.changeMap(4, 4, 4);
		Monster2 slime = game.stage.monsters[0];
		int hp = slime.getStat(4);
		for (int i = 0; i < 300 && slime.getStat(4) == hp; i++) {
			game.isDone();
		}
		player.interrupt();
		assertSame(worker, game.worker);
		assertTrue(slime.getStat(4) < hp);
	}

	@Test
	public void numberSignCapturesAWeakenedMonster() throws Exception {
		// the smith's capture tool goes to slot 5, where the status panel keeps it (CardTablePanel)
		game.addItem(GameResources.resolveObject(1400), 1);
		Monster2 slime = besideTheFirstSlime();
		for (int i = 0; i < 40 && slime.getStat(4) == slime.getStat(6); i++) {
			Play.hold(game, game.player.power == 0 ? 53 : 0, 1);
		}
		Play.frames(game, 2);
		assertTrue(slime.showIcon);
		// with the tool taken off (the status panel), # captures nothing; then it goes back on
		Slot tool = game.player.getSlot(5);
		game.player.setSlot(null, 5);
		game.player.recalculate(false);
		Play.hold(game, 35, 3);
		assertFalse(slime.isDepleted());
		game.player.setSlot(tool, 5);
		game.player.recalculate(false);
		// a click of # lasts a few frames
		for (int i = 0; i < 40 && !slime.isDepleted(); i++) {
			Play.hold(game, game.player.power == 0 ? 35 : 0, 3);
		}
		assertTrue(slime.isDepleted());
		Play.frames(game, 60);
		assertEquals(1, game.countItem(25));
		assertEquals(1, game.player.deliveryCount);
	}

	@Test
	public void potionsAreTakenWhenAHitWouldKillOrManaIsShort() throws Exception {
		// should the hero die all the same, he gives up, so that the test ends
		Thread player = answer(new int[][] { { 56, 53 } }, new PagedTextBox[1]);
		fourCreatures();
		Play.frames(game, 60);
		game.addItem(GameResources.getObject(5), 1);
		game.addItem(GameResources.getObject(6), 1);
		// mana: key 7 needs 5
		game.player.setStat(5, 0);
		Play.hold(game, 55, 1);
		assertEquals(0, game.countOf(GameResources.getObject(6)));
		assertEquals(3, game.player.power);
		// hp: the slime's blow would kill
		game.player.setStat(4, 1);
		game.changeMap(4, 4, 3);
		for (int i = 0; i < 100 && game.countOf(GameResources.getObject(5)) == 1; i++) {
			game.isDone();
		}
		player.interrupt();
		assertEquals(0, game.countOf(GameResources.getObject(5)));
		assertFalse(game.player.isDepleted());
	}

	@Test
	public void deathOffersThePaidReviveWhichIsRefusedThenGivingUpEndsTheGame() throws Exception {
		// the revive is offered where Settings.saveExists holds (nothing in the game sets it)
		Settings.saveExists = true;
		game.player.setStat(4, 1);
		game.changeMap(4, 4, 3);
		// revive (refused: the menu again), then down to give up
		PagedTextBox[] menus = new PagedTextBox[2];
		Thread player = answer(new int[][] { { 53 }, { 56, 53 } }, menus);
		boolean over = false;
		for (int i = 0; i < 200 && !over; i++) {
			over = game.isDone();
		}
		player.join(5000);
		Settings.saveExists = false;
		assertTrue(over);
		assertTrue(game.gameOver);
		assertEquals(TextTable.getText(107), menus[0].getSelectedText());
		assertNotNull(menus[1]);
	}

	@Test
	public void theBossOfMap32Fights() throws Exception {
		// through the gate in the right wall of map 4
		game.changeMap(4, 10, 6);
		Play.hold(game, 54, 1);
		Play.hold(game, 53, 1);
		assertEquals(32, game.stage.mapId);
		// up to its body (r530, tile 7, 5), below its pacer (r508, tile 6, 5)
		Player2 body = game.stage.triggers[3];
		assertEquals("r530", body.getText());
		Play.hold(game, 54, 36);
		assertEquals(7 * 24, game.player.posX);
		Play.hold(game, 50, 1);
		int hp = body.getStat(4);
		boolean acted = false;
		for (int i = 0; i < 150; i++) {
			Play.hold(game, game.player.power == 0 ? 53 : 0, 1);
			// an attack of the BattleAi shields its arms (stat 30) while it lasts
			acted |= game.stage.triggers[1].getStat(30) == 1;
		}
		assertTrue(body.getStat(4) < hp);
		assertTrue(acted);
	}

	// a shot (Projectile) flies 4.0 pixels a frame, a capture (DeliveryMover) 24.0: as far leftward
	@Test
	public void shotsAndCapturesStepTheirSpeedEachWay() {
		assertEquals(4 << 12, FixedMath.divideByTen(40));
		assertEquals(4, FixedMath.normalizeDelta(100, 0, 0, 0, 4 << 12)[0]);
		assertEquals(-24, FixedMath.normalizeDelta(0, 0, 100, 0, FixedMath.divideByTen(240))[0]);
	}

	// the map draws the actors of a row in a list kept in order by addFirst and addLast (TileMap)
	@Test
	public void theDrawingListKeepsEachActor() {
		ObjectList list = new ObjectList();
		list.addLast("a");
		list.addFirst("b");
		assertEquals("b", list.get(0));
		assertEquals("a", list.get(1));
		list.startIteration();
		list.next();
		list.clear();
		list.addFirst("c");
		list.addLast("d");
		assertEquals("c", list.get(0));
		assertEquals("d", list.get(1));
	}
}
