/*
 * Tracks a cooldown for an Equipment piece; the slot value gives the length in steps of 12 ticks.
 * getIndex reports progress as a percent: with slot 5 the cooldown is 60 ticks, so 30 ticks after
 * start it reports 50. A slot of 0 always reports 0, and before start it reports 100.
 */
package unnamed;

/** cooldown timer — tracks skill cooldown state. */
public final class CooldownTimer implements Task {

	private Equipment source = null;
	private int startTick = 0;

	private CooldownTimer(Equipment source) {
		this.source = source;
	}

	/**
	 * A null source gives null and not a timer, so callers must check the result.
	 */
	public static CooldownTimer of(Equipment source) {
		if (source == null) {
			return null;
		}
		return new CooldownTimer(source);
	}

	public final int getIndex() {
		if (source.getSlot() == 0) {
			return 0;
		}
		if (startTick == 0) {
			return 100;
		}
		// Progress is not capped, so it goes above 100 once the cooldown has fully passed.
		return (Game.tick - startTick) * 100 / (source.getSlot() * 12);
	}

	public final boolean isFinished() {
		return startTick != 0;
	}

	public final void start() {
		if (!isReady()) {
			return;
		}
		startTick = Game.tick;
	}

	public final boolean isReady() {
		return source != null && source.getSlot() > 0;
	}

	public final void reset() {
		startTick = 0;
	}

	public final short getCost() {
		if (source == null) {
			return 0;
		}
		return source.getValue();
	}

	public final void detach() {
		source = null;
	}
}
