package unnamed;

/**
 * Fixed index groups and tiered volume, skill duration and value tables.
 */
public abstract interface Tables
{
  public static final byte[] indexA = { 0, 1, 2, 3 };
  public static final byte[] indexB = { 4, 5, 6, 7, 8 };
  public static final byte[] indexC = { 9, 10, 11 };

  public static final int[] volumePercents = { 0, 30, 60, 100 };
  public static final int[] skillDurations = { 36, 60, 60 };
  public static final byte[] values = { 1, 2, 3 };
}
