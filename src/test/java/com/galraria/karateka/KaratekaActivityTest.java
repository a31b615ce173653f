/*
 * Robolectric tests that drive KaratekaActivity through its lifecycle and check what reaches the
 * game engine, the analytics tracker and the screen. Engine calls are checked as log lines under
 * the tag activegs and tracker calls as lines under EasyTracker, so most assertions compare lists
 * of those strings in order. Runnables posted to the main looper run only when idle() is called.
 * Drawing goes into a fixed 1400x800 bitmap whose pixels are then probed. Each test starts from an
 * activity that start() has built, resumed and focused.
 */
package com.galraria.karateka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galraria.activegs.EmulatorView;
import com.galraria.activegs.JNIServicesAccessor;
import com.galraria.karateka.humble.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KaratekaActivityTest {
	/**
	 * Colour of the engine's frame in these tests; drawn pixels are compared against it to tell
	 * emulator output from empty or dimmed areas.
	 */
	static final int RUNNING = 0xFF00A000;
	/**
	 * Launch command that the engine log must show exactly once per game start.
	 */
	static final String URL = "launch http://asset/bin/karateka.activegsxml";

	ActivityController<KaratekaActivity> controller;
	KaratekaActivity activity;
	KaratekaApp app;

	@Before
	public void start() {
		// setup() runs create, start and resume; window focus is given explicitly because the test
		// expects the unpause ("pause 0") to follow it.
		controller = Robolectric.buildActivity(KaratekaActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		app = (KaratekaApp) activity.getApplication();
		// Delivers whatever startup posted to the main looper, such as sendMessage events.
		idle();
	}

	static void idle() {
		// The main looper runs posted Runnables only when idled, so without this sendMessage and
		// timer events never reach handleEvent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> logs(String tag) {
		// Keeps log order, since tests use indexOf and positional get on the result.
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	static List<String> engine() {
		return logs("activegs");
	}

	/** Draws the emulator view on a 1400x800 screen: zoom 2, the screen at x 60..1340, y 16..816. */
	Bitmap draw() {
		// Always the application's current view, which is replaced when a new activity is built.
		return draw(app.mActiveGSView);
	}

	static Bitmap draw(EmulatorView view) {
		// A new bitmap is fully transparent, so a pixel value of 0 marks areas the view did not
		// paint.
		Bitmap screen = Bitmap.createBitmap(1400, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	@Test
	public void startsTheGame() {
		List<String> engine = engine();
		assertTrue(engine.contains("setup v1.02"));
		// 1.47 is 470 / 320 = 1.46875 rounded to two places; 320x470 is the screen size the engine
		// is given.
		assertTrue(engine.contains("initUI 1.47 1.00 320 470"));
		// The offset 235 is 470 / 2.
		assertTrue(engine.contains("resizeUI 320 470 235 320 470 0"));
		assertTrue(engine.indexOf("event applicationWillEnterForeground") < engine.indexOf(URL));
		assertEquals(1, Collections.frequency(engine, URL));
		// The unpause must come straight after the launch line.
		assertEquals("pause 0", engine.get(engine.indexOf(URL) + 1));
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup guiview = activity.findViewById(R.id.guiview);
		// The overlay is the first child of guiview, and guiview shares a parent with the emulator
		// view, so the overlay sits in the same container.
		assertSame(activity.gui, guiview.getChildAt(0));
		assertSame(guiview.getParent(), app.mActiveGSView.getParent());

		// Initializing again must not run setup a second time.
		app.Initialize();
		assertEquals(1, Collections.frequency(engine(), "setup v1.02"));
	}

	@Test
	public void drawsTheEmulatorScreen() {
		// A frame is pending before the first draw.
		assertTrue(app.mActiveGSView.isDirty);
		Bitmap screen = draw();
		assertEquals(RUNNING, app.mOffscreen.getPixel(0, 0));
		// Counter 0 rises only when a dirty view draws: 1 here, still 1 after a clean redraw, and
		// 2 after refresh_ready.
		assertEquals(1, JNIServicesAccessor.getFrameRate(0));
		// Edge probes: rows above 16 and columns left of 60 or from 1340 on stay empty; the bottom
		// is cut off by the 800-pixel bitmap.
		assertEquals(0, screen.getPixel(700, 15));
		assertEquals(RUNNING, screen.getPixel(700, 16));
		assertEquals(0, screen.getPixel(59, 400));
		assertEquals(RUNNING, screen.getPixel(60, 400));
		assertEquals(RUNNING, screen.getPixel(1339, 799));
		assertEquals(0, screen.getPixel(1340, 400));

		draw();
		assertEquals(1, JNIServicesAccessor.getFrameRate(0));
		assertEquals(1, JNIServicesAccessor.getFrameRate(2));

		// handleEvent marks the view dirty again, but only once idle() runs the posted message.
		app.sendMessage("refresh_ready");
		idle();
		draw();
		assertEquals(2, JNIServicesAccessor.getFrameRate(0));
	}

	@Test
	public void showsTheSpinnerWhileADiskLoads() throws Exception {
		// Probe pixel covered by the spinner; with no disk loading it shows the plain frame.
		assertEquals(RUNNING, draw().getPixel(1132, 142));

		app.mAdapter.setDiskLoading(1);
		idle();
		int frame = draw().getPixel(1132, 142);
		assertNotEquals(RUNNING, frame);
		// After 350 ms the spinner must have stepped, so the probe pixel changes.
		Thread.sleep(350);
		idle();
		assertNotEquals(frame, draw().getPixel(1132, 142));

		app.mAdapter.setDiskLoading(0);
		idle();
		assertEquals(RUNNING, draw().getPixel(1132, 142));

		// With a disk still loading, destroying the activity and building a new one must stop the
		// old view's spinner, so its pixel stays the same after the wait.
		app.mAdapter.setDiskLoading(1);
		idle();
		EmulatorView replaced = app.mActiveGSView;
		controller.pause().stop().destroy();
		Robolectric.buildActivity(KaratekaActivity.class).setup();
		frame = draw(replaced).getPixel(1132, 142);
		Thread.sleep(350);
		assertEquals(frame, draw(replaced).getPixel(1132, 142));
	}

	@Test
	public void switchesTheScanlines() {
		assertEquals(RUNNING, draw().getPixel(700, 400));

		// crt:on lowers the green of a pixel in the middle of the screen, while crt:off restores
		// it exactly.
		app.sendMessage("crt:on");
		idle();
		int dimmed = draw().getPixel(700, 400);
		assertTrue(Color.green(dimmed) < Color.green(RUNNING));

		app.sendMessage("crt:off");
		idle();
		assertEquals(RUNNING, draw().getPixel(700, 400));
		// Scanline messages are handled by the activity and never forwarded to the engine.
		assertFalse(engine().contains("event crt:on"));
	}

	@Test
	public void sendsTouchesToTheGame() {
		EmulatorView view = app.mActiveGSView;
		// Arguments are downTime, eventTime, action, x, y and metaState; the engine expects codes
		// 100, 106 and 101 for down, move and up, each with a count of 1.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 25, 45, 0));
		List<String> engine = engine();
		int down = engine.indexOf("touch 100 12.0 34.0 1");
		assertEquals("touch 106 20.0 40.0 1", engine.get(down + 1));
		assertEquals("touch 101 25.0 45.0 1", engine.get(down + 2));
	}

	@Test
	public void sendsBackToTheGame() {
		// Back goes to the game as an event and does not finish the activity.
		activity.onBackPressed();
		assertTrue(engine().contains("event back"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pausesInTheBackgroundAndResumesOnFocus() {
		// Clearing first means the list holds only what the background transition logs.
		ShadowLog.clear();
		controller.windowFocusChanged(false).pause().stop();
		// Exact sequence: the background event, then a pause.
		assertEquals(List.of("event applicationDidEnterBackground", "pause 1"), engine());

		// Returning unpauses once focus comes back and does not launch the game again.
		controller.restart().resume().windowFocusChanged(true);
		assertEquals("pause 0", engine().get(engine().size() - 1));
		assertFalse(engine().contains(URL));
	}

	@Test
	public void screenOffPausesTheEmulator() {
		ShadowLog.clear();
		// Screen off pauses; screen on logs nothing, because resuming waits for window focus.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(List.of("pause 1"), engine());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(List.of("pause 1"), engine());

		// After destroy, neither a screen-off broadcast nor a refresh may reach the engine, since
		// no activity is left to handle them.
		controller.pause().stop().destroy();
		ShadowLog.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.sendMessage("refresh_ready");
		idle();
		assertEquals(List.of(), engine());
	}

	@Test
	public void routesGameEvents() throws Exception {
		// Sent from a thread other than the UI thread; the join guarantees it was posted before
		// the next messages.
		Thread engineThread = new Thread(() -> app.sendMessage("log:level1:start"));
		engineThread.start();
		engineThread.join();
		app.sendMessage("log");
		app.sendMessage("pause_menu");
		// Nothing is delivered until the looper is idled.
		assertFalse(engine().contains("event pause_menu"));
		idle();
		// log:level1:start becomes a tracker event (category start, action emulatorEvent, label
		// level1, value 0); a bare log yields na for both fields.
		assertEquals(List.of("activityStart KaratekaActivity",
				"sendEvent start emulatorEvent level1 0", "sendEvent na emulatorEvent na 0"), logs("EasyTracker"));
		assertTrue(engine().contains("event pause_menu"));
		// Log messages go only to the tracker, not to the engine.
		assertFalse(engine().contains("event log"));
	}

	@Test
	public void tracksActivityStartAndStop() {
		// setup() logs exactly one activity start.
		assertEquals(List.of("activityStart KaratekaActivity"), logs("EasyTracker"));
		controller.pause().stop();
		assertEquals(List.of("activityStart KaratekaActivity", "activityStop KaratekaActivity"), logs("EasyTracker"));
	}

	@Test
	public void buildsTheGameOverlay() {
		KaratekaNativeServices adapter = app.mAdapter;
		// Indices start at 1 and address adapter.views.
		assertEquals(1, adapter.createUI(0, 0, "yingyang/yingyang_appleII_00.png", "Play", 100, 40, 0));
		// A missing asset still creates the element and only logs the failure.
		assertEquals(2, adapter.createUI(0, 0, "missing.png", null, 50, 50, 0));
		assertTrue(logs("UIContainer").contains("cannot load missing.png"));
		assertEquals(2, activity.gui.getChildCount());
		UIContainer play = adapter.views[1], other = adapter.views[2];
		assertSame(activity.gui.getChildAt(0), play.layout);
		assertNotNull(play.image.getDrawable());
		assertNull(other.image.getDrawable());
		assertEquals((int)(100 * UIContainer.resolutionRatio), play.layout.getLayoutParams().width);

		adapter.setUIPosition(1, 10, 20);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play.layout.getLayoutParams();
		assertEquals((int)(10 * UIContainer.resolutionRatio), params.leftMargin);
		assertEquals((int)(20 * UIContainer.resolutionRatio), params.topMargin);
		// Each setter changes only the element at its index.
		assertEquals(0, ((RelativeLayout.LayoutParams) other.layout.getLayoutParams()).leftMargin);

		adapter.setUIOnOver(1, 1);
		assertEquals(UIContainer.COLOR_OVER, ((ColorDrawable) play.layout.getBackground()).getColor());
		assertEquals(UIContainer.COLOR_NORMAL, ((ColorDrawable) other.layout.getBackground()).getColor());
		adapter.setUIOnOver(1, 0);
		assertEquals(UIContainer.COLOR_NORMAL, ((ColorDrawable) play.layout.getBackground()).getColor());

		// Key-icon markers start hidden.
		assertEquals(View.INVISIBLE, play.keyIcons.getVisibility());
		adapter.setUIKeyIconsVisibility(1, 1);
		assertEquals(View.VISIBLE, play.keyIcons.getVisibility());
		assertEquals(View.INVISIBLE, other.keyIcons.getVisibility());

		adapter.setUIHidden(2, 1);
		assertEquals(View.INVISIBLE, other.layout.getVisibility());
		assertEquals(View.VISIBLE, play.layout.getVisibility());

		adapter.setUIAlpha(1, 0.25f);
		assertEquals(0.25f, play.image.customAlpha, 0);
		// An element whose alpha was never set keeps 0.5.
		assertEquals(0.5f, other.image.customAlpha, 0);

		adapter.setUIText(1, "Fight");
		assertEquals("Fight", play.text.getText().toString());
		// A null label shows as empty text.
		assertEquals("", other.text.getText().toString());

		controller.pause().stop().destroy();
		KaratekaActivity next = Robolectric.buildActivity(KaratekaActivity.class).setup().get();
		// The adapter outlives the activity: indices restart at 1 and new elements go to the new
		// activity's gui.
		assertSame(adapter, app.mAdapter);
		assertEquals(1, adapter.createUI(0, 0, null, "Again", 10, 10, 0));
		assertSame(next.gui.getChildAt(0), adapter.views[1].layout);
	}

	@Test
	public void deliversTimersToTheGame() throws Exception {
		KaratekaNativeServices adapter = app.mAdapter;
		// Arguments are timer id, delay in seconds and event; setting an id again replaces its
		// pending event, and clearTimer drops it.
		adapter.setTimer(0, 0.5f, "round_over");
		adapter.setTimer(1, 0.5f, "old");
		adapter.setTimer(1, 0.5f, "new");
		adapter.setTimer(2, 0.5f, "cleared");
		adapter.clearTimer(2);
		// Idled before 0.5 s has passed, so no timer may have fired yet.
		idle();
		assertFalse(engine().contains("event round_over"));

		// Past the delay, each timer has posted to the activity's handler, and idle() delivers the
		// posts.
		Thread.sleep(1000);
		idle();
		List<String> engine = engine();
		assertTrue(engine.contains("event round_over"));
		assertTrue(engine.contains("event new"));
		assertFalse(engine.contains("event old"));
		assertFalse(engine.contains("event cleared"));
	}

	@Test
	public void fetchesFilesForTheEngine() throws Exception {
		// A local file served through a file: URL, so no network is needed.
		File source = new File(activity.getCacheDir(), "games.list");
		byte[] content = "karateka\nchoplifter\n".getBytes("UTF-8");
		Files.write(source.toPath(), content);
		String url = source.toURI().toString();

		// With the flag set and no local copy, the result is null; without it, the file is
		// downloaded into the persistent path under its own name and then found with the flag too.
		assertNull(JNIServicesAccessor.retrieveFile(url, true));
		String local = JNIServicesAccessor.retrieveFile(url, false);
		assertEquals(new File(app.mAdapter.getPersistentPath(), "games.list").getPath(), local);
		assertArrayEquals(content, Files.readAllBytes(new File(local).toPath()));
		assertEquals(local, JNIServicesAccessor.retrieveFile(url, true));

		assertEquals("karateka\nchoplifter\n", JNIServicesAccessor.loadListFromFile(local));
		// A file that does not exist gives null.
		assertNull(JNIServicesAccessor.loadListFromFile(local + ".missing"));

		// An unknown scheme and a missing source both make the download return false.
		assertFalse(app.mAdapter.DownloadFile("nowhere://games.list", local));
		assertFalse(app.mAdapter.DownloadFile(url + ".missing", local));
		assertTrue(app.mAdapter.DownloadFile(url, null));
	}

	@Test
	public void keepsRunningThroughARotation() {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Afterwards the activity is the same instance, so it handles the change itself instead of
		// being recreated.
		controller.configurationChange(config);
		assertSame(activity, controller.get());
		assertTrue(logs("KaratekaActivity").contains("Landscape"));
	}
}
