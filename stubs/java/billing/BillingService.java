/*
 * Stand-in for the phone operator's billing service, which cannot be had here. The game asks it
 * to charge for a paid option; this stand-in charges nothing and answers that nothing was paid.
 */
package billing;

public final class BillingService {

	private static boolean paid = false;

	/**
	 * For tests only: nothing in the game calls this, so every request is answered unpaid.
	 */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Asks the operator to charge for option id; text is what the game shows for it, or null.
	 * Returns whether the charge was paid.
	 */
	public static boolean request(int id, String text) {
		return paid;
	}
}
