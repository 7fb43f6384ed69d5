#!/usr/bin/env python3
"""Builds the world's data files in src/main/resources from the sources in tools/data/world.

Run from anywhere:  python3 tools/gen_world.py   (tools/mkdata.py runs it too)

The game reads them with java.io.DataInputStream (big-endian; strings as by writeUTF). Each
writer below follows the reader named beside it, field for field. Sources ('#' starts a comment):
  world/objects*.py      /ap_i.dat    the object table (one file per part of the game): a list of records, one dict each (OBJECT_FIELDS)
  world/heroes.py        /ap_c.dat    the hero templates: a list of dicts (HERO_FIELDS)
  world/achievements.txt /ap_cj.dat   one achievement a line, by index (ACHIEVEMENT_FIELDS, tab-separated)
  world/quests.txt       /ap_q.dat    one quest a line (QUEST_FIELDS, tab-separated)
  world/pictures.py      /ap_pic.dat  the collection and its recipes: a list of dicts (PICTURE_FIELDS)
  world/sprite_sizes.txt /ap_ani.dat  sprite name, width and height in 24-px tiles (collision size)
  world/world_map.txt    /ap_m.dat    id, x, y of a marker on the world map picture
  world/tilesheets.txt   /map/<n>.png placeholder tile sheets: n, width, height, colour
  world/sprites.txt      /sprite/<name>.ani + .fra   placeholder sprites: name, width, height,
                         colour, bone count (bones 0..count-1, one frame each), bones with a hit box
  world/maps/<id>.py     /map/<id>.m2 one map: tiles, blocked cells, scripts, entities (see write_map)
Add a map or a table row by editing its source only; a new kind of script node or object needs
its layout added here (NODE_WRITERS, OBJECT_FIELDS).
"""
import ast
import os
import struct

from mkdata import utf
from png import blank_png

TOOLS = os.path.dirname(os.path.abspath(__file__))
WORLD = os.path.join(TOOLS, "data", "world")
OUT = os.path.join(TOOLS, "..", "src", "main", "resources")


# --- sources -------------------------------------------------------------------------------

def literal(name):
    with open(os.path.join(WORLD, name), encoding="utf-8") as f:
        return ast.literal_eval(f.read())


def objects():
    """Every objects*.py source, one list (the table is split by the part of the game it serves)."""
    return [r for name in sorted(os.listdir(WORLD))
            if name.startswith("objects") and name.endswith(".py") for r in literal(name)]


def rows(name):
    with open(os.path.join(WORLD, name), encoding="utf-8") as f:
        for n, line in enumerate(f.read().splitlines(), 1):
            if line.strip() and not line.startswith("#"):
                yield n, line.split("\t")


def colour(text):
    """#rrggbb: one flat opaque colour; -: fully transparent."""
    return (0, 0, 0, 0) if text == "-" else tuple(bytes.fromhex(text[1:])) + (255,)


def pack(fields, record, what):
    """Writes record's fields in the order of fields: (name, struct code or 'utf')."""
    missing = [name for name, _ in fields if name not in record]
    if missing:
        raise ValueError("%s: fields missing: %s" % (what, missing))
    return b"".join(utf(record[name]) if code == "utf" else code(record[name]) if callable(code)
                    else struct.pack(">" + code, record[name]) for name, code in fields)


def table(fmt):
    """A list field: a byte count, then each entry (a tuple, or one value) packed with fmt."""
    return lambda entries: struct.pack(">b", len(entries)) + b"".join(
        struct.pack(">" + fmt, *(e if isinstance(e, tuple) else (e,))) for e in entries)


# --- /ap_i.dat (GameResources.loadIndexTable, readObject) -----------------------------------

# Item2.readBase: the object id, its name, its icon number (a cell of the icon sheets).
BASE_FIELDS = [("id", "h"), ("name", "utf"), ("icon", "b")]
OBJECT_FIELDS = {
    1: [("kind", "b"), ("effectType", "b"), ("percent", "b"), ("bonus", "h"),       # Item.load
        ("baseValue", "h")],
    2: [("text", "utf")],                                                           # TextItem.load
    3: [("unused", "h"), ("text", "utf")],                                          # LabeledItem.load
    4: [("id2", "h"), ("quantity", "h"), ("price", "h"), ("effect", "b"),            # Consumable.load
        ("duration", "b"), ("bonus", "b"), ("range", "b"), ("cooldown", "b"),
        ("element", "b"), ("stack", "b")],
    5: [("itemId", "h"), ("power", "h"), ("range", "h"), ("rank", "b"),             # Item3.load
        ("speed", "b"), ("damage", "b"), ("cooldown", "b"), ("armor", "b")],
    6: [("category", "h"), ("value", "h"), ("level", "b"), ("flags", "b"),          # RecordItem.load
        ("entries", table("hb"))],
    7: [("hp", "h"), ("row", "b"), ("col", "b"), ("unused", "b"), ("posX", "h"),      # TileObject.load
        ("direction", "b"), ("status", "b")],
    9: [("id2", "h"), ("level", "b"), ("slot", "b"), ("attackBonus", "b"),           # Equipment.load
        ("defenseBonus", "b"), ("kind", "b"), ("tier", "b"), ("durability", "b"), ("weight", "b"),
        ("rank", "b"), ("rarity", "b"), ("power", "h"), ("value", "h")],
    10: [("itemId", "h"), ("amount", "h"), ("param", "b"), ("kind", "b"),          # Pickup.load
         ("extra", "b"), ("extra2", "b")],
    11: [("seed", "h"), ("stamp", "i"), ("checksum", "i"), ("originX", "h"),         # StageInfo.load
         ("offsetY", "h"), ("offsetX", "h"), ("originY", "h"), ("originZ", "h"), ("boundsX", "h"),
         ("boundsY", "h"), ("boundsW", "h"), ("boundsH", "h"), ("extra", "h"), ("maxHp", "h"),
         ("minHp", "h"), ("scale", "h"), ("tail", "b"), ("rows", "b"), ("align", "b"), ("pad", "b"),
         ("level", "b"), ("state", "b"), ("mode", "b"), ("variant", "b"), ("count", "b"),
         ("unused", "b"), ("delay", "b"), ("speed", "b"), ("frames", "b"), ("width", "b"),
         ("height", "b"), ("cols", "b"), ("layer", "b"), ("priority", "b"), ("drops", table("hb")),
         ("thresholds", table("b"))],
}


def gen_objects():
    records = sorted(objects(), key=lambda r: r["id"])
    ids = [r["id"] for r in records]
    if len(set(ids)) != len(ids):
        raise ValueError("objects.py: an id twice")
    index, body = b"", b""
    for r in records:
        what = "objects.py: object %d" % r["id"]
        index += struct.pack(">hi", r["id"], len(body))
        body += struct.pack(">b", r["type"]) + pack(BASE_FIELDS + OBJECT_FIELDS[r["type"]], dict(r, unused=0), what)
    return struct.pack(">i", len(records)) + index + struct.pack(">i", len(body)) + body


# --- /ap_c.dat (GameResources.loadConfigs, PlayerCharacter.readTemplate) --------------------

# item0 must be a kind-4 object, item1 a kind-5 one (readTemplate casts them); item2 may be -1.
HERO_FIELDS = [("name", "utf"), ("sprite", "utf"), ("level", "b"), ("expToNext", "b"),
               ("unused", "b"), ("foodRate", "b"), ("hp", "b"), ("mp", "b"), ("speed", "b"),
               ("str", "b"), ("agi", "b"), ("int", "b"), ("item0", "h"), ("item1", "h"),
               ("item2", "h")]


def gen_heroes():
    heroes = literal("heroes.py")
    kinds = dict((r["id"], r["type"]) for r in objects())
    for n, h in enumerate(heroes):
        if kinds.get(h["item0"]) != 4 or kinds.get(h["item1"]) != 5:
            raise ValueError("heroes.py: hero %d: item0 must be a kind-4 object, item1 kind 5" % n)
    return struct.pack(">b", len(heroes)) + b"".join(
        pack(HERO_FIELDS, dict(h, unused=0), "heroes.py: hero %d" % n) for n, h in enumerate(heroes))


# --- /ap_cj.dat (GameResources.loadCharacters, ItemInfo.read) -------------------------------

# gems = ItemInfo.level, points = power, target = defense (the value a check compares with),
# gold = count. The code reads indices 0..46 without a bounds check.
ACHIEVEMENT_FIELDS = [("type", "b"), ("gems", "b"), ("name", "utf"), ("description", "utf"),
                      ("points", "h"), ("target", "h"), ("gold", "h")]


def gen_achievements():
    out = []
    for n, f in rows("achievements.txt"):
        if int(f[0]) != len(out) or len(f) != 8:
            raise ValueError("achievements.txt:%d: want index %d and 7 fields" % (n, len(out)))
        r = dict(zip([name for name, _ in ACHIEVEMENT_FIELDS], f[1:]))
        for name, code in ACHIEVEMENT_FIELDS:
            if code != "utf":
                r[name] = int(r[name])
        out.append(pack(ACHIEVEMENT_FIELDS, r, "achievements.txt:%d" % n))
    if not 47 <= len(out) <= 64:
        raise ValueError("achievements.txt: 47..64 entries (a flag bit each), got %d" % len(out))
    return struct.pack(">b", len(out)) + b"".join(out)


# --- /ap_q.dat (QuestRecord.loadTasks) ------------------------------------------------------

# next: the quest accepted when this one is done, or -1; trigger: the object (or monster) the
# quest counts, goal times, or -1 for a quest that only a script (type 66) completes.
QUEST_FIELDS = [("id", "b"), ("name", "utf"), ("description", "utf"), ("next", "b"),
                ("reward", "b"), ("trigger", "h"), ("goal", "b")]


def gen_quests():
    out = []
    for n, f in rows("quests.txt"):
        if len(f) != 7:
            raise ValueError("quests.txt:%d: want 7 fields" % n)
        r = dict(zip([name for name, _ in QUEST_FIELDS], f))
        for name, code in QUEST_FIELDS:
            if code != "utf":
                r[name] = int(r[name])
        out.append(pack(QUEST_FIELDS, r, "quests.txt:%d" % n))
    return struct.pack(">B", len(out)) + b"".join(out)


# --- /ap_pic.dat (GameResources.loadPictures, ObjectState.load) -----------------------------

# The collection entries, sorted by id (findPicById searches them). kind 4/5/11: the page of
# MenuScreen; recipe (optional): the slot block (a, b, cost).
PICTURE_FIELDS = [("id", "h"), ("type", "h"), ("posX", "h"), ("posY", "h"), ("direction", "b"),
                  ("status", "b"), ("level", "b"), ("kind", "b"), ("unused", "b"), ("row", "b"),
                  ("col", "b"), ("name", "utf"), ("description", "utf"),
                  ("recipe", lambda r: struct.pack(">?", r is not None) + (struct.pack(">hhb", *r) if r else b""))]


def gen_pictures():
    pictures = sorted(literal("pictures.py"), key=lambda r: r["id"])
    return struct.pack(">b", len(pictures)) + b"".join(
        pack(PICTURE_FIELDS, dict(dict(recipe=None, unused=0), **p), "pictures.py: %d" % p["id"]) for p in pictures)


# --- /ap_ani.dat (GameResources.loadAnimations) and /ap_m.dat (loadSpriteTable) -------------

def gen_sprite_sizes():
    sizes = [(f[0], int(f[1]), int(f[2])) for _, f in rows("sprite_sizes.txt")]
    return struct.pack(">b", len(sizes)) + b"".join(utf(s) + struct.pack(">bb", w, h) for s, w, h in sizes)


def gen_world_map():
    marks = [tuple(int(x) for x in f[:3]) for _, f in rows("world_map.txt")]
    return struct.pack(">h", len(marks)) + b"".join(struct.pack(">hhh", *m) for m in marks)


# --- sprites (SpriteAnimation.loadSprite, Fragment.load, AnimationFrame.read, Animation.load) --

FRAME_TICKS = 6


def sprite_files(name, width, height, rgba, bones, hits=()):
    """One part (a Fragment from <name>.fra), one frame drawing its cell 0 centred on the actor's
    foot point, and bones 0..bones-1 each showing that frame; the bones in hits show it in frame
    1, which has a hit box over the actor's tile and the eight around it."""
    part = struct.pack(">B", 1) + struct.pack(">BBhhb", 0, 0, -(width // 2), -height, 0)
    ani = struct.pack(">B", 1) + struct.pack(">B", 0) + utf(name)
    ani += struct.pack(">B", 2) + struct.pack(">B?", 0, False) + part       # frame 0
    ani += struct.pack(">B?bbbb", 1, True, -36, -48, 36, 24) + part         # frame 1
    ani += struct.pack(">B", bones)
    for bone in range(bones):
        ani += struct.pack(">Bh", bone, 1) + struct.pack(">Bbbb", bone in hits, FRAME_TICKS, 0, 0)
    fra = struct.pack(">B", 1) + struct.pack(">bBBBB", 0, 0, 0, width, height) + struct.pack(">b", 0)
    return ani, fra + blank_png(width, height, rgba)


def bone_range(text):
    """"15-23" or "50": the bones it names."""
    first, _, last = text.partition("-")
    return range(int(first), int(last or first) + 1)


# --- /map/<id>.m2 (TileMap.loadMapData, readHeader, loadScript, readEntities) ---------------

def node_4(n):        # a sequence: its children one after another
    return struct.pack(">i", len(n["children"])) + b"".join(write_node(c) for c in n["children"])


def node_9(n):        # change map (or place the hero): at a tile, or at an object of the map
    out = struct.pack(">h", n["map"])
    if "object" in n:
        out += struct.pack(">bB", 1, n["object"])
    else:
        out += struct.pack(">bhh", 0, n["x"], n["y"])
    return out + struct.pack(">?", n.get("flag", False))


def node_12(n):       # script variable: op 1 sets it to value, op 2 adds value
    return struct.pack(">Bbb", n["var"], n["value"], {"set": 1, "add": 2}[n["op"]])


def children(n):      # readChildren: a short count, then the nodes
    return struct.pack(">h", len(n.get("children", []))) + b"".join(write_node(c) for c in n.get("children", []))


def node_1(n):        # a line in the dialog box, said by map object `speaker`, with its label and
    bits = ("name" in n) | ("portrait" in n) << 1    # portrait unless name/portrait are given
    out = utf(n["text"]) + struct.pack(">Bb", n["speaker"], bits)
    out += utf(n["name"]) if "name" in n else b""
    out += struct.pack(">b", n["portrait"]) if "portrait" in n else b""
    return out + struct.pack(">bb", n.get("flags", 0), n.get("bone", 0))


def node_2(n):        # a choice: its children are the answers (type 3), each with its branch
    return struct.pack(">b", len(n["children"])) + b"".join(write_node(c) for c in n["children"])


def node_3(n):        # an answer of a choice: its text, then its branch
    return utf(n["text"]) + children(n)


def node_5(n):        # an actor walks `tiles` tiles in direction dir (0 right, 1 left, 2 down, 3 up)
    return struct.pack(">hbhbh", n["actor"], n["dir"], n["tiles"], n["facing"], n.get("speed", 4))


def node_7(n):        # camera: mode 0x21 eases to tile (x, y) by `step` px a frame
    return struct.pack(">bbiihb", n["mode"], n["step"], n["x"], n["y"], n.get("actor", -1), n.get("follow", 0))


def node_8(n):        # the camera follows an actor (0 the hero)
    return struct.pack(">b", n["actor"])


def node_15(n):       # a stat of a combatant (a trigger: stat 29 > 0 runs its script)
    return struct.pack(">hbhb", n["actor"], n["stat"], n["value"], {"set": 0, "add": 1}[n["op"]])


def node_16(n):       # runs its children when var/quest state compares true with value
    on = {"var": 0, "quest": 4}[n["on"]]
    out = struct.pack(">b", on) + struct.pack(">B" if on == 0 else ">b", n["index"])
    return out + struct.pack(">bh", {">": 0, "==": 1, "<": 2}[n["cmp"]], n["value"]) + children(n)


def node_34(n):       # music: /midi/<music>.mid, loop -1 for ever
    return struct.pack(">bb", n["music"], n["loop"])


def node_36(n):       # gives count of an object (-1 gold, -2 gems), an item with its popup; mode 2
    return struct.pack(">hbh", n["object"], n.get("mode", 0), n["count"])    # equips a creature


def node_38(n):       # the chest the hero faces: gives count of object (-1 gold); paid 1 asks for the unlock
    return struct.pack(">hhb", n["object"], n["count"], n.get("paid", 0))


def node_40(n):       # the shop, selling these objects
    return struct.pack(">h", len(n["items"])) + b"".join(struct.pack(">h", i) for i in n["items"])


def node_53(n):       # waits a number of frames
    return struct.pack(">h", n["frames"])


def node_55(n):       # flashes the screen in colour: `frames` frames on, `idle` off, until type 56
    return struct.pack(">bbi", n["idle"], n["frames"], n["colour"])


def node_57(n):       # shakes the screen by amplitude px: `frames` frames on, `idle` off, until type 58
    return struct.pack(">bbb", n["idle"], n["frames"], n["amplitude"])


def node_62(n):       # a CG: /<image>.png with the text scrolling under it
    return utf(n["text"]) + utf(n["image"]) + struct.pack(">b", 0)


def node_65(n):       # emote `rface` bone over an actor
    return struct.pack(">Bb", n["actor"], n["emote"])


def node_66(n):       # accepts or completes quest (ap_q.dat id, 1..99); quest 0: the story, its
    # lines (children) kept for the map page's replay and marker its /ap_m.dat id there
    return struct.pack(">bbb", {"accept": 0, "complete": 1}[n["op"]], n["quest"], n.get("marker", 0)) + children(n)


def node_none(n):     # 56, 58, 70 (the save point), 87 (the autosave): no fields
    return b""


NODE_WRITERS = {1: node_1, 2: node_2, 3: node_3, 4: node_4, 5: node_5, 7: node_7, 8: node_8, 9: node_9,
                12: node_12, 15: node_15, 16: node_16, 34: node_34, 36: node_36, 38: node_38, 40: node_40,
                53: node_53, 55: node_55, 56: node_none, 57: node_57, 58: node_none, 62: node_62,
                65: node_65, 66: node_66, 70: node_none, 87: node_none}


def write_node(n):
    """ScriptNode.readNode: the type byte, then the fields of that type."""
    return struct.pack(">b", n["type"]) + NODE_WRITERS[n["type"]](n)


# MapObject.load, then SceneObject.load (kind 1) or Player2.load (kind 3).
ENTITY_FIELDS = [("id", "h"), ("label", "utf"), ("x", "h"), ("y", "h"), ("visible", "b"),
                 ("enabled", "b"), ("facing", "b"), ("unused", "b"), ("unused", "h"), ("unused", "h")]
KIND_FIELDS = {
    1: [("sprite", "utf"), ("passable", "b"), ("portrait", "b"), ("overlay", "b"), ("index", "b")],
    # a monster (Monster2.load): its kind-11 object, and the respawn time in 12-frame units (-1 never)
    2: [("monster", "h"), ("respawn", "b")],
    # a trigger (Player2.load): its map script runs while its stat 29 is above 0; template: a kind-11
    # object for its stats, or 0
    3: [("sprite", "utf"), ("passable", "b"), ("portrait", "b"), ("overlay", "b"), ("source", "b"),
        ("template", "h")],
}


def layer_codes(rows_, legend, frames):
    cells = [legend[c] for row in rows_ for c in row]
    out = b""
    if frames > 127:
        return b"".join(struct.pack(">B", 255 if c is None else c) for c in cells)
    i = 0
    while i < len(cells):
        if cells[i] is None:
            run = 0
            while i < len(cells) and cells[i] is None and run < 128:
                run += 1
                i += 1
            out += struct.pack(">b", -run)
        else:
            out += struct.pack(">b", cells[i])
            i += 1
    return out


def write_map(map_id):
    """maps/<id>.py: name; tiles (list of {sheet, frames, w, h}: sheet n is /map/<n>.png, frame
    codes count on through the list); legend (char: frame code or None for empty); solid (the
    chars that block); layers (two lists of rows, ground and upper); scripts ({id: node}: -3
    enter, -4 exit, else the entity with that id); entities (list of dicts, KIND_FIELDS)."""
    m = literal(os.path.join("maps", "%d.py" % map_id))
    what = "maps/%d.py" % map_id
    height, width = len(m["layers"][0]), len(m["layers"][0][0])
    for layer in m["layers"]:
        if len(layer) != height or any(len(row) != width for row in layer):
            raise ValueError("%s: every layer must be %dx%d" % (what, width, height))
    frames = sum(t["frames"] for t in m["tiles"])

    bodies = [(sid, write_node(node)) for sid, node in sorted(m["scripts"].items())]
    scripts = struct.pack(">B", len(bodies)) + b"".join(struct.pack(">bi", sid, len(b)) for sid, b in bodies)
    scripts += b"".join(b for _, b in bodies)

    tiles = struct.pack(">bBBB", len(m["layers"]), width, height, len(m["tiles"]))
    for t in m["tiles"]:
        tiles += struct.pack(">BBBBb", t["sheet"], t["frames"], t["w"], t["h"], 0) + utf("") + struct.pack(">B", 0)
    for layer in m["layers"]:
        tiles += layer_codes(layer, m["legend"], frames)
    cells = [c in m["solid"] for row in m["layers"][0] for c in row]
    bits = bytearray((len(cells) + 7) // 8)
    for i, solid in enumerate(cells):
        if solid:
            bits[i // 8] |= 1 << (i % 8)
    tiles += bytes(bits)

    entities = struct.pack(">h", len(m["entities"]))
    for e in m["entities"]:
        e = dict(e, unused=0)
        entities += struct.pack(">b", e["kind"]) + pack(ENTITY_FIELDS + KIND_FIELDS[e["kind"]], e,
                                                        "%s: entity %d" % (what, e["id"]))

    return utf(m["name"]) + struct.pack(">bii", 0, len(scripts), 0) + scripts + tiles + entities


# --- output --------------------------------------------------------------------------------

def outputs():
    files = {
        "ap_i.dat": gen_objects(),
        "ap_c.dat": gen_heroes(),
        "ap_cj.dat": gen_achievements(),
        "ap_q.dat": gen_quests(),
        "ap_pic.dat": gen_pictures(),
        "ap_ani.dat": gen_sprite_sizes(),
        "ap_m.dat": gen_world_map(),
    }
    for _, f in rows("tilesheets.txt"):
        files["map/%d.png" % int(f[0])] = blank_png(int(f[1]), int(f[2]), colour(f[3]))
    for _, f in rows("sprites.txt"):
        hits = [b for r in (f[5].split(",") if len(f) > 5 else []) for b in bone_range(r)]
        ani, fra = sprite_files(f[0], int(f[1]), int(f[2]), colour(f[3]), int(f[4]), hits)
        files["sprite/%s.ani" % f[0]] = ani
        files["sprite/%s.fra" % f[0]] = fra
    for name in sorted(os.listdir(os.path.join(WORLD, "maps"))):
        if name.endswith(".py"):
            files["map/%s.m2" % name[:-3]] = write_map(int(name[:-3]))
    return files


def main():
    files = outputs()
    for path, data in sorted(files.items()):
        out = os.path.join(OUT, path)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "wb") as f:
            f.write(data)
    print("%-10s %6d files" % ("world", len(files)))


if __name__ == "__main__":
    main()
