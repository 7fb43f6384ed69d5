#!/usr/bin/env python3
"""Writes the game's placeholder media into src/main/resources: blank PNGs and silent MIDI files.

Run from anywhere:  python3 tools/gen_media.py   (tools/mkdata.py runs it too)

Sources (UTF-8 text, '#' lines are comments, fields separated by tabs):
  data/images.txt   path  width  height  colour  user
                    colour is #rrggbb for one flat opaque colour, or - for fully transparent;
                    user names the code whose drawing or measuring decided the size.
  data/music.txt    id  user      -> /midi/<id>.mid, read by GameResources.startMidi
"""
import os
import struct

from png import blank_png

TOOLS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(TOOLS, "data")
OUT = os.path.join(TOOLS, "..", "src", "main", "resources")

# Ticks per quarter note, and the length of the silent track: four quarters, two seconds at the
# default tempo (120 per minute). A track that ended at tick 0 would make MicroEmulator's player,
# which restarts a looping track on its end-of-track event, restart it without pause.
TICKS_PER_QUARTER = 96
TRACK_TICKS = 4 * TICKS_PER_QUARTER


def rows(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        for n, line in enumerate(f.read().splitlines(), 1):
            if line.strip() and not line.startswith("#"):
                yield n, line.split("\t")


def var_len(n):
    """A MIDI variable-length quantity."""
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(out)


def silent_midi():
    """Standard MIDI file, format 0, one track holding only its end-of-track event."""
    track = var_len(TRACK_TICKS) + b"\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, TICKS_PER_QUARTER)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def write(path, data):
    out = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "wb") as f:
        f.write(data)


def main():
    count = 0
    for n, f in rows("images.txt"):
        path, width, height, colour = f[0], int(f[1]), int(f[2]), f[3]
        rgba = (0, 0, 0, 0) if colour == "-" else tuple(bytes.fromhex(colour[1:])) + (255,)
        if len(rgba) != 4 or len(f) < 5:
            raise ValueError("images.txt:%d: want path, width, height, colour, user" % n)
        write(path, blank_png(width, height, rgba))
        count += 1
    for n, f in rows("music.txt"):
        write("/midi/%d.mid" % int(f[0]), silent_midi())
        count += 1
    print("%-10s %6d files" % ("media", count))


if __name__ == "__main__":
    main()
