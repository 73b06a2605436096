package com.obvato.hiitbit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {
	private Handler myHandler;
	private static final int SPLASH_DURATION = 2000;
	private boolean backbtnPress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/OSP-DIN.ttf");
		
		 // After SPLASH_DURATION ms the splash closes and opens MainActivity, unless back was
		 // pressed in the meantime.
		 myHandler = new Handler();

	        //then call finish method when splash duration is over
		 	
	        myHandler.postDelayed(new Runnable() {

	              @Override
	              public void run() {
	                    // The splash is finished first so it is not left on the back stack under
	                    // MainActivity.
	                    finish();
	                    if (backbtnPress == false){
	                       Intent intent = new Intent(SplashScreen.this, MainActivity.class);
	                       startActivity(intent);
	                    }
	              }

	        }, SPLASH_DURATION);
		
		
	}
	
	//boolean to tell when back button pressed
	  @Override
	  public void onBackPressed() {
		    // The flag is set before super finishes the activity; the delayed runnable may still run
		    // before onDestroy removes it, and checks it.
		    backbtnPress = true;
		    super.onBackPressed();
		}

	  // A screen rotation destroys this instance; its pending callback goes with it, since the new
	  // instance posts its own.
	  @Override
	  protected void onDestroy() {
		    myHandler.removeCallbacksAndMessages(null);
		    super.onDestroy();
		}
	
}
