/*
 * Tests the review-prompt plugin under Robolectric, with a fresh activity set as
 * UnityPlayer.currentActivity before each test; the plugin uses it for its dialog, preferences and
 * store launch. promoteReview only queues its dialog on the main looper, so the helpers idle that
 * looper before reading the dialog and after each click. isPromoteReviewed returns 1 only when the
 * version stored in the SETTING preferences matches the running version, which is 1.0 here. The
 * positive button stores that version and opens the store page, and the negative button does
 * neither.
 */
package com.obvivia.promoteReview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoteReviewPluginTest {

	private final PromoteReviewPlugin plugin = new PromoteReviewPlugin();

	@Before
	public void setUp() {
		// A new activity per test gives the plugin a fresh host to show dialogs on and start
		// intents from.
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
	}

	private AlertDialog showDialog() throws Exception {
		plugin.promoteReview("Title", "Message", "Yes", "No");
		// The dialog is posted to the main looper and only exists once queued tasks run, so
		// getLatestDialog would be null without this step.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Running the looper after the click lets the button's effects finish before the
		// assertions read the dialog state, preferences or started intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the same preference file and key the plugin reads, so a test can set the stored
	 * version directly; commit writes synchronously before the next check.
	 */
	private void saveVersion(String version) {
		UnityPlayer.currentActivity.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit()
				.putString("PROMOTE_REVIEW_VERSION", version).commit();
	}

	@Test
	public void isPromoteReviewedOnlyForTheCurrentVersion() throws Exception {
		// With no stored version, or an older one such as 0.9, the result is 0; only 1.0 matches.
		assertEquals(0, plugin.isPromoteReviewed());
		saveVersion("0.9");
		assertEquals(0, plugin.isPromoteReviewed());
		saveVersion("1.0");
		assertEquals(1, plugin.isPromoteReviewed());
	}

	@Test
	public void positiveButtonSavesTheVersionAndOpensTheStore() throws Exception {
		AlertDialog dialog = showDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		click(dialog, DialogInterface.BUTTON_POSITIVE);

		assertFalse(dialog.isShowing());
		// Answering yes stored the current version, so the check now returns 1.
		assertEquals(1, plugin.isPromoteReviewed());
		assertEquals("http://play.google.com/store/apps/details?id=com.obvivia.BlackTiles",
				shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void negativeButtonSavesAndOpensNothing() throws Exception {
		AlertDialog dialog = showDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);

		assertFalse(dialog.isShowing());
		// Declining stores nothing, so the check still reports 0.
		assertEquals(0, plugin.isPromoteReviewed());
		assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());
	}

	@Test
	public void callsFromAnotherThreadShowTheirOwnDialogsOnTheMainThread() throws Exception {
		Thread caller = new Thread(() -> {
			try {
				plugin.promoteReview("First", "Message", "Yes", "No");
				plugin.promoteReview("Second", "Message", "Yes", "No");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		caller.start();
		caller.join();
		// Both calls have returned but no dialog exists yet, because their work waits on the main
		// looper until it is idled below.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each call's dialog keeps its own texts, even when both run after the calls.
		assertEquals("First", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle().toString());
		assertEquals("Second", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
