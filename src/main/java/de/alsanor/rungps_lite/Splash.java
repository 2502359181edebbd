/*
 * Start-up splash screen that shows the app name, version and build number, then closes itself
 * after three seconds, with a second close request at six seconds.
 */
package de.alsanor.rungps_lite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import app.session.SessionController;

import config.AppConfig;

public class Splash extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);
        TextView tv = (TextView) findViewById(R.id.SplashInfo);
        // Runs after TrainerUV.onCreate has returned on the main thread, so VERSION_PREFIX (which
        // already ends in a space) and count hold the package version by then.
        tv.setText(AppConfig.appName + " " + SessionController.VERSION_PREFIX + " build " + SessionController.count);

        // A no-argument Handler posts to this thread's looper, the main thread here, so finish
        // runs on the UI thread.
        new Handler().postDelayed(new SplashFinishTask3s(this), 3000L);
        new Handler().postDelayed(new SplashFinishTask6s(this), 6000L);
	}
	
}
