package com.lorvoTor.Ski2013;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * GL view that owns the renderer and passes touches to native code with the Y axis flipped.
 */
class MyGLSurfaceView extends GLSurfaceView 
{
	MyRenderer mRenderer = null;
	private int width;
	private int height;
   
   	//** GL SurfaceView extension that forwards multi touch to native code
	public MyGLSurfaceView(Context context, int w, int h) 
	{
		super(context);
        width=w;
        height=h;

	    //** This is the "renderer"
        mRenderer = new MyRenderer(width,height,context);
        if (mRenderer!=null) setRenderer(mRenderer);
	}
	
	public void myinit()
	{
		if (mRenderer!=null) mRenderer.allAssetOk();
	}

	
	public void onPause() 
	{
		super.onPause();
        if (mRenderer!=null) mRenderer.onPause();
	}

	public void onResume() 
	{
		super.onResume();
        if (mRenderer!=null) mRenderer.onResume();
	}

	public boolean onTouchEvent(final MotionEvent event) 
	{
	  	// Masking removes the pointer index bits, so secondary pointers are reported as
	  	// POINTER_DOWN and POINTER_UP, for the pointer at the action index only.
	  	int action = event.getAction() & MotionEvent.ACTION_MASK;
	  	int pointCnt = event.getPointerCount();
	  	for (int index = 0; index < pointCnt; index++) 
	  	{
	  		// Y is measured from the bottom using the display height given at creation: with
	  		// height 800, a touch at y=100 is sent as 700. A move reports every pointer.
	  		if (action == MotionEvent.ACTION_MOVE) nativeOnMove(index, (int)event.getX(index), (int)(height-event.getY(index)));
	  		if (action == MotionEvent.ACTION_DOWN) nativeOnDown(index, (int)event.getX(index), (int)(height-event.getY(index)));
	  		if (action == MotionEvent.ACTION_UP) nativeOnUp(index, (int)event.getX(index), (int)(height-event.getY(index)));
	  		if (action == MotionEvent.ACTION_POINTER_DOWN && index == event.getActionIndex()) nativeOnDown(index, (int)event.getX(index), (int)(height-event.getY(index)));
	  		if (action == MotionEvent.ACTION_POINTER_UP && index == event.getActionIndex()) nativeOnUp(index, (int)event.getX(index), (int)(height-event.getY(index)));
	  	}
		  return true;
	}
	
	  private static native void nativeOnDown(final int index, final int x, final int y);
	  private static native void nativeOnMove(final int index, final int x, final int y);
		 private static native void nativeOnUp(final int index, final int x, final int y);
	  
}
