package com.fw.gps.aikashenghuogoogle.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls one method of the tracking server: an HTTP POST, form-encoded, to
 * http://&lt;server&gt;/&lt;method&gt;, where the server (host:port) is the one Login keeps in AppData.
 * The reply body is the method's result, JSON text or a plain code, handed to each listener with
 * the request code given to the constructor. The network work runs off the UI thread.
 */
public class WebService {

	/**
	 * flagId is the request code given to the constructor, so one listener can tell several calls
	 * apart.
	 */
	public interface WebServiceListener {
		void onWebServiceReceive(String method, int flagId, String result);
	}

	/** What the two-boolean form hands back on a network error instead of toasting it. */
	public static final String INTERNET_ERROR = "waring_internet_error";

	private final Context context;
	private final int flagId;
	private final String method;
	private final String progressMessage;
	private final boolean handBackError;
	/**
	 * Not synchronized: add listeners before calling SyncGet.
	 */
	private final List<WebServiceListener> listeners = new ArrayList<WebServiceListener>();
	private ProgressDialog progressDialog;

	public WebService(Context context, int flagId, boolean showProgress, String method) {
		// A null message means no progress dialog.
		this(context, flagId, showProgress ? (String) context.getText(R.string.loading) : null, method);
	}

	public WebService(Context context, int flagId, String progressMessage, String method) {
		this.context = context;
		this.flagId = flagId;
		this.progressMessage = progressMessage;
		this.method = method;
		// In the forms that take no toastError, a network error is toasted and the listeners are
		// never called.
		this.handBackError = false;
	}

	/** With toastError false, a network error comes back to the listeners as "waring_internet_error". */
	public WebService(Context context, int flagId, boolean showProgress, boolean toastError, String method) {
		this.context = context;
		this.flagId = flagId;
		this.progressMessage = showProgress ? (String) context.getText(R.string.loading) : null;
		this.method = method;
		this.handBackError = !toastError;
	}

	public void addWebServiceListener(WebServiceListener listener) {
		listeners.add(listener);
	}

	/** Sends the call; the reply comes back on the UI thread. */
	public void SyncGet(Map<String, Object> params) {
		// Builds the main-thread handler itself, so calling from any thread still replies on the
		// UI thread.
		call(params, new Handler(Looper.getMainLooper()));
	}

	/**
	 * Sends the call; the reply comes back on a background thread of its own that has a Looper,
	 * so a listener may wait there.
	 */
	public void SyncGetReturnByThread(Map<String, Object> params) {
		// One new thread per call; quit ends it after the reply.
		HandlerThread replyThread = new HandlerThread("WebServiceReply");
		replyThread.start();
		call(params, new Handler(replyThread.getLooper()));
	}

	/**
	 * Ends the looper thread of the handler (a reply thread of SyncGetReturnByThread, or a timer
	 * thread that prepared a Looper to toast) once the toasts shown from it are gone.
	 */
	public static void quit(Handler replyHandler) {
		final Looper looper = replyHandler.getLooper();
		// The main looper is never quit; Android throws if it is.
		if (looper != Looper.getMainLooper()) {
			// The 10 s delay lets short toasts posted from this looper finish. quitSafely still
			// runs messages already due.
			replyHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					looper.quitSafely();
				}
			}, 10000);
		}
	}

	private void call(final Map<String, Object> params, final Handler replyHandler) {
		// The dialog is shown on the caller's thread, so call from the UI thread when progress is
		// on.
		if (progressMessage != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(progressMessage);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = post(params);
				} catch (Exception e) {
					result = null;
				}
				final String reply = result;
				// Dismissing the dialog and toasting always happen on the main thread, whichever
				// handler the reply uses.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (reply == null && !handBackError) {
							Toast.makeText(context, R.string.waring_internet_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Matches the toast condition above: a toasted error skips the listeners, but the
				// reply thread is still ended so it does not linger.
				if (reply == null && !handBackError) {
					quit(replyHandler);
					return;
				}
				// Listeners run on replyHandler's thread, the main one for SyncGet.
				replyHandler.post(new Runnable() {
					@Override
					public void run() {
						for (WebServiceListener listener : listeners) {
							listener.onWebServiceReceive(method, flagId, reply == null ? INTERNET_ERROR : reply);
						}
						// Quit comes after the listeners, so anything they post to this looper
						// still runs within the delay.
						quit(replyHandler);
					}
				});
			}
		}).start();
	}

	private String post(Map<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// A null value leaves the parameter out rather than sending "null".
			if (entry.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			// For example, {ID: 1, Name: "a b", X: null} gives "ID=1&Name=a+b". The order follows
			// the map's iteration.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		// getServer holds host:port with no scheme or path.
		URL url = new URL("http://" + AppData.GetInstance(context).getServer() + "/" + method);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Only 200 counts as a reply. Any other status throws and reaches the listeners as a
			// network error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever the response headers say.
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
