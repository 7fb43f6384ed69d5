/*
 * Holds the strings read from /text.dat by load(). getText returns the entry, or a fixed fallback
 * string when nothing is loaded or the index is out of range.
 */
package unnamed;

public final class TextTable {
    private static String[] texts = null;

    public static void load() {
        texts = GameUtil.readStringArray("/text.dat");
    }

    public static String getText(int index) {
        if (texts != null && index >= 0 && index < texts.length) {
            return texts[index];
        }
        return "无字,请检查";
    }
}
