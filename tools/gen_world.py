#!/usr/bin/env python3
"""Builds the world's data files in src/main/resources from the sources in tools/data/world.

Run from anywhere:  python3 tools/gen_world.py   (tools/mkdata.py runs it too)

The game reads them with java.io.DataInputStream (big-endian; strings as by writeUTF). Each
writer below follows the reader named beside it, field for field. Sources ('#' starts a comment):
  world/objects*.py      /ap_i.dat    the object table (one file per part of the game): a list of records, one dict each (OBJECT_FIELDS)
  world/heroes.py        /ap_c.dat    the hero templates: a list of dicts (HERO_FIELDS)
  world/achievements.txt /ap_cj.dat   one achievement a line, by index (ACHIEVEMENT_FIELDS, tab-separated)
  world/sprite_sizes.txt /ap_ani.dat  sprite name, width and height in 24-px tiles (collision size)
  world/world_map.txt    /ap_m.dat    id, x, y of a marker on the world map picture
  world/tilesheets.txt   /map/<n>.png placeholder tile sheets: n, width, height, colour
  world/sprites.txt      /sprite/<name>.ani + .fra   placeholder sprites: name, width, height,
                         colour, bone count (bones 0..count-1, one frame each)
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
    return b"".join(utf(record[name]) if code == "utf" else struct.pack(">" + code, record[name])
                    for name, code in fields)


# --- /ap_i.dat (GameResources.loadIndexTable, readObject) -----------------------------------

# Item2.readBase: the object id, its name, its icon number (a cell of the icon sheets).
BASE_FIELDS = [("id", "h"), ("name", "utf"), ("icon", "b")]
OBJECT_FIELDS = {
    1: [("kind", "b"), ("effectType", "b"), ("percent", "b"), ("bonus", "h"),       # Item.load
        ("baseValue", "h")],
    4: [("id2", "h"), ("quantity", "h"), ("price", "h"), ("effect", "b"),            # Consumable.load
        ("duration", "b"), ("bonus", "b"), ("range", "b"), ("cooldown", "b"),
        ("element", "b"), ("stack", "b")],
    5: [("itemId", "h"), ("power", "h"), ("range", "h"), ("rank", "b"),             # Item3.load
        ("speed", "b"), ("damage", "b"), ("cooldown", "b"), ("armor", "b")],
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
        body += struct.pack(">b", r["type"]) + pack(BASE_FIELDS + OBJECT_FIELDS[r["type"]], r, what)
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


# --- /ap_ani.dat (GameResources.loadAnimations) and /ap_m.dat (loadSpriteTable) -------------

def gen_sprite_sizes():
    sizes = [(f[0], int(f[1]), int(f[2])) for _, f in rows("sprite_sizes.txt")]
    return struct.pack(">b", len(sizes)) + b"".join(utf(s) + struct.pack(">bb", w, h) for s, w, h in sizes)


def gen_world_map():
    marks = [tuple(int(x) for x in f[:3]) for _, f in rows("world_map.txt")]
    return struct.pack(">h", len(marks)) + b"".join(struct.pack(">hhh", *m) for m in marks)


# --- sprites (SpriteAnimation.loadSprite, Fragment.load, AnimationFrame.read, Animation.load) --

FRAME_TICKS = 6


def sprite_files(name, width, height, rgba, bones):
    """One part (a Fragment from <name>.fra), one frame drawing its cell 0 centred on the actor's
    foot point, and bones 0..bones-1 each showing that frame; no hit box."""
    ani = struct.pack(">B", 1) + struct.pack(">B", 0) + utf(name)
    ani += struct.pack(">B", 1) + struct.pack(">B", 0)                      # frame 0
    ani += struct.pack(">?B", False, 1) + struct.pack(">BBhhb", 0, 0, -(width // 2), -height, 0)
    ani += struct.pack(">B", bones)
    for bone in range(bones):
        ani += struct.pack(">Bh", bone, 1) + struct.pack(">Bbbb", 0, FRAME_TICKS, 0, 0)
    fra = struct.pack(">B", 1) + struct.pack(">bBBBB", 0, 0, 0, width, height) + struct.pack(">b", 0)
    return ani, fra + blank_png(width, height, rgba)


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


NODE_WRITERS = {4: node_4, 9: node_9, 12: node_12}


def write_node(n):
    """ScriptNode.readNode: the type byte, then the fields of that type."""
    return struct.pack(">b", n["type"]) + NODE_WRITERS[n["type"]](n)


# MapObject.load, then SceneObject.load (kind 1).
ENTITY_FIELDS = [("id", "h"), ("label", "utf"), ("x", "h"), ("y", "h"), ("visible", "b"),
                 ("enabled", "b"), ("facing", "b"), ("unused", "b"), ("unused", "h"), ("unused", "h")]
KIND_FIELDS = {
    1: [("sprite", "utf"), ("passable", "b"), ("portrait", "b"), ("overlay", "b"), ("index", "b")],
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
        "ap_ani.dat": gen_sprite_sizes(),
        "ap_m.dat": gen_world_map(),
    }
    for _, f in rows("tilesheets.txt"):
        files["map/%d.png" % int(f[0])] = blank_png(int(f[1]), int(f[2]), colour(f[3]))
    for _, f in rows("sprites.txt"):
        ani, fra = sprite_files(f[0], int(f[1]), int(f[2]), colour(f[3]), int(f[4]))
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
