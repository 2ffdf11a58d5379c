/*
 * Starts photo capture or a gallery pick from a support Fragment and turns image URIs into file
 * paths. capturePhoto builds the camera intent through createPhotoIntent, which inserts an empty
 * MediaStore row and keeps its URI in the static pendingUri. The caller later reads and clears
 * that URI with obtainPendingUri, usually while handling the activity result. Capture and pick
 * both use request code 1, so the result code alone does not tell them apart.
 */
package com.galbeto.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.widget.Toast;

import com.galbeto.sdk.R;

public class MediaHelper {

	/**
	 * Output URI of the last capture started. There is only one static slot, so a second capture
	 * before obtainPendingUri replaces the first.
	 */
	private static Uri pendingUri;

	/**
	 * A file URI gives its path directly. Any other URI is queried for the MediaStore DATA column,
	 * and the first row's value is returned, or an empty string when there are no rows.
	 * loadInBackground runs the query on the calling thread.
	 */
	public static String getAbsolutePathFromURI(Context context, Uri tUri) {
		String tResult = "";
		if (tUri.getScheme().equals("file")) {
			tResult = tUri.getPath();
		} else {
			String[] projection = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(context, tUri, projection, null, null, null);
			Cursor cursor = loader.loadInBackground();
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					tResult = cursor.getString(column_index);
				}
			} finally {
				cursor.close();
			}

		}
		return tResult;
	}

	public static void capturePhoto(Fragment fragment) throws IllegalStateException {
		Intent captureIntent = createPhotoIntent(fragment.getActivity());
		// A null intent means storage was not mounted and a toast was already shown, so no
		// activity is started.
		if (captureIntent != null) {
			try {
				fragment.startActivityForResult(captureIntent, 1);
			} catch (ActivityNotFoundException ex) {
				showErrorWarning(fragment.getActivity());
			}
		}

	}

	private static Intent createPhotoIntent(Activity activity) {
		Intent captureIntent = null;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DESCRIPTION,
				activity.getString(R.string.self_profile_media_capture_description));
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Uri tUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The inserted row's URI is passed as EXTRA_OUTPUT, so the camera writes the full
			// image there rather than returning a thumbnail.
			pendingUri = activity.getContentResolver().insert(tUri, values);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.error_media_capture_storage),
					Toast.LENGTH_LONG).show();
		}
		return captureIntent;
	}

	public static void pickPhoto(Fragment fragment) {
		Intent pickIntent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		fragment.startActivityForResult(pickIntent, 1);
	}

	private static void showErrorWarning(Context context) {
		Toast.makeText(context, context.getResources().getString(R.string.error_media_capture),
				Toast.LENGTH_LONG).show();
	}

	public static Uri obtainPendingUri() {
		Uri tmpUri = pendingUri;
		pendingUri = null;
		return tmpUri;
	}

    public static boolean isImageTooLarge(Uri uri, Context context) {
        boolean result = false;

        // Only devices below API 11 are checked; newer ones always get false. Only the bounds are
        // decoded, so a 3000 by 1000 image counts as too large because 3000 exceeds 2048.
        if (Build.VERSION.SDK_INT < 11) {
            String path = getAbsolutePathFromURI(context, uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth> 2048 || options.outHeight > 2048) {
                result = true;
            }
        }
        return result;
    }
}
