/*
 * Test harness: runs a JUnit 4 test class inside MicroEmulator, the way the emulator runs the game.
 *
 * The game reads its data files with "".getClass().getResourceAsStream("/name"), which finds nothing
 * in a plain Java 17 JVM (String lives in a named module); MicroEmulator's MIDletClassLoader rewrites
 * such calls to read from the MIDlet's own class path. RecordStore, Display and GameCanvas also need
 * the emulator's context.
 *
 * Use: put @RunWith(host.MidletRunner.class) on a test class and call the game classes directly.
 * For each test class the runner sets up a headless emulator as org.microemu.app.Headless does (its
 * default 176x220 device, record stores in memory, no window), loads the test class, and through it
 * the game classes, with a MIDletClassLoader over target/classes and target/test-classes, and
 * creates game.MainMIDlet (where it is built) without starting it, so MainMIDlet.instance,
 * Display.getDisplay, platformRequest and notifyDestroyed work (notifyDestroyed ends that MIDlet
 * for the rest of the class, as on a phone). So each test class gets fresh game statics and empty
 * record stores; its tests share them. Classes found elsewhere (JUnit, Hamcrest, MicroEmulator,
 * java.*) and this package come from the surrounding class loader.
 * Write test classes without lambdas: the ASM 3 inside MicroEmulator cannot read them.
 */
package host;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

public class MidletRunner extends BlockJUnit4ClassRunner {

	public MidletRunner(Class<?> testClass) throws InitializationError {
		super(inEmulator(testClass));
	}

	private static Class<?> inEmulator(Class<?> testClass) throws InitializationError {
		try {
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			Common emulator = (Common) field.get(new Headless());
			emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
					J2SEDevice.class);

			File testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
			MIDletClassLoader loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
				public boolean classLoadByParent(String name) {
					return super.classLoadByParent(name) || name.startsWith("host.")
							|| findResource(getClassResourceName(name)) == null;
				}
			};
			loader.addURL(new File(testClasses.getParentFile(), "classes").toURI().toURL());
			loader.addURL(testClasses.toURI().toURL());
			MIDletResourceLoader.classLoader = loader;

			// As Common.startMidlet, without startApp (which would start the game thread).
			if (loader.findResource("game/MainMIDlet.class") != null) {
				MIDletBridge.setThreadMIDletContext(new MIDletContext());
				try {
					MIDletBridge.setCurrentMIDlet((MIDlet) loader.loadClass("game.MainMIDlet").newInstance());
				} finally {
					MIDletBridge.setThreadMIDletContext(null);
				}
			}
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
