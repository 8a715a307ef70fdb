/*
 * Shows a device's recorded audio clips in a pull-to-refresh list and lets the user share them,
 * batch-delete them, delete all of them, or ask the device to start a recording. onCreate works
 * out the device id and model, then requests the first page of clips. Every reply to the list,
 * new-clip, command and response requests comes back through onWebServiceReceive, which branches
 * on the flag id given to each WebService. Sending a record command starts a chain: the returned
 * command id is polled through getResponseHandler while a progress dialog is shown and a 50-second
 * Timer waits as a deadline.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.audio.AudioAdapter;
import com.fw.gps.aikashenghuogoogle.audio.AudioModel;
import com.fw.gps.aikashenghuogoogle.audio.MListView;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioChoosed extends Activity implements WebService.WebServiceListener, View.OnClickListener {
	private Activity mContext;
	Button btn_command;
	Button btn_confirm;
	Button btn_cancel;
	private AudioAdapter mAdapter;
	private MListView mListView;
	/**
	 * Backing list handed to AudioAdapter, so each change to it is followed by
	 * notifyDataSetChanged. Pages from the list request are inserted at the front, and clips from
	 * GetVoiceNew are appended at the end.
	 */
	private List<AudioModel> mDataArrays = new ArrayList<AudioModel>();

	private int DeviceID;
	/**
	 * Starting point for GetVoiceNew. -1 means not yet known, and GetVoiceNew makes no request
	 * while it is -1.
	 */
	private int lastVoiceId = -1;

	private Thread getThread = null;
	/**
	 * Page number sent as PageNo. It starts at 1 and grows by one on each pull-to-refresh.
	 */
	private int pageIndex = 1;
	/**
	 * Index into mDataArrays of the long-pressed clip. It is reset to -1 after a single delete.
	 */
	private int selectItem;

	Timer timer;

	/**
	 * True while a pull-to-refresh request is pending, so its reply ends the refresh animation
	 * instead of scrolling to the bottom.
	 */
	private boolean downRefresh = false;
    /**
     * Device model number, which chooses the command type btn_command sends.
     */
    private int model = 0;
	int HANDREC;
	private int HaveRead = 0;
	String AMIC = "";

	/**
	 * Time of the last command the server accepted. btn_command presses within
	 * FAST_CLICK_DELAY_TIME of it are refused.
	 */
	private long lastClickTime = 0;
	/**
	 * In milliseconds. A press 30 s after an accepted command gives 30000 < 60000, so it only
	 * shows a toast.
	 */
	private static final int FAST_CLICK_DELAY_TIME = 60000;// 快速点击时间间隔
	/**
	 * Flag ids passed to each WebService and handed back as flagId, which lets onWebServiceReceive
	 * tell the replies apart.
	 */
	private final int _GetVoiceListBySearchTime = 0;
	private final int _GetVoiceNew = 2;
	private final int _SendCommand = 5;
	private final int _GetResponse = 4;
	private final int _DelVoice = 6;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.audiochoosed);
			Application app = (Application) getApplication();
		
			// Login type 0 finds the model by matching the selected device id against the app's
			// device list, and other login types read the stored model directly. A JSON error on
			// one entry only skips that entry.
			if (AppData.GetInstance(this).getLoginType() == 0) {
				for (int i = 0; i < app.GetDeviceListArray().length(); i++) {
					JSONObject device;
					try {
						device = app.GetDeviceListArray().getJSONObject(i);
						if (AppData.GetInstance(this).getSelectedDevice() == device
								.getInt("id")) {
							model = device.getInt("model");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				model = AppData.GetInstance(this).getSelectedDeviceModel();
			}
		
			mContext = this;
		
			findViewById(R.id.btn_left).setOnClickListener(this);
		
			findViewById(R.id.btn_command).setOnClickListener(this);
			btn_command = (Button) findViewById(R.id.btn_command);
			// btn_confirm starts hidden and is shown when batch-delete mode is entered from the
			// long-press menu.
			btn_command.setVisibility(View.GONE);
			btn_confirm = (Button) findViewById(R.id.btn_confirm);
			btn_confirm.setVisibility(View.GONE);
			btn_confirm.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);
			// A URI passed with the intent takes priority, and its objId query parameter must be
			// an integer or parseInt throws. Otherwise the DeviceID extra is used, and -1 falls
			// back to the selected device.
			Uri data = getIntent().getData();
            if(data!=null){
                String scheme = data.toString();
                DeviceID =Integer.parseInt( data.getQueryParameter("objId"));
            }else {
                DeviceID = getIntent().getIntExtra("DeviceID", -1);
            }
			if (DeviceID == -1)
				DeviceID = AppData.GetInstance(mContext).getSelectedDevice();
			GetVoiceListBySearchTime();
			mListView = (MListView) findViewById(R.id.listview);
			mAdapter = new AudioAdapter(this, mDataArrays);
			mListView.setAdapter(mAdapter);
			// Starts the list scrolled to its last row.
			mListView.setSelection(mListView.getCount() - 1);
			mListView.setOnRefreshListener(new MListView.OnRefreshListener() {
				@Override
				public void toRefresh() {
					pageIndex += 1;
					GetVoiceListBySearchTime();
					downRefresh = true;
				}
			});
		
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list position minus one indexes mDataArrays, so position 3 selects
					// mDataArrays.get(2).
					selectItem = position - 1;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AudioChoosed.this);
					builder.setTitle(R.string.Options);
					String[] items = {
							getResources().getString(R.string.share),
							getResources().getString(R.string.delbatch),
							getResources().getString(R.string.cancel), };
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0: {
										// Fills the $$, ## and @@ placeholders with the device
										// name, the clip's date and its path, then offers the text
										// to any app that accepts plain text.
										String text = "$$的拾音地址\r\n时间：##\r\n地址：@@"
												.replace(
														"$$",
														AppData.GetInstance(
																AudioChoosed.this)
																.getSelectedDeviceName())
												.replace(
														"##",
														mDataArrays.get(
																selectItem)
																.getDate())
												.replace(
														"@@",
														mDataArrays.get(
																selectItem)
																.getPath());
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.setType("text/plain");
										intent.putExtra(Intent.EXTRA_TEXT, text);
										startActivity(Intent.createChooser(
												intent,
												getString(R.string.share)));
										break;
									}
									case 1: {
										// Enters batch-delete mode in the adapter and shows the
										// confirm and cancel buttons.
										mAdapter.setBatchDel(true);
										btn_confirm.setText(R.string.confirm);
										btn_confirm.setVisibility(View.VISIBLE);
										btn_cancel.setVisibility(View.VISIBLE);
										break;
									}
									default:
										break;
									}
								}
							});
					builder.show();
					// Returning false leaves the long click unconsumed, as the
					// OnItemLongClickListener contract defines.
					return false;
				}
			});
		}
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_confirm:
				// A visible cancel button means batch-delete mode, so the ids selected in the
				// adapter are deleted. Otherwise the confirm button acts as delete-all for the
				// device.
				if (btn_cancel.getVisibility() == View.VISIBLE) {
					final String ids = mAdapter.getBatchDelId();
					// A null id string means nothing was selected, so batch mode is simply left
					// without a request.
					if (ids != null) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								AudioChoosed.this, AlertDialog.THEME_HOLO_LIGHT);
						alertDialog
								.setTitle(R.string.notice)
								.setMessage(getString(R.string.sure_delete))
								.setNegativeButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												mAdapter.setBatchDel(false);
												btn_confirm
														.setVisibility(View.GONE);
												btn_cancel
														.setVisibility(View.GONE);
												dialog.dismiss();
											}
										})
								.setPositiveButton(
										getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												WebService webService = new WebService(
														AudioChoosed.this, 1,
														true, "DelManyVoice");
												HashMap<String, Object> params = new HashMap<String, Object>();
												params.put("DeviceID",
														DeviceID);
												// VoiceIDs is sent as the single string built by the
												// adapter.
												params.put("VoiceIDs", ids);
												webService
														.addWebServiceListener(new WebService.WebServiceListener() {

															@Override
															public void onWebServiceReceive(
																	String method,
																	int flagId,
																	String result) {
																// The server answers "1" on success. Only then are
																// the selected rows removed from the adapter and
																// batch mode left.
																if (result
																		.equals("1")) {
																	mAdapter.RemoveBatchDel();
																	btn_confirm
																			.setVisibility(View.GONE);
																	btn_cancel
																			.setVisibility(View.GONE);
																	Toast
																			.makeText(
																					AudioChoosed.this,
																					R.string.del_suc,
																					3000)
																			.show();
																} else {
																	Toast
																			.makeText(
																					AudioChoosed.this,
																					R.string.del_failed,
																					3000)
																			.show();
																}
															}

														});
												webService.SyncGet(params);
											}
										});
						alertDialog.create();
						alertDialog.show();
					} else {
						mAdapter.setBatchDel(false);
						// The confirm button stays visible here, relabelled del_all. Its next
						// press takes the delete-all branch because cancel is now hidden.
						btn_confirm.setText(R.string.del_all);
						btn_cancel.setVisibility(View.GONE);
						return;
					}
				} else {
					AlertDialog.Builder delete_alertDialog = new AlertDialog.Builder(
							AudioChoosed.this, AlertDialog.THEME_HOLO_LIGHT);
					delete_alertDialog
							.setTitle(R.string.confirm)
							.setMessage(getString(R.string.sure_delete))
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletes every clip of DeviceID on the server. No ids
											// are sent.
											WebService webService = new WebService(
													AudioChoosed.this, 1, true,
													"DelDeviceAllVoice");
											HashMap<String, Object> params = new HashMap<String, Object>();
											params.put("DeviceID", DeviceID);
											webService
													.addWebServiceListener(new WebService.WebServiceListener() {

														@Override
														public void onWebServiceReceive(
																String method,
																int flagId,
																String result) {
															if (result
																	.equals("1")) {
																// On "1" the whole local list is cleared to match
																// the server.
																mDataArrays
																		.clear();
																mAdapter
																		.notifyDataSetChanged();

																Toast
																		.makeText(
																				AudioChoosed.this,
																				R.string.del_suc,
																				3000)
																		.show();
															} else {
																Toast
																		.makeText(
																				AudioChoosed.this,
																				R.string.del_failed,
																				3000)
																		.show();
															}
														}

													});
											webService.SyncGet(params);
										}
									});
					delete_alertDialog.create();
					delete_alertDialog.show();
				}
				break;
			case R.id.btn_cancel:
				mAdapter.setBatchDel(false);
				btn_confirm.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				break;
			case R.id.btn_command:
				if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
					Toast
							.makeText(this, R.string.record_notes,
									Toast.LENGTH_LONG).show();
					return;
				}
				// Model 182 records at once with an empty parameter. Every other model first asks
				// the user for a duration.
				if (model == 182){
					SendCommand("REC", "");
				}else{
					LinearLayout newLinearLayout = new LinearLayout(this);
					newLinearLayout.setOrientation(LinearLayout.VERTICAL);
					newLinearLayout.setPadding(50, 20, 50, 0);
					String[] mItems = { "30" + getString(R.string.second),
							"1" + getString(R.string.minute) };
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, mItems);
					final Spinner spinner = new Spinner(this);
					spinner.setAdapter(adapter);
					newLinearLayout.addView(spinner);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AudioChoosed.this);
					alertDialog
							.setTitle(R.string.long_audio)
							.setView(newLinearLayout)
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String time;
											// Spinner index 0 sends "30" and index 1 sends "60".
											// Any other index falls back to "30".
											switch (spinner
													.getSelectedItemPosition()) {
											case 0:
												time = "30";
												break;
											case 1:
												time = "60";
												break;
											default:
												time = "30";
												break;
											}
											// Models 85, 95, 124 and 197 take the 808LY command
											// type, and the rest take SREC. Both carry the chosen
											// number of seconds.
											if (model == 85 || model == 95 || model == 124  || model == 197) {
												SendCommand("808LY", time);
											} else {
												SendCommand("SREC", time);
											}
										}
									});
					alertDialog.create();
					alertDialog.show();
				}
				break;
			default:
				break;
			}
		}
	
		/**
		 * 获取语音列表
		 */
		private void GetVoiceListBySearchTime() {
			// Requests one page of up to 30 clips for the current pageIndex, filtered by the
			// StartTime and EndTime extras and the stored time zone. The reply arrives with flag
			// _GetVoiceListBySearchTime.
			WebService webService = new WebService(this,
					_GetVoiceListBySearchTime, null, "GetVoiceListBySearchTime");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DeviceID", DeviceID);
			params.put("PageNo", pageIndex);
			params.put("TimeZones", AppData.GetInstance(this).getTimeZone());
			params.put("StartTime", getIntent().getStringExtra("StartTime"));
			params.put("EndTime", getIntent().getStringExtra("EndTime"));
			params.put("PageCount", 30);
			webService.addWebServiceListener(this);
			webService.SyncGet(params);
		}
	
		/**
		 * 获取新语音
		 */
		private void GetVoiceNew() {
			// Without a known last id there is nothing to fetch after, so no request is made.
			if (lastVoiceId == -1)
				return;
			WebService webService = new WebService(this, _GetVoiceNew, false,
					"GetVoiceNew");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DeviceID", DeviceID);
			// Asks for clips after lastVoiceId. The reply arrives with flag _GetVoiceNew.
			params.put("VoiceId", lastVoiceId);
			webService.addWebServiceListener(this);
			webService.SyncGet(params);
		}
	
		/**
		 * 下发命令
		 * 
		 * @param commandType
		 *            命令
		 * @param parameter
		 *            参数
		 */
		private void SendCommand(String commandType, String parameter) {
			WebService webService = new WebService(this, _SendCommand, true,
					"SendCommandByAPP");
			HashMap<String, Object> params = new HashMap<String, Object>();
	
			// SN is sent empty and Model as 0 whatever the device's model, so the device is named
			// by DeviceID alone.
			params.put("SN", "");
			params.put("DeviceID", DeviceID);
			params.put("CommandType", commandType);
			params.put("Model", 0);
			params.put("Paramter", parameter);
			webService.addWebServiceListener(this);
			webService.SyncGet(params);
		}
	
		@Override
		public void onWebServiceReceive(String method, int flagId,
				String result) {
			try {
				if (flagId == _GetVoiceListBySearchTime) {
					JSONObject json = new JSONObject(result);
					// State 0 carries the page in arr and 2002 means no clips. Other states fall
					// through without any change.
					if (json.getInt("state") == 0) {
						JSONArray arr = json.getJSONArray("arr");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject voice = arr.getJSONObject(i);
							AudioModel audiomodel = new AudioModel();
							audiomodel.setId(voice.getString("VoiceId"));
							// The id of the first clip added to an empty list becomes lastVoiceId.
							// For example, a first page starting with VoiceId "42" sets 42, and
							// later items leave it alone because the list is no longer empty.
							if (mDataArrays.size() == 0) {
								lastVoiceId = Integer.parseInt(audiomodel.getId());
							}
	
							audiomodel.setPath(voice.getString("Path"));
							// HaveRead 1 marks the clip read, and any other value marks it unread.
							audiomodel.setHaveRead(voice.getInt("HaveRead") == 1);
							audiomodel.setDate(voice.getString("CreateTime"));
							if (voice.has("Address"))
								audiomodel.setAddress(voice.getString("Address"));
							audiomodel.setTime(voice.getString("Length"));
	
							// Source "1" shows the clip as not from the user, and any other value
							// shows it as from the user.
							if (voice.getString("Source").equals("1")) {
								audiomodel.setFromMe(false);
							} else {
								audiomodel.setFromMe(true);
							}
							if (mDataArrays.size() == 0) {
								lastVoiceId = Integer.parseInt(audiomodel.getId());
							}
							// Inserting each item at index 0 reverses the page. An arr of A, B, C
							// ends up as C, B, A ahead of the clips already shown.
							mDataArrays.add(0, audiomodel);
						}
						mAdapter.notifyDataSetChanged();
						// A refresh reply ends the pull animation and keeps the scroll position. A
						// first load scrolls to the last row instead.
						if (downRefresh) {
							mListView.onRefreshFinished();
							downRefresh = false;
						} else
							mListView.setSelection(mListView.getCount() - 1);
					} else if (json.getInt("state") == 2002) {
						Toast.makeText(AudioChoosed.this, R.string.no_result, 3000)
								.show();
						if (downRefresh) {
							mListView.onRefreshFinished();
							downRefresh = false;
						}
						// An empty first result sets lastVoiceId to 0 so that GetVoiceNew can
						// still run.
						if (lastVoiceId == -1)
							lastVoiceId = 0;
					}
				} else if (flagId == _GetVoiceNew) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("state") == 0) {
						JSONArray arr = json.getJSONArray("arr");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							AudioModel audiomodel = new AudioModel();
							audiomodel.setId(obj.getString("VoiceId"));
							audiomodel.setPath(obj.getString("Path"));
							audiomodel.setDate(obj.getString("CreateTime"));
							if (obj.has("Address"))
								audiomodel.setAddress(obj.getString("Address"));
							if (obj.getString("Source").equals("1")) {
								audiomodel.setFromMe(false);
							} else {
								audiomodel.setFromMe(true);
							}
							// New clips get a fixed length of "60" instead of a Length field. Each
							// one moves lastVoiceId forward, so the next GetVoiceNew starts after
							// the newest clip.
							audiomodel.setTime("60");
							lastVoiceId = Integer.parseInt(audiomodel.getId());
							mDataArrays.add(audiomodel);
						}
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
					}
	
				} else if (flagId == _SendCommand) {
					// Codes -1 to -4 are failures, each with its own message. -5 counts as
					// accepted and starts the throttle, but shows commandsave without waiting. Any
					// other result is the command id.
					if (result.equals("-1")) {
						Toast.makeText(this, R.string.device_notexist, 3000)
								.show();
					} else if (result.equals("-2")) {
						Toast.makeText(this, R.string.device_offline, 3000)
								.show();
					} else if (result.equals("-3")) {
						Toast.makeText(this, R.string.command_send_failed, 3000)
								.show();
					} else if (result.equals("-4")) {
						Toast.makeText(this, R.string.command_invalid, 3000)
								.show();
					} else if (result.equals("-5")) {
						lastClickTime = System.currentTimeMillis();
						Toast.makeText(this, R.string.commandsave, 3000).show();
					} else {
						lastClickTime = System.currentTimeMillis();
						// Shows the waiting dialog, then replaces any earlier Timer so that only
						// one 50-second deadline runs.
						loadingDialogHandler.sendEmptyMessage(0);
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// The timer runs on a background thread. Toast needs a Looper on
								// the calling thread, so one is prepared here, and loop() then
								// runs until WebService.quit ends it after the toast.
								Looper.prepare();
								// If the deadline passes while the dialog is still open, a timeout
								// toast is shown and the dialog is closed through its handler. The
								// timer then cancels and clears itself.
								if (loadingProgressDialog != null) {
									Toast.makeText(AudioChoosed.this,
											R.string.commandsendtimeout, 3000)
											.show();
									loadingDialogDismissHandler.sendEmptyMessage(0);
								}
								timer.cancel();
								timer.purge();
								timer = null;
								WebService.quit(new Handler());
								Looper.loop();
							}
						}, 50000);
						// Polling restarts from zero tries. The result must be an integer here,
						// because Integer.parseInt reads it as the command id.
						getResponseTimes = 0;
						commandId = Integer.parseInt(result);
						getResponseHandler.sendEmptyMessage(0);
					}
				} else if (flagId == _GetResponse) {
					JSONObject json = new JSONObject(result);
					int state = json.getInt("state");
					if (state == 0) {
						// isResponse 0 means the device has not answered yet. Counting the first
						// poll, up to four GetResponse requests go out, 5 s apart. Tries 0, 1 and
						// 2 each post another poll, and a reply seen with getResponseTimes at 3
						// ends in a timeout.
						if (json.getInt("isResponse") == 0) {
							if (getResponseTimes < 3) {
								getResponseTimes++;
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								getResponseHandler.sendEmptyMessage(0);
							} else {
								Toast.makeText(this, R.string.commandsendtimeout,
										3000).show();
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
								loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						}else {
							// Any nonzero isResponse counts as delivered.
							Toast.makeText(this, R.string.commandsendsuccess, 3000)
									.show();
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					} else if (state == 2002) {
						// Each ending path cancels the Timer and closes the dialog, so the
						// 50-second deadline cannot show a second timeout.
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
						Toast.makeText(this, R.string.no_result, 3000).show();
					} else {
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
						Toast.makeText(this, R.string.getdataerror, 3000).show();
					}
				} else if (flagId == _DelVoice) {
					// Both delete flags remove the row at selectItem whatever the result text,
					// then reset selectItem.
					mDataArrays.remove(selectItem);
					selectItem = -1;
					mAdapter.notifyDataSetChanged();
				} else if (flagId == _DeleteIds) {
					mDataArrays.remove(selectItem);
					selectItem = -1;
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply still ends a running pull-to-refresh, so the list does not
				// stay in its refreshing state.
				if (downRefresh) {
					mListView.onRefreshFinished();
					downRefresh = false;
				}
			}
		}
	
		/**
		 * Each message to this handler asks for clips newer than lastVoiceId.
		 */
		private Handler mhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);
					GetVoiceNew();
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	
		@Override
		protected void onResume() {
			super.onResume();
		}
	
		/**
		 * Non-null only while the waiting dialog is shown. The timeout task checks it to decide
		 * whether a timeout toast is still needed.
		 */
		private ProgressDialog loadingProgressDialog;
	
		/**
		 * Builds and shows a new non-cancelable spinner dialog on each message. Posting to this
		 * handler and its dismiss partner keeps dialog work on the thread that created the
		 * activity, which the Timer task relies on.
		 */
		private Handler loadingDialogHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);
					loadingProgressDialog = new ProgressDialog(AudioChoosed.this);
					loadingProgressDialog
							.setMessage(getResources().getString(
									R.string.commandsendwaitresponse));
					loadingProgressDialog.setCancelable(false);
					loadingProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					loadingProgressDialog.show();
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	
		/**
		 * Dismisses the dialog and forgets it. A message when no dialog is open does nothing.
		 */
		private Handler loadingDialogDismissHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);
					if (loadingProgressDialog != null) {
						loadingProgressDialog.dismiss();
						loadingProgressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	
		@Override
		protected void onPause() {
			// Stops any clip the adapter is playing when the screen leaves the foreground.
			mAdapter.stopPlay();
			super.onPause();
		}
	
		@Override
		protected void onDestroy() {
			// Stops a pending deadline and closes the dialog, so neither outlives the activity.
			if (timer != null) {
				timer.cancel();
			}
			if (loadingProgressDialog != null) {
				loadingProgressDialog.dismiss();
			}
			super.onDestroy();
		}
	
	
		/**
		 * Id returned by SendCommandByAPP and polled by getResponseHandler.
		 */
		private int commandId;
		/**
		 * Count of unanswered replies already retried for the current command.
		 */
		private int getResponseTimes;
	
		/**
		 * Sends one GetResponse request for commandId, whose reply comes back with flag
		 * _GetResponse. This request uses SyncGetReturnByThread, unlike the others.
		 */
		private Handler getResponseHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);
					WebService webService = new WebService(AudioChoosed.this, _GetResponse, false,
							"GetResponse");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("CommandID", commandId);
					params.put("TimeZones", AppData.GetInstance(AudioChoosed.this).getTimeZone());
					webService.addWebServiceListener(AudioChoosed.this);
					webService.SyncGetReturnByThread(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			}
		};


		/**
		 * Flag id checked in onWebServiceReceive alongside _DelVoice.
		 */
		private int _DeleteIds = 7;
}
