/*
 * Runs one image download off the main thread. doInBackground opens an HTTP connection to the
 * first URL, with 15-second connect and read timeouts, and decodes the response into a Bitmap.
 * onPostExecute then runs on the main thread and sets that Bitmap on the ImageView given to the
 * constructor. A null result, from empty input, an IOException or an undecodable stream, leaves
 * the view untouched.
 */
package com.le.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture and shows it in the given ImageView: new
 * LeLoadImageUtil(imageView).execute(url). A failed download leaves the view as it was.
 */
public class LeLoadImageUtil extends AsyncTask<String, Void, Bitmap> {

	private static final int TIMEOUT_MS = 15000;

	private LeLogUtil log = LeLogUtil.getInstance("LeLoadImageUtil");
	private ImageView imageView;

	public LeLoadImageUtil(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only urls[0] is read; a missing or empty one returns null before any connection is
		// opened.
		if (urls == null || urls.length == 0 || urls[0] == null || urls[0].length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.e(e, "image load failed: " + urls[0]);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
