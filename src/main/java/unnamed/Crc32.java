/*
 * Computes the reflected CRC-32 of a byte range, starting from all ones and inverting at the end,
 * with a 256-entry table built once when the class loads.
 */
package unnamed;

public final class Crc32 {
  private static long[] crcTable = new long[256];

  // reflected CRC-32 lookup table (polynomial 0xEDB88320)
  static {
    for(int index = 0; index < 256; ++index) {
      long value = (long)index;

      for(int bit = 0; bit < 8; ++bit) {
        if((value & 1L) != 0L) {
          value = 3988292384L ^ value >> 1;
        } else {
          value >>= 1;
        }
      }

      crcTable[index] = value;
    }

  }

  public static int computeCrc(byte[] data, int offset, int length) {
    long crc = 4294967295L;

    for(int index = offset; index < offset + length; ++index) {
      // A negative byte sign-extends, but only into bits that the mask with 255 discards.
      crc = crcTable[(int)((crc ^ (long)data[index]) & 255L)] ^ crc >> 8;
    }

    return (int)(crc ^ 4294967295L);
  }
}
