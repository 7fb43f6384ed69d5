package unnamed;

import game.GameScreen;
import game.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Utility hub for rendering, text layout, resource IO, math helpers, timing,
 * persistence, and small transition effects.
 */
public final class GameUtil {
	private static Random random = new Random();
	public final static StringBuffer buffer = new StringBuffer();
	public final static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public final static int fontHeight = font.getHeight();
	private static short[] sinTable = null;
	private static int tableSize = 360;
	private static int halfTableSize = 0;

	/*
	 * Builds a 360-entry sine table scaled by 1024 with an integer oscillator.
	 */
	static {
		// Only halfTableSize is derived here; the table itself is always 360 entries.
		halfTableSize = tableSize >> 1;
		sinTable = new short[tableSize];
		// Integer form of 360 / (2 * pi) with pi as 3.1415: 3600000 / 2 / 31415 = 57, the number
		// of steps per radian.
		int scale = tableSize * 10000 / 2 / 31415;
		// The value starts at zero with velocity scale * 1024, so the oscillator traces 1024 * sin
		// and the first step adds about 1024 / 57 per degree.
		int velocity = scale * 1024;
		int value = 0;
		for (int angle = 0; angle < 360; ++angle) {
			// Each pass subtracts the sample from the velocity and then steps the value, a
			// semi-implicit integration that keeps the amplitude steady over a full cycle.
			int sample = value / scale;
			sinTable[angle] = (short) sample;
			velocity -= sample;
			value += velocity / scale;
		}
		// Rounding drift leaves the half-turn and three-quarter-turn entries off by a few units,
		// so they are set exactly.
		sinTable[180] = 0;
		sinTable[270] = -1024;
	}

	/**
	 * Splits text into lines that fit maxWidth, also breaking at newlines.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth) {
		if (text == null || font == null)
			return new String[]{new StringBuffer().append("BUG split: ").append(text).toString()};
		
		int lineCount = 0;
		int x = 0;
		int ins = 0;
		StringBuffer sb = new StringBuffer(text);
		char[] chars = text.toCharArray();
		for (int i = 0, len = chars.length; i < len; ++i) {
			if (chars[i] == '\n') {
				
				x = 0;
				++lineCount;
				continue;
			}
			// Each character is counted as its width plus one pixel of spacing, and the break goes
			// before the character that overflowed, which then starts the new line.
			if ((x += 1 + font.charWidth(chars[i])) > maxWidth) {
				// Earlier inserts shift later positions in sb, so ins offsets the index from chars
				// into sb.
				sb.insert(i + ins, '\n');
				x = 1 + font.charWidth(chars[i]);
				++lineCount;
				++ins;
			}
		}
		// A trailing newline makes every line, including the last, end with a separator for
		// splitLines.
		sb.append('\n');
		// The line count is known here, so splitLines skips its own counting pass.
		return splitLines(sb.toString(), '\n', lineCount + 1);
	}
	
	private static String[] splitLines(String text, char separator, int count) {
		// With no count given, the count is one more than the number of newlines.
		if (count <= 0) {
			count = 1;
			for (int index = -1; (index = text.indexOf('\n', index + 1)) >= 0; ++count) {
				
			}
			if (count < 0) {
				return new String[] { text };
			}
		}
		String[] result = new String[count];
		for (int index = 0; index < count; ++index) {
			int end = -1;
			// Once separators run out, the remaining text fills each leftover slot.
			if ((end = text.indexOf('\n')) == -1) {
				result[index] = text;
			} else {
				result[index] = text.substring(0, end);
				text = text.substring(end + 1);
			}
		}
		return result;
	}
	
	public static void sleep(long millis) {
		if (millis <= 0) return;
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes a stream while suppressing cleanup failures.
	 */
	public static void closeStream(InputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Closes a stream while suppressing cleanup failures.
	 */
	public static void closeStream(OutputStream os) {
		if (os == null) return;
		try {
			os.close();
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Loads an entire classpath resource into a byte array.
	 */
	public static byte[] readResource(String name) {
		if (name == null) return null;
		
		InputStream is = null; 
		ByteArrayOutputStream bos = null; 
		
		// Any class object works to reach the resource loader; the path is taken as given, so it
		// needs a leading slash to be absolute.
		if ((is = "".getClass().getResourceAsStream(name)) == null) {
			
			return null;
		}
		
		byte[] buff = new byte[1000];
		int len = 0;
		try {
			bos = new ByteArrayOutputStream();
			while ((len = is.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
			closeStream(bos);
		}
		return null;
	}

	public static void drawImage(Graphics g, Image img, int trans, int x, int y, int anchor) {
		if (img == null) 
			return;
		drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), trans, x, y, anchor);
	}

	public static void drawImageRegion(Graphics g, Image img, int cx, int cy, int cw, int ch, int trans, int x, int y, int anchor) {
		if (img == null) return;
		// The anchor bits are applied by hand and the region is drawn with TOP|LEFT.
		if ((anchor & Graphics.RIGHT) != 0) 
			x -= cw;
		else if ((anchor & Graphics.HCENTER) != 0) 
			x -= (cw >> 1);
		
		if ((anchor & Graphics.BOTTOM) != 0) 
			y -= ch;
		else if ((anchor & Graphics.VCENTER) != 0) 
			y -= (ch >> 1);
		
		g.drawRegion(img, cx, cy, cw, ch, trans, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// Edges are half-open: rectangles that only touch do not overlap.
		return ax + aw > bx && ax < bx + bw && ay + ah > by && ay < by + bh;
	}

	public static int manhattanDistance(int x1, int y1, int x2, int y2) {
		return Math.abs(x1 - x2) + Math.abs(y1 - y2);
	}
	
	public static int squaredDistance(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2;
        int dy = y1 - y2;
        return dx*dx + dy*dy;
	}
	
	public static boolean withinRadius(int x1, int y1, int x2, int y2, int r) {
		if (x1 == x2 && y1 == y2)
			return true;
		
		int squared = squaredDistance(x1, y1, x2, y2);
		// The radius is compared squared to avoid a square root; r*r overflows above about 46340.
		if (squared <= r*r) {
			return true;
        }
        return false;
	}
	
	/**
	 * Captures the graphics clip rectangle for later restoration.
	 */
	public static int[] saveClip(Graphics g) {
		int[] arr = new int[4];
		arr[0] = g.getClipX();
		arr[1] = g.getClipY();
		arr[2] = g.getClipWidth();
		arr[3] = g.getClipHeight();
		
		return arr;
	}
	
	/**
	 * Restores a graphics clip rectangle captured earlier.
	 */
	public static void restoreClip(Graphics g, int[] arr) {
		g.setClip(arr[0], arr[1], arr[2], arr[3]);
	}
    
	/**
	 * Creates an immutable image from a resource path, adding a leading slash if missing.
	 */
	public static Image loadImage(String name) {
		// A null name throws here rather than returning null.
		if (!name.startsWith("/"))
			name = "/" + name;
		Image img = null;
		try {
			img = Image.createImage(name);
		} catch (IOException ignored) {
		}
		return img;
	}
	
	/**
	 * Loads a PNG and optionally remaps its palette using a companion palette resource.
	 */
	public static Image loadMaskedImage(String imgPathName, String paletteImgName) {
		if (paletteImgName == null || paletteImgName.trim().length() == 0) {
			return loadImage(imgPathName);
		}
		
		byte[] paletteData = null;
		byte[] imgData = null;
		// When the palette resource is missing the image loads unpatched, but a missing image with
		// a present palette gives null.
		if ((paletteData = GameUtil.readResource(paletteImgName)) == null) {
			return loadImage(imgPathName);
		} else {
			if ((imgData = GameUtil.readResource(imgPathName)) == null) {
				return null;
			}
		}
		
		return patchPngPalette(imgData, paletteData);
	}
	
	/**
	 * Overwrites the PLTE chunk of an image with the given palette data and recalculates the CRC.
	 */
	public static Image patchPngPalette(byte[] imgData, byte[] paletteData) {
		if (imgData == null || paletteData == null) {
			return null;
		}
		
		if (imgData == null || paletteData == null) {
			
			return Image.createImage(imgData, 0, imgData.length);
		}

		int[] range = null;

		onPltFound: {
			if (imgData != null) { 
				for (int i = 0; i < imgData.length; ++i) {
					// Scans for the ASCII chunk type "PLTE" (80,76,84,69); the four bytes before
					// it are the big-endian chunk length, so a match in the first four bytes would
					// read before the array start.
					if (imgData[i] == 80 && imgData[i + 1] == 76 && imgData[i + 2] == 84 && imgData[i + 3] == 69) { 
						range = new int[2];
						int a = imgData[i - 4];
						int b = imgData[i - 3];
						int c = imgData[i - 2];
						int d = imgData[i - 1];
						
						if (a < 0) a += 256;
						if (b < 0) b += 256;
						if (c < 0) c += 256;
						if (d < 0) d += 256;
						
						// palette data offset and chunk length
						range[0] = i + 4;
						// The length is rebuilt from the four bytes made unsigned above; e.g. 00
						// 00 00 30 gives 48, which is sixteen RGB entries.
						range[1] = (a << 24) | (b << 16) | (c << 8) | d;
						break onPltFound;
					}
				}
			}
		}
		if (range != null) { 
			// The palette bytes are copied over the chunk data in place, so the palette resource
			// must be exactly the chunk's data length; a shorter one leaves old entries, a longer
			// one overwrites the CRC and following chunks.
			System.arraycopy(paletteData, 0, imgData, range[0], paletteData.length);
			// The PNG CRC covers the chunk type plus its data, hence the start four bytes back and
			// a length of data length plus four.
			int crc = Crc32.computeCrc(imgData, range[0] - 4, range[1] + 4);
			// The CRC field sits right after the chunk data and is written big-endian.
			int pos = range[0] + range[1];
			imgData[pos] = (byte)(crc >> 24);
			imgData[pos + 1] = (byte)(crc >> 16);
			imgData[pos + 2] = (byte)(crc >> 8);
			imgData[pos + 3] = (byte)crc;
		}
		
		Image image =  Image.createImage(imgData, 0, imgData.length);

		return image;
	}
	
	public static int toUnsignedByte(int v) {
		return v < 0 ? (v + 256) : v;
	}
    
	public static short toUnsignedShort(byte v) {
		return v < 0 ? (short)(v + 256) : (short)v; 
	}
	
	public static byte toSignedByte(int v) {
		v &= 0xFF;
		return (byte)(v > 0x7F ? (-(256-v)) : v);
	}
    
	/**
	 * Clamps a value into the inclusive min/max range, as clamp does for an int.
	 */
	public static long clampLong(long v, int max, int min) {
		return Math.max(min, Math.min(max, v));
	}
	
	/**
	 * Draws a number from a glyph sheet and returns its rendered width.
	 */
	public static int drawNumber(Graphics g, Image img, int w, int n, int x, int y, int anchor) {
		if (img == null) return 0;
		int h = img.getHeight();		
		
		int count = 1;
		int t = n;
		// Counts digits by division, so 0 counts as one digit and the sign is not counted.
		while ((t /= 10) != 0) 
			++count;
		
		// A minus sign adds one glyph, w wide.
		final int val = w * count + ((n < 0) ? w : 0);
		if ((anchor & Graphics.BOTTOM) != 0) 
	            y -= h;
		else if ((anchor & Graphics.VCENTER) != 0) 
	            y -= (h / 2); 
		// With LEFT x moves to the right edge, since digits are drawn right to left from there
		// with the anchor RIGHT|TOP.
		if ((anchor & Graphics.LEFT) != 0) 
            x += val;
        else if ((anchor & Graphics.HCENTER) != 0)
            x += val / 2;
		
		int m = n;
		n = Math.abs(n);
		for (int i=0; i<count; ++i) {
			// Glyphs 0 to 9 sit side by side in the sheet, each w wide; the minus glyph is at
			// index 10.
			drawImageRegion(g, img, (n % 10) * w, 0, w, h, 0, x, y, Graphics.RIGHT | Graphics.TOP);
			x -= w;
			n /= 10;
		}
		
		if (m < 0) {
			drawImageRegion(g, img, w*10, 0, w, h, 0, x, y, Graphics.RIGHT | Graphics.TOP);
		}
		
		return val;
	}
	
	/**
	 * Draws a two-digit number from a glyph sheet and returns its rendered width.
	 */
	public static int drawTwoDigits(Graphics g, Image img, int w, int n, int x, int y, int anchor) {
		if (img == null) return 0;
		int h = img.getHeight();		
		// Always draws exactly two digits, so 5 shows as 05 and 123 shows only 23.
		final int val = (w*2) + ((n < 0) ? w : 0);
		x += val;
		
		int m = n;
		n = Math.abs(n);
		for (int i=0; i<2; ++i) {
			drawImageRegion(g, img, (n % 10) * w, 0, w, h, 0, x, y, Graphics.RIGHT | Graphics.TOP);
			x -= w;
			n /= 10;
		}
		
		if (m < 0) {
			drawImageRegion(g, img, w*10, 0, w, h, 0, x, y, Graphics.RIGHT | Graphics.TOP);
		}
		
		return val;
	}
	
	public static int drawFrame(Graphics g, Image img, int w, int frame, int x, int y, int drawMode) {
		// Returns the width drawn: w for a frame inside the sheet, 0 for a missing image or a
		// frame past the sheet's end.
		if (img == null || !(frame >= 0 && (frame + 1) * w <= img.getWidth()))  return 0;
		drawImageRegion(g, img, frame * w, 0, w, img.getHeight(), 0, x, y, 20);
		return w;
	}
	
	/**
	 * Draws the full image and returns its width.
	 */
	public static int drawImageWidth(Graphics g, Image img, int x, int y, int anchor) {
		if (img == null) 
			return 0;
		
		g.drawImage(img, x, y, 20);
		
		return img.getWidth();
	}

	public static int randomInt(int max) {
		if (max == 0) return 0;
		// The result lies in 0 to |max| - 1. Integer.MIN_VALUE % max can stay negative for max 1
		// but is otherwise in range.
		return Math.abs(random.nextInt() % max);
	}

	public static int randomIntSigned(int max) {
		if (max == 0) return 0;
		return random.nextInt() % max;
	}

	public static int randomRange(int min, int max) {
		int low = Math.min(min, max);
		// Both ends are inclusive and the argument order does not matter; randomRange(3, 1) gives
		// 1, 2 or 3.
		return low + randomInt(Math.max(min, max) + 1 - low);
	}

	/**
	 * Binary searches a sorted short array.
	 */
	public static int binarySearch(short[] a, int v) {
		if (a == null) return -1;
		int s = 0;
		int e = a.length - 1;
		while (s <= e) {
			// Indices stay below the array length, so s + e cannot overflow here.
			int middle = (s + e) / 2;
			if (a[middle] == v)
				return middle;
			else if (a[middle] < v)
				s = middle + 1;
			else
				e = middle - 1;
		}
		return -1;
	}

	/**
	 * Reads a short-prefixed UTF string array from a resource stream.
	 */
	public static String[] readStringArray(String name) {
		InputStream is = null;
		DataInputStream dis = null; 
		
		if ((is = "".getClass().getResourceAsStream(name)) == null) {
			
			return null;
		}
		try {
			dis = new DataInputStream(is);
			int len = 0;
			String[] part = null;
			
			// A count of zero or less gives null rather than an empty array.
			if ((len = dis.readShort()) > 0) {
				part = new String[len];
				for (int i = 0; i < len; ++i) {
					part[i] = dis.readUTF();
				}
				return part;
			} else {
				
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
			closeStream(dis);
		}
		return null;
	}

	/**
	 * Reads a short-prefixed UTF line list and joins it with newline separators.
	 */
	public static String readTextResource(String name) {
		InputStream is = null;
		DataInputStream dis = null;
		
		if ((is = "".getClass().getResourceAsStream(name)) == null) {
			
			return null;
		}
		try {
			dis = new DataInputStream(is);
			int len = 0;
			StringBuffer sb = null;
			
			if ((len = dis.readShort()) > 0) {
				sb = new StringBuffer();
				
			} else {
				
				return null;
			}
			String temp;
			for (int i = 0; i < len; ++i) {
				temp = dis.readUTF();
				sb.append(temp);
				if (i != len-1) {
					sb.append("\n");
				}
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
			closeStream(dis);
		}
		return null;
	}
	
	/**
	 * Reads and decodes a record-backed SaveData payload.
	 */
	public static SaveData readRecord(String rsName, int index) {
		byte[] bytes;
		// The index argument is not used; record 2 is always read.
		if ((bytes = readRecordBytes(rsName, 2)) == null) {
			return null;
		}
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		SaveData data;
		data = SaveData.load(dis = new DataInputStream(bais = new ByteArrayInputStream(bytes)));
		
		closeStream(bais);
		closeStream(dis);
		
		return data;
	}

	/**
	 * Adds a record unless the store already holds two, in which case the given record is overwritten.
	 */
	public static void saveRecordAt(String rsName, byte[] data, int recordIndex) {
		if (data == null) return; 
		
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rsName, true);
			int num = rs.getNumRecords();
			
			// Below two records, add appends the next id, so the first two saves fill records 1
			// and 2 regardless of recordIndex.
			if (num != 2) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(recordIndex, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStore(rs);
		}
	}

	/**
	 * Writes a single-record byte payload, creating it if necessary.
	 */
	public static void saveRecord(String rsName, byte[] data) {
		if (data == null) return; 
		
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rsName, true);
			int num = rs.getNumRecords();
			
			if (num == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				// Record ids in a RecordStore start at 1, so the single payload lives in record 1.
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStore(rs);
		}
	}
	
	/**
	 * Closes a record store while swallowing cleanup errors.
	 */
	private static void closeStore(RecordStore rs) {
		if (rs == null) return;
		try {
        	rs.closeRecordStore();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Returns a record payload, or null when the store or record is missing.
	 */
	public static byte[] readRecordBytes(String rsName, int recordIndex) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rsName, false);
			return rs.getRecord(recordIndex);
		} catch (Exception e) {
			return null;
		} finally {
			closeStore(rs);
		}
	}
	
	/**
	 * Nudges a value toward its target without overshooting.
	 */
	public static int moveToward(int value, int target, int step) {
		int absStep = Math.abs(step);
		if (value > target) {
			value -= absStep;
			if (value < target) {
				value = target;
			}
		} else if (value < target) {
			value += absStep;
			if (value > target) {
				value = target;
			}
		}
		return value;
	}
	
	/**
	 * Eases toward the target using the default snap distance and divisor.
	 */
	public static int easeToward(int current, int target) {
		return easeStep(current, target, 4, 3);
	}
	
	/**
	 * Returns a partially eased value toward the target, snapping when close enough.
	 */
	public static int easeStep(int current, int target, int snapDistance, int divisor) {
		int result = target;
		if (current != target) {
			int diff = target - current;
			if (Math.abs(diff) <= snapDistance) {
				result = target;
			} else {
				// Moves a third of the remaining distance each call: from 0 toward 30, diff is 30
				// and the result is 30 - 10 = 20.
				result = target - (diff / divisor);
			}
		}
		return result;
	}
	
	/**
	 * Eases both coordinates toward a target point.
	 */
	public static int[] easePair(int currentX, int currentY, int targetX, int targetY) {
		currentX = easeStep(currentX, targetX, 4, 3);
		currentY = easeStep(currentY, targetY, 4, 3);
		return new int[] { currentX, currentY };
	}
	
	/**
	 * Draws a vertical scroll bar whose thumb marks the visible part of a list.
	 */
	public static void drawScrollBar(Graphics g, int total, final int position, int visible, int x, int y, int height) {
		fillRectColor(g, 0x6D798A, x, y, 6, height);
		fillRectColor(g, 0x8CC892, x+1, y+1, 4, height-2);
		// total must be nonzero; e.g. height 60, position 10, visible 20, total 40 gives top 15 and a
		// thumb size of 30.
		int top = height * position / total;
		int size = height * visible / total;
		if (visible != total) {
			fillRectColor(g, 0, x + 1 + 1, y + 1 + top + 1, 4, size - 1);
			fillRectColor(g, 0x3D8073, x + 1, y + 1 + top, 4, size-1);
			drawLine(g, 0xFFEFE4, x + 1, y + 1 + top, x + 1 + 3, y + 1 + top);
			drawLine(g, 0xFFEFE4, x + 1, y + 1 + top, x + 1, y + 1 + top + size - 2);			
		}
	}
	

	public static void drawProgressBar(Graphics g, final int colorPercent,
			final int total, int x, int y, int cur, final int unusedColor1,
			final int backColor, final int fillColor) {
		g.setColor(0);
		g.fillRect(x, y, 48, 6);
		g.setColor(backColor);
		g.fillRect(x+1, y+1, 46, 4);
		
		if (cur <= 0) return;
		if (cur > 100) cur = 100;
		
		g.setColor(fillColor);
		g.fillRect(x+1, y+1, (cur * 46 / 100), 4);
	}
	
	public static void drawPercentBar(Graphics g, int x, int y, int colorPercent,
			int total, int cur, int fillc, final int outerc) {
		if (cur <= 0) return;
		if (cur > 100) cur = 100;
		
		fillRectColor(g, fillc, x, y + 1, (cur * 51 / 100), 3);
		g.setColor(outerc);
		g.drawLine(x, y, x+((cur * 51 / 100)-1), y);
	}
	
	public static void drawPercentLineColored(Graphics g, int x, int y, final int colorPercent,
			int total, int cur, int fillc, final int outerc) {
		if (cur <= 0) return;
		if (cur > 100) cur = 100;
		
		fillRectColor(g, fillc, x, y + 1, (cur * 51 / 100), 3);
		g.setColor(outerc);
		g.drawLine(x, y, x+((cur * 51 / 100)-1), y);
	}
	
	/**
	 * Draws an arc showing the remaining percentage inside a clipped rectangle.
	 */
	public static void drawPieArc(Graphics g, int width, int height, int x, int y, int cur, int pieColor) {
		if (cur <= 0) return;
		if (cur > 100) cur = 100;
		
		g.setColor(pieColor);
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		
		g.setClip(x, y, width, height);
		// The arc is 3 pixels larger on each side and clipped, so it fills the rectangle. It
		// starts at 12 o'clock and sweeps the remaining share: cur 25 gives 270 degrees.
		g.fillArc(x-3, y-3, width+(3*2), height+(3*2), 90, 360-((cur*360)/100));
		
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Reveals the scene by redrawing it under shrinking black strips.
	 */
	public static void wipeTransition(Graphics g, Scene scene, GameScreen screen, int fromX, int fromY, int w, int h) {
		
		// Sixteen frames shrink a black strip in every 15-pixel column from 15 pixels to 0,
		// redrawing the scene under it each time.
		for (int xx=15; xx>=0; xx-=1) {
			scene.render(g, scene.posX, scene.posY);
			g.setColor(0);
			for (int i=0; i<w; i+=15) {
				g.fillRect(i+0, 0, xx, h);
			}
			
			screen.flushGraphics();
		}
	}

	/**
	 * Covers the screen with growing black strips, then releases the transition lock.
	 */
	public static void wipeOut(Graphics g, GameScreen screen, int fromX, int fromY, int w, int h) {
		for (int i=0; i<=15; i+=1) {
			g.setColor(0);
			for (int j=0; j<w; j+=15) {
				g.fillRect(j+0, 0, i, h);
			}
			
			screen.flushGraphics();
		}
		
		// The game's busy lock is released only after the final fully black frame is flushed.
		Game.instance.setBusy(false);
	}

	/**
	 * Mixes two packed RGB colors by the supplied ratio.
	 */
	public static int lerpColor(int color1, int color2, int stepTotal, int stepAt) {
		int color = 0;
		int r1 = 0xFF & (color1 >> 16);
		int g1 = 0xFF & (color1 >> 8);
		int b1 = 0xFF & color1;
		
		int r2 = 0xFF & (color2 >> 16);
		int g2 = 0xFF & (color2 >> 8);
		int b2 = 0xFF & color2;
		
		// stepTotal must be nonzero; halfway from 0x000000 to 0xFF0000 at 1 of 2 gives red 127.
		int r3 = r1 + (((r2 - r1)*stepAt)/stepTotal);
		int g3 = g1 + (((g2 - g1)*stepAt)/stepTotal);
		int b3 = b1 + (((b2 - b1)*stepAt)/stepTotal);;
		color = (r3<<16) + (g3<<8) + (b3);
		
		return color;
	}

	/**
	 * Clamps current + delta into the inclusive min/max range.
	 */
	public static int clampOffset(int current, int delta, int max, int min) {
		// If min is greater than max, min wins.
		return Math.max(min, Math.min(max, current + delta));
	}

	/**
	 * Clamps a value into the inclusive min/max range.
	 */
	public static int clamp(int value, int max, int min) {
		return clampOffset(0, value, max, min);
	}

	public static String formatDateTime() {
        StringBuffer buff = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        long current = System.currentTimeMillis();
        calendar.setTime(new Date(current));

        buff.append(calendar.get(Calendar.MONTH) + 1);
        buff.append('/');
        buff.append(calendar.get(Calendar.DATE));
        buff.append(' ');

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        buff.append(hour < 10 ? "0" : "");
        buff.append(hour);

        int min = calendar.get(Calendar.MINUTE);
        buff.append(':');
        buff.append(min < 10 ? "0" : "");
        buff.append(min);

        return buff.toString();
    }
	
	public static int[] currentDateParts() {
        Calendar calendar = Calendar.getInstance();
        long current = System.currentTimeMillis();
        calendar.setTime(new Date(current));

		int[] arr = new int[5];
		arr[0] = calendar.get(Calendar.YEAR);
		arr[1] = calendar.get(Calendar.MONTH) + 1;
		arr[2] = calendar.get(Calendar.DATE);
		arr[3] = calendar.get(Calendar.HOUR_OF_DAY);
		arr[4] = calendar.get(Calendar.MINUTE);
		
		return arr;
	}
	
	public static int mirrorDirection(int direction) {
        int mirrored = 0;
        switch (direction) {
            case 0:
                mirrored = 2;
                break;

            case 1:
                mirrored = 3;
                break;

            case 2:
                mirrored = 0;
                break;

            case 3:
                mirrored = 1;
                break;

            case 4:
                mirrored = 5;
                break;

            case 5:
                mirrored = 4;
                break;

            case 6:
                mirrored = 7;
                break;

            case 7:
                mirrored = 6;
                break;
        }
        return mirrored;
    }
	
	/**
     * Draws plain text from the active font.
     */
    public static final void drawText(Graphics g, final String text, int x, int y, int anchor) {
    	if (text == null || "".equals(text)) return;
		g.drawString(text, x, y, anchor);
    }
    
    /**
     * Draws text in the given color.
     */
    public static final void drawColoredText(Graphics g, int color, final String text, int x, int y, int anchor) {
		if (text == null || "".equals(text)) return;
		g.setColor(color);
		g.drawString(text, x, y, anchor);		
    }
    
    /**
     * Draws a two-pass outline by stamping text offset in four directions first.
     */
    public static final void drawOutlinedText(Graphics g, int borderColor, int fillColor, final String text, int x, int y, int anchor) {
    	if (text == null || "".equals(text)) return;
    	g.setColor(borderColor);
		g.drawString(text, x-1, y, anchor);
		g.drawString(text, x+1, y, anchor);
		g.drawString(text, x, y+1, anchor);
		g.drawString(text, x, y-1, anchor);
		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
    }

    /**
     * Renders text with inline #rrggbb color tags and wrapping inside a clip rectangle;
     * returns true when the whole text was processed.
     */
    public static final boolean drawColorCodedText(Graphics g, final String text, int originalFrontColor, int yIncrement, int clipX, int clipY, int clipWidth, int clipHeight) {
    	if (text == null) return true;
    	int[] oldClip = saveClip(g);
    	g.clipRect(clipX, clipY, clipWidth, clipHeight);
    	int xIncrement = 0;
    	
        
        g.setColor(originalFrontColor);
        StringBuffer colorCode = new StringBuffer();
        int instruction = 0;
        int textIndex;

    	LABEL_PRE_PRINT:
		for (textIndex=0; textIndex<text.length(); ++textIndex){
			char ch = text.charAt(textIndex);
			if (ch == '#') {
				colorCode.delete(0, colorCode.length());
				for (instruction=1; instruction<7; ++instruction) {
					if (textIndex+instruction >= text.length()) {
						g.setColor(originalFrontColor);
						continue LABEL_PRE_PRINT;
					}
					ch = text.charAt(textIndex+instruction);
					// A tag needs six characters in '0' to 'f'; this range also lets punctuation
					// and upper-case letters through, which parseHexColor then rejects and falls
					// back on. A short or bad tag resets the color and the '#' itself is skipped
					// without being drawn.
					if (ch < '0' || ch > 'f') {
						g.setColor(originalFrontColor);
						continue LABEL_PRE_PRINT;
					}
					colorCode.append(ch);
				}
				
				textIndex += 6;
				g.setColor(parseHexColor(colorCode.toString(), originalFrontColor));
				colorCode.delete(0, colorCode.length());
			} else if (ch == '\n') {
				instruction = 0;
				xIncrement = 0;
				yIncrement += GameUtil.fontHeight;
			} else {	
				// instruction is reused to hold the character width here.
				if (xIncrement + (instruction = GameUtil.font.charWidth(ch)) > clipWidth) {
					xIncrement = 0;
					yIncrement += GameUtil.fontHeight;
				}
				// yIncrement is compared with clipY as an absolute coordinate, so characters above
				// the clip are skipped but still advance the layout.
				if (yIncrement > clipY-GameUtil.fontHeight) {
					if (yIncrement >= clipY+clipHeight) {
						// Leaving early makes the method return false, which tells the caller that
						// text remained below the clip.
						break;
					}
					g.drawChar(ch, xIncrement+clipX, yIncrement, 20);
				}
				xIncrement += instruction;
			}
		}
		
		restoreClip(g, oldClip);
		
		// True only when the loop ran to the end of the text.
		return textIndex >= text.length();
    }
    
    /**
     * Draws a line in the requested packed RGB color.
     */
    public static final void drawLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
    	g.setColor(color);
    	g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Fills a rectangle in the requested packed RGB color.
     */
    public static final void fillRectColor(Graphics g, int color, int x, int y, int width, int height) {
    	g.setColor(color);
    	g.fillRect(x, y, width, height);
    }

    /**
     * Draws a cheap rounded rectangle using two offset fills.
     */
    public static final void drawBevelRect(Graphics g, int color, int x, int y, int width, int height) {
    	g.setColor(color);
    	g.fillRect(x + 2, y + 1, width - 4, height - 2);
		g.fillRect(x + 1, y + 2, width - 2, height - 4);
    }
    
    /**
     * Fills a circle centered at x/y with a fixed 32-pixel diameter.
     */
    public static final void fillCircle(Graphics g, int color, int x, int y, int distance) {
    	g.setColor(color);
    	int r = 32;
		g.fillArc(x - r/2, y - r/2, r, r, 0, 360);
    }
    
    /**
     * Wraps text in a highlight color tag followed by a reset marker.
     */
    public static final String wrapColorTag(final String text) {
		if (text == null) return null;
		// A bare '#' is not a full tag, so the drawers turn it into a reset to the default color.
		return "#15FFE6".concat(text.concat("#"));
    }
    
    /**
     * Counts the decimal digits of an integer.
     */
    public static final int digitCount(int val) {
    	int count = 1;
		while ((val /= 10) != 0) 
			++count;
    	return count;
    }
    
	/**
     * Measures text width while ignoring inline #rrggbb style tags.
     */
    public static final int textWidth(final String text) {
    	if (text == null) return 0;
    	int instruction = 0;
    	int xIncrement = 0;
    	
    	LABEL_PRE_PRINT:
		for (int textIndex=0; textIndex<text.length(); ++textIndex){
			char ch = text.charAt(textIndex);
			if (ch == '#') {
				for (instruction=1; instruction<7; ++instruction) {
					// Tags are skipped just as when drawing, so the width matches the drawn text
					// without tags.
					if (textIndex+instruction >= text.length() ||
							(ch = text.charAt(textIndex+instruction)) < '0' || ch > 'f') {
						continue LABEL_PRE_PRINT;
					}
				}
				
				textIndex += 6;
			} else {	
				xIncrement += GameUtil.font.charWidth(ch);
			}
		}
		return xIncrement;
    }
    
    /**
     * Counts wrapped lines for text that contains simple color tags.
     */
    public static final int countLines(final String text, int maxWidth) {
    	if (text == null) return 0;
    	int instruction = 0;
    	StringBuffer fcc = new StringBuffer();
    	int lines = 1;
    	int xIncrement = 0;
    	
    	LABEL_PRE_PRINT:
		for (int textIndex=0; textIndex<text.length(); ++textIndex){
			char ch = text.charAt(textIndex);
			if (ch == '#') {
				for (instruction=1; instruction<7; ++instruction) {
					if (textIndex+instruction >= text.length() ||
							(ch = text.charAt(textIndex+instruction)) < '0' || ch > 'f') {
						continue LABEL_PRE_PRINT;
					}
					fcc.append(ch);
				}
				textIndex += 6;
				fcc.delete(0, fcc.length());
			} else {
				
				instruction = GameUtil.font.charWidth(ch);
				if (ch == '\n') {
					xIncrement = 0;
					++lines;
				} else {
					
					// Wrapping here uses plain character widths without the one-pixel spacing that
					// wrapText adds, so the two can disagree on line counts.
					if (xIncrement + instruction > maxWidth) {
						xIncrement = 0;
						++lines;
					}
					xIncrement += instruction;
				}
			}
		}
		
		return lines;
    }
	
    private static int parseHexColor(String value, int fallbackColor) {
    	if (value == null) return fallbackColor;
        try {
			return Integer.parseInt(value, 16);
		} catch (Exception e) {
			e.printStackTrace();
			return fallbackColor;
		}
    }

    /**
     * Opens an external URL through the MIDlet platform request path.
     */
    public static void openUrl(String url) {
        if (url == null) return;
        try {
            MainMIDlet.instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
	
}
