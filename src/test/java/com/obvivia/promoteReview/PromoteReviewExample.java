/*
 * Drives the review plug-in end to end under Robolectric and prints what a player would see: the
 * reviewed flag, the dialog's four texts, the page opened by the positive button, and the flag
 * again. Each step idles the main looper before reading results, because the dialog and the
 * click's effects only appear once the main looper has run.
 */
package com.obvivia.promoteReview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Does Unity's part: hands the game's Activity to the plug-in, then calls it as the game's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class PromoteReviewExample {

	@Test
	public void run() throws Exception {
		// Set before the plug-in is built or called, since its calls below work through this
		// Activity.
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		PromoteReviewPlugin plugin = new PromoteReviewPlugin();
		System.out.println("isPromoteReviewed: " + plugin.isPromoteReviewed());

		plugin.promoteReview("Enjoying Black Tiles?", "Would you rate it in the store?", "Rate now", "Later");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("title: " + shadowOf(dialog).getTitle());
		System.out.println("message: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		System.out.println("positive: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		System.out.println("negative: " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// After this click, the flag printed below is expected to change from 0 to 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("opened: " + shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getData());
		System.out.println("isPromoteReviewed: " + plugin.isPromoteReviewed());
	}
}
