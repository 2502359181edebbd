/*
 * Android activity that creates a HostController in onCreate and then forwards onResume and
 * onActivityResult to it, each after calling the superclass method first.
 */
package app.host;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.p_2;

public class HostActivity extends p_2 {
	
	private HostController controller;
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Safe to call here because onCreate, which assigns controller, runs before any activity
		// result is delivered.
		controller.handleActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		controller = new HostController(this);
		
	}
	
	@Override
	public final void onResume() {
		
		super.onResume();
		controller.resume();
		
	}
	
}
