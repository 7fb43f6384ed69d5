#!/usr/bin/env python3
"""Builds the game's data files in src/main/resources from the plain sources in tools/data.

Run from anywhere:  python3 tools/mkdata.py [name ...]   (no name: build every file)

The game reads its files with java.io.DataInputStream (big-endian). Strings are written as by
DataOutputStream.writeUTF: an unsigned 16-bit byte length, then modified UTF-8 (U+0000 as
C0 80, characters above U+FFFF as two 3-byte surrogates).

Sources (UTF-8 text):
  data/text.txt   one text a line: id<TAB>text[<TAB>comment]; ids 0..max with no gap; '#' lines
                  are comments; in the text, \\n is a newline and \\\\ a backslash.
  data/tips.txt   one loading tip a line (blank lines skipped).
  data/help.txt, data/help2.txt   the help pages, one line a line (blank lines kept).

Add a file: write a gen_<name>() that returns the bytes, and list it in GENERATORS.
"""
import os
import struct
import sys

TOOLS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(TOOLS, "data")
OUT = os.path.join(TOOLS, "..", "src", "main", "resources")

# Ids whose texts the code compares with equals() against others of the same menu, so each must
# differ from the rest (MainMenuScreen, MainMenu, MainMenu2, SaveSlotScreen, CardTablePanel,
# BattleScreen, InventoryPanel, PagedTextBox.confirm, PlayerCharacter death menu).
DISTINCT = [4, 5, 6, 7, 10, 11, 12, 14, 26, 30, 33, 37, 41, 42, 46, 54, 57, 64, 65, 66, 68, 69,
            70, 71, 80, 82, 106, 107, 143, 144]
# Literal entries of the title menu that share its dispatch with the ids above.
TITLE_LITERALS = ["QQ游戏中心", "更多游戏"]


# --- writers -------------------------------------------------------------------------------

def utf(s):
    """DataOutputStream.writeUTF(s)."""
    units = s.encode("utf-16-be")
    out = bytearray()
    for i in range(0, len(units), 2):
        c = (units[i] << 8) | units[i + 1]
        if 0x0001 <= c <= 0x007F:
            out.append(c)
        elif c <= 0x07FF:
            out += bytes((0xC0 | (c >> 6), 0x80 | (c & 0x3F)))
        else:
            out += bytes((0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)))
    if len(out) > 0xFFFF:
        raise ValueError("string too long for writeUTF: %r" % s[:20])
    return struct.pack(">H", len(out)) + bytes(out)


def string_table(strings):
    """GameUtil.readStringArray / readTextResource: short n (> 0), then n UTF strings."""
    if not 0 < len(strings) <= 0x7FFF:
        raise ValueError("a string table needs 1..32767 entries, got %d" % len(strings))
    return struct.pack(">h", len(strings)) + b"".join(utf(s) for s in strings)


# --- sources -------------------------------------------------------------------------------

def read_lines(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return f.read().splitlines()


def unescape(s):
    out, i = [], 0
    while i < len(s):
        if s[i] == "\\" and i + 1 < len(s) and s[i + 1] in "n\\":
            out.append("\n" if s[i + 1] == "n" else "\\")
            i += 2
        else:
            out.append(s[i])
            i += 1
    return "".join(out)


# --- generators, one a file -----------------------------------------------------------------

def gen_text():
    texts = {}
    for n, line in enumerate(read_lines("text.txt"), 1):
        if not line.strip() or line.startswith("#"):
            continue
        fields = line.split("\t")
        i = int(fields[0])
        if i in texts:
            raise ValueError("text.txt:%d: id %d twice" % (n, i))
        texts[i] = unescape(fields[1]) if len(fields) > 1 else ""
    missing = [i for i in range(max(texts) + 1) if i not in texts]
    if missing:
        raise ValueError("text.txt: ids missing: %s" % missing)
    seen = dict((t, "title literal") for t in TITLE_LITERALS)
    for i in DISTINCT:
        t = texts[i]
        if not t or t in seen:
            raise ValueError("text.txt: id %d must be non-empty and distinct (%r, %s)"
                             % (i, t, seen.get(t)))
        seen[t] = "id %d" % i
    return string_table([texts[i] for i in range(len(texts))])


def gen_tips():
    return string_table([l for l in read_lines("tips.txt") if l.strip()])


def help_pages(name):
    lines = read_lines(name)
    while lines and not lines[-1].strip():
        lines.pop()
    return string_table(lines)


GENERATORS = {
    "text.dat": gen_text,
    "tips.dat": gen_tips,
    "help.dat": lambda: help_pages("help.txt"),
    "help2.dat": lambda: help_pages("help2.txt"),
}


def main(names):
    os.makedirs(OUT, exist_ok=True)
    for name in names or sorted(GENERATORS):
        data = GENERATORS[name]()
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
        print("%-10s %6d bytes" % (name, len(data)))
    if not names: __import__("gen_media").main()  # placeholder images and silent MIDI (tools/gen_media.py)
    if not names: __import__("gen_world").main()  # tables, maps and sprites of the world (tools/gen_world.py)


if __name__ == "__main__":
    main(sys.argv[1:])
