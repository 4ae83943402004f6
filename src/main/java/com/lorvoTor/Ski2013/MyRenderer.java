/*
 * Runs a native game from the GL callbacks. Frames do nothing until allAssetOk has been called.
 * After that, the first frame calls nativeStart once with the private Data folder's path and the
 * current surface size, and every frame from then on calls nativeFrame. Pause and resume go
 * straight to native code. The package-visible flags are plain fields that other code polls; only
 * assetsok is volatile, so that a write from another thread reaches onDrawFrame.
 */
package com.lorvoTor.Ski2013;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Java side of the native game: hands it the surface and each frame, and holds the flags that the
 * game and MyActivity share.
 */
class MyRenderer implements GLSurfaceView.Renderer
{
	//** set by MyActivity: 1 once the ad banner is ready
	int adReady = 0;
	//** set by the game: ask for a rating, open the store, open the full version
	boolean askrateit = false;
	boolean rateit = false;
	boolean fullversion = false;
	//** 1 store opened (MyActivity), 2 open the web page (game), 3 quit (MyActivity)
	int redirectionstarted = 0;
	//** set by the game: its language code
	int language = 0;
	//** set by MyActivity: 1 once the user accepted to rate
	int rateitaccepted = 0;

	/**
	 * These hold the constructor's size until onSurfaceChanged replaces it: built at 320 by 470, a
	 * 300 by 400 surface starts the game at 300 by 400.
	 */
	private int width;
	private int height;
	private Context context;
	private volatile boolean assetsok = false;
	/**
	 * Read and set only in onDrawFrame, which keeps nativeStart to a single call.
	 */
	private boolean started = false;

	public MyRenderer(int w, int h, Context c)
	{
		width = w;
		height = h;
		context = c;
	}

	//** the packed media are in the Data folder: the game starts at the next frame, on the GL thread
	public void allAssetOk()
	{
		assetsok = true;
	}

	public void onPause()
	{
		nativePause();
	}

	public void onResume()
	{
		nativeResume();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		//** the game makes its GL objects when it starts, in a frame
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		width = w;
		height = h;
	}

	public void onDrawFrame(GL10 gl)
	{
		if (!started && assetsok)
		{
			nativeStart(context.getDir("Data", Context.MODE_PRIVATE).getPath(), width, height);
			started = true;
		}
		if (started) nativeFrame();
	}

	private native void nativeStart(String dataPath, int width, int height);
	private native void nativeFrame();
	private native void nativePause();
	private native void nativeResume();
}
