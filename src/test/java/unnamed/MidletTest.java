package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the Recicler MIDlet in MicroEmulator's Headless host and drives its canvas as the phone
 * does. Each test method runs alone in a JVM of its own, so no MicroEmulator or game state is
 * shared between tests.
 */
public abstract class MidletTest {
	static final int KEY_UP = 50, KEY_LEFT = 52, KEY_FIRE = 53, KEY_RIGHT = 54, KEY_DOWN = 56, KEY_STAR = 42;
	private static final String FORKED = "recicler.forked";

	@Rule
	public TestRule ownJvm = (base, description) -> new Statement() {
		public void evaluate() throws Throwable {
			if (System.getProperty(FORKED) != null) {
				base.evaluate();
				return;
			}
			ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-D" + FORKED + "=1", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
					MidletTest.class.getName(), description.getClassName(), description.getMethodName());
			// the phone's speaker: a null ALSA output, for machines with no sound card
			builder.environment().put("ALSA_CONFIG_PATH",
					"/usr/share/alsa/alsa.conf:" + new File("stubs/alsa-null.conf").getAbsolutePath());
			Process process = builder.redirectErrorStream(true).start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				output.write(buffer, 0, n);
			}
			if (process.waitFor() != 0) {
				fail(output.toString());
			}
		}
	};

	/** Runs one test method in this JVM and exits with 0 when it passed. */
	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(Request.method(Class.forName(args[0]), args[1]));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	protected Common emulator;
	protected RecyclerCanvas canvas;

	/** MicroEmulator's Headless host with its record stores, as Headless.main sets it up; the MIDlet is not started yet. */
	protected void host(String... args) throws Exception {
		List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
		params.addAll(Arrays.asList(args));
		params.add("x.g.Recicler");
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		// the game's fastest frame time
		store("recicler4", 30);
	}

	/** Starts the MIDlet in the host. */
	protected void launch() throws Exception {
		RecyclerCanvas.settings[4] = 30;
		emulator.initMIDlet(true);
		waitUntil("the canvas is shown",
				() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof RecyclerCanvas);
		canvas = (RecyclerCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	protected void start(String... args) throws Exception {
		host(args);
		launch();
	}

	/** Stores an int in a record store as the game's saveSetting writes it. */
	protected static void store(String name, int value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(value);
		RecordStore store = RecordStore.openRecordStore(name, true);
		store.addRecord(bytes.toByteArray(), 0, 4);
		store.closeRecordStore();
	}

	protected static int stored(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		int value = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
		store.closeRecordStore();
		return value;
	}

	/** Intro, title and the first language, then 'later' on the registration screen of a trial copy. */
	protected void toMenu() throws Exception {
		waitUntil("the language screen", () -> get("phase") == 3);
		press(KEY_FIRE);
		waitUntil("the registration screen or the menu", () -> get("phase") == 9 || get("phase") == 5);
		if (get("phase") == 9) {
			press(KEY_DOWN);
			press(KEY_FIRE);
		}
		waitUntil("the main menu", () -> get("phase") == 5 && get("screen") == 2);
	}

	/** Walks the menu to the item and chooses it. */
	protected void choose(int item) throws Exception {
		while (get("menuIndex") != item) {
			press(get("menuIndex") < item ? KEY_DOWN : KEY_UP);
		}
		press(KEY_FIRE);
	}

	/** New game from the main menu, up to play. */
	protected void play() throws Exception {
		toMenu();
		choose(1);
		waitUntil("play", () -> get("screen") == 4 && canvas.gamePhase == 2);
	}

	protected void press(int key) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(70);
		canvas.keyReleased(key);
		Thread.sleep(70);
	}

	/** Stops or restarts the game loop's updates, so a situation can be set up between two frames. */
	protected void hold(boolean on) throws Exception {
		set("paused", on);
		Thread.sleep(100);
	}

	protected static void waitUntil(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	protected int get(String name) {
		return ((Number) value(canvas, RecyclerCanvas.class, name)).intValue();
	}

	protected static Object value(Object owner, Class type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected void set(String name, Object value) throws Exception {
		Field field = RecyclerCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(canvas, value);
	}

	protected static Level level() {
		return (Level) value(null, RecyclerCanvas.class, "simulation");
	}

	protected static Soldier[] climbers() {
		return (Soldier[]) value(null, Level.class, "soldiers");
	}

	protected static BonusRoulette[] tokens() {
		return (BonusRoulette[]) value(null, Level.class, "tokens");
	}
}
