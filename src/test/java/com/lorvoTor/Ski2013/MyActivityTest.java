/*
 * Steps MyActivity with Launch.step until a condition holds, then asserts on files, views,
 * dialogs, started intents and window flags. Calls into the game are read back from captured
 * standard output, where each native call shows up as its name followed by its arguments. The
 * tests act as the game by setting the renderer's flags directly.
 */
package com.lorvoTor.Ski2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest
{
	private final PrintStream systemOut = System.out;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MyActivity> controller;
	private MyActivity activity;
	/**
	 * Refreshed at every step of until, and null until the GL view is the content.
	 */
	private MyGLSurfaceView view;

	@Before
	public void captureConsole()
	{
		// Autoflush means each printed line is already in the buffer when gameCalls reads it.
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void quit() throws InterruptedException
	{
		//** the app's own quit, so that the worker does not poll on into the next test
		if (activity != null) activity.myQuit();
		Thread.sleep(400);
		System.setOut(systemOut);
	}

	private MyActivity start()
	{
		// setup() takes the activity through create, start and resume, which is why every recorded
		// call list opens with nativeResume.
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		return activity = controller.get();
	}

	//** launches as the host does, until the worker has added the ad banner over the GL view
	private MyRenderer launch() throws InterruptedException
	{
		start();
		until(() -> activity.adView != null);
		return view.mRenderer;
	}

	private void until(BooleanSupplier done) throws InterruptedException
	{
		// Fifty steps of at least 100 ms each: a condition not met within about five seconds fails
		// the test.
		for (int step = 0; step < 50; step++)
		{
			view = Launch.step(activity);
			if (done.getAsBoolean()) return;
		}
		fail();
	}

	private List<String> gameCalls()
	{
		return console.toString().lines().filter(line -> line.startsWith("native")).collect(Collectors.toList());
	}

	private String opened()
	{
		// Takes the next started intent off Robolectric's queue, so successive calls see
		// successive launches; returns null when none is left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	//** once a pass in progress is over, a request from the game is no longer taken
	private void assertNoScan(MyRenderer renderer) throws InterruptedException
	{
		// Four steps let any pass already running end; the flag still true five steps later shows
		// that nothing consumed the request.
		for (int i = 0; i < 4; i++) Launch.step(activity);
		renderer.askrateit = true;
		for (int i = 0; i < 5; i++) Launch.step(activity);
		assertTrue(renderer.askrateit);
	}

	private AlertDialog answer(int button) throws InterruptedException
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		until(() -> !dialog.isShowing());
		return dialog;
	}

	@Test
	public void firstLaunchCopiesTheMediaAndStartsTheGameUnderTheBanner() throws Exception
	{
		MyRenderer renderer = launch();
		File data = activity.getDir("Data", Context.MODE_PRIVATE);
		// The Data folder holds only one file: the asset media9.xmf, copied byte for byte as
		// media9.zip.
		assertEquals(List.of("media9.zip"), Arrays.asList(data.list()));
		assertArrayEquals(activity.getAssets().open("media9.xmf").readAllBytes(), Files.readAllBytes(new File(data, "media9.zip").toPath()));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner's parent is child 1 of the content, over the GL view at child 0.
		assertSame(activity.adView.getParent(), content.getChildAt(1));
		renderer.onDrawFrame(null);
		// No onSurfaceChanged was called, so nativeStart gets the constructor's 320 by 470.
		assertEquals(List.of("nativeResume", "nativeStart " + data.getPath() + " 320 470", "nativeFrame"), gameCalls());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aCopyThatRunsOutOfRoomFailsToItsCaller()
	{
		// The activity is built but never created, so no worker runs.
		activity = Robolectric.buildActivity(MyActivity.class).get();
		//** /dev/full: storage with no room left
		assertThrows(IOException.class, () -> activity.copyInputStream(activity.getAssets().open("media9.xmf"), new FileOutputStream("/dev/full")));
	}

	@Test
	public void laterLaunchCopiesNothingAndWaitsASecond() throws Exception
	{
		File media = new File(context.getDir("Data", Context.MODE_PRIVATE), "media9.zip");
		// A media9.zip that is already there, holding the one byte 9, survives the launch
		// unchanged, so no copy was made.
		Files.write(media.toPath(), new byte[] { 9 });
		long begin = System.nanoTime();
		launch();
		assertTrue(System.nanoTime() - begin >= 1000000000L);
		assertEquals(List.of("media9.zip"), Arrays.asList(media.getParentFile().list()));
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(media.toPath()));
	}

	@Test
	public void screenOffAtLaunchFinishesWithoutScanning() throws InterruptedException
	{
		// A screen that is not interactive at launch makes the activity finish with no banner and
		// no scanning of requests.
		shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
		start();
		until(() -> view != null);
		assertTrue(activity.isFinishing());
		assertNoScan(view.mRenderer);
		assertNull(activity.adView);
	}

	@Test
	public void amazonDevicesUseItsStoreAndKindlesTurnTheScreen() throws InterruptedException
	{
		ShadowBuild.setManufacturer("Amazon");
		for (String model : new String[] { "KFOT", "WFJWI", "KFSOWI" })
		{
			ShadowBuild.setModel(model);
			start().myQuit();
			// KFOT keeps the unspecified orientation; the other models from this manufacturer get
			// reverse portrait.
			assertEquals(model, model.equals("KFOT") ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		}
		launch().rateit = true;
		until(() -> "http://www.amazon.com/gp/mas/dl/android?p=com.lorvoTor.Ski2013".equals(opened()));
	}

	private void touch(int action, float... xy)
	{
		// One pointer per x, y pair, with pointer id equal to its index.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void everyPointerReachesTheGameMeasuredFromTheBottom() throws InterruptedException
	{
		launch();
		// Pointer index 1 goes into the action's index bits, marking the second finger as the one
		// going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Heights count from the bottom of the 470-high view: y 100 reaches the game as 370, 400
		// as 70, 110 as 360 and 410 as 60.
		touch(MotionEvent.ACTION_DOWN, 10, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 100, 50, 400);
		touch(MotionEvent.ACTION_MOVE, 20, 110, 60, 410);
		touch(MotionEvent.ACTION_POINTER_UP | second, 20, 110, 60, 410);
		touch(MotionEvent.ACTION_UP, 20, 110);
		//** a second finger goes down and up alone, while the first one stays
		assertEquals(List.of("nativeResume", "nativeOnDown 0 10 370", "nativeOnDown 1 50 70", "nativeOnMove 0 20 360",
			"nativeOnMove 1 60 60", "nativeOnUp 1 60 60", "nativeOnUp 0 20 360"), gameCalls());
	}

	@Test
	public void rateItPromptSpeaksTheGameLanguageAndOnlyYesAccepts() throws InterruptedException
	{
		MyRenderer renderer = launch();
		// Language 9 gives the French prompt and 6 the English one; No leaves rateitaccepted at 0,
		// while Yes sets it to 1.
		renderer.language = 9;
		renderer.askrateit = true;
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString().startsWith("Donnez votre avis"));
		assertEquals(0, renderer.rateitaccepted);
		renderer.language = 6;
		renderer.askrateit = true;
		// Waits for showing, because the dismissed first dialog stays the latest until the new one
		// appears.
		until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString().startsWith("Would you like"));
		assertEquals(1, renderer.rateitaccepted);
	}

	@Test
	public void rateItAndFullVersionOpenTheStoreThenTheWebPageAndQuit() throws InterruptedException
	{
		MyRenderer renderer = launch();
		renderer.rateit = true;
		until(() -> "market://details?id=com.lorvoTor.Ski2013".equals(opened()));
		renderer.fullversion = true;
		until(() -> "market://details?id=com.lorvoTor.Ski2013Full".equals(opened()));
		// Opening the store sets redirectionstarted to 1. The game's 2 then makes the activity
		// open the Full web page, set 3 and finish.
		assertEquals(1, renderer.redirectionstarted);
		renderer.redirectionstarted = 2;
		until(() -> "https://play.google.com/store/apps/details?id=com.lorvoTor.Ski2013Full".equals(opened()));
		assertEquals(3, renderer.redirectionstarted);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storeLinksFallBackToTheWebWithoutAStoreApp() throws InterruptedException
	{
		// With activity checks on, an intent that no app resolves fails to start. Only the https
		// pages are registered, so each market link fails and its web page opens instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String app : new String[] { "com.lorvoTor.Ski2013", "com.lorvoTor.Ski2013Full" })
		{
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app));
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		}
		MyRenderer renderer = launch();
		renderer.rateit = true;
		until(() -> "https://play.google.com/store/apps/details?id=com.lorvoTor.Ski2013".equals(opened()));
		renderer.fullversion = true;
		until(() -> "https://play.google.com/store/apps/details?id=com.lorvoTor.Ski2013Full".equals(opened()));
	}

	@Test
	public void backAsksInTheGameLanguageAndOnlyYesQuits() throws InterruptedException
	{
		MyRenderer renderer = launch();
		renderer.language = 4;
		activity.onBackPressed();
		// Language 4 gives the German question.
		assertEquals("Wollen Sie das Spiel beenden?", shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNoScan(renderer);
	}

	@Test
	public void adBannerGetsReadyAndTheGameHidesAndShowsIt() throws InterruptedException
	{
		MyRenderer renderer = launch();
		until(() -> renderer.adReady == 1);
		// Response 2 hides the banner and 3 shows it again, each over later steps.
		activity.returnServiceResponse(2);
		until(() -> activity.adView.getVisibility() == View.GONE);
		activity.returnServiceResponse(3);
		until(() -> activity.adView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void pauseAndResumeReachTheGameAndResumeRestoresTheScreen() throws InterruptedException
	{
		launch();
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		controller.pause();
		// Flags cleared while paused must be set again by resume.
		activity.getWindow().clearFlags(flags);
		controller.resume();
		assertEquals(List.of("nativeResume", "nativePause", "nativeResume"), gameCalls());
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
	}

	@Test
	public void theGameStartsAtTheFirstFrameAfterTheAssets()
	{
		activity = Robolectric.buildActivity(MyActivity.class).get();
		MyGLSurfaceView glView = new MyGLSurfaceView(activity, 320, 470);
		glView.mRenderer.onSurfaceCreated(null, null);
		glView.mRenderer.onSurfaceChanged(null, 300, 400);
		// Before myinit, this frame reaches nothing in the game.
		glView.mRenderer.onDrawFrame(null);
		glView.myinit();
		glView.mRenderer.onDrawFrame(null);
		// After myinit, a frame starts the game at the surface's 300 by 400 rather than 320 by
		// 470, and later frames call nativeFrame.
		glView.mRenderer.onDrawFrame(null);
		String data = activity.getDir("Data", Context.MODE_PRIVATE).getPath();
		assertEquals(List.of("nativeStart " + data + " 300 400", "nativeFrame", "nativeFrame"), gameCalls());
	}
}
