/*
 * Walks MyActivity through fifteen host steps. Once the GL view appears, it gives the renderer its
 * surface once and then a frame per step. It then prints what is on screen, the banner and the
 * Data folder, and quits. MyActivityTest drives every one of its tests through step.
 */
package com.lorvoTor.Ski2013;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start under Robolectric, the Android host here (the README's start command; not a
 * test): builds and sets up MyActivity, lets its worker thread run while the main looper is idled,
 * and hands the renderer the surface and a frame each step, as the host's GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	//** one host step: the worker runs for 100 ms, then what it posted runs on the main thread;
	//** returns the GL view once it is the content
	static MyGLSurfaceView step(MyActivity activity) throws InterruptedException
	{
		// The sleep is real time for the worker thread, while the idle only runs what is already
		// posted on the main looper.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Returns null while child 0 is not yet the GL view, so callers keep stepping.
		return (content instanceof MyGLSurfaceView) ? (MyGLSurfaceView) content : null;
	}

	@Test
	public void start() throws InterruptedException
	{
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		MyRenderer renderer = null;
		for (int i = 0; i < 15; i++)
		{
			MyGLSurfaceView view = step(activity);
			if (view == null) continue;
			// The surface callbacks go out only once, with the view's laid-out size, before the
			// first frame.
			if (renderer == null)
			{
				//** the surface comes with the view on screen
				renderer = view.mRenderer;
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
			}
			renderer.onDrawFrame(null);
		}
		//** what the screen and the Data folder hold now
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) System.out.println("On screen: " + content.getChildAt(i));
		System.out.println("Ad banner: " + activity.adView);
		System.out.println("Data folder: " + Arrays.toString(activity.getDir("Data", Context.MODE_PRIVATE).list()));
		// One more step after myQuit lets whatever was posted on the main looper run.
		activity.myQuit();
		step(activity);
	}
}
