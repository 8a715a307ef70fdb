/*
 * Lets the user pick an image with the system content picker, reads the picked content into
 * memory, previews it, and sends it Base64-encoded to UploadDevicePhoto for the selected device.
 * The photo field joins the steps: onActivityResult fills it, and the submit click refuses to send
 * while it is still null. The reply comes back to onWebServiceReceive, where state 0 closes the
 * screen and any other reply shows the failure toast.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Picks an image and uploads it as the selected device's photo (DeviceInfo's upload button). */
public class PhotoUpload extends Activity implements WebService.WebServiceListener {

	private static final int PICK_PHOTO = 1;
	/**
	 * Raw bytes of the last picked file; null until a pick has been read, and replaced by each
	 * later pick.
	 */
	private byte[] photo;//选中的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoupload);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The picked content comes back to onActivityResult under this request code.
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (photo == null) {
					Toast.makeText(PhotoUpload.this, R.string.photo_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				WebService upload = new WebService(PhotoUpload.this, 0, getString(R.string.uploading_photo), "UploadDevicePhoto");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID", AppData.GetInstance(PhotoUpload.this).getSelectedDevice());
				// NO_WRAP keeps the encoded photo on one line, with no line breaks inside the
				// parameter.
				params.put("Photo", Base64.encodeToString(photo, Base64.NO_WRAP));
				// The listener is added before the request goes out so that its reply reaches
				// onWebServiceReceive.
				upload.addWebServiceListener(PhotoUpload.this);
				upload.SyncGet(params);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Skips other request codes, a cancelled pick and a result that carries no content URI.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the stream in 4096-byte chunks until read returns -1; a 10000-byte file
			// arrives as 4096, 4096 and 1808.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// photo is set only after the whole stream was read, so a read that throws leaves the
			// earlier pick in place.
			photo = bytes.toByteArray();
			((ImageView) findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onWebServiceReceive(String method, int flagId, String result) {
		try {
			if (new JSONObject(result).getInt("state") == 0) {
				Toast.makeText(this, R.string.upload_success, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for any nonzero state and for a reply that is not JSON with an integer state.
		Toast.makeText(this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
	}
}
