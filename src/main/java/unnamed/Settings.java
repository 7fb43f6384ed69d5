package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import billing.BillingService;

/**
 * Game-wide flags and the paid options the player holds. Options are bought through the
 * operator's billing service and kept in a record store of their own.
 */
public final class Settings {

	// the paid options are offered; the billing service decides each purchase
	public static boolean enabled = true;
	public static boolean unlocked = false;
	public static boolean saveExists = false;
	public static boolean hardMode = false;
	public static boolean reducedValues = false;
	public static boolean compactMode = false;
	public static boolean reducedLimit = false;

	private static final String STORE_NAME = "arpg2_set";
	// Ids of the options held, as Integer.
	private static Vector options = new Vector();

	public static boolean hasOption(int id) {
		// Vector.contains compares with equals, so a fresh Integer matches a held one of the same
		// value.
		return options.contains(new Integer(id));
	}

	public static void applyOption(int id) {
		// Each id is held at most once, so the saved count is the number of distinct options.
		if (!hasOption(id)) {
			options.addElement(new Integer(id));
		}
	}

	/**
	 * Asks the billing service to charge for option id; true when it was paid. Every caller
	 * passes false for flag.
	 */
	public static boolean tryLoad(int id, boolean flag) {
		return BillingService.request(id, null);
	}

	/**
	 * Asks the billing service to charge for option id, with text shown for it; true when it was
	 * paid.
	 */
	public static boolean tryLoad(String text, int id) {
		return BillingService.request(id, text);
	}

	/**
	 * Writes the held options to record 1: a short count, then one int id each.
	 */
	public static void save() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// The count is written as a short and read back signed, so it must stay at or below
			// 32767 for load to restore the options.
			dos.writeShort(options.size());
			for (int i = 0; i < options.size(); i++) {
				dos.writeInt(((Integer) options.elementAt(i)).intValue());
			}
			// The record is written only after every id is encoded; a failure before this leaves
			// the stored record as it was.
			GameUtil.saveRecord(STORE_NAME, baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GameUtil.closeStream(baos);
			GameUtil.closeStream(dos);
		}
	}

	/**
	 * Replaces the held options with those saved; with no saved record none are held.
	 */
	public static void load() {
		// The old options are cleared first, so a missing record leaves none held, and a record
		// cut short keeps the ids read before the failure.
		options.removeAllElements();
		// A save slot holds its game in record 2.
		saveExists = GameUtil.readRecordBytes("arpg2_d0", 2) != null || GameUtil.readRecordBytes("arpg2_d1", 2) != null;
		byte[] data = GameUtil.readRecordBytes(STORE_NAME, 1);
		if (data == null) {
			return;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// A negative count reads as no options.
			int count = dis.readShort();
			for (int i = 0; i < count; i++) {
				options.addElement(new Integer(dis.readInt()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GameUtil.closeStream(bais);
			GameUtil.closeStream(dis);
		}
	}
}
