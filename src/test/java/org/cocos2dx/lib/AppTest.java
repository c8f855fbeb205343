/*
 * Base for the app's Robolectric tests. Before each test it resets Cocos2dxActivity's statics,
 * some of them private through reflection, and deletes the engine log. It gives subclasses helpers
 * to launch TestsDemo, read the logged engine calls, and pump the main looper until a condition
 * holds.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.tests.TestsDemo;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test is a new process: the app's statics start over, and TestsDemo is launched by start().
 * What the engine stand-in receives is read from ENGINE_LOG.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Read when the class loads; if the ENGINE_LOG variable is unset, new File(null) throws and
	 * every test fails to load.
	 */
	private static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));

	@Before
	public void newProcess() throws Exception {
		// Empties the download queue and marks storage usable, so no task or unmounted state leaks
		// in from a previous test.
		Cocos2dxActivity.curDownloadTask = null;
		Cocos2dxActivity.m_downloadTasks.clear();
		Cocos2dxActivity.isSDok = true;
		// The cast to Object lets the conditional yield either a boxed false for the boolean flag
		// or null for the three players, which Field.set accepts.
		for (String name : new String[] { "accelerometer", "backgroundMusicPlayer", "soundPlayer", "accelerometerEnabled" }) {
			Field field = accessible(Cocos2dxActivity.class, name);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
		// Deleting the log makes engine() see only this test's calls.
		ENGINE_LOG.delete();
	}

	protected static TestsDemo start() {
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(TestsDemo.class).setup().get();
	}

	/** The lines the engine received in this test. */
	protected List<String> engine() {
		try {
			byte[] log = ENGINE_LOG.exists() ? Files.readAllBytes(ENGINE_LOG.toPath()) : new byte[0];
			// An absent or empty log yields one empty string, not an empty list, because splitting
			// "" gives [""].
			return Arrays.asList(new String(log, StandardCharsets.UTF_8).split("\n"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the engine has received the line, for at most ten seconds. */
	protected void awaitEngine(String line) {
		await(() -> engine().contains(line));
		// The second check after waiting makes a timeout fail with the lines that did arrive.
		assertTrue("the engine did not receive " + line + "; it received " + engine(), engine().contains(line));
	}

	/** Runs the main looper until done holds, for at most ten seconds; the caller asserts. */
	protected static void await(BooleanSupplier done) {
		// done is tested before each idle, so a condition already true returns without pumping the
		// looper.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			idle();
		}
	}

	/** A private field of the app, by reflection. */
	protected static Object field(Class<?> type, Object owner, String name) {
		try {
			return accessible(type, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field accessible(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// The sleep gives background threads, such as download and server threads, time to
			// progress between checks.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
