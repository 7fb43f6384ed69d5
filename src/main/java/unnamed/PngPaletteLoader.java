/*
 * Decodes a PNG after overwriting the data of its first PLTE chunk with bytes from another array,
 * then recomputes that chunk's CRC so the decoder accepts the edited file. loadWithPalette walks
 * the chunks and records the palette position in the static paletteOffset, which readPaletteData
 * and fixPaletteCrc then use together with the shared pngData. The caller's PNG array itself is
 * edited, not a copy, and the static fields mean calls must not overlap. Any exception, including
 * running off the end of a file with no PLTE chunk, gives null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngPaletteLoader {
	private static byte[] pngData = null;
	private static int paletteOffset = -1;	private static byte[] chunkType = new byte[4];

	// Replaces the data of the first PLTE chunk with the given palette bytes and decodes the image
	public static Image loadWithPalette(byte[] pngBytes, byte[] paletteBytes) {
		if (pngBytes == null || paletteBytes == null) return null;
		try {
			System.gc();
            PngPaletteLoader.pngData = pngBytes;
            PngPaletteLoader.paletteOffset = -1;
			byte[] chunkType = PngPaletteLoader.chunkType;
			// Starts past the 8-byte PNG signature.
			int i = 8;
			do {
				int chunkLen = readBigEndianInt(PngPaletteLoader.pngData, i);
				System.arraycopy(PngPaletteLoader.pngData, i + 4, chunkType, 0, 4);
				// Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so
				// after this step i points at the data.
				i += 8;
				// chunk type "PLTE"
				if (chunkType[0] == 80 && chunkType[1] == 76 && chunkType[2] == 84 && chunkType[3] == 69 && PngPaletteLoader.paletteOffset == -1) {
                    // Points at the chunk's length field, which readPaletteData reads as its byte
                    // count.
                    PngPaletteLoader.paletteOffset = i - 8;
					try {
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(paletteBytes));
						// A palette array shorter than the chunk throws EOFException here, which
						// is swallowed, so the bytes already copied stay in place.
						readPaletteData(dis);
					} catch (Exception ignored) {
					}
					fixPaletteCrc(PngPaletteLoader.pngData);
					Image img = Image.createImage(PngPaletteLoader.pngData, 0, PngPaletteLoader.pngData.length);
					PngPaletteLoader.pngData = null;
					System.gc();
					return img;
				}
				// Skips data and CRC; for example, a 13-byte chunk whose data starts at 16 puts
				// the next chunk at 16 + 13 + 4 = 33.
				i += chunkLen;
				i += 4;
			} while (true);		} catch (Exception e) {
			return null;
		}
	}

	private static final void readPaletteData(DataInputStream stream) throws IOException {
		int dstOffset = paletteOffset + 8;
		int size = readBigEndianInt(pngData, paletteOffset);
		for (int i = 0; i < size; i++) {
			pngData[dstOffset + i] = stream.readByte();
		}
		stream.close();
	}

	// Recomputes the CRC of the PLTE chunk
	private static void fixPaletteCrc(byte[] data) {
		try {
			int plteOffset = 0;
			for (int i = 0; i < data.length - 3; i++) {
				if (data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
					plteOffset = i;
					break;
				}
			}
			// The CRC starts at all ones, covers the type and data bytes, and is inverted at the
			// end, as PNG chunk CRCs require.
			int crc = -1;
			for (int i = 0; i < 4; i++) {
				crc = crcUpdate(data[plteOffset + i], crc);
			}
			// Chunk length is the big-endian int just before the type bytes.
			int paletteSize = (data[plteOffset - 4] & 255) << 24 | (data[plteOffset - 3] & 255) << 16 | (data[plteOffset - 2] & 255) << 8 | data[plteOffset - 1] & 255;
			for (int i = 0; i < paletteSize; i += 3) {
				crc = crcUpdate(data[plteOffset + 4 + i], crc);
				crc = crcUpdate(data[plteOffset + 4 + i + 1], crc);
				crc = crcUpdate(data[plteOffset + 4 + i + 2], crc);
			}
			crc = ~crc;
			// The CRC is stored big-endian directly after the chunk data.
			data[plteOffset + 4 + paletteSize] = (byte) (crc >> 24);
			data[plteOffset + 4 + paletteSize + 1] = (byte) (crc >> 16);
			data[plteOffset + 4 + paletteSize + 2] = (byte) (crc >> 8);
			data[plteOffset + 4 + paletteSize + 3] = (byte) crc;
		} catch (Exception ignored) {
		}
	}

	/**
	 * One bitwise CRC-32 step per input byte, eight shifts each.
	 */
	private static final int crcUpdate(byte value, int crc) {
		crc ^= value & 255;
		for (int i = 0; i < 8; i++) {
			if ((crc & 1) != 0) {
				crc = crc >>> 1 ^ -306674912;
			} else {
				crc >>>= 1;
			}
		}
		return crc;
	}

	private final static int readBigEndianInt(byte[] data, int offset) {
		// The first byte is not masked, so it keeps its sign; bytes past the array end are left
		// out, so bytes 00 00 03 00 give 768 but a read near the end yields fewer bytes.
		int result = data[offset];
		if (offset + 1 < data.length) {
			result = result << 8 | data[offset + 1] & 255;
		}
		if (offset + 2 < data.length) {
			result = result << 8 | data[offset + 2] & 255;
		}
		if (offset + 3 < data.length) {
			result = result << 8 | data[offset + 3] & 255;
		}
		return result;
	}
}
