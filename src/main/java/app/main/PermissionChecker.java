/*
 * Checks fine location and storage permissions for an activity, plus background location on API
 * level 29 or higher, and asks for whichever are missing. checkPermissions returns true only when
 * every checked permission is granted. Otherwise it either posts an explanation dialog to the UI
 * thread, whose positive button calls requestPermissions, or it requests at once; it returns false
 * on both paths. Both paths build the request list from getMissingPermissions, which re-reads the
 * grant state on each call.
 */
package app.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.tracking2.TrackColors;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionChecker {
	Activity activity;

	public final boolean checkPermissions() {
		boolean allGranted = true;

		// Location permission
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			allGranted = false;
		}

		// Storage permission
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			allGranted = false;
		}

		// Background location permission
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
			}
		}

		// The rationale checks below run only when at least one permission is still missing.
		if (allGranted)
			return true;

		// Do we need explanatory dialog?
		boolean explain = false;

		// The platform returns true here when the user has denied this permission before. One such
		// permission is enough to show the explanation before requesting.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			explain = true;
		}

		// Background location permission
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,  Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
				explain= true;
			}
		}

		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			explain = true;
		}

		if (explain) {
			// Each missing permission adds one translated paragraph, with "\n\n" passed as the
			// separator argument. ShowPermissionDialog cuts the last two characters off the
			// finished text.
			String s = "";

			List<String> permissionsToRequest = getMissingPermissions();

			// Location permission
			if (permissionsToRequest.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
				s = TrackColors.appendColorName(957, android.support.v4.media.i_2.a(s), "\n\n");
			}

			// Background location permission
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				if (permissionsToRequest.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
					s = TrackColors.appendColorName(939, android.support.v4.media.i_2.a(s), "\n\n");
				}
			}

			// Storage permission
			if (permissionsToRequest.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				s = TrackColors.appendColorName(944, android.support.v4.media.i_2.a(s), "\n\n");
			}

			// runOnUiThread makes the dialog get built on the UI thread; it runs immediately when
			// already on that thread.
			activity.runOnUiThread(new ShowPermissionDialog(this, s));
		}
		else
			requestPermissions();

		return false;
	}

	PermissionChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Background location is listed only once fine location is granted, so one request never holds
	 * both. Storage is checked on its own. Example: if nothing is granted on API 29, the first
	 * request holds fine location and storage, and background comes in a later call.
	 */
	private List getMissingPermissions() {
		List<String> permissionsToRequest = new ArrayList<String>();

		// Location permission
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{ 
			permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		else {
			// Background location permission
			if (android.os.Build.VERSION.SDK_INT >= 29) {
				if (ContextCompat.checkSelfPermission(activity,  Manifest.permission.ACCESS_BACKGROUND_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					permissionsToRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
				}
			}
		}

		// Storage permission
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{ 
			permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		return permissionsToRequest;
	}


	/**
	 * Request code 1 is what the activity's permission result callback receives. Example: if only
	 * fine location is missing, the array holds just that one permission.
	 */
	final void requestPermissions() {
		List permissionsToRequest = getMissingPermissions();

		ActivityCompat.requestPermissions(activity,
				(String[])permissionsToRequest
				.toArray(new String[0]), 1);
	}
}
