package com.lorvoTor.Ski2013;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity that copies packed assets on first run, hosts the GL view and an ad banner, and polls
 * renderer flags from a worker thread.
 */
public class MyActivity extends Activity implements Runnable
{

	private String MANUFACTURER = "Google";
	private String STORENAME = "GooglePlayStore";
	private String MarketLink = "market://details?id=";
	private String WebLink = "https://play.google.com/store/apps/details?id=";
	private String RateappName = "com.lorvoTor.Ski2013";
	private String FullappName = "com.lorvoTor.Ski2013Full";
	
 	private GLSurfaceView mGLView = null;
 	private MyGLSurfaceView myGLView = null;
 	private volatile boolean needtoclose=false;
 	private boolean mediaexists=false;
  	AdView adView = null;
   	Activity myactivity = null;

	static 
	{
	    System.out.println("Loading Application...");
		// Both native libraries load when this class initializes, ogrekit first, so they are
		// present before any native call from MyGLSurfaceView.
		System.loadLibrary("ogrekit");
	    System.loadLibrary("Ski2013");
		
	}
	
	private String MessageRateIt(int mylang)
	{
		// Each language code picks a translation; any unlisted code gets English. Code 6 has no
		// entry here, so it gets English for this prompt only.
		return (mylang==1) ? "在"+STORENAME+"提供反馈可解锁一个新的免费(运动)项目?"
		: (mylang==31) ? "在"+STORENAME+"提供回饋可解鎖一個新的免費(運動)項目?"
		: (mylang==9) ? "Donnez votre avis sur le "+STORENAME+" pour débloquer une nouvelle discipline?"
		: (mylang==7) ? "新しい無料（競技）イベントをアンロックするために"+STORENAME+"にフィードバックを送ろう?"
		: (mylang==13) ? "Dé su opinión sobre "+STORENAME+" para desbloquear una nueva disciplina?"
		: (mylang==8) ? "Lascia la tua opinione su "+STORENAME+" per sbloccare una nuova disciplina?"
		: (mylang==4) ? "Möchten Sie Ihr Feedback zu "+STORENAME+" geben, um einen neuen freien Wettbewerb entsperren?"
		: (mylang==2) ? "Оставьте свой комментарий в "+STORENAME+" чтобы деблокировать новое событие?"
		: "Would you like to give your feedback on "+STORENAME+" to unlock a new free competition?";
	}
	private String MessageQuit(int mylang)
	{		
		return (mylang==1) ? "你要退出游戏吗?"
		: (mylang==31) ? "你要退出遊戲嗎?"
		: (mylang==9) ? "Souhaitez-vous quitter le jeu?"
		: (mylang==7) ? "あなたはゲームを終了してもよろしいですか?"
		: (mylang==13) ? "¿Quieres salir del juego?"
		: (mylang==8) ? "Vuoi uscire dal gioco?"
		: (mylang==4) ? "Wollen Sie das Spiel beenden?"
		: (mylang==2) ? "Вы хотите выйти из игры?"
		: (mylang==6) ? "게임을 그만 하시겠습니까?"
		: "Do you want to quit the game?";
	}
	private String MessageYes(int mylang)
	{
		return (mylang==1) ? "是"
		: (mylang==31) ? "是"
		: (mylang==9) ? "Oui"
		: (mylang==7) ? "はい"
		: (mylang==13) ? "Sí"
		: (mylang==8) ? "Sì"
		: (mylang==4) ? "Ja"
		: (mylang==2) ? "да"
		: (mylang==6) ? "예"
		: "Yes";
	}
	private String MessageNo(int mylang)
	{
		return (mylang==1) ? "没有"
		: (mylang==31) ? "沒有"
		: (mylang==9) ? "Non"
		: (mylang==7) ? "ノー"
		: (mylang==13) ? "No"
		: (mylang==8) ? "No"
		: (mylang==4) ? "Nicht"
		: (mylang==2) ? "нет"
		: (mylang==6) ? "아니"	
		: "No";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//** close the app if it was started while the screen is off
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) 
        {
          System.out.println("Closing app on PowerManager.isScreenOn==false");
          // finish() does not stop the rest of onCreate; needtoclose keeps the worker from
          // entering its scan loop, and onStart finishes again.
          finish();
          needtoclose=true;
        }

        //** get manufacturer name
        MANUFACTURER = android.os.Build.MANUFACTURER;
        if ("Amazon".equals(MANUFACTURER))   
        {
	    	MarketLink = "http://www.amazon.com/gp/mas/dl/android?p=";
	    	WebLink = "http://www.amazon.com/gp/mas/dl/android?p=";
	    	STORENAME = "Amazon Appstore";
		    	
        	//** for any kindle
        	String MODEL = android.os.Build.MODEL;
	        // On that manufacturer, the listed models and any model starting with KF except KFOT
	        // are locked to reverse portrait.
	        if (MODEL.equals("WFJWI")
	        	|| MODEL.equals("WFJWA")
	        	|| MODEL.equals("KFTT")
	          	|| (MODEL.startsWith("KF")&&!MODEL.equals("KFOT")) 
	           )
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        }
        }
        
        //** get exclusive window with no title
	   	requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window settings must be made before setContentView, since window features cannot
        // be requested once content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myactivity = this;
		
	   	File Path = this.getDir("Data", Context.MODE_PRIVATE);
        // The presence of media9.zip marks assets as already copied; the worker then only waits a
        // second instead of copying.
        File Media = new File(Path + "/media9.zip");  
        mediaexists = Media.exists();
        
     // ** Get a handle to the device display size.
		Display display = getWindowManager().getDefaultDisplay();
        // ** Create GLView instance of my own OpenGL SurfaceView extension 
        System.out.println("Creating GLES SurfaceView...");       
        myGLView = new MyGLSurfaceView(this, display.getWidth(), display.getHeight());
        mGLView = myGLView;

        // The worker thread starts once the GL view exists, since it uses the view as soon as the
        // copy or the one-second wait is done.
        launchWait();
 	}
	
	private void launchWait()
	{	
		Thread t = new Thread(this); 
		t.start();
	}
	  
	public void run()
	{
		if (mediaexists)
		{
			try  
			{ 
				Thread.sleep(1000);
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
			
		}
		else 
		{
			//*** Now copy exercising file
			System.out.println("Getting Assets...");
			try {
				CopyAssets();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		// Message 1 puts the GL view on screen from the UI thread; the renderer is then
		// initialized here, off the UI thread.
		this.returnServiceResponse(1);

		if (!needtoclose)
		{//** init from this worker thread
			if (myGLView!=null)
			{
				myGLView.myinit();
				// The ad is created only after the GL view is the content, so addContentView
				// layers the banner over it.
				this.returnServiceResponse(4);//shows ad
			}
			else
			{ 
				System.out.println("Need to close cause no GLView");
				needtoclose=true;
			}

			//*** GO FOR SCAN LOOP
			while (!needtoclose)
			{
				this.scanFunction();
			}
		}
	}
 
	/***
	 * ** Scan outside world while waiting for inside
	 */
	protected void scanFunction()
	{
		try  
		{ 
			Thread.sleep(300); 
		} catch (InterruptedException e) { 
			e.printStackTrace();
		}
		// adReady goes from 0 to 1 once, the first time the loaded ad reports ready.
		if (adView!=null) if (myGLView.mRenderer.adReady==0) if (adView.isReady()) myGLView.mRenderer.adReady=1;	
		
		// Each renderer flag is cleared before it is acted on, so a request is handled once even
		// though this runs every 300 ms.
		if ((myGLView.mRenderer.askrateit))
		{
			myGLView.mRenderer.askrateit=false;
			this.returnServiceResponse(5);
		}
		if ((myGLView.mRenderer.rateit))
		{
			myGLView.mRenderer.rateit=false;
			try
			{
				// The store app link is tried first; if no activity handles it, the web link is
				// opened instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink+RateappName)));
			}
			catch (ActivityNotFoundException e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebLink+RateappName)));
			};
		}	
		if ((myGLView.mRenderer.fullversion))
		{
			myGLView.mRenderer.fullversion=false;
			// redirectionstarted steps through 1 (store opened), 2 (open web page, become 3) and 3
			// (quit the app).
			myGLView.mRenderer.redirectionstarted=1;
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink+FullappName)));
			}
			catch (ActivityNotFoundException e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebLink+FullappName)));
			};
		}
		if ((myGLView.mRenderer.redirectionstarted==2))
		{
			myGLView.mRenderer.redirectionstarted=3;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebLink+FullappName)));
		}		
		if ((myGLView.mRenderer.redirectionstarted==3))
		{
			myQuit();
		}
	}
	
	public void returnServiceResponse(int arg)
	{
		// The handler belongs to the thread that built the activity, so worker requests run on the
		// UI thread.
		handler.sendEmptyMessage(arg);
	}
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 1) 
			{
				setContentView(mGLView);
			}
			else if(msg.what == 2)
			{
				// Codes 2 and 3 expect adView to have been created by code 4.
				adView.setVisibility(View.GONE);
			}
			else if(msg.what == 3)
			{
				adView.setVisibility(View.VISIBLE);
			}
			else if(msg.what == 4)// ads inside here
			{
			    adView = new AdView(myactivity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			    //  FIVE options
				// AdSize.BANNER
				// AdSize.IAB_MRECT
				// AdSize.IAB_BANNER
				// AdSize.IAB_LEADERBOARD
				// AdSize.IAB_WIDE_SKYSCRAPER

			    LinearLayout ll = new LinearLayout(myactivity);
				ll.addView(adView);
			    myactivity.addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			    AdRequest request = new AdRequest();
				adView.loadAd(request);
			}
			else if(msg.what == 5)
			{
				onRateitPressed();
			}
		}
	};
	
	/**
	 * Copies a stream, then closes both ends
	 * @throws IOException
	 */
	protected void copyInputStream(InputStream in, OutputStream out) throws IOException 
	{
		// Errors go to the caller, which drops the partial copy. Both streams are closed either way.
		try
		{
			byte[] buffer = new byte[8192]; 
			int len;           
			// read returns -1 at end of stream; a 0-byte read writes nothing and loops again.
			while ((len = in.read(buffer, 0, buffer.length)) >-1)
			{     
				out.write(buffer, 0, len);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}	   
	protected void CopyAssets() throws IOException
	{ 
		//**	Set path to the working directory
		File Path = this.getDir("Data", Context.MODE_PRIVATE);
     	//** media9.zip is the key file, if not there, so asset should be copied
        File Media = new File(Path + "/media9.zip");   	
        if (!Media.exists())//initialize only if not already done
		{
			AssetManager assetManager = getAssets();
			String[] files = null;
	    	try
	    	{
	            files = assetManager.list("");
	        } 
	    	catch (IOException e)
	    	{
	            e.printStackTrace();
	        }
	        for (int i = 0; i < files.length; i++) 
	        {
	        	// Asset root directories images, webkit, fonts and sounds are skipped; of the
	        	// rest, only names containing .xmf are copied.
	        	if (!files[i].equals("images") &&
	        			!files[i].equals("webkit") && 
	        			!files[i].equals("fonts") &&
	        			!files[i].equals("sounds")
	        		)
	        	{
	        		System.out.println("Get asset:"+files[i]); 
	        		String strFileOut = files[i];
    				//*** I can filter extension here
    				if (strFileOut.contains(".xmf"))	    	        
	    			{
    					// The copy is stored under a .zip name, so an asset named media9.xmf
    					// produces the media9.zip marker.
    					strFileOut = strFileOut.replaceAll(".xmf",".zip");
		    			try 
		    			{  	
		    				//*** Read from Asset   
		                    InputStream in = assetManager.open(files[i]);  
		                    if (in != null) 
		                    {
		                    	//***  Copy what read in asset over to a file in the app data directory 
		                    	FileOutputStream out = new FileOutputStream(Path + "/" + strFileOut);  
		                    	if (out != null) 
		                    	{
		                            copyInputStream(in, out);
		                    	}
		                    }	                    
		    			} 
		    			catch (IOException e) 
		    			{
		    				// A partial copy is removed, so that the next launch copies again.
		    				e.printStackTrace();
		    				new File(Path + "/" + strFileOut).delete();
		    			}     
	    			}//*** end of file extension filter
	        	}
	        }//*** end of for files	
    	}//*** end of FirstTime Check 
    }
	
	/**
	 * Does not close either stream; the caller owns both.
	 */
	protected void copyFile(InputStream in, OutputStream out)
	        throws IOException
	{
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1)
		    {
		      out.write(buffer, 0, read);
		    }
	}

    @Override
    protected void onPause() 
    {
        super.onPause();
        if (myGLView!=null) myGLView.onPause();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        if (mGLView!=null) mGLView.onResume();
        //** fullscreen, keeps screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 		   WindowManager.LayoutParams.FLAG_FULLSCREEN);
   		// Fullscreen and keep-screen-on are set again each time the activity returns to the
   		// foreground.
   		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
        // Ends the activity when onCreate found the screen off.
        if ((needtoclose)) 
        {
            System.out.println("Closing app on needtoclose");
        	MyActivity.this.finish();
        	MyActivity.this.needtoclose=true;
        }
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // The worker's scan loop ends with the activity, also when it is destroyed without myQuit.
        needtoclose=true;
    }
    
	public void myQuit() 
	{
	    finish();
	    // Setting needtoclose ends the worker scan loop after its current pass.
	    needtoclose=true;
	}
	
	public void onRateitPressed() 
	{        
		// 1. Instantiate an AlertDialog.Builder with its constructor
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	    // 2. Chain together various setter methods to set the dialog characteristics
	    builder.setMessage(MessageRateIt(myGLView.mRenderer.language))
	    	.setPositiveButton(MessageYes(myGLView.mRenderer.language), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                   // User clicked OK button
	            	   dialog.dismiss(); 
	            	   // Only Yes tells the renderer the rating was accepted; No just closes the
	            	   // dialog.
	            	   myGLView.mRenderer.rateitaccepted = 1; 	
	               }
	           })
	           .setNegativeButton(MessageNo(myGLView.mRenderer.language), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
  	            	   dialog.dismiss(); 
	                   // User cancelled the dialog
	               }
	           });
	
	    // 3. Get the AlertDialog from create()
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	@Override
	public void onBackPressed() 
	{
		// 1. Instantiate an AlertDialog.Builder with its constructor
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	    // 2. Chain together various setter methods to set the dialog characteristics
	    builder.setMessage(MessageQuit(myGLView.mRenderer.language))
	    	.setPositiveButton(MessageYes(myGLView.mRenderer.language), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) 
	               {
	                   // User clicked OK button
	            	   dialog.dismiss(); 
	            	   myQuit(); 	
	               }
	           })
	           .setNegativeButton(MessageNo(myGLView.mRenderer.language), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
  	            	   dialog.dismiss(); 
	                   // User cancelled the dialog
	               }
	           });
	
	    // 3. Get the AlertDialog from create()
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
}
