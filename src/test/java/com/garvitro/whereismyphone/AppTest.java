/*
 * Robolectric tests that drive the app through its activities and buttons. setUp lets MediaPlayer
 * accept only sources named in R.raw. microphone feeds synthetic audio to ShadowAudioRecord, and
 * listen clicks Start and then calls awaitDetector, which joins both audio threads and drains the
 * main looper so queued UI work runs before the assertions. adLogs collects the "Ads" log lines
 * the ad stubs write, so tests can check the order in which ads load and show.
 */
package com.garvitro.whereismyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.google.android.gms.ads.AdView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static final String RAW = "android.resource://com.garvitro.whereismyphone/raw/";

	final Context context = RuntimeEnvironment.getApplication();
	final PackageManager pm = context.getPackageManager();
	final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void setUp() {
		// A sound plays only when res/raw holds it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (Field sound : R.raw.class.getFields()) {
				if (source.equals(DataSource.toDataSource(RAW + sound.getName()))) {
					// A 1000 ms duration with no preparation delay. Any URI not found in R.raw
					// gets no media info.
					return new ShadowMediaPlayer.MediaInfo(1000, 0);
				}
			}
			return null;
		});
	}

	@Test
	public void start() {
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, launch).setup();
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		assertEquals(1, ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildCount());

		// Advancing the main looper by 500 ms lets the splash's pending work run, after which it
		// must be finishing and must have started MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(splash.get().isFinishing());
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		// Resolving through the package manager checks the target class whether the intent is
		// explicit or implicit.
		assertEquals(MainActivity.class.getName(), pm.resolveActivity(next, 0).activityInfo.name);
		splash.pause().stop().destroy();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int id : new int[] { R.id.Start, R.id.Stop_Sound, R.id.Exit, R.id.Change, R.id.Share }) {
			assertTrue(main.findViewById(id) instanceof ImageView);
		}
		assertTrue(main.findViewById(R.id.adView) instanceof AdView);
		// Idling runs the stub interstitial's posted load callback; only after it does
		// "interstitial shown" appear, as the third entry.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("interstitial loading ca-app-pub-0000000000000000/0000000000", "banner loaded",
				"interstitial shown ca-app-pub-0000000000000000/0000000000"), adLogs());
	}

	@Test
	public void shareExitAndBack() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.Share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.garvitro.whereismyphone"));

		// Back is consumed (returns true) but must not finish the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());

		main.findViewById(R.id.Exit).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void whistleAfterStartPlaysBirdsAtFullVolume() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Volume starts at 0, so the later max-volume assertion proves the app raised it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		listen(main, true);
		// The toast expected after Start is clicked.
		assertEquals("الان يمكنك التصفير", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertPlaying(main, "birds");
	}

	@Test
	public void noiseAfterStartPlaysNothing() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Noise never yields four whistle frames in a row. After 100 frames the source returns
		// ERROR, which stops both threads, so awaitDetector returns and ring stays null.
		listen(main, false);
		assertNull(main.ring);
	}

	@Test
	public void stopSoundPausesAndListensAgain() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		listen(main, true);
		// The new source must be installed before the click, because the test then awaits a fresh
		// detector, which reads from it.
		ShadowAudioRecord.setSource(microphone(true));
		main.findViewById(R.id.Stop_Sound).performClick();
		assertFalse(main.ring.isPlaying());
		awaitDetector();
		assertPlaying(main, "birds");
	}

	@Test
	public void changeSavesAndRestoresTheChosenSound() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.Change).performClick();
		IntentForResult change = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(77, change.requestCode);
		assertEquals(Change_Ringtone.class.getName(), pm.resolveActivity(change.intent, 0).activityInfo.name);

		// Ring1 returns "police" in the "text" extra.
		assertEquals("police", pick(change.intent, R.id.Ring1).getStringExtra("text"));
		// The log is cleared so adLogs shows only what receiving the result triggers; here the
		// banner logs before the interstitial, unlike at start.
		ShadowLog.clear();
		shadowOf(main).receiveResult(change.intent, Activity.RESULT_OK, pick(change.intent, R.id.Ring4));
		assertEquals(List.of("banner loaded", "interstitial loading ca-app-pub-0000000000000000/0000000000",
				"interstitial shown ca-app-pub-0000000000000000/0000000000"), adLogs());

		// A cancelled result with null data must leave the alarm choice in place.
		shadowOf(main).receiveResult(change.intent, Activity.RESULT_CANCELED, null);
		listen(main, true);
		assertPlaying(main, "alarm");
		// A fresh activity must load the saved choice, "alarm".
		MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
		assertEquals(RAW + "alarm", shadowOf(restarted.ring).getSourceUri().toString());
	}

	/** Picks a sound in Change_Ringtone and closes it; returns its result. */
	Intent pick(Intent intent, int button) {
		// Each pick works on a copy of the request intent, so both picks start from the same
		// intent.
		ActivityController<Change_Ringtone> change = Robolectric.buildActivity(Change_Ringtone.class, new Intent(intent)).setup();
		change.get().findViewById(button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(change.get()).getResultCode());
		change.pause().stop().destroy();
		// Idling after destroy lets work posted during teardown run before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(change.get()).getResultIntent();
	}

	void listen(MainActivity main, boolean whistle) throws InterruptedException {
		ShadowAudioRecord.setSource(microphone(whistle));
		main.findViewById(R.id.Start).performClick();
		awaitDetector();
	}

	static void awaitDetector() throws InterruptedException {
		// Threads are found by type among all live threads. Each join is capped at 10 s, so a
		// stuck thread shows up as a failed assertion rather than a hang.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DetectorThread || thread instanceof RecorderThread) {
				thread.join(10000);
			}
		}
		// Drains work the audio threads posted to the main thread, so its effects are visible to
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertPlaying(MainActivity main, String sound) {
		assertTrue(main.ring.isPlaying());
		assertEquals(RAW + sound, shadowOf(main.ring).getSourceUri().toString());
	}

	static List<String> adLogs() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** 100 frames at about real time, a 2 kHz whistle or noise, then the microphone fails. */
	static ShadowAudioRecord.AudioRecordSource microphone(boolean whistle) {
		return new ShadowAudioRecord.AudioRecordSource() {
			// Counts calls across reads; the 101st call returns ERROR, which stops the recorder.
			int frames;
			final Random random = new Random(7);

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (frames++ == 100) {
					return AudioRecord.ERROR;
				}
				for (int i = 0; i < size / 2; i++) {
					// A 2 kHz sine at amplitude 8000, about 46 cycles per 1024-sample frame, with
					// the phase restarting at each read. Otherwise Gaussian noise with standard
					// deviation 3000, seeded with 7 so runs repeat.
					short sample = (short) (whistle ? 8000 * Math.sin(2 * Math.PI * 2000 * i / RecorderThread.SAMPLE_RATE)
							: 3000 * random.nextGaussian());
					// Little-endian 16-bit, low byte first: 8000 (0x1F40) is stored as 0x40 then
					// 0x1F.
					data[offset + 2 * i] = (byte) sample;
					data[offset + 2 * i + 1] = (byte) (sample >> 8);
				}
				try {
					// The pause per frame gives the detector thread time to take each frame before
					// the next overwrites it.
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				// Always reports a full read, so RecorderThread publishes every frame.
				return size;
			}
		};
	}
}
