/*
 * Shows a review prompt for the running Unity activity and remembers, per app version name, that
 * the user accepted it. isPromoteReviewed compares the version saved in the private SETTING
 * preferences with the installed versionName. promoteReview builds the dialog on the UI thread,
 * and its positive button calls saveVersion before opening the store page. Every path reads
 * UnityPlayer.currentActivity, so it must be non-null when they run.
 */
package com.obvivia.promoteReview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class PromoteReviewPlugin {

	public String title;
	public String message;
	public String positiveButton;
	public String negativeButton;

	/**
	 * Returns 1 only when a saved version exists and equals the installed versionName, so a new
	 * version re-enables the prompt: saved 1.2 with 1.3 installed gives 0.
	 */
	public int isPromoteReviewed() throws Exception {
		Activity activity = UnityPlayer.currentActivity;
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		String version = packInfo.versionName;
		
		SharedPreferences sharedPreference = activity.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		String promoteReviewedVersion = sharedPreference.getString("PROMOTE_REVIEW_VERSION", null);
		return ((promoteReviewedVersion != null) && promoteReviewedVersion.equals(version)) ? 1 : 0;
		
	}

	public void promoteReview(String aTitle, String aMessage, String aPositiveButton, String aNegativeButton) throws Exception {
			// The runnable uses this call's own arguments, so a later call cannot change its texts.
			title = aTitle;
			message = aMessage;
			positiveButton = aPositiveButton;
			negativeButton = aNegativeButton;
			
			// Dialogs must be built and shown on the UI thread, so the work is posted there and
			// this method returns before the dialog appears.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Dialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
						.setTitle(aTitle)
						.setMessage(aMessage)
						.setNegativeButton(aNegativeButton, new DialogInterface.OnClickListener() {

							// Declining saves nothing, so isPromoteReviewed keeps returning 0 for
							// this version.
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(aPositiveButton, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Saving before startActivity records acceptance even if opening
								// the store throws.
								saveVersion();
								
								
								String packageName = UnityPlayer.currentActivity.getPackageName();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
								UnityPlayer.currentActivity.startActivity(intent);
							}
						})
						.create();
			dialog.show();				
				}
			});	
	}

	/**
	 * Errors are printed and swallowed, so the positive button still goes on to open the store
	 * page.
	 */
	void saveVersion() {
		try {
			Activity activity = UnityPlayer.currentActivity;
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			String version = packInfo.versionName;
			
			SharedPreferences sharedPreference = UnityPlayer.currentActivity.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreference.edit();
			
			editor.putString("PROMOTE_REVIEW_VERSION", version);
			editor.commit();				
		}
		catch	(Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
