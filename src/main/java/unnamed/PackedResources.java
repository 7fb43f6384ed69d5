/*
 * Reads one resource file laid out as a signed short count, then count pairs of a UTF name and an
 * int size, then the data blocks in the same order. Every byte is XORed with 1 after reading. load
 * checks the static cache before reading the file. getBytes looks names up one by one and returns
 * the stored array itself, and getImage builds an image from those bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** resource bundle — named byte entries from one file, each byte XORed with 1. */
public final class PackedResources {

	private String[] keys = null;
	private int[] sizes = null;
	private byte[][] data = null;
	private static Hashtable cache = new Hashtable();

	public static PackedResources load(String path) {
		if (path == null) {
			return null;
		}
		PackedResources bundle;
		if ((bundle = (PackedResources) cache.get(path)) != null) {
			return bundle;
		}
		bundle = new PackedResources(path);
		// A missing file, a count of 0 or less, or a read failure before data is set all leave
		// arrays null, so load returns null.
		if (bundle.keys == null || bundle.sizes == null || bundle.data == null) {
			return null;
		}
		return bundle;
	}

	private PackedResources(String path) {
		readResources(path);
	}

	private void readResources(String path) {
		if (path == null) {
			return;
		}
		InputStream in = null;
		DataInputStream dis = null;
		try {
			in = getClass().getResourceAsStream(path);
			if (in == null) {
				return;
			}
			// The count is a signed short, so only 1 to 32767 entries are read.
			short count = (dis = new DataInputStream(in)).readShort();
			if (count <= 0) {
				return;
			}
			keys = new String[count];
			sizes = new int[count];
			for (int i = 0; i < count; i++) {
				keys[i] = dis.readUTF();
				sizes[i] = dis.readInt();
			}
			data = new byte[count][];
			for (int i = 0; i < count; i++) {
				data[i] = new byte[sizes[i]];
				dis.readFully(data[i]);
			}
			// Bytes are decoded only after every block has been read.
			for (int i = 0; i < data.length; i++) {
				for (int j = 0; j < data[i].length; j++) {
					data[i][j] ^= 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, early returns included, so both streams are closed.
			GameUtil.closeStream(in);
			GameUtil.closeStream(dis);
		}
	}

	public final byte[] getBytes(String name) {
		if (keys == null || data == null || name == null || sizes == null) {
			return null;
		}
		for (int i = 0; i < keys.length; i++) {
			// The first matching name wins; a later entry with the same name is never reached.
			if (keys[i].equals(name)) {
				return data[i];
			}
		}
		return null;
	}

	public final Image getImage(String name) {
		byte[] bytes = getBytes(name);
		if (bytes == null) {
			return null;
		}
		// Image.createImage throws IllegalArgumentException when the bytes cannot be decoded as an
		// image.
		return Image.createImage(bytes, 0, bytes.length);
	}

	public final String toString() {
		String str = "";
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				str = str + keys[i] + "\n";
			}
		}
		return str;
	}
}
