/*
 * Calls Cocos2dxActivity's and Cocos2dxSound's static methods as the engine or Android would, then
 * checks the effects through Robolectric shadows. These cover media player and sound pool state,
 * recorder state, the vibrator, packages and processes, files written, and logged engine calls.
 * Private player objects are reached with AppTest's field(). Two tests also read the app's own
 * record files from sdcardPath.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.cocos2dx.tests.TestsDemo;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

/** Music, sound effects, recording, vibration, processes, crash logs, files, network changes and finish, called as the engine and Android call them. */
public class EngineCallsTest extends AppTest {

	@Test
	public void backgroundMusicPlaysFromAssets() {
		// Every source reports a 60000 ms duration with no preparation delay, so nothing completes
		// during the first checks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		start();
		// The path is an asset name; true makes it loop.
		Cocos2dxActivity.playBackgroundMusic("track.wav".getBytes(), true);
		assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());
		Cocos2dxActivity.pauseBackgroundMusic();
		assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());
		Cocos2dxActivity.resumeBackgroundMusic();
		assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());
		// Rewinding keeps the music playing.
		Cocos2dxActivity.rewindBackgroundMusic();
		assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());
		Cocos2dxActivity.setBackgroundMusicVolume(0.3f);
		assertEquals(0.3f, Cocos2dxActivity.getBackgroundMusicVolume(), 0);
		Cocos2dxActivity.stopBackgroundMusic();
		assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());

		// A missing asset leaves nothing playing rather than throwing.
		Cocos2dxActivity.playBackgroundMusic("no/such.mp3".getBytes(), false);
		assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());

		// Worked example: a 1000 ms track without looping, with the main looper advanced 2 s,
		// completes and then reports not playing. Playing the same path again must restart it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Cocos2dxActivity.playBackgroundMusic("track.wav".getBytes(), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(Cocos2dxActivity.isBackgroundMusicPlaying());
		Cocos2dxActivity.playBackgroundMusic("track.wav".getBytes(), false);
		assertTrue(Cocos2dxActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void soundEffectsKeepOneIdPerPath() {
		start();
		// An absolute path under sdcardPath, passed as bytes the way the engine passes it.
		byte[] path = (Cocos2dxActivity.sdcardPath + "boom.ogg").getBytes();
		Cocos2dxActivity.preloadEffect(path);
		Cocos2dxActivity.setEffectsVolume(0.2f);
		int id = Cocos2dxActivity.playEffect(path, false);
		// Both calls must return the same id for the same path, whether looping or not.
		assertEquals(id, Cocos2dxActivity.playEffect(path, true));
		Cocos2dxActivity.stopEffect(id);
		assertEquals(0.2f, Cocos2dxActivity.getEffectsVolume(), 0);
		// Both plays reach the pool, and the volume set before them is applied to the first play.
		List<ShadowSoundPool.Playback> plays = soundPool().getPathPlaybacks(new String(path));
		assertEquals(2, plays.size());
		assertEquals(0.2f, plays.get(0).leftVolume, 0);

		Cocos2dxActivity.unloadEffect(path);
		// Unloading drops the path's id, so the next play gets a different one.
		assertNotEquals(id, Cocos2dxActivity.playEffect(path, false));
		Cocos2dxActivity.end();
		// The pool read after end() has no record of the path until it is played again.
		assertFalse(soundPool().wasPathPlayed(new String(path)));
		Cocos2dxActivity.playEffect(path, false);
		assertTrue(soundPool().wasPathPlayed(new String(path)));
	}

	private static ShadowSoundPool soundPool() {
		Object player = field(Cocos2dxActivity.class, null, "soundPlayer");
		// Two reflective reads: the private static soundPlayer, then its private mSoundPool.
		return shadowOf((SoundPool) field(Cocos2dxSound.class, player, "mSoundPool"));
	}

	@Test
	public void voiceRecordsToThePath() {
		start();
		String path = Cocos2dxActivity.sdcardPath + "voice.amr";
		// initRecord comes before startRecord, which records from the microphone into the given
		// path.
		Cocos2dxActivity.initRecord();
		Cocos2dxActivity.startRecord(path);
		Cocos2dxSound player = (Cocos2dxSound) field(Cocos2dxActivity.class, null, "soundPlayer");
		ShadowMediaRecorder recorder = shadowOf(player.mRecorder);
		assertEquals(path, recorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		Cocos2dxActivity.endRecord();
		// endRecord releases the recorder, not only stops it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	@Test
	public void vibrates() {
		TestsDemo demo = start();
		ShadowVibrator vibrator = shadowOf((Vibrator) demo.getSystemService(Context.VIBRATOR_SERVICE));
		Cocos2dxSound.vibrate(300);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		// Worked example: wait 0, vibrate 100, pause 50, vibrate 100 ms; repeat index -1 plays the
		// pattern once.
		long[] pattern = { 0, 100, 50, 100 };
		Cocos2dxSound.vibrateWithPattern(pattern, -1);
		assertArrayEquals(pattern, vibrator.getPattern());
		Cocos2dxSound.cancelVibrate();
		assertTrue(vibrator.isCancelled());
	}

	@Test
	public void sendsRunningProcessNames() {
		TestsDemo demo = start();
		// Installs a package whose process name equals its package name, labelled Game.
		PackageInfo game = new PackageInfo();
		game.packageName = "org.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.processName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(demo.getPackageManager()).installPackage(game);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		// Two running processes: one belongs to the installed package, the other to no package.
		for (String name : new String[] { "org.example.game", "unknown.daemon" }) {
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			process.processName = name;
			processes.add(process);
		}
		shadowOf((ActivityManager) demo.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

		Cocos2dxActivity.refreshNowProcess();

		// The installed process must appear as its label and process name joined by a comma, the
		// unknown one by name alone; the message prints all logged lines on failure.
		assertTrue(engine().toString(), engine().contains("nativeSendProcessName(Game,org.example.game, unknown.daemon)"));
	}

	@Test
	public void dumpsTheCrashLog() throws Exception {
		start();
		String crash = "12-15 10:00:00.100  900  901 F DEBUG   :     #00  pc 0004a1  /data/app/org.cocos2dx.tests/lib/libtests.so";
		// Three device log lines: a process start, a fatal DEBUG line naming the app's native
		// library, and a later DEBUG line with non-ASCII text.
		List<String> log = Arrays.asList("12-15 10:00:00.000  900  901 I ActivityManager: Start proc org.cocos2dx.tests",
				crash, "12-15 10:00:00.200  900  901 I DEBUG   : 灭 backtrace pc end");
		// Written to the path in DEVICE_LOG, which noNativeCrashed then reads as the device log.
		Files.write(new File(System.getenv("DEVICE_LOG")).toPath(), log);

		Cocos2dxActivity.noNativeCrashed();

		// mieshi_log.txt keeps only the fatal line, with a newline added.
		assertEquals(Collections.singletonList(crash + "\n"), records("mieshi_log.txt"));
		assertEquals(3, records("mieshi_log1.txt").size());
		// mieshi_log1.txt keeps all three lines; the last one shows non-ASCII text survives the
		// UTF-8 round trip.
		assertEquals(log.get(2) + "\n", records("mieshi_log1.txt").get(2));
	}

	/**
	 * Reads the record format: a 4-byte count, then for each record a 2-byte length and that many
	 * UTF-8 bytes, big-endian as DataInputStream reads; one 3-byte record takes 4 + 2 + 3 = 9
	 * bytes.
	 */
	private static List<String> records(String name) throws Exception {
		List<String> records = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(Cocos2dxActivity.sdcardPath + name))) {
			for (int count = in.readInt(); count > 0; count--) {
				byte[] record = new byte[in.readShort()];
				in.readFully(record);
				records.add(new String(record, StandardCharsets.UTF_8));
			}
		}
		return records;
	}

	@Test
	public void md5ZipSearchAndPackages() throws Exception {
		start();
		// The standard MD5 digest of "abc", so the result is lowercase hex over all three bytes.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Cocos2dxActivity.md5Encrypt("abc".getBytes(), 0, 3));

		File dir = new File(Cocos2dxActivity.sdcardPath, "logs");
		// Builds logs/a.txt and logs/old/b.txt, one file per depth.
		new File(dir, "old").mkdirs();
		File a = new File(dir, "a.txt");
		File b = new File(dir, "old/b.txt");
		Files.write(a.toPath(), "A".getBytes());
		Files.write(b.toPath(), "B".getBytes());
		// The last argument turns on descent into subdirectories: false finds only a.txt and true
		// finds both.
		assertArrayEquals(new String[] { a.getPath() }, Cocos2dxActivity.searchPathFile(dir.getPath(), ".txt", false));
		assertEquals(2, Cocos2dxActivity.searchPathFile(dir.getPath(), ".txt", true).length);
		// With no match, the result is a single element holding the text "null", not an empty
		// array.
		assertArrayEquals(new String[] { "null" }, Cocos2dxActivity.searchPathFile(dir.getPath(), ".png", true));

		File zip = new File(dir, "logs.zip");
		// When a listed file is missing, the result is 0 and a.txt is left in place.
		assertEquals(0, Cocos2dxActivity.zipFile(new String[] { a.getPath(), dir + "/gone.txt" }, zip.getPath()));
		assertTrue(a.exists());
		// With every file present, the result is 1 and each entry is stored by its bare name,
		// b.txt rather than old/b.txt.
		assertEquals(1, Cocos2dxActivity.zipFile(new String[] { a.getPath(), b.getPath() }, zip.getPath()));
		try (ZipFile zipped = new ZipFile(zip)) {
			assertEquals("B", new String(zipped.getInputStream(zipped.getEntry("b.txt")).readAllBytes()));
			assertEquals(2, zipped.size());
		}
		// A successful zip deletes its source files.
		assertFalse(a.exists() || b.exists());
		// Zipping a file that no longer exists returns 0 again.
		assertEquals(0, Cocos2dxActivity.zipFile(new String[] { a.getPath() }, zip.getPath()));

		// 1 for the test app's own package, 0 for one that isn't installed.
		assertEquals(1, Cocos2dxActivity.isInstallPackage("org.cocos2dx.tests".getBytes()));
		assertEquals(0, Cocos2dxActivity.isInstallPackage("org.example.absent".getBytes()));
	}

	@Test
	public void networkChangeSendsPathsOnlyWhenTheTypeChanged() {
		TestsDemo demo = start();
		// A connected mobile network whose extra info is cmnet, made active before the broadcasts.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		mobile.setExtraInfo("cmnet");
		shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);

		// Two broadcasts for the same network: only the first changes the type, so only one
		// nativeSetPaths line may carry cmnet.
		demo.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		demo.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		assertEquals(1, engine().stream().filter(l -> l.startsWith("nativeSetPaths(") && l.contains(", cmnet, ")).count());
	}

	@Test
	public void finishRunsMyDestroy() {
		TestsDemo demo = start();
		// finish() must also clear TestsDemo.mDemo and g_context as it finishes the activity.
		demo.finish();
		assertNull(TestsDemo.mDemo);
		assertNull(Cocos2dxActivity.g_context);
		assertTrue(demo.isFinishing());
	}
}
