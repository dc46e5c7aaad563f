/*
 * Runs the app's Vine sharing flow against the HTTP server named by the vine.api property: picking
 * and cutting a video, signing in, posting, and reading back what was posted. Sign-in and upload
 * results arrive only after the looper idles, so the tests wait on dialogs and toasts with until.
 */
package com.calvavik.pro;

import static com.calvavik.pro.UserSteps.launchMain;
import static com.calvavik.pro.UserSteps.menu;
import static com.calvavik.pro.UserSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvavik.pro.utils.VineHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VineTest {

	/** What the Vine stand-in lists as posted, the newest last. */
	private static JSONArray posted() throws Exception {
		// That server wraps every payload in a data object, so the records array is read from
		// there; the body is decoded as UTF-8.
		InputStream in = new URL(System.getProperty("vine.api") + "/posts").openStream();
		return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getJSONArray("records");
	}

	private static Dialog signIn(String password) {
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.email)).setText(AppStart.VINE_USER);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The click returns before the server answers, so callers wait for a toast or the next
		// dialog to learn the outcome.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	private static Dialog shareDialog() throws InterruptedException {
		// The share dialog is told apart from the sign-in dialog by its post button, so polling
		// stops once the latest dialog has one.
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonPost) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void postsTheCutVideoAndItsThumbnailWithTheMessage() throws Exception {
		MainActivity main = launchMain();
		// Menu entry 3 asks for a video. No picker runs under Robolectric, so the pick intent is
		// read back and answered by hand.
		menu(main, 3);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("video/*", pick.intent.getType());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CutterTest.redThenBlueVideo())));
		ShadowActivity.IntentForResult cut = shadowOf(main).getNextStartedActivityForResult();
		VideoCutActivity cutter = (VideoCutActivity) AppStart.start(cut.intent);
		cutter.findViewById(R.id.ok).performClick();
		until(cutter::isFinishing);
		String cutVideo = shadowOf(cutter).getResultIntent().getDataString();
		// Registers a 48x48 frame at time 1000 for the cut video's path with the retriever shadow
		// before main receives the cut result, since the shadow holds no frames of its own.
		ShadowMediaMetadataRetriever.addFrame(cutVideo, 1000, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());

		Dialog login = ShadowDialog.getLatestDialog();
		// Pressing sign-in with the fields empty opens nothing new, so the same sign-in dialog is
		// still the latest.
		login.findViewById(R.id.login).performClick();
		assertSame(login, ShadowDialog.getLatestDialog());
		signIn(AppStart.VINE_PASSWORD);
		Dialog share = shareDialog();
		assertNotNull(VineHelper.getSessionKey(main));
		assertNotNull(((ImageView) share.findViewById(R.id.shareImage)).getDrawable());
		((EditText) share.findViewById(R.id.shareText)).setText("My first collage");
		share.findViewById(R.id.buttonPost).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Uploaded!", ShadowToast.getTextOfLatestToast());
		assertEquals(100, progress.getProgress());

		JSONArray posts = posted();
		JSONObject post = posts.getJSONObject(posts.length() - 1);
		assertEquals("My first collage #calvavik", post.getString("description"));
		// The server records the byte count of each upload, so matching sizes show that the whole
		// cut video and the whole thumbnail were sent.
		assertEquals(new File(cutVideo).length(), post.getLong("videoSize"));
		// The thumbnail is taken as the first file of that folder. This holds only while the
		// folder has just one file, since listFiles gives no order.
		File[] thumbnails = new File(Environment.getExternalStorageDirectory(), "data/calvavik").listFiles();
		assertEquals(thumbnails[0].length(), post.getLong("thumbnailSize"));

		// A later post uses the stored key without asking.
		new VineHelper(main).postVideoToVine(cutVideo);
		shareDialog();
	}

	@Test
	public void aWrongPasswordShowsTheServicesMessageAndStoresNoKey() throws Exception {
		MainActivity main = launchMain();
		new VineHelper(main).postVideoToVine("clip.mp4");
		Dialog login = signIn("wrong");
		until(() -> ShadowToast.getLatestToast() != null);
		// The toast shows the error text of the server's 401 answer unchanged.
		assertEquals("That username or password is incorrect.", ShadowToast.getTextOfLatestToast());
		assertNull(VineHelper.getSessionKey(main));
		assertTrue(login.isShowing());
	}

	@Test
	public void aRefusedPostShowsItsMessageAndClearsTheKey() throws Exception {
		MainActivity main = launchMain();
		File video = CutterTest.redThenBlueVideo();
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		VineHelper.setSessionKey(main, "expired");
		new VineHelper(main).postVideoToVine(video.getPath());
		// With a key stored, posting opens the share dialog with no sign-in first.
		shareDialog().findViewById(R.id.buttonPost).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Please sign in again.", ShadowToast.getTextOfLatestToast());
		assertNull(VineHelper.getSessionKey(main));
	}
}
