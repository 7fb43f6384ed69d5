/*
 * Holds a name plus byte width and height, both defaulting to one.
 */
package unnamed;

public final class Descriptor {
	public String name = null;
	public byte width = 1;
	public byte height = 1;
}
