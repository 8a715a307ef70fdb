/*
 * Lets the user pick a history time range and requests the selected device's track for that range.
 * The range comes from Today, Yesterday, or Custom, where the date and time fields open pickers.
 * Two Calendars and two Dates hold the range; each picker callback changes a Calendar and copies
 * it into the matching Date. onCreate ends by simulating a Today click, so both Dates are set
 * before Search can be pressed. Search rejects a start after the end and any span over one day,
 * then sends GetDevicesHistory. A reply with state 0 and a non-empty "devices" array is stored in
 * AppData and DeviceHistoryView is opened; any other reply shows a no-result toast.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.map.FMapView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistory extends Activity implements View.OnClickListener,
        WebService.WebServiceListener {
    private RadioButton radioButton_today, radioButton_yesterday,
            radioButton_customer;
    private EditText editText_startdate, editText_starttime, editText_enddate,
            editText_endtime;
    private CheckBox checkBox_showlbs;

    private Button button_search;
    /**
     * The Calendars are the working copies the pickers read their initial values from and write
     * into. They must stay in step with startTime and endTime, which is why the radio handlers
     * call setTime on them.
     */
    private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar
            .getInstance();

    /**
     * These are what Search validates and sends. They are first assigned by
     * onClick(radioButton_today) at the end of onCreate.
     */
    private Date startTime, endTime;

    /**
     * sdf formats the times sent to the server. sdfdate and sdftime only fill the four text
     * fields. All three use the device's default time zone.
     */
    SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.devicehistory);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceHistory.this.finish();
            }
        });
        radioButton_today = (RadioButton) findViewById(R.id.radioButton_today);
        radioButton_yesterday = (RadioButton) findViewById(R.id.radioButton_yesterday);
        radioButton_customer = (RadioButton) findViewById(R.id.radioButton_customer);
        checkBox_showlbs = (CheckBox) findViewById(R.id.checkBox_ShowLbs);
        checkBox_showlbs.setChecked(true);// 默认将lbs勾选上
        radioButton_today.setOnClickListener(this);
        radioButton_yesterday.setOnClickListener(this);
        radioButton_customer.setOnClickListener(this);

        button_search = (Button) findViewById(R.id.mychildhistory_button);
        button_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Relies on startTime and endTime being non-null. onCreate guarantees this by
                // selecting Today before the user can tap Search.
                if (startTime.after(endTime)) {
                    AlertDialog dialog = new AlertDialog.Builder(
                            DeviceHistory.this)
                            .setTitle(R.string.waring)
                            .setMessage(R.string.waring_start_time_is_after_end)
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.setButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                // The span is computed in days as a double, and only values above 1 are rejected.
                // For example, 00:00 to 00:00 the next day gives exactly 1.0 and passes, while
                // 00:00 to 00:01 the next day gives about 1.0007 and is refused.
                if (((endTime.getTime() - startTime.getTime()) / (1000.0 * 60 * 60 * 24)) > 1) {
                    AlertDialog dialog = new AlertDialog.Builder(
                            DeviceHistory.this)
                            .setTitle(R.string.waring)
                            .setMessage(R.string.waring_time)
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.setButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }

                // Flag id 0 is passed, but onWebServiceReceive does not check the flag, so any
                // reply to this listener is handled the same way.
                WebService webService = new WebService(DeviceHistory.this, 0,
                        true, "GetDevicesHistory");
                HashMap<String, Object> webServiceBody = new HashMap<String, Object>();
                webServiceBody.put("DeviceID", AppData.GetInstance(
                        DeviceHistory.this).getSelectedDevice());
                webServiceBody.put("StartTime", sdf.format(startTime));
                webServiceBody.put("EndTime", sdf.format(endTime));
                webServiceBody.put("TimeZones", AppData.GetInstance(
                        DeviceHistory.this).getTimeZone());
                // The server expects the LBS option as the string "1" or "0", not a boolean.
                webServiceBody.put("ShowLBS", checkBox_showlbs.isChecked() ? "1"
                        : "0");
                // The coordinate type comes from FMapView, so the returned points match the map
                // type in use.
                webServiceBody.put("MapType", FMapView.getYWCoorType());
                // Asks for at most 10000 records for the range.
                webServiceBody.put("SelectCount", 10000);
                webService.addWebServiceListener(DeviceHistory.this);
                webService.SyncGet(webServiceBody);
            }
        });
        editText_startdate = (EditText) findViewById(R.id.mychildhistory_editText_startdate);
        editText_starttime = (EditText) findViewById(R.id.mychildhistory_editText_starttime);
        editText_enddate = (EditText) findViewById(R.id.mychildhistory_editText_enddate);
        editText_endtime = (EditText) findViewById(R.id.mychildhistory_editText_endtime);
        editText_startdate.setCursorVisible(false);
        editText_startdate.setFocusable(false);
        editText_startdate.setFocusableInTouchMode(false);
        editText_starttime.setCursorVisible(false);
        editText_starttime.setFocusable(false);
        editText_starttime.setFocusableInTouchMode(false);
        editText_enddate.setCursorVisible(false);
        editText_enddate.setFocusable(false);
        editText_enddate.setFocusableInTouchMode(false);
        editText_endtime.setCursorVisible(false);
        editText_endtime.setFocusable(false);
        editText_endtime.setFocusableInTouchMode(false);

        editText_startdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing a start date also moves the end to the same day at 23:59 and rewrites
                // both end fields. The result is a single-day range that passes the one-day check.
                // The end seconds stay at whatever endCalendar already held.
                new DatePickerDialog(DeviceHistory.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                startCalendar.set(Calendar.YEAR, year);
                                startCalendar.set(Calendar.MONTH, monthOfYear);
                                startCalendar.set(Calendar.DAY_OF_MONTH,
                                        dayOfMonth);
                                startTime = startCalendar.getTime();
                                editText_startdate.setText(sdfdate
                                        .format(startTime));
                                endCalendar.set(Calendar.YEAR, year);
                                endCalendar.set(Calendar.MONTH, monthOfYear);
                                endCalendar.set(Calendar.DAY_OF_MONTH,
                                        dayOfMonth);
                                endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                                endCalendar.set(Calendar.MINUTE, 59);
                                endTime = endCalendar.getTime();
                                editText_enddate.setText(sdfdate.format(endTime));
                                editText_endtime.setText(sdftime.format(endTime));
                            }
                        }, startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Only the hour and minute of the start change. The date and seconds stay as they were,
        // for example 0 seconds after Today or Yesterday.
        editText_starttime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new TimePickerDialog(DeviceHistory.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                startCalendar
                                        .set(Calendar.HOUR_OF_DAY, hourOfDay);
                                startCalendar.set(Calendar.MINUTE, minute);
                                startTime = startCalendar.getTime();
                                editText_starttime.setText(sdftime
                                        .format(startTime));
                            }

                        }, startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE), true).show();

            }
        });
        // Only the end date changes. The end hour and minute stay, so a new end date before the
        // start date is caught only when Search runs.
        editText_enddate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(DeviceHistory.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                endCalendar.set(Calendar.YEAR, year);
                                endCalendar.set(Calendar.MONTH, monthOfYear);
                                endCalendar.set(Calendar.DAY_OF_MONTH,
                                        dayOfMonth);
                                endTime = endCalendar.getTime();
                                editText_enddate
                                        .setText(sdfdate.format(endTime));
                            }
                        }, endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Changes only the end hour and minute, keeping the end date chosen earlier.
        editText_endtime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TimePickerDialog(DeviceHistory.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                endCalendar
                                        .set(Calendar.HOUR_OF_DAY, hourOfDay);
                                endCalendar.set(Calendar.MINUTE, minute);
                                endTime = endCalendar.getTime();
                                editText_endtime
                                        .setText(sdftime.format(endTime));
                            }

                        }, endCalendar.get(Calendar.HOUR_OF_DAY),
                        endCalendar.get(Calendar.MINUTE), true).show();
            }
        });
        // Applies the Today preset at startup. This sets both Dates and Calendars and disables the
        // pickers.
        onClick(radioButton_today);
    }

    public void onClick(View v) {
        // Today runs from 00:00:00 of the current day to the current minute with seconds forced to
        // 59. For example, at 14:37:12 the range ends at 14:37:59.
        if (v == radioButton_today) {
            radioButton_today.setChecked(true);
            radioButton_yesterday.setChecked(false);
            radioButton_customer.setChecked(false);
            editText_startdate.setEnabled(false);
            editText_starttime.setEnabled(false);
            editText_enddate.setEnabled(false);
            editText_endtime.setEnabled(false);
            startTime = new Date();
            startTime.setHours(0);
            startTime.setMinutes(0);
            startTime.setSeconds(0);
            endTime = new Date();
            endTime.setSeconds(59);
            editText_startdate.setText(sdfdate.format(startTime));
            editText_starttime.setText(sdftime.format(startTime));
            editText_enddate.setText(sdfdate.format(endTime));
            editText_endtime.setText(sdftime.format(endTime));
            // Syncs the Calendars so that, after switching to Custom, the pickers start from the
            // preset values.
            startCalendar.setTime(startTime);
            endCalendar.setTime(endTime);
        } else if (v == radioButton_yesterday) {
            radioButton_today.setChecked(false);
            radioButton_yesterday.setChecked(true);
            radioButton_customer.setChecked(false);
            editText_startdate.setEnabled(false);
            editText_starttime.setEnabled(false);
            editText_enddate.setEnabled(false);
            editText_endtime.setEnabled(false);
            // Yesterday is built as today 00:00:00 to 23:59:59. Both ends are then shifted back
            // one day with Calendar.add, so the span is 23:59:59 and passes the one-day check.
            startTime = new Date();
            startTime.setHours(0);
            startTime.setMinutes(0);
            startTime.setSeconds(0);
            endTime = new Date();
            endTime.setHours(23);
            endTime.setMinutes(59);
            endTime.setSeconds(59);
            startCalendar.setTime(startTime);
            startCalendar.add(Calendar.DAY_OF_YEAR, -1);
            endCalendar.setTime(endTime);
            endCalendar.add(Calendar.DAY_OF_YEAR, -1);
            startTime = startCalendar.getTime();
            endTime = endCalendar.getTime();
            editText_startdate.setText(sdfdate.format(startTime));
            editText_starttime.setText(sdftime.format(startTime));
            editText_enddate.setText(sdfdate.format(endTime));
            editText_endtime.setText(sdftime.format(endTime));
        } else if (v == radioButton_customer) {
            radioButton_today.setChecked(false);
            radioButton_yesterday.setChecked(false);
            radioButton_customer.setChecked(true);
            editText_startdate.setEnabled(true);
            editText_starttime.setEnabled(true);
            editText_enddate.setEnabled(true);
            editText_endtime.setEnabled(true);
        }
    }

    /**
     * The reply must be JSON with an integer "state". Otherwise a JSONException is printed and
     * nothing is shown. Any state other than 0 leaves devices at 0, which leads to the no-result
     * toast.
     */
    public void onWebServiceReceive(String method, int flagId,
                                    String result) {
        try {
            JSONObject jsObject = new JSONObject(result);

            int state = -1, devices = 0;
            state = jsObject.getInt("state");
            if (state == 0) {
                JSONArray myJsonArray = jsObject.getJSONArray("devices");
                devices = myJsonArray.length();
            }
            if (devices == 0) {
                Toast.makeText(DeviceHistory.this, R.string.no_result,
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(DeviceHistory.this, DeviceHistoryView.class);
                // The full raw reply is passed on through the AppData singleton rather than
                // through the Intent. It is stored before startActivity, so it is set before
                // DeviceHistoryView is launched.
                AppData.GetInstance(DeviceHistory.this).Histroy = result;
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
