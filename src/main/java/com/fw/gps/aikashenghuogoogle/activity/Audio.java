/*
 * Shows the voice recordings of one tracking device in a pull-to-refresh list, and sends the
 * device commands to record new audio. Every server call goes through WebService, and most replies
 * come back to onWebServiceReceive, which tells them apart by task id. The first page fills
 * mDataArrays, which AudioAdapter also reads. While the activity is resumed, a background thread
 * asks for newer records every 5 seconds. A record command that the server accepts starts a chain
 * of GetResponse polls that runs alongside a 50-second timer; whichever ends first closes the
 * shared progress dialog.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.audio.AudioAdapter;
import com.fw.gps.aikashenghuogoogle.audio.AudioModel;
import com.fw.gps.aikashenghuogoogle.audio.MListView;
import com.fw.gps.aikashenghuogoogle.audio.MListView.OnRefreshListener;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends Activity implements WebServiceListener,
		OnClickListener {
	private MListView mListView;
	private AudioAdapter mAdapter;
	/**
	 * Rows in display order, shared with AudioAdapter. Page results are inserted at the head and
	 * polled new records are appended at the tail, so the newest rows sit at the bottom.
	 */
	private List<AudioModel> mDataArrays = new ArrayList<AudioModel>();
	/**
	 * -1 means the first page has not answered yet; GetVoiceNew does nothing until this changes.
	 * It then holds the id that new-record polling starts from.
	 */
	private int lastVoiceId = -1;

	private Thread getThread = null;
	/**
	 * One-based page number for GetVoiceList. Each pull-to-refresh increments it, so the next call
	 * fetches the following, older page.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the GetVoiceList reply to end the refresh animation instead of scrolling to the
	 * bottom.
	 */
	private boolean downRefresh = false;
	/**
	 * Device model number. It picks the record dialog (fixed or with a duration spinner), the
	 * duration choices and the command type.
	 */
	private int model = 0;

	private int HaveRead = 0;
	Button btn_cancel, btn_confirm1;
	ImageButton btn_confirm;
	/**
	 * Index into mDataArrays of the long-pressed row; the deletion replies remove this row and set
	 * it back to -1.
	 */
	private int selectItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio);
		// 默认设备型号
		Application GPSApp = (Application) this.getApplication();
		// With login type 0, the model is found by matching the selected device id against the
		// "id" of each entry in the application's device list; the first match wins. If nothing
		// matches, model stays 0. Any other login type reads the stored model directly.
		if (AppData.GetInstance(Audio.this).getLoginType() == 0) {
			for (int i = 0; i < GPSApp.GetDeviceListArray().length(); i++) {
				JSONObject jobject;
				try {
					jobject = GPSApp.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(Audio.this).getSelectedDevice() == jobject
							.getInt("id")) {
						model = jobject.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppData.GetInstance(Audio.this)
					.getSelectedDeviceModel();
		}
		mContext = this;
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_command).setOnClickListener(this);
		btn_confirm1 = (Button) findViewById(R.id.btn_confirm1);
		btn_confirm1.setOnClickListener(this);
		btn_confirm = (ImageButton) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// The device id comes from the "objId" query parameter of a launch URI, else from the
		// "DeviceID" extra. If the extra is absent, the -1 default falls back to the stored
		// selected device.
		Uri uri = getIntent().getData();
		if (uri != null) {
			uri.toString();
			DeviceID = Integer.parseInt(uri.getQueryParameter("objId"));
		} else {
			DeviceID = getIntent().getIntExtra("DeviceID", -1);
		}
		if (DeviceID == -1) {
			DeviceID = AppData.GetInstance(mContext).getSelectedDevice();
		}
		// Requests page 1 before the list and adapter are set up; the reply later fills
		// mDataArrays through mAdapter.
		GetVoiceList();
		mListView = (MListView) findViewById(R.id.listview);
		mAdapter = new AudioAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mListView.getCount() - 1);
		// Pulling down loads the next page. downRefresh is set so that the reply finishes the
		// refresh instead of jumping to the last row.
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void toRefresh() {
				pageIndex++;
				GetVoiceList();
				downRefresh = true;
			}
		});

		mListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Subtracts the header row; the header is not selectable, so it gets no long
						// press.
						selectItem = position - 1;
						AlertDialog.Builder builder = new Builder(
								Audio.this);
						builder.setTitle(R.string.Options);
						// Option indices are 0 share, 1 batch delete, 2 delete all, 3 cancel. The
						// switch has no case for 3, so choosing it only closes the dialog.
						builder.setItems(
								new String[] {getResources().getString(R.string.share), getResources().getString(R.string.delbatch),
										getResources().getString(R.string.del_all), getResources().getString(R.string.cancel) },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// Fills the $$, ## and @@ placeholders with the
											// selected device name and the row's date and path,
											// then offers the text through the system share
											// chooser.
											final String text = ("$$的拾音地址\r\n时间："
													+ "##" + "\r\n" + "地址：" + "@@").replace(
													"$$",
													AppData.GetInstance(Audio.this)
															.getSelectedDeviceName())
													.replace(
															"##",
															mDataArrays
																	.get(selectItem)
																	.getDate())
													.replace(
															"@@",
															mDataArrays
																	.get(selectItem)
																	.getPath());
											Intent intent = new Intent(
													Intent.ACTION_SEND);
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT,
													text);
											startActivity(Intent.createChooser(
													intent,
													getString(R.string.share)));
											break;
										// Batch mode puts the adapter into selection mode and
										// swaps the command button for confirm and cancel buttons.
										case 1:
											Audio.this.mAdapter
													.setBatchDel(true);
											btn_confirm1.setText(R.string.confirm);
											btn_confirm1
													.setVisibility(View.VISIBLE);
											btn_confirm
													.setVisibility(View.GONE);
											btn_cancel
													.setVisibility(View.VISIBLE);
											break;
										// Shows the same buttons as option 1 but leaves the
										// adapter's batch mode off and labels the button del_all.
										// btn_confirm1's handler picks batch or whole-device
										// deletion by whether getBatchDelId returns null.
										case 2:
											btn_confirm1.setText(R.string.del_all);
											btn_confirm1
													.setVisibility(View.VISIBLE);
											btn_confirm
													.setVisibility(View.GONE);
											btn_cancel
													.setVisibility(View.VISIBLE);
											break;
										}
									}
								});
						builder.show();
						// Returns false, so the long press is reported as not consumed.
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_confirm) {
			Intent intent = new Intent();
			intent.setClass(Audio.this, Choosing.class);
			startActivity(intent);
		} else if (viewId == R.id.btn_confirm1) {
			// A non-null id string leads to batch deletion of those ids; null leads to deleting
			// every recording of the device.
			String ids = Audio.this.mAdapter.getBatchDelId();
			if (ids != null) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						Audio.this, AlertDialog.THEME_HOLO_LIGHT);
				builder1.setTitle(R.string.notice)
						.setMessage(Audio.this.getString(R.string.sure_delete))
						.setNegativeButton(
								Audio.this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									// Cancelling the batch confirmation also leaves batch mode and
									// restores the normal buttons.
									public void onClick(DialogInterface dialog,
											int which) {
										Audio.this.mAdapter
												.setBatchDel(false);
										btn_confirm
												.setVisibility(View.VISIBLE);
										btn_confirm1
												.setVisibility(View.GONE);
										btn_cancel
												.setVisibility(View.GONE);
										dialog.dismiss();
									}
								})
						.setPositiveButton(
								Audio.this.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Uses task id 1 with its own listener, so the reply is
										// handled here and not in onWebServiceReceive.
										WebService webService = new WebService(
												Audio.this, 1, true,
												"DelManyVoice");
										HashMap<String, Object> rpc = new HashMap<String, Object>();
										rpc.put("DeviceID", DeviceID);
										rpc.put("VoiceIDs",
												ids);
										webService
												.addWebServiceListener(new WebServiceListener() {
													@Override
													public void onWebServiceReceive(
															String methodName,
															int taskId,
															String result) {
														// Only the reply "1" counts as success. On failure
														// the batch buttons stay visible, so the user can
														// retry or cancel.
														if (result
																.equals("1")) {

															Audio.this.mAdapter
																	.RemoveBatchDel();
															btn_confirm
																	.setVisibility(View.VISIBLE);
															btn_confirm1
																	.setVisibility(View.GONE);
															btn_cancel
																	.setVisibility(View.GONE);
															Toast.makeText(
																	Audio.this,
																	R.string.del_suc,
																	3000).show();
														} else {
															Toast.makeText(
																	Audio.this,
																	R.string.del_failed,
																	3000).show();
														}
													}
												});

										webService.SyncGet(rpc);
									}
								});
				builder1.create();
				builder1.show();
			} else {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						Audio.this, AlertDialog.THEME_HOLO_LIGHT);
				builder2.setTitle(R.string.del_all)
						.setMessage(Audio.this.getString(R.string.sure_delete))
						.setNegativeButton(
								Audio.this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(
								Audio.this.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes every recording of DeviceID on the server. On
										// success the local list is emptied, but the confirm and
										// cancel buttons stay visible until cancel is pressed.
										WebService webService = new WebService(
												Audio.this, 1,
												true, "DelDeviceAllVoice");
										HashMap<String, Object> rpc = new HashMap<String, Object>();
										rpc.put("DeviceID", DeviceID);
										webService
												.addWebServiceListener(new WebServiceListener() {
													@Override
													public void onWebServiceReceive(
															String methodName,
															int taskId,
															String result) {
														if (result
																.equals("1")) {
															Audio.this
																	.mDataArrays
																	.clear();
															Audio.this.mAdapter
																	.notifyDataSetChanged();
															Toast.makeText(
																	Audio.this,
																	R.string.del_suc,
																	3000).show();
														} else {
															Toast.makeText(
																	Audio.this,
																	R.string.del_failed,
																	3000).show();
														}
													}
												});
										webService.SyncGet(rpc);
									}
								});
				builder2.create();
				builder2.show();
			}
		} else if (viewId == R.id.btn_cancel) {
			Audio.this.mAdapter.setBatchDel(false);
			btn_confirm.setVisibility(View.VISIBLE);
			btn_confirm1.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
		} else if (viewId == R.id.btn_left) {
			finish();
		} else if (viewId == R.id.btn_command) {
			// lastClickTime is set only when the server accepts a command (reply -5 or a command
			// id), so a further record request is blocked for 60 s after that. Example: accepted
			// at t=0, a click at 45 s gives 45000 < 60000 and only shows the notice; a click at 61
			// s goes through. The initial 0 never blocks the first click.
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
				Toast.makeText(mContext, R.string.record_notes, Toast.LENGTH_LONG).show();
			} else {
				// Model 182 has no duration choice; confirming sends "REC" with an empty
				// parameter.
				if (model == 182) {
					LinearLayout longLayout = new LinearLayout(Audio.this);
					longLayout.setOrientation(LinearLayout.VERTICAL);
					longLayout.setPadding(50, 20, 50, 0);

					LinearLayout.LayoutParams longParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					longParam.setMargins(20, 0, 0, 0);

					TextView longtv_name = new TextView(Audio.this);
					longtv_name.setText(R.string.long_audio1);
					longLayout.addView(longtv_name, longParam);

					LinearLayout.LayoutParams longTVParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					longTVParam.setMargins(20, 0, 0, 0);

					TextView longtv = new TextView(Audio.this);
					longtv.setText(R.string.record_alert);
					longtv.setTextColor(Color.RED);
					longLayout.addView(longtv, longTVParam);

					AlertDialog.Builder longDialog = new AlertDialog.Builder(
							Audio.this);

					longDialog.setTitle(R.string.long_audio)
							.setView(longLayout)
							.setNegativeButton(
									Audio.this.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									Audio.this.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											SendCommand("REC", "");
										}
									});
					longDialog.create();
					longDialog.show();
				} else {
					LinearLayout longLayout = new LinearLayout(Audio.this);
					longLayout.setOrientation(LinearLayout.VERTICAL);
					longLayout.setPadding(50, 20, 50, 0);
					final Spinner spinner1;
					// The spinner is added first, so it appears above the two notes. Model 121
					// offers 15 s and 30 s; other models offer 30 s and 1 min.
					if (model == 121) {
						final String durations[] = { "15" + getString(R.string.second), "30" + getString(R.string.second) };
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								Audio.this,
								android.R.layout.simple_spinner_item, durations);
						spinner1 = new Spinner(Audio.this);
						spinner1.setAdapter(adapter);
						// 将可选内容与ArrayAdapter连接起来
						longLayout.addView(spinner1);
					} else {
						final String durations[] = { "30" + getString(R.string.second), "1" + getString(R.string.minute) };
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								Audio.this,
								android.R.layout.simple_spinner_item, durations);
						spinner1 = new Spinner(Audio.this);
						spinner1.setAdapter(adapter);
						// 将可选内容与ArrayAdapter连接起来
						longLayout.addView(spinner1);
					}
					LinearLayout.LayoutParams longParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					longParam.setMargins(20, 0, 0, 0);
					TextView longtv_name = new TextView(Audio.this);
					longtv_name.setText(R.string.long_audio1);
					longLayout.addView(longtv_name, longParam);

					LinearLayout.LayoutParams longTVParam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					longTVParam.setMargins(20, 0, 0, 0);

					TextView longtv = new TextView(Audio.this);
					longtv.setText(R.string.record_alert);
					longtv.setTextColor(Color.RED);
					longLayout.addView(longtv, longTVParam);

					AlertDialog.Builder longDialog = new AlertDialog.Builder(
							Audio.this);

					longDialog.setTitle(R.string.long_audio)
							.setView(longLayout)
							.setNegativeButton(
									Audio.this.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									Audio.this.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Maps the spinner position to a seconds string.
											// Example: for model 121, position 0 gives "15"; for
											// other models, position 1 gives "60". An unexpected
											// position gives "15" for model 121 and keeps "30"
											// otherwise.
											String seconds = "30";
											if (model == 121) {
												switch (spinner1
														.getSelectedItemPosition()) {
												case 0:
													seconds = "15";
													break;
												case 1:
													seconds = "30";
													break;
												default:
													seconds = "15";
													break;
												}
											} else {
												switch (spinner1
														.getSelectedItemPosition()) {
												case 0:
													seconds = "30";
													break;
												case 1:
													seconds = "60";
													break;
												default:
													break;
												}
											}
											// Models 87 to 99, 197, 31, 32, 83 and 510 take the
											// "808LY" command and all others "SREC"; both carry
											// the chosen seconds.
											if (model >= 87 && model < 100
													|| model == 197
													|| model == 31
													|| model == 32
													|| model == 83 || model==510) {
												SendCommand("808LY", seconds);
											} else {
												SendCommand("SREC", seconds);
											}
										}
									});
					longDialog.create();
					longDialog.show();
				}
			}
		}
	}

	/**
	 * Fetches page pageIndex, 30 records at a time; onWebServiceReceive handles the reply under
	 * _GetVoiceList.
	 */
	private void GetVoiceList() {
		WebService service = new WebService(this, _GetVoiceList, null,
				"GetVoiceList");
		HashMap<String, Object> rpc = new HashMap<String, Object>();
		rpc.put("DeviceID", DeviceID);
		rpc.put("PageNo", pageIndex);
		rpc.put("PageCount", 30);
		service.addWebServiceListener(this);
		service.SyncGet(rpc);
	}

	/**
	 * Asks for records after lastVoiceId. It is called every 5 s by the polling thread but stays
	 * idle until the first page reply sets lastVoiceId.
	 */
	private void GetVoiceNew() {
		if (lastVoiceId == -1)
			return;
		WebService service = new WebService(this, _GetVoiceNew, false,
				"GetVoiceNew");
		HashMap<String, Object> rpc = new HashMap<String, Object>();
		rpc.put("DeviceID", DeviceID);
		rpc.put("VoiceId", lastVoiceId);
		service.addWebServiceListener(this);
		service.SyncGet(rpc);
	}

	/**
	 * Sends a device command with an empty SN and Model 0. The reply is a status code or a command
	 * id, which is handled under _SendCommand.
	 */
	private void SendCommand(String CommandType, String Paramter) {
		WebService service = new WebService(this, _SendCommand, true,
				"SendCommandByAPP");
		HashMap<String, Object> rpc = new HashMap<String, Object>();
		rpc.put("SN", "");
		rpc.put("DeviceID", DeviceID);
		rpc.put("CommandType", CommandType);
		rpc.put("Model", 0);
		rpc.put("Paramter", Paramter);
		service.addWebServiceListener(this);
		service.SyncGet(rpc);
	}

	String AMIC = "";
	/**
	 * Minimum gap in milliseconds (60 s) between accepted record commands.
	 */
	private static final int FAST_CLICK_DELAY_TIME = 60000;
	private long lastClickTime = 0;

	@Override
	public void onWebServiceReceive(String methodName, int taskId, String result) {
		try {
			// Page reply: state 0 carries records in "arr", and state 2002 means no records for
			// this page. Other states are not handled.
			if (taskId == _GetVoiceList) {
				JSONObject jobject = new JSONObject(result);
				int state = jobject.getInt("state");
				if (state == 0) {
					JSONArray jarry = jobject.getJSONArray("arr");
					for (int i = 0; i < jarry.length(); i++) {
						JSONObject j = jarry.getJSONObject(i);
						AudioModel audioModel = new AudioModel();
						audioModel.setId(j.getString("VoiceId"));
						// While the list is still empty, the first parsed record's id becomes the
						// polling start point. Once a row is added, later records and pages leave
						// it unchanged.
						if (mDataArrays.size() == 0)
							lastVoiceId = Integer.parseInt(audioModel
									.getId());
						audioModel.setPath(j.getString("Path"));
						audioModel.setHaveRead(j.getInt("HaveRead") == 1);
						audioModel.setDate(j.getString("CreateTime"));
						if (j.has("Address")) {
							audioModel.setAddress(j.getString("Address"));
						}
						audioModel.setTime(j.getString("Length"));
						if (j.getString("Source").equals("1")) {
							audioModel.setFromMe(false);
						} else {
							audioModel.setFromMe(true);
						}
						if (mDataArrays.size() == 0)
							lastVoiceId = Integer.parseInt(audioModel
									.getId());
						// Inserting each record at index 0 reverses the array order and places the
						// whole page above the existing rows. Example: arr [a, b, c] on top of
						// existing [x] gives [c, b, a, x].
						mDataArrays.add(0, audioModel);
					}
					mAdapter.notifyDataSetChanged();

					// An initial load scrolls to the newest row at the bottom; a pull-to-refresh
					// load keeps the position and just ends the refresh.
					if (downRefresh) {
						mListView.onRefreshFinished();
						downRefresh = false;
					} else {
						mListView.setSelection(mListView.getCount() - 1);
					}
				} else if (state == 2002) {
					Toast.makeText(Audio.this, R.string.no_result,
							3000).show();
					if (downRefresh) {
						mListView.onRefreshFinished();
						downRefresh = false;
					}
					// With no records at all, polling starts from id 0 instead of staying
					// disabled.
					if (lastVoiceId == -1) {
						lastVoiceId = 0;
					}
				}
			} else if (taskId == _GetVoiceNew) {
				// New records are appended at the bottom, and lastVoiceId advances to the last
				// one's id, so the next poll continues after it. Read state is not set here.
				JSONObject jobject = new JSONObject(result);
				if (jobject.getInt("state") == 0) {
					JSONArray jarry = jobject.getJSONArray("arr");
					for (int i = 0; i < jarry.length(); i++) {
						JSONObject j = jarry.getJSONObject(i);
						AudioModel audioModel = new AudioModel();
						audioModel.setId(j.getString("VoiceId"));
						audioModel.setPath(j.getString("Path"));
						audioModel.setDate(j.getString("CreateTime"));
						if (j.has("Address")) {
							audioModel.setAddress(j.getString("Address"));
						}
						if (j.getString("Source").equals("1")) {
							audioModel.setFromMe(false);
						} else {
							audioModel.setFromMe(true);
						}
						// The length is fixed at "60" here, because the "Length" field is not read
						// for new records.
						audioModel.setTime("60");
						lastVoiceId = Integer.parseInt(audioModel
								.getId());
						mDataArrays.add(audioModel);
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
			}  else if (taskId == _SendCommand) {
						// -1 to -4 are errors, -5 means the command was stored, and any other
						// reply is the id of a command sent to the device.
						if (result.equals("-1")) {
							Toast.makeText(mContext, R.string.device_notexist,
									3000).show();
						} else if (result.equals("-2")) {
							Toast.makeText(mContext, R.string.device_offline,
									3000).show();
						} else if (result.equals("-3")) {
							Toast.makeText(mContext,
									R.string.command_send_failed, 3000).show();
						} else if (result.equals("-4")) {
							Toast.makeText(mContext, R.string.command_invalid,
									3000).show();
						} else if (result.equals("-5")) {
							// A stored command also starts the 60-second record throttle but opens
							// no waiting dialog.
							lastClickTime = System.currentTimeMillis();
							Toast.makeText(mContext, R.string.commandsave,
									3000).show();
						} else {
							// An accepted command starts the throttle, shows the non-cancelable
							// waiting dialog and replaces any earlier timeout timer.
							lastClickTime = System.currentTimeMillis();
							loadingDialogHandler.sendEmptyMessage(0);
							if (null != timer) {
								timer.cancel();
							    timer.purge();
							}
							// 50-second timeout. It fires only if no GetResponse outcome cancels
							// the timer first.
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									// TimerTask runs on a background thread; Looper.prepare is
									// needed there for Toast to be created, and Looper.loop runs
									// until WebService.quit ends it after the toast.
									Looper.prepare();
									// A non-null dialog means no answer has closed it yet, so only
									// then is the timeout toast shown.
									if (null != loadingProgressDialog) {
										Toast.makeText(
												mContext,
												R.string.commandsendtimeout,
												3000).show();
										loadingDialogDismissHandler.sendEmptyMessage(0);

									}
									timer.cancel();
									timer.purge();
									timer = null;
									WebService.quit(new Handler());
									Looper.loop();
								}
							}, 50000);
							// Resets the retry counter, then starts polling GetResponse for this
							// command id.
							getResponseTimes = 0;
							commandId = Integer.parseInt(result);
							getResponseHandler.sendEmptyMessage(0);
						}
			} else if (taskId == _GetResponse) {
				JSONObject jobject = new JSONObject(result);
				int state = jobject.getInt("state");
				if (state == 0) {
					int isResponse = jobject.getInt("isResponse");
					// No reply yet: it checks again after 5 s, up to 3 more times. The counter
					// goes 0→1→2→3, so the 4th answer without a reply gives the timeout toast and
					// closes the dialog.
					if (isResponse == 0) {
						// 没有回复
						if (getResponseTimes < 3) {
							getResponseTimes++;
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getResponseHandler.sendEmptyMessage(0);
						} else {
							Toast.makeText(mContext,
									R.string.commandsendtimeout, 3000).show();
							// Cancelling the timer keeps the 50-second timeout from showing a
							// second message after this outcome.
							if (null != timer) {
								timer.cancel();
							    timer.purge();
							}
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					} else {
						// 有回复
						Toast.makeText(mContext,
								R.string.commandsendsuccess, 3000)
								.show();
						if (null != timer) {
							timer.cancel();
						    timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
					}
				} else if (state == 2002) {
					// Every other GetResponse outcome also cancels the timeout and closes the
					// waiting dialog before showing its message.
					if (null != timer) {
						timer.cancel();
					    timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(mContext, R.string.no_result,
							3000).show();
				} else {
					if (null != timer) {
						timer.cancel();
					    timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(mContext, R.string.getdataerror, 3000)
							.show();
				}
			} else if (taskId == _DelVoice) {
				// Removes the long-pressed row locally and clears the selection. This happens
				// without checking the reply's content.
				mDataArrays.remove(selectItem);
				selectItem = -1;
				mAdapter.notifyDataSetChanged();
			} else if (taskId == _DeleteIds) {
				mDataArrays.remove(selectItem);
				selectItem = -1;
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Task ids let the shared onWebServiceReceive tell replies apart; the delete requests use 1
	 * with their own listeners instead.
	 */
	private final int _GetVoiceList = 0, _GetVoiceNew = 2;
	private final int _SendCommand = 5, _GetResponse = 4, _DelVoice = 6;
	private int DeviceID;
	Timer timer;
	private int commandId;
	private int getResponseTimes;
	private int _DeleteIds = 7;
	/**
	 * Runs GetVoiceNew on the main thread whenever the polling thread posts a message.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				GetVoiceNew();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	int HANDREC;

	/**
	 * Waiting dialog for a sent command. Non-null means a command is still awaiting its outcome,
	 * which the timeout task checks.
	 */
	private ProgressDialog loadingProgressDialog;
	private Handler loadingDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Created and shown on the main thread through this handler, because
				// accepted-command replies trigger it by message.
				loadingProgressDialog = new ProgressDialog(Audio.this);
				loadingProgressDialog.setMessage(getResources().getString(
						R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private Handler loadingDialogDismissHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Nulling after dismiss makes repeated dismiss messages harmless; the timeout and
				// the response paths can both send one.
				if (null != loadingProgressDialog) {
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private Handler getResponseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Asks whether the device answered commandId, passing the stored time zone. The
				// reply returns to onWebServiceReceive as _GetResponse.
				WebService service = new WebService(Audio.this,
						_GetResponse, false, "GetResponse");
				HashMap<String, Object> rpc = new HashMap<String, Object>();
				rpc.put("CommandID", commandId);
				rpc.put("TimeZones",
						AppData.GetInstance(Audio.this).getTimeZone());
				service.addWebServiceListener(Audio.this);
				service.SyncGetReturnByThread(rpc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onResume() {
		// Each resume starts a new thread that posts a poll at once and then every 5 s. It loops
		// until interrupted.
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (getThread != null) {
			// Interrupting makes the sleep throw InterruptedException, which ends the loop; the
			// next onResume starts a fresh thread.
			getThread.interrupt();
		}
		// Playback is stopped so audio does not keep playing while the activity is in the
		// background.
		mAdapter.stopPlay();
		super.onPause();
	}

	private Activity mContext;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
