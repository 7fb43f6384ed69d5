package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

/**
 * The running game: the map, the hero and everything that lives on the map, the bag, the quests
 * and the script variables. One frame per isDone(); the soft keys open the menus.
 */
public final class Game extends Scene implements Callback {
	public static Game instance = null;
	// frame counter; timers compare it in units of 12 frames per second
	public static int tick = 0;
	// non-null while a menu or a modal window covers the map
	public static Object overlay = null;
	/**
	 * One cache entry per numbered image, so getImage takes only 0 to 126; a larger number throws.
	 */
	private static Image[] images = new Image[127];
	/**
	 * Static fields initialise in text order, so images must stay declared above these loads, or
	 * getImage would find no array.
	 */
	public static Image slotImage = getImage(62);
	public static Image slotImageA = getImage(63);
	public static Image slotImageB = getImage(64);
	public static Image slotImageC = getImage(65);
	// message ticker: only the first label runs, the others wait their turn
	private static Vector messages = new Vector();

	// The save format writes the slot count as one byte, so the bag holds at most 255 slots.
	private static final int BAG_SIZE = 255;

	public TileMap stage = null;
	public PlayerCharacter player = null;
	public Worker worker = null;
	public ObjectList objects = new ObjectList();
	private Vector projectiles = new Vector();
	public Vector dialogs = new Vector();
	private Vector inventory = new Vector();
	public Vector quests = new Vector();
	public ObjectList collectedIds = new ObjectList();
	public ScriptNode[] storyNodes = null;
	public int storyMarkerId = -1;
	public Image backgroundImage = null;
	public int[] thumbnail = null;
	public short achievementPoints = 0;
	public Object battle = null;
	public Object pendingAction = null;
	// the saved states of the maps left behind, by map id
	public Hashtable mapStates = new Hashtable();
	public boolean gameOver = false;
	public boolean waiting = false;
	public boolean storyEnded = false;
	public boolean exitRequested = false;
	public boolean restartRequested = false;
	public boolean loadPending = false;
	private byte[] values = new byte[256];
	private byte[] startValues = new byte[256];
	private boolean paused = false;
	// scripts running now, one inside another; the hero starts none while one runs
	private int scripts = 0;
	private int startMap;
	private int startX;
	private int startY;

	public Game(int mapId, int tileX, int tileY) {
		super(1);
		// The static helpers and the scripts reach the game through these, so they point at the
		// newest Game.
		instance = this;
		ScriptNode.gameState = this;
		startMap = mapId;
		startX = tileX;
		startY = tileY;
		// the soft-key hints: left opens the tab menu, right the system menu
		leftSoftKeyIcon = 1;
		rightSoftKeyIcon = 5;
		// The ticker is static, so labels left over from an earlier game would otherwise still
		// run.
		messages.removeAllElements();
	}

	// ── numbered UI images ──────────────────────────────────

	public static Image getImage(int n) {
		if (images[n] == null) {
			// Each image is loaded once; later calls return the cached one.
			images[n] = GameUtil.loadImage("/" + n + ".png");
		}
		return images[n];
	}

	// ── messages ────────────────────────────────────────────

	public static void showMessage(String text) {
		showMessage(text, false);
	}

	public static void showMessage(String text, boolean highlighted) {
		messages.addElement(new ScrollingLabel2(text, GameScreen.screenWidth, 28, 0, highlighted));
	}

	/**
	 * Text for the error codes of addItem and validate: -1 not enough, -2 the bag is full, -3 the
	 * stack is full.
	 */
	public static String errorText(int code) {
		// The buffer is shared with notEnough, so it is emptied first; toString hands back a copy
		// that later reuse does not change.
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		switch (code) {
		case -2:
			GameUtil.buffer.append(TextTable.getText(34));
			GameUtil.buffer.append(TextTable.getText(35));
			break;
		case -3:
			GameUtil.buffer.append(TextTable.getText(36));
			GameUtil.buffer.append(TextTable.getText(35));
			break;
		// Code -1 and any unknown code get the "not enough" text.
		default:
			GameUtil.buffer.append(TextTable.getText(39));
			break;
		}
		GameUtil.buffer.append("!");
		return GameUtil.buffer.toString();
	}

	// ── combat hooks ────────────────────────────────────────

	/**
	 * Behaviour 3 fights as a pack: when one of them is hit, every live behaviour-3 monster on
	 * the map turns on the attacker for the same 600 ticks behaviour 2 waits.
	 */
	public static void alertPack(Monster2 monster) {
		Monster2[] gates = instance.stage.monsters;
		for (int i = 0; gates != null && i < gates.length; i++) {
			// Null slots and depleted monsters are skipped. At 12 frames a second, 600 ticks are
			// 50 seconds.
			if (gates[i] != null && gates[i].behavior == 3 && !gates[i].isDepleted()) {
				gates[i].pauseTicks = 600;
				// Every pack member takes the hit monster's linkedTarget as its target.
				gates[i].setTarget(monster.linkedTarget);
			}
		}
	}

	/**
	 * Every hit a combatant takes plays the hit sound, as Player2.takeHit does for its own.
	 */
	public static void onHit(AnimatedSprite source, Combatant target, int n) {
		GameResources.playSound(11, GameResources.musicVolume);
	}

	// ── requirement checks and the messages when one is not met ──

	// gold
	public static boolean lacksGold(int price) {
		return price > instance.getGold();
	}

	public static void showLacksGold(int price) {
		notEnough(38);
	}

	// gems
	public static boolean lacksGems(int cost) {
		return cost > instance.getGems();
	}

	public static void showLacksGems(int cost) {
		notEnough(22);
	}

	// level
	public static boolean lacksLevel(int level) {
		return level > instance.player.getStat(0);
	}

	public static void showLacksLevel(int level) {
		notEnough(76);
	}

	private static void notEnough(int what) {
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(TextTable.getText(what));
		GameUtil.buffer.append(TextTable.getText(39));
		GameUtil.buffer.append("!");
		new TextPopup(GameUtil.buffer.toString(), 2000L).run();
	}

	// ── life cycle ──────────────────────────────────────────

	/**
	 * New game only: sets a script variable before the game starts.
	 */
	public void setup(int index, byte value) {
		setValue(index, value);
	}

	/**
	 * New game: the hero from the first template, at the start position.
	 */
	public void init() {
		QuestRecord.resetProgress();
		GameResources.resetPictures();
		// Snapshot of the variables set through setup() before the start, which restart() goes
		// back to.
		System.arraycopy(values, 0, startValues, 0, values.length);
		player = GameResources.loadConfigs()[0];
		player.loadResource();
		// standing, in the facing he has; nothing else plays an animation before the first key
		player.setFacing(false);
		changeMap(startMap, startX, startY);
	}

	/**
	 * The system menu's restart: a new game again, with the variables a new game starts with.
	 */
	private void restart() {
		clearWorld();
		// A copy, so script writes in the new run leave startValues as they were.
		values = new byte[startValues.length];
		System.arraycopy(startValues, 0, values, 0, values.length);
		collectedIds = new ObjectList();
		storyNodes = null;
		storyMarkerId = -1;
		achievementPoints = 0;
		init();
	}

	public void load(SaveData save) {
		clearWorld();
		player = save.player;
		// Gold lives in stat 22 and is saved apart from the player, so it is put back here.
		player.setStat(22, save.gold);
		player.loadResource();
		player.setFacing(false);
		achievementPoints = (short) save.achievementPoints;
		// Empty save slots are dropped, so the bag holds only filled ones.
		for (int i = 0; i < save.slots.length; i++) {
			if (save.slots[i] != null) {
				inventory.addElement(save.slots[i]);
			}
		}
		collectedIds = save.collectedIds;
		values = save.values;
		quests = save.quests;
		storyNodes = save.storyNodes;
		storyMarkerId = save.storyMarkerId;
		for (int i = 0; save.mapStates != null && i < save.mapStates.length; i++) {
			// The first byte of a state is its map id, read unsigned so it matches the
			// Integer(mapId) keys: byte -1 becomes key 255.
			mapStates.put(new Integer(GameUtil.toUnsignedByte(save.mapStates[i][0])), save.mapStates[i]);
		}
		changeMap(save.mapId, save.tileX, save.tileY);
	}

	public SaveData snapshot() {
		SaveData save = new SaveData();
		save.mapId = stage.mapId;
		save.tileX = player.getNearestTileX();
		save.tileY = player.getNearestTileY();
		save.achievementPoints = achievementPoints;
		save.gold = getGold();
		// The current map is stored first, so the save holds its live state. The enumeration order
		// does not matter, since load() keys each state by its first byte.
		mapStates.put(new Integer(stage.mapId), stage.serializeState());
		save.mapStates = new byte[mapStates.size()][];
		Enumeration states = mapStates.elements();
		for (int i = 0; states.hasMoreElements(); i++) {
			save.mapStates[i] = (byte[]) states.nextElement();
		}
		save.slots = new Slot[inventory.size()];
		inventory.copyInto(save.slots);
		save.collectedIds = collectedIds;
		// These are the game's own arrays and lists, not copies.
		save.values = values;
		save.player = player;
		save.quests = quests;
		save.storyNodes = storyNodes;
		// Saved in one byte, so the marker keeps its value only within -128 to 127.
		save.storyMarkerId = (byte) storyMarkerId;
		return save;
	}

	private void clearWorld() {
		stage = null;
		worker = null;
		objects.clear();
		projectiles.removeAllElements();
		dialogs.removeAllElements();
		inventory.removeAllElements();
		quests.removeAllElements();
		mapStates.clear();
		messages.removeAllElements();
	}

	/**
	 * One frame: input, the world, the map's pending enter script, then the screen. The soft keys
	 * open the menus; while the phone has paused the game the world stands still. The game ends on
	 * game over, on quit and when a script ends the story.
	 */
	public boolean isDone() {
		if (restartRequested) {
			// Cleared before the restart, so a restart runs once per request.
			restartRequested = false;
			restart();
		}
		int key = GameScreen.consumeKey();
		int held = GameScreen.getHeldKey();
		// -6 opens the tab menu and -7 the system menu.
		if (key == -6 || key == -7) {
			// setBusy(true) snapshots the screen for the menu's background; setBusy(false) drops
			// the snapshot once the menu returns.
			setBusy(true);
			if (key == -6) {
				new TabMenu(new Widget[] { new CardTablePanel(getImage(100), getImage(101)),
						new BattleScreen(getImage(102), getImage(103)),
						new unnamed.GameScreen(getImage(104), getImage(105)),
						new MenuScreen(getImage(106), getImage(107)),
						new MenuPanel(getImage(108), getImage(109)),
						new MainMenu2(GameUtil.loadImage("/m_system.png"), getImage(111)) },
						GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
			} else {
				new WidgetHolder(new MainMenu(), GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
			}
			setBusy(false);
			// a game loaded from the menu starts on the next frame
			loadPending = false;
			// The key that opened the menu is used up. It neither reaches the hero nor ends a
			// wait.
			key = 0;
		}
		if (waiting) {
			// the world stands still until a key is pressed
			if (key != 0) {
				waiting = false;
			}
		} else if (!GameScreen.paused) {
			// When the phone has paused the game, neither the world nor the enter script advances,
			// but the frame is still drawn.
			update(key, held, true);
			stage.runEnterScript();
		}
		render(GameScreen.graphics, 0, 0);
		GameScreen.instance.flushGraphics();
		return gameOver || exitRequested || storyEnded;
	}

	/**
	 * One step of the world. Outside scripts the hero gets the keys and the fighting goes on; under
	 * a running script the hero gets no keys and starts no script, and no shot or pattern flies.
	 */
	private void update(int key, int held, boolean fighting) {
		// Only world steps count, so pauses, waits and menus do not move the timers.
		tick++;
		player.update(key, held);
		if (worker != null) {
			worker.update(0, 0);
			// the companion is gone once it has hidden itself
			if (!worker.visible) {
				worker = null;
			}
		}
		stage.tick();
		stage.updateEntities();
		// Updating an actor may start another walk over the list (a sprite lookup does), so the
		// walk goes over a copy.
		Actor[] actors = new Actor[objects.size()];
		objects.startIteration();
		for (int i = 0; objects.hasNext(); i++) {
			actors[i] = (Actor) objects.next();
		}
		for (int i = 0; i < actors.length; i++) {
			Actor actor = actors[i];
			// Patterns move and hit only while fighting. Under a script they stand still but stay
			// in the list.
			if (actor instanceof BulletPattern) {
				if (fighting) {
					BulletPattern pattern = (BulletPattern) actor;
					pattern.update(0, 0);
					pattern.collideWithAll(targetsOf(pattern.caster));
					if (pattern.isFinished()) {
						pattern.clearResource();
						objects.remove(pattern);
					}
				}
			} else if (fighting || !(actor instanceof Projectile)) {
				actor.update(0, 0);
			}
		}
		if (fighting) {
			strike(player, stage.monsters);
			strike(player, stage.triggers);
			if (worker != null) {
				strike(worker, stage.monsters);
			}
			for (int i = 0; stage.monsters != null && i < stage.monsters.length; i++) {
				strike(stage.monsters[i], targetsOf(stage.monsters[i]));
			}
		}
		// Walks backwards because removeEffect drops the current projectile, which would shift the
		// later indexes.
		for (int i = projectiles.size() - 1; fighting && i >= 0; i--) {
			Projectile projectile = (Projectile) projectiles.elementAt(i);
			if (projectile.isBlocked()) {
				removeEffect(projectile);
			} else {
				projectile.collideAll(targetsOf(projectile.caster));
			}
		}
		stage.followCameraTarget();
		// Only the head label moves. Once it is done it is removed, and the next one starts on the
		// following frame.
		if (!messages.isEmpty()) {
			ScrollingLabel2 label = (ScrollingLabel2) messages.firstElement();
			label.update();
			if (label.isFinished()) {
				messages.removeElement(label);
			}
		}
	}

	/**
	 * A frame with a hit box strikes the foes it touches, each once a swing: the hero's swing
	 * marks each foe it hits (PlayerCharacter.resetMonsterTargets clears the marks), a monster's
	 * swing lands once (Monster2.landedSwing until the swing ends).
	 */
	private void strike(Combatant attacker, Combatant[] foes) {
		// Speed and swing animation together form the mark: speed 3 with animation 7 gives 307.
		// The mark tells swings apart only while animation ids stay below 100.
		int mark = attacker.speed * 100 + attacker.getSwingAnimId();
		for (int i = 0; foes != null && attacker.isFacingAway() && i < foes.length; i++) {
			// A monster's swing lands once for all foes, since landedSwing is checked on the
			// attacker. The hero's swing is checked on each foe's swingTaken, so every foe here
			// must be a Monster2 or a Player2.
			boolean struck = attacker instanceof Monster2 ? ((Monster2) attacker).landedSwing != -1
					: foes[i] instanceof Monster2 ? ((Monster2) foes[i]).swingTaken == mark : ((Player2) foes[i]).swingTaken == mark;
			if (!struck && attacker.collidesWith(foes[i])) {
				attacker.attack(foes[i]);
			}
		}
	}

	// the hero and the companion fight the monsters; everything else fights them
	private Combatant[] targetsOf(Combatant firer) {
		// Firers of type 2 or 9 aim at the monsters; any other firer aims at the hero and, if
		// present, the companion.
		if (firer.type == 2 || firer.type == 9) {
			return stage.monsters;
		}
		if (worker == null) {
			return new Combatant[] { player };
		}
		return new Combatant[] { player, worker };
	}

	public void render(Graphics g, int x, int y) {
		stage.paint(g);
		for (int i = 0; i < dialogs.size(); i++) {
			((DialogBox) dialogs.elementAt(i)).draw(g);
		}
		// hp, mp and experience bars with the level beside them
		PlayerCharacter.drawBar(g, 2, 2, 64, 7, player.getStat(8), Palette.paletteMenu);
		PlayerCharacter.drawBar(g, 2, 10, 64, 7, player.getStat(9), Palette.paletteTitle);
		PlayerCharacter.drawBar(g, 2, 18, 64, 6, player.getExpPercent(), Palette.paletteHint);
		GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, player.getStat(0), 70, 2, 20);
		// the four creature slots (keys 1, 3, 7, 9) with their cooldowns
		int slotX = (GameScreen.screenWidth >> 1) - 52;
		int slotY = GameScreen.screenHeight - 26;
		for (int i = 0; i < 4; i++) {
			player.paintSlot(g, slotX + i * 26, slotY, i, 0);
			player.paintEquipSlot(g, slotX + i * 26, slotY, 0, i);
		}
		// the minimap shows the 38-cell window the map last drew, with the hero as a dot
		if (stage.minimap != null) {
			int mapX = GameScreen.screenWidth - 40;
			// The window starts at the map's view corner, clamped at 0, and is at most 38 by 38
			// cells.
			GameUtil.drawImageRegion(g, stage.minimap, Math.max(stage.viewCol, 0), Math.max(stage.viewRow, 0),
					Math.min(38, stage.minimap.getWidth()), Math.min(38, stage.minimap.getHeight()), 0, mapX, 2, 20);
			// A 3 by 3 dot centred on the hero's cell, shifted by the same view corner.
			GameUtil.fillRectColor(g, 0xFF0000, mapX + player.getTileX() - Math.max(stage.viewCol, 0) - 1,
					2 + player.getTileY() - Math.max(stage.viewRow, 0) - 1, 3, 3);
		}
		if (!messages.isEmpty()) {
			((ScrollingLabel2) messages.firstElement()).paint(g);
		}
	}

	/**
	 * While a modal window covers the map the world stands still; the window draws this snapshot
	 * of the game screen behind itself.
	 */
	public void setBusy(boolean busy) {
		if (busy) {
			// Each call renders a fresh full-screen image, so the background shows the map as it
			// is at that moment.
			backgroundImage = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
			render(backgroundImage.getGraphics(), 0, 0);
			thumbnail = SaveSlotScreen.grabPixels(backgroundImage, player, stage);
			overlay = backgroundImage;
		} else {
			overlay = null;
			backgroundImage = null;
			thumbnail = null;
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	// ── maps ────────────────────────────────────────────────

	public void changeMap(int mapId, int tileX, int tileY) {
		enterMap(mapId);
		// Tiles are 24 pixels: tile 5 puts the hero at pixel 120.
		player.posX = tileX * 24;
		player.posY = tileY * 24;
		placeCamera();
	}

	public void changeMapToObject(int mapId, int objectId) {
		enterMap(mapId);
		MapObject target = stage.findObject(objectId);
		// If the object is missing, the hero keeps the pixel position he had on the previous map.
		if (target != null) {
			player.posX = target.getTileX() * 24;
			player.posY = target.getTileY() * 24;
		}
		placeCamera();
	}

	/**
	 * Keeps the state of the map left behind, then loads the new one behind the loading screen.
	 * Its enter script runs on the next frame.
	 */
	private void enterMap(int mapId) {
		GameScreen.loadTip();
		GameScreen.showProgress(0);
		// After clearWorld there is no map to keep, so a new or loaded game saves nothing here.
		if (stage != null) {
			mapStates.put(new Integer(stage.mapId), stage.serializeState());
			stage.releaseImages();
			stage.resetEntities();
		}
		objects.clear();
		projectiles.removeAllElements();
		stage = new TileMap(mapId);
		stage.loadMapData();
		GameScreen.showProgress(50);
		stage.loadTileImages();
		GameScreen.showProgress(80);
		// A map not visited before gets null here.
		stage.restoreState((byte[]) mapStates.get(new Integer(mapId)));
		stage.stepEntitiesAll();
		// isDone picks the enter script up on the next frame through runEnterScript.
		TileMap.scriptPending = true;
		GameScreen.showProgress(100);
	}

	private void placeCamera() {
		if (worker != null) {
			// The companion arrives on the hero's spot.
			worker.posX = player.posX;
			worker.posY = player.posY;
		}
		GameResources.cameraMode = 1;
		GameResources.cameraTarget = player;
		stage.centerOn(player);
	}

	/**
	 * Runs a script to its end, one step a frame, with the keys going to the script. With world
	 * set the map and its effects keep moving unless the script holds them; with follow set the
	 * camera goes back to the hero afterwards.
	 */
	public void runScript(ScriptNode script, boolean world, boolean follow) {
		if (script == null) {
			return;
		}
		// Counts nested scripts; interact() does nothing while this is above zero.
		scripts++;
		while (!script.isDone()) {
			long time = System.currentTimeMillis();
			script.execute(GameScreen.consumeKey());
			// The world step runs with fighting off. It is held both by this game's paused flag
			// and by the phone's.
			if (world && !paused && !GameScreen.paused) {
				update(0, 0, false);
			}
			render(GameScreen.graphics, 0, 0);
			GameScreen.instance.flushGraphics();
			// 83 ms a step is about 12 steps a second. Even a step that overran sleeps 5 ms.
			GameUtil.sleep(Math.max(5L, 83 - (System.currentTimeMillis() - time)));
		}
		scripts--;
		if (follow) {
			GameResources.cameraMode = 1;
			GameResources.cameraTarget = player;
		}
	}

	/**
	 * The confirm key: the hero talks to the object he faces and its script runs; facing none, he
	 * swings. While a script runs the key is the script's.
	 */
	public void interact() {
		if (scripts > 0) {
			return;
		}
		int col = player.getNearestTileX();
		int row = player.getNearestTileY();
		// getLevel() picks the neighbouring cell: 0 the next column, 1 the previous column, 2 the
		// next row, 3 the previous row; other values keep the hero's own cell.
		switch (player.getLevel()) {
		case 0:
			col++;
			break;
		case 1:
			col--;
			break;
		case 2:
			row++;
			break;
		case 3:
			row--;
			break;
		}
		SceneObject[] npcs = stage.npcs;
		for (int i = 0; npcs != null && i < npcs.length; i++) {
			if (npcs[i].visible && npcs[i].enabled && npcs[i].getNearestTileX() == col && npcs[i].getNearestTileY() == row) {
				// The owner id holds only while the script runs; -99 is restored after it.
				ScriptNode.scriptOwnerId = npcs[i].targetId;
				runScript(stage.loadScript(npcs[i].targetId), true, true);
				ScriptNode.scriptOwnerId = -99;
				return;
			}
		}
		// No visible, enabled NPC on that cell, so the hero swings.
		player.setPower(2);
	}

	// ── actors ──────────────────────────────────────────────

	public void addEffect(Actor actor) {
		actor.setOwner(this);
		objects.addLast(actor);
	}

	public void removeEffect(Actor actor) {
		objects.remove(actor);
		projectiles.removeElement(actor);
	}

	// an effect, a shot or a pickup tells the game it is done
	public void onSelect(Actor actor) {
		removeEffect(actor);
	}

	public BulletPattern addPattern(Equipment pattern, Combatant caster) {
		BulletPattern entry = new BulletPattern(pattern, caster);
		addEffect(entry);
		return entry;
	}

	// a creature's passive skill fires its pattern, and its cooldown starts
	public void firePassive(Creature creature, Combatant caster) {
		addPattern(creature.getSpellSet(), caster);
		creature.getPassive().start();
	}

	// collision-tested each frame until it stops
	public void addProjectile(Projectile projectile) {
		projectiles.addElement(projectile);
	}

	// drawn and moved with the effects
	public void registerProjectile(Projectile projectile) {
		addEffect(projectile);
	}

	public Combatant findCombatant(int id) {
		MapObject found = stage.getActor(id);
		if (found instanceof Combatant) {
			return (Combatant) found;
		}
		return null;
	}

	/**
	 * The companion's enemy: the live monster on screen nearest to the hero.
	 */
	public Combatant findTarget() {
		Monster2[] gates = stage.monsters;
		Combatant best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; gates != null && i < gates.length; i++) {
			Monster2 monster = gates[i];
			if (monster != null && monster.visible && monster.enabled && !monster.isDepleted() && stage.isVisibleActor(monster)) {
				int distance = monster.squaredDistanceTo(player);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = monster;
				}
			}
		}
		return best;
	}

	/**
	 * A monster at rest again: once it is down the companion stops chasing it.
	 */
	public void removeCombatant(Monster2 monster) {
		handleDefeat(monster);
	}

	public void handleDefeat(Combatant combatant) {
		if (worker != null && worker.linkedTarget == combatant && combatant.isDepleted()) {
			worker.setTarget(null);
		}
	}

	// a shot of the hero's pattern found its mark
	public void notifyHit() {
		player.registerHit();
	}

	// ── quests and rewards ──────────────────────────────────

	public void addQuest(QuestRecord quest) {
		quests.addElement(quest);
		quest.completeIfOwned();
	}

	public void removeQuest(QuestRecord quest) {
		quests.removeElement(quest);
	}

	public QuestRecord getQuest(int index) {
		if (index < 0 || index >= quests.size()) {
			return null;
		}
		return (QuestRecord) quests.elementAt(index);
	}

	/**
	 * A captured monster arrives: it goes into the bag (the hero checked for room before the
	 * capture, and the arrival says "got ... x 1") and counts for the quests that wait for it.
	 */
	public void addQuestProgress(int id, int n) {
		addItemCount(id, n);
		countEvent(id, n);
	}

	public void markKilled(int typeId) {
		countEvent(typeId, 1);
	}

	private void countEvent(int eventId, int n) {
		for (; n > 0; n--) {
			for (int i = quests.size() - 1; i >= 0; i--) {
				// Completing a quest may shrink the list, so the walk goes backwards and rechecks
				// the index.
				if (i < quests.size()) {
					((QuestRecord) quests.elementAt(i)).completeOnEvent(eventId);
				}
			}
		}
	}

	// the quest bar of the map panel shows at most four quests on a 240-pixel frame
	public boolean isQuestListFull() {
		return quests.size() >= 4;
	}

	public void grantReward(int id, boolean announce) {
		Item2 item = GameResources.resolveObject(id);
		if (item == null) {
			return;
		}
		int result = addItem(item, 1);
		if (announce) {
			if (result < 0) {
				showMessage(item.getName() + errorText(result), true);
			} else {
				showMessage(item.getName() + " +" + 1);
			}
		}
	}

	public void unlockAchievement(ItemInfo achievement) {
		for (int i = 0; i < GameResources.characters.length; i++) {
			// The flag index is the achievement's position in GameResources.characters, matched by
			// identity.
			if (GameResources.characters[i] == achievement) {
				player.setFlag(i);
			}
		}
		achievementPoints = (short) GameUtil.clamp(achievementPoints + achievement.getPower(), 1000, 0);
		achievement.applyToPlayer();
		showMessage(achievement.getName(), true);
		String reward = achievement.describe();
		if (reward != null) {
			showMessage(reward);
		}
	}

	// ── currencies ──────────────────────────────────────────

	public int getGold() {
		return player.getStat(22);
	}

	public int getGems() {
		return player.getStat(3);
	}

	public void addGold(int n) {
		player.addStat(22, n);
	}

	public void addGems(int n) {
		player.addStat(3, n);
	}

	// gold is held in an int and stops at its largest value
	public boolean isGoldFull() {
		// Full only when gold sits exactly at the int maximum.
		return getGold() == Integer.MAX_VALUE;
	}

	// ── the bag ─────────────────────────────────────────────

	/**
	 * Adds n of a unit, or takes -n. Items and texts stack up to 99 in one slot, every other unit
	 * takes a slot of its own. Returns 0, or an error code for errorText.
	 */
	public int addItem(Item2 unit, int n) {
		if (n < 0) {
			// Taking more than is held fails with -1 and removes nothing.
			if (countOf(unit) < -n) {
				return -1;
			}
			removeItem(unit, -n);
			return 0;
		}
		// no bag page lists the vial (kind 8) or the capture tool (kind 7): they go to the hero's
		// slots 4 and 5, where the status page upgrades them
		if (unit instanceof ItemSlot || unit instanceof TileObject) {
			// ItemSlot goes to slot 4 and TileObject to slot 5, replacing what was there, always
			// with a count of 1 whatever n is.
			player.setSlot(new Slot(unit, 1), unit instanceof ItemSlot ? 4 : 5);
			player.recalculate(false);
			return 0;
		}
		// the bag holds weapons, armour and creatures as their runtime units, as the item table
		// hands them out
		unit = GameResources.resolveReference(unit);
		if (isFull(unit)) {
			return -2;
		}
		if (stacks(unit)) {
			Slot slot = findSlot(unit);
			if (slot == null) {
				// A new stack starts at min(n, 99): n = 120 stores 99.
				inventory.addElement(new Slot(unit, Math.min(n, 99)));
			} else if (slot.count + n > 99) {
				return -3;
			} else {
				slot.count += n;
			}
		} else {
			// each further one is a unit of its own, with its own state
			for (int i = 0; i < n && inventory.size() < BAG_SIZE; i++) {
				// The first slot holds the given unit; each further slot gets a fresh one from the
				// item table.
				inventory.addElement(new Slot(i == 0 ? unit : GameResources.resolveObject(idOf(unit)), 1));
			}
			// the collection shows every kind of creature, weapon and armour that was ever held
			Short seen = new Short((short) idOf(unit));
			boolean known = false;
			collectedIds.startIteration();
			while (collectedIds.hasNext()) {
				// The whole list is scanned; ids compare as Short values.
				known |= seen.equals(collectedIds.next());
			}
			// Only Weapon, Animal and Creature units are recorded.
			if (!known && (unit instanceof Weapon || unit instanceof Animal || unit instanceof Creature)) {
				collectedIds.addLast(seen);
			}
			// the achievements for how many weapons, armours and accessories are held
			player.checkWeaponsHeld();
			player.checkArmorHeld();
			player.checkAccessoriesHeld();
		}
		// a quest waiting for this item may be done now
		for (int i = quests.size() - 1; i >= 0; i--) {
			if (i < quests.size()) {
				((QuestRecord) quests.elementAt(i)).completeIfOwned();
			}
		}
		return 0;
	}

	public void removeItem(Item2 unit, int n) {
		// Takes from the last slots first and stops once n is taken. Emptied slots are removed,
		// which walking backwards allows.
		for (int i = inventory.size() - 1; i >= 0 && n > 0; i--) {
			Slot slot = (Slot) inventory.elementAt(i);
			if (same(slot.unit, unit)) {
				int taken = Math.min(slot.count, n);
				slot.count -= taken;
				n -= taken;
				if (slot.count <= 0) {
					inventory.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * 0 when delta of the object can be given (the bag has room) or taken (enough are held),
	 * else an error code. Ids -1 and -2 are gold and gems, as in the scripts. Changes nothing.
	 */
	public int validate(int objectId, int delta) {
		int held;
		Item2 item = null;
		if (objectId == -1) {
			held = getGold();
		} else if (objectId == -2) {
			held = getGems();
		} else {
			item = GameResources.resolveObject(objectId);
			if (item == null) {
				return -1;
			}
			held = countOf(item);
		}
		// Taking 15 from 10 held fails with -1; gold, gems and items follow the same rule.
		if (held + delta < 0) {
			return -1;
		}
		// Only items can be full; gold and gems have no cap here.
		if (delta > 0 && item != null && isFull(item)) {
			return -2;
		}
		return 0;
	}

	// validate, and when it passes apply the change
	public int addItemCount(int objectId, int delta) {
		int result = validate(objectId, delta);
		if (result == 0) {
			if (objectId == -1) {
				addGold(delta);
			} else if (objectId == -2) {
				addGems(delta);
			} else {
				// Resolved again, so addItem gets a unit of its own.
				addItem(GameResources.resolveObject(objectId), delta);
			}
		}
		return result;
	}

	public void removeSlot(Slot slot) {
		inventory.removeElement(slot);
	}

	// puts a in the place of b; a null a just takes b out
	public void swapSlot(Slot a, Slot b) {
		int index = inventory.indexOf(b);
		if (index < 0) {
			if (a != null) {
				inventory.addElement(a);
			}
		} else if (a == null) {
			inventory.removeElementAt(index);
		} else {
			inventory.setElementAt(a, index);
		}
	}

	public int countOf(Item2 unit) {
		int count = 0;
		for (int i = 0; i < inventory.size(); i++) {
			Slot slot = (Slot) inventory.elementAt(i);
			if (same(slot.unit, unit)) {
				count += slot.count;
			}
		}
		return count;
	}

	public void spend(int objectId, int n) {
		removeItem(GameResources.resolveObject(objectId), n);
	}

	public Vector getSlotsOfKind(int kind) {
		Vector found = new Vector();
		for (int i = 0; i < inventory.size(); i++) {
			Slot slot = (Slot) inventory.elementAt(i);
			// Every slot here must hold a unit.
			if (slot.unit.kind == kind) {
				found.addElement(slot);
			}
		}
		return found;
	}

	public Vector getInventory() {
		return inventory;
	}

	// the weapons and armours: the units a creature can be fed to, to enhance them
	public Vector getGear() {
		Vector gear = getSlotsOfKind(21);
		Vector armours = getSlotsOfKind(22);
		for (int i = 0; i < armours.size(); i++) {
			gear.addElement(armours.elementAt(i));
		}
		return gear;
	}

	// one kind of unit: a creature is known by its monster's record
	private static boolean same(Item2 a, Item2 b) {
		// Creatures compare by their record's sprite index, so two creatures of the same monster
		// count as one kind.
		return idOf(a) == idOf(b) && a.kind == b.kind;
	}

	private static int idOf(Item2 unit) {
		if (unit instanceof Creature) {
			return ((Creature) unit).getRecord().getSpriteIndex();
		}
		return unit.getSpriteIndex();
	}

	// the units a slot shows with a two-digit count
	private static boolean stacks(Item2 unit) {
		return unit instanceof Item || unit instanceof TextItem || unit instanceof LabeledItem;
	}

	public boolean isFull(Item2 unit) {
		if (stacks(unit)) {
			Slot slot = findSlot(unit);
			if (slot != null) {
				// A stack at 99 counts as full even with free slots, since a second stack of the
				// same item is never started.
				return slot.count >= 99;
			}
		}
		// Units that do not stack, and stacking units without a slot, need a slot of their own:
		// full at 255 slots.
		return inventory.size() >= BAG_SIZE;
	}

	public Slot findSlot(Item2 unit) {
		for (int i = 0; i < inventory.size(); i++) {
			Slot slot = (Slot) inventory.elementAt(i);
			if (same(slot.unit, unit)) {
				return slot;
			}
		}
		return null;
	}

	// the first item with effect 4 (restores hp) or 5 (restores mp)
	public Slot findItem(int effect) {
		for (int i = 0; i < inventory.size(); i++) {
			Slot slot = (Slot) inventory.elementAt(i);
			if (slot.unit instanceof Item
					&& (effect == 4 ? ((Item) slot.unit).restoresHp() : ((Item) slot.unit).restoresMp())) {
				return slot;
			}
		}
		return null;
	}

	public int countItem(int kind) {
		return getSlotsOfKind(kind).size();
	}

	// ── script variables ────────────────────────────────────

	public void setValue(int index, int value) {
		// Stored as a signed byte: 200 reads back as -56. The index must be 0 to 255.
		values[index] = (byte) value;
	}

	public void addValue(int index, int delta) {
		values[index] = (byte) (values[index] + delta);
	}

	public int lookupValue(int index) {
		return values[index];
	}

	// a switch is a variable that holds 1 or 0
	public void setSwitch(short index, boolean on) {
		values[index] = (byte) (on ? 1 : 0);
	}
}
