/*
 * Posts a local video to Vine, logging in first when no session key is stored. The session key is
 * kept in shared preferences, so it lasts between helper instances. postVideoToVine checks for the
 * key, and when it is missing the login dialog's success callback opens the share dialog. The Post
 * button runs the background upload of the video and thumbnail, followed by the post. A failed
 * upload clears the stored key, so the next post asks for login again. The context is cast to
 * Activity for startActivityForResult and for the screen metrics, so it must be one.
 */
package com.calvavik.pro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnevia.vine4j.VineService;
import com.dalnevia.vine4j.util.FileProgressEntity;
import com.calvavik.pro.R;
import com.calvavik.pro.VideoCutActivity;

import java.io.File;
import java.util.Calendar;

import org.apache.http.entity.FileEntity;

public class VineHelper {
	/** The request code of the video cut, for the caller's onActivityResult. */
	public static final int VIDEO_CUT = 8357;
	/**
	 * One service instance is shared by login, upload and post. It is given the credentials or the
	 * stored key before any network call.
	 */
	private VineService vine;
	private Context context;
	public VineHelper(Context context) {
		this.context = context;
		vine = new VineService();
	}
	
	/**
	 * The caller's onActivityResult gets the result under request code VIDEO_CUT.
	 */
	public void startVideoCut(String videoPath) {
		Intent intent = new Intent(context, VideoCutActivity.class);
		intent.setData(Uri.parse(videoPath));
		((Activity) context).startActivityForResult(intent, VIDEO_CUT);
	}

	private interface Callback {
		public void onComplete();
	}
	
	/**
	 * The callback runs only after authentication succeeds. On failure the dialog stays open with
	 * a toast, so the user can retry without retyping.
	 */
	public void login(final Callback callback) {
		final Dialog vineDialog = new Dialog(context, R.style.DialogTheme);
		vineDialog.setContentView(R.layout.dialog_vine_login);
		
		final EditText email = (EditText) vineDialog.findViewById(R.id.email);
		final EditText password = (EditText) vineDialog.findViewById(R.id.password);

		Button sign_in = (Button) vineDialog.findViewById(R.id.login);

		sign_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click with either field empty is ignored, with no message to the user.
				if(email.getText().length() > 0 && password.getText().length() > 0) {
					vine.setUserName(email.getText().toString());
					vine.setPassword(password.getText().toString());

					AsyncTask<Void, Void, String> loginTask = new AsyncTask<Void, Void, String>() {
						private ProgressDialog progress;

						@Override
						protected void onPreExecute() {
							progress = ProgressDialog.show(context, "", "Signing in...");
							super.onPreExecute();
						}

						@Override
						protected String doInBackground(Void... arg0) {
							String res;
							try {
								// The key is saved from the background thread. The "ok" sentinel
								// tells onPostExecute the call succeeded; otherwise the exception
								// message is returned.
								String session_key = vine.authenticate();
								VineHelper.setSessionKey(context, session_key);
								res = "ok";
							} catch (Throwable t) {
								res = t.getMessage();
							}
							return res;
						}

						@Override
						protected void onPostExecute(String result) {
							progress.dismiss();

							// The comparison is written as "ok".equals(result), so a null
							// exception message is not dereferenced.
							if("ok".equals(result)) {
								vineDialog.dismiss();
								callback.onComplete();
							} else {
								Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
							}

							super.onPostExecute(result);
						}
					};

					loginTask.execute();
				}
			}
		});

		vineDialog.show();
	}
	
	public void postVideoToVine(final String videoPath) {
		if(VineHelper.getSessionKey(context) == null) {
			login(new Callback() {
				@Override
				public void onComplete() {
					showVineShareDialog(context, videoPath);
				}
			});
		} else {
			// A stored key is loaded into the service so no login is needed.
			vine.setKey(VineHelper.getSessionKey(context));
			showVineShareDialog(context, videoPath);
		}
	}
	
	/**
	 * The share dialog is dismissed only when the upload succeeds. After a failure it stays open
	 * with the caption intact.
	 */
	public void uploadVideoToVine(final String videoPath, final Dialog dialog, final String message) {
		AsyncTask<Void, Integer, String> uploadTask = new AsyncTask<Void, Integer, String>() {

			private ProgressDialog progress;

			@Override
			protected void onPreExecute() {
				progress = new ProgressDialog(context);

				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setMessage("Uploading...");
				// The progress dialog cannot be cancelled, so the user cannot dismiss it while the
				// upload is running.
				progress.setCancelable(false);
			
				progress.show();

				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String res = null;
				try {
					uploadVideo(videoPath);

					res = "ok";
				} catch (Throwable t) {
					res = t.getMessage();
				}
				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				progress.dismiss();

				if("ok".equals(result)) {
					Toast.makeText(context, "Uploaded!", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					// Any failure, network or otherwise, discards the session key. The next
					// postVideoToVine call then goes through login.
					VineHelper.setSessionKey(context, null);
				}

				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				this.progress.setProgress(progress[0]);
			}
		
			public void uploadVideo(String videoPath) throws Exception {
				// The value is seconds since the epoch, with integer division dropping the
				// milliseconds; for example, 5,250 ms gives 5. It names the thumbnail file and is
				// passed with both uploads.
				long filename = Calendar.getInstance().getTimeInMillis() / 1000;
				String thumbnailPath = Environment.getExternalStorageDirectory().toString() + File.separator + "data" + File.separator + "calvavik" + File.separator + filename + ".jpg";
				// This uses the same frame position as the preview image in showVineShareDialog.
				Bitmap videoFrame = BitmapUtil.videoFrame(videoPath, 1000);
				BitmapUtil.writeFileJPG(videoFrame, new File(thumbnailPath));

				// One listener is shared by both uploads, so the total covers both files. That
				// makes the percentage run once from 0 to 100 across the whole transfer.
				final long totalSize =
				new FileEntity(new File(videoPath), "video/mp4").getContentLength() +
				new FileEntity(new File(thumbnailPath), "image/jpeg").getContentLength();

				FileProgressEntity.ProgressListener listener = new FileProgressEntity.ProgressListener() {
				private long transfered;

				@Override
				public void transferred(long num) {
					// The listener reports increments, not running totals, so they are summed
					// here.
					transfered += num;
					Log.d("tarnsfered - num - totalsize", transfered + " " + num + " " + totalSize);
					// The float division avoids integer truncation to 0. For example, with a
					// 9,000,000-byte video, a 1,000,000-byte thumbnail and 5,000,000 bytes sent,
					// the bar shows 50.
					publishProgress((int) ((transfered / (float) totalSize) * 100));
					}		
				};

				// The video goes up before the thumbnail, and the post needs both returned keys.
				String videoKey = vine.uploadVideo(videoPath, filename, listener);
				Log.e("!!!! VIDEO KEY !!!!", videoKey);
				String thumbKey = vine.uploadThumbnail(thumbnailPath, filename, listener);

				// The hashtag is appended to whatever caption the user typed.
				vine.post(videoKey, thumbKey, message + " #calvavik");
			}
		};

		uploadTask.execute();
	}
	
	public void showVineShareDialog(Context context, final String videoPath) {	
		final Dialog shareDialog = new Dialog(context, R.style.DialogTheme);
		shareDialog.setContentView(R.layout.facebook_dialog);

		// Set dialog size
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = shareDialog.getWindow();
		lp.copyFrom(window.getAttributes());

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The dialog width is six eighths of the screen width, dividing first in integers. For a
		// 1080 px screen that is 135 * 6 = 810. The height is 0.8 of that width, 648, and does not
		// depend on screen height.
		lp.width = (metrics.widthPixels / 8) * 6;
		lp.height = (int) ((metrics.widthPixels / 8) * 6 * 0.8);

		window.setAttributes(lp);
		shareDialog.getWindow().setGravity(Gravity.CENTER);

		// Cancel button
		Button buttonCancel = (Button) shareDialog.findViewById(R.id.buttonCancel);
		buttonCancel.setText("Cancel");
		buttonCancel.setTextColor(Color.BLACK);
		buttonCancel.setBackgroundResource(R.drawable.cancel_btn);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
				}
			});

		// Share Button
		final String text = "Check out my video!";
		final EditText shareText = (EditText) shareDialog.findViewById(R.id.shareText);
		shareText.setText(text);

		Button buttonPost = (Button) shareDialog.findViewById(R.id.buttonPost);
		buttonPost.setText("Post");
		buttonPost.setTextColor(Color.WHITE);
		buttonPost.setBackgroundResource(R.drawable.vine_btn);
		buttonPost.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The caption is read when Post is clicked, so edits made after the dialog
					// opened are included.
					uploadVideoToVine(videoPath, shareDialog, shareText.getText().toString());
				}

			});	

		shareDialog.findViewById(R.id.topbar).setBackgroundColor(Color.TRANSPARENT);

		((TextView) shareDialog.findViewById(R.id.textTitle)).setText("");
		((TextView) shareDialog.findViewById(R.id.textTitle)).setTextColor(Color.BLACK);
		((TextView) shareDialog.findViewById(R.id.textTitle)).setBackgroundResource(R.drawable.trademark_logo);

		// Image
		ImageView shareImage = (ImageView) shareDialog.findViewById(R.id.shareImage);
		// The preview frame is extracted on the UI thread before the dialog is shown.
		Bitmap videoFrame = BitmapUtil.videoFrame(videoPath, 1000);
		shareImage.setImageBitmap(videoFrame);

		shareDialog.show();	
	}
	
	public static String getSessionKey(Context context) {
		// getSessionKey and setSessionKey use the same preferences file and key name. A missing
		// value returns null, which postVideoToVine treats as logged out.
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);

		return settings.getString("vine-session-key", null);
	}

	public static void setSessionKey(Context context, String session_key) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("vine-session-key", session_key);
		// Putting null removes the key, so getSessionKey returns null afterwards. commit writes
		// synchronously, which is why the key is saved immediately even from login's background
		// thread.
		editor.commit();
	}
}
