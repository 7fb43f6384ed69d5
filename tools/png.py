"""Blank placeholder PNGs for the game's missing art (one flat colour, or fully transparent)."""
import struct
import zlib


def blank_png(width, height, rgba=(0, 0, 0, 0)):
    """Returns the bytes of a width x height RGBA PNG filled with one colour."""
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)
    row = b"\0" + bytes(rgba) * width
    header = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))
