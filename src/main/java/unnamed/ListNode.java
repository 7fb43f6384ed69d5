/*
 * A doubly linked list node holding one value, plus an image helper.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ListNode {
	public Object value = null;
	public ListNode prev = null;
	public ListNode next = null;

	public ListNode() {}

	/**
	 * Fills every pixel with color under alpha 0xcc, giving a partly see-through block.
	 */
	public static final Image createColorImage(int width, int height, int color) {
		int[] buffer = new int[width * height];
		int i = buffer.length - 1;
		do {
			if (i < 0) {
				break;
			}
			buffer[i--] = (color | 0xcc000000);
		} while (true);
		return Image.createRGBImage(buffer, width, height, true);
	}

	public ListNode(ObjectList list, Object node) {
		value = node;
	}
}
