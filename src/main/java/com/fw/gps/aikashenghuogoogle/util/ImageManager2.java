package com.fw.gps.aikashenghuogoogle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a URL into an ImageView off the UI thread. The view shows the placeholder
 * until the image arrives; a view given a newer URL meanwhile keeps the newer one.
 */
public class ImageManager2 {

	private static ImageManager2 instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that two first callers cannot make two instances.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	public void displayImage(ImageView imageView, String url, int placeholder) {
		displayImage(imageView, url, placeholder, 0, 0);
	}

	/** Decodes the image at about width x height (at least that size) to spare memory. */
	public void displayImage(final ImageView imageView, final String url, int placeholder, final int width, final int height) {
		imageView.setImageResource(placeholder);
		// The tag is what the later check compares. Giving the view another URL replaces the tag,
		// and the older load is then dropped.
		imageView.setTag(url);
		// Each call starts its own thread, with no pool or limit.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				// On any failure the placeholder stays.
				if (bitmap == null) {
					return;
				}
				// Views may only be changed on the main thread.
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String url, int width, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			} finally {
				connection.disconnect();
			}
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A width or height of 0 decodes at full size.
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// For example, 2000x1500 asked at 400x400 gives min(5, 3) = 3. The decoder rounds
				// that down to a power of two, 2, giving 1000x750.
				options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
