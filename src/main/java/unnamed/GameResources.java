/*
 * Holds the game's shared static data: tables read from bundled ap_*.dat resources, a lazily
 * filled cache of item objects, searches for loaded sprite animations, and a single MIDI player.
 * Each load method must run before the lookups that read its array; for example, getObject needs
 * loadIndexTable, and the picture queries need loadPictures. Animation searches try two
 * ObjectLists first, then the player, then the stage's npcs, monsters and triggers, and take the
 * first match. Music goes through playMusic or playSound into startMidi, which reuses or replaces
 * midiPlayer; setSoundMode decides which of those two entry points acts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameResources implements Tables {

	public static boolean enabled = false;
	public static boolean visible = false;
	public static boolean active = false;
	public static boolean ready = false;
	public static int cameraMode = 2;

	public static Actor cameraTarget = null;
	public static boolean initialized = false;
	public static Image bgImage = null;
	public static int splashGlyphWidth = 0;
	public static Image leftImage = null;
	public static Image cursorImage = null;
	public static Image fontImage = null;
	public static Image hudImage = null;
	public static Image iconImage = null;
	public static int bannerGlyphWidth = 0;
	public static Image splashImage = null;
	public static Image titleImage = null;
	public static Image buttonImage = null;
	public static int bgGlyphWidth = 0;
	public static Image borderImage = null;
	public static int cursorGlyphWidth = 0;
	public static Image shadowImage = null;
	public static Image upImage = null;
	public static Image downImage = null;
	public static Image bannerImage = null;
	public static Image rightImage = null;
	public static Image healImage = null;
	public static Image manaImage = null;
	/**
	 * The only Player this class manages; startMidi replaces it and stopMidi releases it and sets
	 * it to null.
	 */
	private static Player midiPlayer = null;
	/**
	 * Track last requested through playMusic; resumeMidi and setVolumeLevel replay it.
	 */
	public static int musicId = -1;
	private static int soundId = -1;
	/**
	 * Track last handed to startMidi without an early return; stopMidi does not reset it, so
	 * resumeMidi can still tell that music was playing.
	 */
	private static int playingMusicId = -1;
	private static int musicLoop = -1;
	public static int musicVolume = 0;
	public static int soundMode = 0;
	/**
	 * True only while soundMode is 1; while it is set, playMusic does nothing and playSound plays.
	 */
	private static boolean effectsOnly = false;
	/**
	 * Animations registered through addEntry, searched before persistentEntries.
	 */
	private static ObjectList entries = new ObjectList();
	private static ObjectList persistentEntries = new ObjectList();
	private static Descriptor[] animations = null;
	private static ObjectState[] pictures = null;
	/**
	 * Item objects already read, kept sorted ascending by getSpriteIndex so that binarySearchById
	 * can search them.
	 */
	private static Item2[] objectCache = null;
	/**
	 * objectIds, objectOffsets and objectData are filled by loadIndexTable: ids must be ascending
	 * for the binary search in getObject, and each offset is where that object's bytes start in
	 * objectData.
	 */
	private static short[] objectIds = null;
	private static int[] objectOffsets = null;
	private static byte[] objectData = null;
	/**
	 * One row per record, each holding three shorts; findSpriteRow matches the first column.
	 */
	private static short[][] spriteTable;
	public static ItemInfo[] characters;

	/**
	 * Layout is a short count followed by that many triples of shorts; on a read error the table
	 * stays allocated with only the rows read so far filled.
	 */
	public static void loadSpriteTable() {
		DataInputStream dataInput = null;
		InputStream stream = null;

		try {
			stream = "".getClass().getResourceAsStream("/ap_m.dat");
			if (stream == null) {
				return;
			}

			dataInput = new DataInputStream(stream);
			int items = dataInput.readShort();
			spriteTable = new short[items][3];
			for (int i = 0; i < items; i++) {
				spriteTable[i][0] = dataInput.readShort();
				spriteTable[i][1] = dataInput.readShort();
				spriteTable[i][2] = dataInput.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			GameUtil.closeStream(dataInput);
			GameUtil.closeStream(stream);

		}
	}

	/**
	 * Linear scan returning the first row whose first column equals id, or null when the table is
	 * missing, empty or has no such row; the returned row is the table's own array.
	 */
	public static short[] findSpriteRow(int id) {
		if (spriteTable == null) {
			return null;
		}
		final int length = spriteTable.length;
		if (length == 0) {
			return null;
		}
		for (int i = 0; i < length; i++) {
			if (spriteTable[i][0] == id) {
				return spriteTable[i];
			}
		}
		return null;
	}

	/**
	 * The count is a signed byte, so a value above 127 reads as negative and the array allocation
	 * throws, which the catch prints.
	 */
	public static void loadCharacters() {
		DataInputStream dataInput = null;
		InputStream stream = null;

		try {
			stream = "".getClass().getResourceAsStream("/ap_cj.dat");
			if (stream == null) {
				return;
			}

			dataInput = new DataInputStream(stream);
			int items = dataInput.readByte();
			characters = new ItemInfo[items];
			for (int i = 0; i < items; i++) {
				characters[i] = new ItemInfo();
				characters[i].read(dataInput);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			GameUtil.closeStream(dataInput);
			GameUtil.closeStream(stream);

		}
	}

	/**
	 * No range check: index must lie in 0..characters.length-1 or the array access throws.
	 */
	public static ItemInfo getCharacter(int index) {
		if (characters == null) {
			return null;
		}

		return characters[index];
	}

	public static void addEntry(SpriteAnimation entry) {
		if (entry == null) {
			return;
		}

		entries.addLast(entry);
	}

	/**
	 * Returns the first part named name, found in an animation whose variant equals type. Search
	 * order is entries, persistentEntries, the player, then npcs, monsters and triggers; a blank
	 * or null name returns null at once.
	 */
	public static Fragment findNamedEntryOfType(String name, byte type) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		entries.startIteration();
		while (entries.hasNext()) {
			final SpriteAnimation entry = (SpriteAnimation) entries.next();
			if (entry == null) {
				continue;
			}
			if (entry.getVariant() != type) {
				continue;
			}
			final Fragment child = entry.findPart(name);
			if (child != null) {
				return child;
			}
		}
		persistentEntries.startIteration();
		while (persistentEntries.hasNext()) {
			final SpriteAnimation entry = (SpriteAnimation) persistentEntries.next();
			if (entry == null) {
				continue;
			}
			if (entry.getVariant() != type) {
				continue;
			}
			final Fragment child = entry.findPart(name);
			if (child != null) {
				return child;
			}
		}

		// Without a game instance only the two lists can be searched.
		if (Game.instance == null) {
			return null;
		}
		final Fragment ani = searchNode(name, Game.instance.player, type);
		if (ani != null) {
			return ani;
		}

		// The player was already searched above, so a missing stage only skips the actor arrays.
		if (Game.instance.stage == null) {
			return null;
		}
		final Fragment extra = searchNodeArray(name, Game.instance.stage.npcs, type);
		if (extra != null) {
			return extra;
		}
		final Fragment effect = searchNodeArray(name, Game.instance.stage.monsters, type);
		if (effect != null) {
			return effect;
		}
		final Fragment mask = searchNodeArray(name, Game.instance.stage.triggers, type);
		if (mask != null) {
			return mask;
		}

		return null;
	}

	private static Fragment searchNodeArray(String animationName, AnimatedSprite[] nodes, byte type) {
		if (nodes == null || animationName == null || animationName.trim().length() == 0) {
			return null;
		}

		// Scans from the last element to the first, so when two actors share a matching part the
		// higher index wins.
		for (int i = nodes.length - 1; i >= 0; i--) {
			final Fragment ani = searchNode(animationName, nodes[i], type);
			if (ani != null) {
				return ani;
			}
		}

		return null;
	}

	private static Fragment searchNode(String animationName, AnimatedSprite node, byte type) {
		if (node == null || animationName == null || animationName.trim().length() == 0) {
			return null;
		}

		// An actor with no animation, or with one of another variant, counts as no match rather
		// than as an error.
		final SpriteAnimation entry = node.getResource();
		if (entry == null) {
			return null;
		}
		if (entry.getVariant() != type) {
			return null;
		}
		final Fragment ani = entry.findPart(animationName);
		if (ani != null) {
			return ani;
		}

		return null;
	}

	/**
	 * Same order as findNamedEntryOfType, plus the game's effect list. Entries in the two lists
	 * are assumed non-null, since getName is called on them directly.
	 */
	public static SpriteAnimation findEntryByName(String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}

		entries.startIteration();
		while (entries.hasNext()) {
			SpriteAnimation entry = (SpriteAnimation) entries.next();
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		persistentEntries.startIteration();
		while (persistentEntries.hasNext()) {
			SpriteAnimation entry = (SpriteAnimation) persistentEntries.next();
			if (entry.getName().equals(name)) {
				return entry;
			}
		}

		if (Game.instance == null) {
			return null;
		}
		final SpriteAnimation playerEntry = searchEntryByName(name, Game.instance.player);
		if (playerEntry != null) {
			return playerEntry;
		}

		if (Game.instance.stage != null) {
			final SpriteAnimation extra = searchEntriesByName(name, Game.instance.stage.npcs);
			if (extra != null) {
				return extra;
			}
			final SpriteAnimation effect = searchEntriesByName(name, Game.instance.stage.monsters);
			if (effect != null) {
				return effect;
			}
			final SpriteAnimation mask = searchEntriesByName(name, Game.instance.stage.triggers);
			if (mask != null) {
				return mask;
			}
		}

		// Of the game's objects, only BulletPattern and Projectile are examined; any other object
		// type is skipped.
		if (Game.instance.objects != null) {
			ObjectList goodsList = Game.instance.objects;
			goodsList.startIteration();
			while (goodsList.hasNext()) {
				Object obj = goodsList.next();
				if (obj instanceof BulletPattern) {
					BulletPattern goods = (BulletPattern) obj;
					final SpriteAnimation entry = goods.getResource();
					if (entry == null) {
						continue;
					}
					if (entry.getName().equals(name)) {
						return entry;
					}
					continue;
				}
				if (obj instanceof Projectile) {
					Projectile bullet = (Projectile) obj;
					final SpriteAnimation entry = bullet.getResource();
					if (entry == null) {
						continue;
					}
					if (entry.getName().equals(name)) {
						return entry;
					}
					continue;
				}
			}
		}

		return null;
	}

	private static SpriteAnimation searchEntryByName(String animationName, AnimatedSprite node) {
		if (animationName == null || animationName.trim().length() == 0 || node == null) {
			return null;
		}

		SpriteAnimation entry = node.getResource();
		if (entry != null && entry.getName().equals(animationName)) {
			return entry;
		}

		return null;
	}

	/**
	 * Elements of nodes are not null-checked, so every slot must hold an actor; the scan runs from
	 * the last element to the first, as in searchNodeArray.
	 */
	private static SpriteAnimation searchEntriesByName(String animationName, AnimatedSprite[] nodes) {
		if (animationName == null || animationName.trim().length() == 0 || nodes == null) {
			return null;
		}

		for (int i = nodes.length - 1; i >= 0; i--) {
			SpriteAnimation entry = nodes[i].getResource();
			if (entry != null && entry.getName().equals(animationName)) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Returns null when the resource is missing or any read fails; the finally block still closes
	 * both streams after the return inside try.
	 */
	public static PlayerCharacter[] loadConfigs() {
		DataInputStream dataInput = null;
		InputStream stream = null;

		try {
			stream = "".getClass().getResourceAsStream("/ap_c.dat");
			if (stream == null) {
				return null;
			}

			dataInput = new DataInputStream(stream);
			// The count is a signed byte, as in loadCharacters.
			int numObjects = dataInput.readByte();
			return readConfigs(dataInput, numObjects);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			GameUtil.closeStream(dataInput);
			GameUtil.closeStream(stream);
		}
		return null;
	}

	private static PlayerCharacter[] readConfigs(DataInputStream dataInput, int numObjects) throws IOException {
		PlayerCharacter[] configs = new PlayerCharacter[numObjects];
		for (int i = 0; i < numObjects; i++) {
			PlayerCharacter config = new PlayerCharacter();
			config.readTemplate(dataInput);
			configs[i] = config;
		}
		return configs;
	}

	/**
	 * Loads or finds the object through getObject and keeps it only if its kind field equals kind;
	 * for example, id 12 with kind 4 returns null when that object's kind is 9.
	 */
	public static Item2 findObjectOfType(int id, byte kind) {
		Item2 goods = getObject(id);
		if (goods == null) {
			return null;
		}
		if (((IconCell) goods).kind == kind) {
			return goods;
		}
		return null;
	}

	// Returns the cached object, or reads it from the index table and caches it.
	public static Item2 getObject(int id) {
		// The cache is matched on getSpriteIndex, so a cached object is only found again if its
		// sprite index equals the id it was loaded under.
		Item2 object = binarySearchById(objectCache, id);
		if (object == null) {
			// The id must appear in objectIds, which loadIndexTable fills; an absent id returns
			// null without touching the cache.
			int pos = GameUtil.binarySearch(objectIds, id);
			if (pos < 0) {
				return null;
			}
			final int buffPos = objectOffsets[pos];
			// The stream runs from the object's offset to the end of objectData; readObject
			// consumes only what one object needs.
			final ByteArrayInputStream buffInput = new ByteArrayInputStream(objectData, buffPos, objectData.length - buffPos);
			final DataInputStream dataInput = new DataInputStream(buffInput);

			object = readObject(dataInput);

			GameUtil.closeStream(buffInput);
			GameUtil.closeStream(dataInput);

			// A null result from readObject leaves the cache unchanged, so ids that fail to read
			// are not cached and are read again on every call.
			objectCache = insertSorted(objectCache, object);
		}

		return object;
	}

	// Like getObject, but does not add a newly read object to the cache.
	public static Item2 fetchObject(int id) {
		// Each call that misses the cache parses objectData again and returns a fresh object.
		Item2 object = binarySearchById(objectCache, id);
		if (object == null) {
			int pos = GameUtil.binarySearch(objectIds, id);
			if (pos < 0) {
				return null;
			}
			final int buffPos = objectOffsets[pos];

			final ByteArrayInputStream buffInput = new ByteArrayInputStream(objectData, buffPos, objectData.length - buffPos);
			final DataInputStream dataInput = new DataInputStream(buffInput);

			object = readObject(dataInput);

			GameUtil.closeStream(buffInput);
			GameUtil.closeStream(dataInput);
		}

		return object;
	}

	public static Item2 resolveObject(int id) {
		return resolveReference(getObject(id));
	}

	/**
	 * Kinds 4, 5 and 11 are wrapped into new Weapon, Animal and Creature objects; any other kind
	 * returns src itself. The casts need the object's class to fit its kind.
	 */
	public static Item2 resolveReference(Item2 src) {
		if (src == null) {
			return null;
		}

		switch (((IconCell) src).kind) {
		case 4:
			return Weapon.create((Consumable) src);
		case 5:
			return Animal.create((ArmorType) src);
		case 11:
			return Creature.wrap((StageInfo) src);
		}

		return src;
	}

	private static Item2 readObject(DataInputStream dataInput) {
		if (dataInput == null) {
			return null;
		}

		Item2 goods = null;
		try {
			// The first byte picks the class, from 1 to 11. An unknown value leaves goods null, so
			// the load call throws and the catch returns null, as it also does for any read
			// failure.
			final int type = dataInput.readByte();
			switch (type) {
			case 1:
				goods = new Item();
				break;
			case 2:
				goods = new TextItem();
				break;

			case 3:
				goods = new LabeledItem();
				break;

			case 4:
				goods = new Consumable();
				break;

			case 5:
				goods = new ArmorType();
				break;

			case 6:
				goods = new RecordItem();
				break;
			case 7:
				goods = new TileObject();
				break;

			case 8:
				goods = new ItemSlot();
				break;

			case 9:
				goods = new Equipment();
				break;
			case 10:
				goods = new Pickup();
				break;

			case 11:
				goods = new StageInfo();
				break;
			default:
				break;
			}
			goods.load(dataInput);
		} catch (Exception e) {
			return null;
		}

		return goods;
	}

	/**
	 * Plain binary search over an array sorted ascending by getSpriteIndex(); returns null when the
	 * array is null or the id is absent.
	 */
	private static Item2 binarySearchById(Item2[] goodsArray, int id) {
		if (goodsArray == null) {
			return null;
		}

		int low = 0;
		int high = goodsArray.length - 1;
		int middle;
		while (true) {
			if (low > high) {
				// -1 marks a search that ended without a match.
				middle = -1;
				break;
			}
			// Example: for sprite indexes [2,5,9] and id 9, the first probe is middle 1 (5 < 9),
			// so low becomes 2 and the next probe, middle 2, matches.
			middle = (low + high) / 2;
			if (goodsArray[middle].getSpriteIndex() == id) {
				break;
			}
			if (goodsArray[middle].getSpriteIndex() < id) {
				low = middle + 1;
				continue;
			} else {
				high = middle - 1;
				continue;
			}
		}
		if (middle == -1) {
			return null;
		}

		return goodsArray[middle];
	}

	/**
	 * Returns a new array one longer than src, with goods placed before the first element whose
	 * sprite index is not smaller. Example: indexes [3,7,9] and goods 5 copy 3, stop at 7, place
	 * 5, then shift 7 and 9 to give [3,5,7,9]. A null goods returns src unchanged.
	 */
	private static Item2[] insertSorted(Item2[] src, Item2 goods) {
		if (goods == null) {
			return src;
		}

		Item2[] dest;
		if (src == null) {
			dest = new Item2[1];
			dest[0] = goods;
		} else {
			dest = new Item2[src.length + 1];
			int i = 0;
			for (; i < src.length; i++) {
				if (src[i].getSpriteIndex() < goods.getSpriteIndex()) {
					dest[i] = src[i];
				} else {
					break;
				}
			}
			dest[i] = goods;
			i++;
			for (; i < dest.length; i++) {
				dest[i] = src[i - 1];
			}
		}

		return dest;
	}

	public static void stopMidi() {
		if (midiPlayer == null) {
			return;
		}

		// Stop, deallocate and close release the player in that order; the reference is cleared
		// even if one of these calls throws.
		try {
			midiPlayer.stop();
			midiPlayer.deallocate();
			midiPlayer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		midiPlayer = null;

		return;
	}

	public static void resumeMidi() {
		try {
			if (playingMusicId < 0) {
				return;
			}

			// Outside the effects-only mode, the saved track, loop and volume are replayed first;
			// the following start then resumes that player.
			if (!effectsOnly) {
				playMusic(musicId, musicLoop, musicVolume);
			}

			if (midiPlayer != null) {
				midiPlayer.start();
			}

		} catch (Exception e) {
			e.printStackTrace();

			stopMidi();
		}

		return;
	}

	/**
	 * Only acts in the effects-only sound mode. midiId is ignored: track 11 is always played once
	 * at the given level.
	 */
	public static void playSound(int midiId, int volumeLevel) {
		// When effects-only mode is off, sounds are ignored entirely.
		if (!effectsOnly) {
			return;
		}

		soundId = 11;
		musicVolume = volumeLevel;

		startMidi(soundId, 1, musicVolume);
		return;
	}

	/**
	 * In the effects-only mode this returns before saving anything, so the requested track is not
	 * remembered for resumeMidi.
	 */
	public static void playMusic(int midiId, int loop, int volumeLevel) {
		// Outside effects-only mode the request is saved before playback, so a later resumeMidi or
		// setVolumeLevel can replay it.
		if (effectsOnly) {
			return;
		}

		musicId = midiId;
		musicLoop = loop;
		musicVolume = volumeLevel;

		startMidi(musicId, musicLoop, musicVolume);
		return;
	}

	private static void startMidi(int midiId, int loop, int volumeLevel) {
		InputStream stream = null;

		try {
			// volumePercents is indexed by volume level, so volumeLevel must be a valid index;
			// otherwise the exception is caught and printed, and nothing is played.
			int setVolumeLevel = volumePercents[volumeLevel];

			if (midiId < 0) {
				stopMidi();
				return;
			} else if (setVolumeLevel > 0) {
				// A new player is built when the track changes or none exists; the old one is
				// released first so that only one player is held at a time.
				if (midiId != playingMusicId || midiPlayer == null) {
					if (midiPlayer != null) {
						stopMidi();
					}
					stream = "".getClass().getResourceAsStream("/midi/" + midiId + ".mid");
					if (stream == null) {
						// A missing MIDI file returns before playingMusicId is updated; the
						// finally block still runs.
						return;
					}
					midiPlayer = Manager.createPlayer(stream, "audio/midi");
					midiPlayer.addPlayerListener(new AudioPlayerListener());
					// Prefetch realizes the player, which lets the VolumeControl be fetched and
					// set before start.
					midiPlayer.prefetch();
					midiPlayer.setLoopCount(loop);

					VolumeControl vol = (VolumeControl) ((Controllable) midiPlayer).getControl("VolumeControl");
					vol.setLevel(setVolumeLevel);

					midiPlayer.start();
				} else {
					// The same track is loaded but not playing
					if (midiPlayer != null && midiId == playingMusicId && midiPlayer.getState() == Player.PREFETCHED) {
						midiPlayer.start();

					} else {
						// Same track and the player is not in the prefetched state: only the
						// volume is updated.
						VolumeControl vol = (VolumeControl) ((Controllable) midiPlayer).getControl("VolumeControl");
						vol.setLevel(setVolumeLevel);
					}
				}
			} else {
				// A volume of zero or below stops playback, yet playingMusicId is still set to
				// midiId below.
				stopMidi();
			}

			// Reached after each path that does not return early, including the stop on zero
			// volume.
			playingMusicId = midiId;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			GameUtil.closeStream(stream);

		}

		return;
	}

	/**
	 * musicVolume is stored before the range is checked, so an invalid level stays stored even
	 * when volumePercents throws.
	 */
	public static void setVolumeLevel(int level) {
		musicVolume = level;

		int v = volumePercents[level];
		if (midiPlayer != null) {
			// A volume of zero or below stops the player and resets musicVolume to 0, not to
			// the requested level.
			if (v <= 0) {
				stopMidi();
				musicVolume = 0;
				return;
			}
			VolumeControl vol = (VolumeControl) ((Controllable) midiPlayer).getControl("VolumeControl");
			vol.setLevel(v);

			// In effects-only mode the sound track is started again at the new level.
			if (effectsOnly) {
				playSound(11, level);
			}
			return;

		} else if (midiPlayer == null) {

			if (effectsOnly) {
				playSound(11, level);
			} else {
				// Loop count -1 asks the player to loop indefinitely, whatever loop the track was
				// first started with.
				playMusic(musicId, -1, level);
			}
		}

		return;
	}

	public static void setSoundMode(int state) {
		soundMode = state;
		// Only mode 1 plays effects alone; every other value ends that.
		if (soundMode == 1) {
			effectsOnly = true;
		} else {
			effectsOnly = false;
		}
		return;
	}

	public static void loadIndexTable() {
		DataInputStream dataInput = null;
		InputStream stream = null;

		try {
			stream = "".getClass().getResourceAsStream("/ap_i.dat");
			if (stream == null) {
				return;
			}

			dataInput = new DataInputStream(stream);
			// Layout is an int count, then count pairs of a short id and an int offset, then an
			// int byte count and that many bytes; a count of zero or less returns and leaves any
			// earlier tables in place.
			int count = dataInput.readInt();
			if (count <= 0) {
				return;
			}

			objectIds = new short[count];
			objectOffsets = new int[count];
			for (int i = 0; i < count; i++) {
				objectIds[i] = dataInput.readShort();
				objectOffsets[i] = dataInput.readInt();
			}

			int buffSize = dataInput.readInt();
			objectData = new byte[buffSize];
			dataInput.readFully(objectData);

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			GameUtil.closeStream(stream);
			GameUtil.closeStream(dataInput);

		}
	}

	/**
	 * Status ids 0 to 3 map to text entries 59 to 62; any other id yields a marker string, for
	 * example 7 gives "error:7".
	 */
	public static String getStatusText(int id) {
		switch (id) {
		case 0:
			return TextTable.getText(59);
		case 1:
			return TextTable.getText(60);
		case 2:
			return TextTable.getText(61);
		case 3:
			return TextTable.getText(62);
		}

		String s = "error:" + id;

		return s;
	}

	/**
	 * The kind check and the instanceof check must both pass, otherwise null is returned; the
	 * other typed getters below follow the same pattern with kinds 5, 9, 10 and 11.
	 */
	public static Consumable getConsumable(int id) {
		Item2 goods = findObjectOfType(id, (byte) 4);
		if (goods == null) {
			return null;
		}

		if (!(goods instanceof Consumable)) {
			return null;
		}

		return (Consumable) goods;
	}

	public static ArmorType getSceneObject(int id) {
		Item2 goods = findObjectOfType(id, (byte) 5);
		if (goods == null) {
			return null;
		}

		if (!(goods instanceof ArmorType)) {
			return null;
		}

		return (ArmorType) goods;
	}

	public static Equipment getEventObject(int id) {
		Item2 goods = findObjectOfType(id, (byte) 9);
		if (goods == null) {
			return null;
		}

		if (!(goods instanceof Equipment)) {
			return null;
		}

		return (Equipment) goods;
	}

	public static Pickup getActorObject(int id) {
		Item2 goods = findObjectOfType(id, (byte) 10);
		if (goods == null) {
			return null;
		}

		if (!(goods instanceof Pickup)) {
			return null;
		}

		return (Pickup) goods;
	}

	public static StageInfo getRouteObject(int id) {
		Item2 goods = findObjectOfType(id, (byte) 11);
		if (goods == null) {
			return null;
		}

		if (!(goods instanceof StageInfo)) {
			return null;
		}

		return (StageInfo) goods;
	}

	/**
	 * Needs pictures sorted ascending by getId; returns null when pictures is null or the id is
	 * absent.
	 */
	public static ObjectState findPicById(int pId) {
		ObjectState outPic = null;

		ObjectState[] entry = pictures;
		if (entry != null) {
			int low = 0;
			int high = entry.length - 1;
			int middle = -1;

			while (true) {
				// Binary search over pictures by id. When low > high the loop ends, and the check
				// afterwards rejects the last probe if it did not match.
				if (low > high) {
				} else {
					middle = (low + high) / 2;
					if (entry[middle].getId() == pId) {
					} else {
						if (entry[middle].getId() < pId) {
							low = middle + 1;
						} else {
							high = middle - 1;
						}
						continue;
					}
				}
				break;
			}
			// middle stays -1 for an empty array; otherwise it holds the last probe, which may not
			// match.
			if (middle != -1 && entry[middle].getId() == pId) {
				outPic = entry[middle];
			}

		}
		return outPic;
	}

	public static Object getRecordHead(int recordId) {
		// The resource name is "r_head" followed by the decimal id, for example "r_head3" for
		// record 3.
		SpriteAnimation head = SpriteAnimation.load("r_head" + recordId);
		return head;
	}

	/**
	 * Linear scan for the first descriptor whose name equals animationName exactly; a null name
	 * never matches, so it returns null.
	 */
	public static Descriptor findAnimation(String animationName) {
		Descriptor descriptor = null;
		if (animations == null) {
			return null;
		}
		int i = 0;
		for (i = 0; i < animations.length; i++) {
			if (animations[i].name.equals(animationName)) {
				descriptor = animations[i];
				break;
			}
		}
		return descriptor;
	}

	public static void loadAnimations() {
		DataInputStream dataInput = null;
		InputStream stream = null;

		try {
			stream = "".getClass().getResourceAsStream("/ap_ani.dat");
			if (stream == null) {
				return;
			}

			dataInput = new DataInputStream(stream);
			int items = dataInput.readByte();

			// The array is only allocated on the first load; later loads overwrite it in place, so
			// they need a count no larger than the first one.
			if (animations == null) {
				animations = new Descriptor[items];
			}
			for (int i = 0; i < items; i++) {
				Descriptor descriptor = new Descriptor();
				descriptor.name = dataInput.readUTF();
				// Width and height are stored as signed bytes.
				descriptor.width = dataInput.readByte();
				descriptor.height = dataInput.readByte();
				animations[i] = descriptor;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			GameUtil.closeStream(dataInput);
			GameUtil.closeStream(stream);

		}
	}

	public static void loadPictures() {
		InputStream stream = null;
		DataInputStream dataInput = null;

		try {
			stream = "".getClass().getResourceAsStream("/ap_pic.dat");
			if (stream == null) {
				return;
			}

			dataInput = new DataInputStream(stream);
			int numObjects = dataInput.readByte();
			// As in loadAnimations, the array is allocated only on the first call; any read error
			// is ignored and leaves the entries read so far.
			if (pictures == null) {
				pictures = new ObjectState[numObjects];
			}

			for (int i = 0; i < numObjects; i++) {
				ObjectState picState = new ObjectState();
				picState.load(dataInput);
				pictures[i] = picState;
			}

		} catch (Exception e) {
		} finally {
			GameUtil.closeStream(dataInput);
			GameUtil.closeStream(stream);
		}
	}

	/**
	 * Marks every loaded picture as not collected and enabled again; null slots are skipped.
	 */
	public static void resetPictures() {
		if (pictures == null) {
			return;
		}
		for (int i = 0; i < pictures.length; i++) {
			if (pictures[i] == null) {
				continue;
			}
			pictures[i].setCollected(false);
			pictures[i].setEnabled(true);
		}
		return;
	}

	/**
	 * Needs loadPictures to have run, since pictures.length is read without a null check; returns
	 * the first picture whose type equals key, or null.
	 */
	public static ObjectState findPicByKey(int key) {
		ObjectState outPic = null;
		for (int i = 0; i < pictures.length; i++) {
			if (pictures[i] == null) {
				continue;
			}
			if (pictures[i].getType() == key) {
				outPic = pictures[i];
				break;
			}
		}
		return outPic;
	}

	/**
	 * Needs pictures to be loaded; returns a new Vector, in array order, of the pictures whose
	 * kind equals kind.
	 */
	public static Vector collectByType(int kind) {
		Vector vectorPic = new Vector();
		for (int i = 0; i < pictures.length; i++) {
			if (pictures[i] == null) {
				continue;
			}
			if (((IconCell) pictures[i]).kind == kind) {
				vectorPic.addElement(pictures[i]);
			}
		}
		return vectorPic;
	}

	/**
	 * A picture is added once if its kind matches any value in kindArray; null slots never match,
	 * and an empty kindArray gives an empty result.
	 */
	public static Vector collectByTypes(int[] kindArray) {
		Vector vectorPic = new Vector();
		for (int i = 0; i < pictures.length; i++) {
			boolean matches = false;
			for (int j = 0; j < kindArray.length; j++) {
				if (pictures[i] == null) {
					continue;
				}
				if (((IconCell) pictures[i]).kind == kindArray[j]) {
					matches = true;
					break;
				}
			}
			if (matches) {
				vectorPic.addElement(pictures[i]);
			}
		}
		return vectorPic;
	}

	public static void addPersistentEntry(SpriteAnimation entry) {
		if (entry != null) {
			persistentEntries.addLast(entry);
		}
	}

	/**
	 * Empties only the persistent list; entries added through addEntry stay searchable.
	 */
	public static void clearPersistentEntries() {
		persistentEntries.clear();
	}

	/**
	 * Delegates the reset to QuestRecord.resetProgress.
	 */
	public static void resetLifecycle() {
		QuestRecord.resetProgress();
	}
}
