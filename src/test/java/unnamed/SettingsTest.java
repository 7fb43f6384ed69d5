package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

/**
 * The paid options in Settings: what was granted survives a save and a load, and the billing
 * stand-in refuses every purchase.
 */
@RunWith(MidletRunner.class)
public class SettingsTest {

	@Test
	public void grantedOptionIsKeptAcrossSaveAndLoad() {
		// Option 15 is granted without a purchase; 14 never is, so it must stay off after the
		// load.
		Settings.applyOption(15);
		Settings.save();
		Settings.load();
		assertTrue(Settings.hasOption(15));
		assertFalse(Settings.hasOption(14));
	}

	@Test
	public void purchaseIsRefused() {
		assertFalse(Settings.tryLoad(11, false));
		assertFalse(Settings.tryLoad("unlock", 14));
		assertFalse(Settings.hasOption(14));
	}
}
