/*
 * Shows one tracked device's details from a web service, lets the user edit its name, number,
 * phones, contact, icon and time zone, and sends the changes back. onCreate sets up the buttons
 * and the icon and time-zone pickers, works out the device model, hides the edit fields and sends
 * request 0 ("GetDeviceDetail"). onWebServiceReceive handles both that reply and the save reply
 * (request 1), telling them apart by requestID. The fields icon, selectIcon and timezone carry the
 * pickers' choices into the save parameters. listTimeZone and mapTimeZone are filled from the
 * detail reply and feed the time-zone picker. The save button toggles: the first tap turns on
 * editing, the next tap sends.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.adapter.IconAdapter;
import com.fw.gps.aikashenghuogoogle.bean.TimeZone;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.view.ChildClickableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//设备详细信息
public class DeviceInfo extends Activity implements WebService.WebServiceListener {

    /**
     * Device model number, taken from the cached device list when the login type is 0 and from
     * AppData otherwise. It picks the label of the car-number field and, when the reply has no SIM
     * URL, what the ICCID row does. It stays 0 if no list entry matches.
     */
    private int model;
    /**
     * False in view mode. The save button reads it to choose between entering edit mode and
     * sending. It goes back to false only after a save reply with state 2005.
     */
    private boolean isEdit;//是否编辑
    private ImageView iv_icon_more, iv_time_zone_more;
    /**
     * Recreated each time the icon dialog opens, so it always wraps that dialog's iconList.
     */
    private IconAdapter iconAdapter;
    /**
     * iconList is what the grid shows, with at most one entry swapped for its highlighted variant.
     * iconListUpdate holds the 14 gray drawables in the same order and is used to reset iconList
     * before each new highlight.
     */
    private List<Integer> iconList, iconListUpdate;
    /**
     * Icon dialog, rebuilt on every tap of the icon row.
     */
    Dialog dia;
    private ChildClickableLinearLayout ll_icon;
    private ChildClickableLinearLayout ll_time_zone;
    /**
     * Server order of the zones, used as the picker's rows. It is replaced whenever a detail reply
     * carries timezoneList.
     */
    private ArrayList<TimeZone> listTimeZone;
    /**
     * Same zones keyed by value, used to find the display name of the device's current zone.
     */
    private HashMap<String, TimeZone> mapTimeZone;
    /**
     * Value sent as "TimeZone" on save. It stays empty unless the reply's zone is found in
     * mapTimeZone or the user picks one.
     */
    private String timezone = "";
    private ImageView iv_icon;
    private TextView tv_time_zone;
    /**
     * selectIcon is a drawable resource id for display, and icon is the server code sent on save.
     * For example, grid position 4 gives code 24 and drawable green5_7.
     */
    private int selectIcon, icon;
    private TextView tv_iccid_text;//iccid
    private LinearLayout ll_copy;
    /**
     * Recharge address from the detail reply. When it is non-empty, the ICCID row opens it instead
     * of copying.
     */
    private String ymSIMUrl;
    private TextView tv_DF_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deviceinfo);
        findViewById(R.id.btnUpload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceInfo.this, PhotoUpload.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The default locale string (for example "zh_CN") is lowercased and searched for "zh";
        // only those locales show the privacy link.
        if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
            findViewById(R.id.tv_DF_privacy).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_DF_privacy).setVisibility(View.GONE);
        }
        tv_DF_privacy = (TextView) findViewById(R.id.tv_DF_privacy);
        findViewById(R.id.tv_DF_privacy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page in whatever app handles ACTION_VIEW for that web address.
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://www.tracker-portal.example/PrivacyCN.html"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
        // ll_copy's click behaviour is assigned only once the detail reply arrives, so it does
        // nothing before then.
        ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
        ll_time_zone = (ChildClickableLinearLayout) findViewById(R.id.ll_time_zone);
        tv_time_zone = (TextView) findViewById(R.id.tv_time_zone);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_icon_more = (ImageView) findViewById(R.id.iv_icon_more);
        iv_time_zone_more = (ImageView) findViewById(R.id.iv_time_zone_more);
        ll_icon = (ChildClickableLinearLayout) findViewById(R.id.ll_icon);
        ll_icon.setEnabled(false);//edit设备编辑未打开不能选图标
        ll_time_zone.setEnabled(false);//edit设备编辑未打开不能选时区
        ll_icon.setChildClickable(false);
        ll_time_zone.setChildClickable(false);
        // Start empty, so the time-zone picker stays closed until a reply fills them.
        listTimeZone = new ArrayList<TimeZone>();
        mapTimeZone = new HashMap<String, TimeZone>();
        ll_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog and its lists are built fresh on each tap, so the highlight reflects
                // the icon code at the moment of opening.
                dia = new Dialog(DeviceInfo.this, R.style.edit_AlertDialog_style);
                dia.setContentView(R.layout.dialog_icon_list);
                // Closing the dialog without confirming (back key) puts back the icon shown before.
                final int shownIcon = icon, shownSelectIcon = selectIcon;
                dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        icon = shownIcon;
                        selectIcon = shownSelectIcon;
                    }
                });
                iconList = new ArrayList<>();
                iconListUpdate = new ArrayList<>();
                iconList.add(R.drawable.gray1_1);
                iconList.add(R.drawable.gray_2);
                iconList.add(R.drawable.gray3_7);
                iconList.add(R.drawable.gray4_7);
                iconList.add(R.drawable.gray5_7);
                iconList.add(R.drawable.gray6_7);
                iconList.add(R.drawable.gray7_7);
                iconList.add(R.drawable.gray8_7);
                iconList.add(R.drawable.gray9);
                iconList.add(R.drawable.gray_32);
                iconList.add(R.mipmap.cow_gray);
                iconList.add(R.mipmap.sheep_gray);
                iconList.add(R.mipmap.cat_gray);
                iconList.add(R.mipmap.dog_gray);
                // Highlights the current code's slot, e.g. code 24 turns index 4 green5_7. A code
                // not in this table (such as 0 before the detail reply) leaves every slot gray.
                if (icon == 1) {
                    iconList.set(0, R.drawable.green1_1);
                } else if (icon == 2) {
                    iconList.set(1, R.drawable.green_2);
                } else if (icon == 21) {
                    iconList.set(2, R.drawable.green3_7);
                } else if (icon == 22) {
                    iconList.set(3, R.drawable.green4_7);
                } else if (icon == 24) {
                    iconList.set(4, R.drawable.green5_7);
                } else if (icon == 25) {
                    iconList.set(5, R.drawable.green6_7);
                } else if (icon == 23) {
                    iconList.set(6, R.drawable.green7_7);
                } else if (icon == 26) {
                    iconList.set(7, R.drawable.green8_7);
                } else if (icon == 30) {
                    iconList.set(8, R.drawable.green9);
                } else if (icon == 32) {
                    iconList.set(9, R.drawable.green_32);
                } else if (icon == 11) {
                    iconList.set(10, R.mipmap.cow_yellow);
                } else if (icon == 12) {
                    iconList.set(11, R.mipmap.sheep_yellow);
                } else if (icon == 13) {
                    iconList.set(12, R.mipmap.cat_yellow);
                } else if (icon == 14) {
                    iconList.set(13, R.mipmap.dog_yellow);
                }
                // Template of all-gray drawables, kept apart from iconList so setIcon can clear
                // the previous highlight.
                iconListUpdate.add(R.drawable.gray1_1);
                iconListUpdate.add(R.drawable.gray_2);
                iconListUpdate.add(R.drawable.gray3_7);
                iconListUpdate.add(R.drawable.gray4_7);
                iconListUpdate.add(R.drawable.gray5_7);
                iconListUpdate.add(R.drawable.gray6_7);
                iconListUpdate.add(R.drawable.gray7_7);
                iconListUpdate.add(R.drawable.gray8_7);
                iconListUpdate.add(R.drawable.gray9);
                iconListUpdate.add(R.drawable.gray_32);
                iconListUpdate.add(R.mipmap.cow_gray);
                iconListUpdate.add(R.mipmap.sheep_gray);
                iconListUpdate.add(R.mipmap.cat_gray);
                iconListUpdate.add(R.mipmap.dog_gray);
                ((TextView) dia.findViewById(R.id.tv_title)).setText(
                        getResources().getString(R.string.icon));
                ((Button) dia.findViewById(R.id.bt_confirm)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the drawable is shown here; the code sent on save was already set
                        // in setIcon. Closing the dialog any other way restores the code (see the
                        // cancel listener above).
                        iv_icon.setImageResource(selectIcon);
                        dia.dismiss();
                    }
                });

                // The grid shows iconList through the adapter, so changes to that list appear
                // after notifyDataSetChanged.
                GridView gridView = (GridView) dia.findViewById(R.id.grid_view);
                iconAdapter = new IconAdapter(DeviceInfo.this, iconList);
                gridView.setAdapter(iconAdapter);
                // The adapter reports the picked grid position. This callback highlights that
                // slot, records its drawable and sets the server code right away, before any
                // confirm.
                iconAdapter.setIconListener(new IconAdapter.IconListener() {
                    @Override
                    public void setIcon(int position) {
                        // Restores all-gray first, so only the newest pick is highlighted even
                        // after several taps.
                        selectIcon = 0;
                        iconList.clear();
                        iconList.addAll(iconListUpdate);
                        if (position == 0) {
                            iconList.set(position, R.drawable.green1_1);
                        } else if (position == 1) {
                            iconList.set(position, R.drawable.green_2);
                        } else if (position == 2) {
                            iconList.set(position, R.drawable.green3_7);
                        } else if (position == 3) {
                            iconList.set(position, R.drawable.green4_7);
                        } else if (position == 4) {
                            iconList.set(position, R.drawable.green5_7);
                        } else if (position == 5) {
                            iconList.set(position, R.drawable.green6_7);
                        } else if (position == 6) {
                            iconList.set(position, R.drawable.green7_7);
                        } else if (position == 7) {
                            iconList.set(position, R.drawable.green8_7);
                        } else if (position == 8) {
                            iconList.set(position, R.drawable.green9);
                        } else if (position == 9) {
                            iconList.set(position, R.drawable.green_32);
                        } else if (position == 10) {
                            iconList.set(position, R.mipmap.cow_yellow);
                        } else if (position == 11) {
                            iconList.set(position, R.mipmap.sheep_yellow);
                        } else if (position == 12) {
                            iconList.set(position, R.mipmap.cat_yellow);
                        } else if (position == 13) {
                            iconList.set(position, R.mipmap.dog_yellow);
                        }
                        // Read back after the swap, so selectIcon is the highlighted drawable that
                        // the confirm button will show.
                        selectIcon = iconList.get(position);
                        iconAdapter.notifyDataSetChanged();
                        // map grid position to the server icon code
                        switch (position) {
                            case 0:
                                icon = 1;
                                break;
                            case 1:
                                icon = 2;
                                break;
                            case 2:
                                icon = 21;
                                break;
                            case 3:
                                icon = 22;
                                break;
                            case 4:
                                icon = 24;
                                break;
                            case 5:
                                icon = 25;
                                break;

                            case 6:
                                icon = 23;
                                break;
                            case 7:
                                icon = 26;
                                break;
                            case 8:
                                icon = 30;
                                break;
                            case 9:
                                icon = 32;
                                break;
                            case 10:
                                icon = 11;
                                break;
                            case 11:
                                icon = 12;
                                break;
                            case 12:
                                icon = 13;
                                break;
                            case 13:
                                icon = 14;
                                break;
                        }
                    }
                });
                dia.setCanceledOnTouchOutside(false);// 点击外部不消失
                // Offsets the dialog window 40 pixels down from its gravity position before it is
                // shown.
                WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
                lp.x = 0; // 新位置X坐标
                lp.y = 40; // 新位置Y坐标
                dia.onWindowAttributesChanged(lp);
                dia.show();

            }
        });
        ll_time_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no zones loaded (no reply yet, or no timezoneList in it) the tap does
                // nothing.
                if (listTimeZone.size() <= 0)
                    return;

                LinearLayout lltv = new LinearLayout(DeviceInfo.this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lltv.setLayoutParams(llp);
                lltv.setOrientation(LinearLayout.VERTICAL);

                ListView lv = new ListView(DeviceInfo.this);
                lv.setFadingEdgeLength(0);
                // Each row map's "name" and "value" keys are bound by the SimpleAdapter to tv_name
                // and tv_value, in list order.
                List<HashMap<String, Object>> ltimezone = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < listTimeZone.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", listTimeZone.get(i).getName());
                    map.put("value", listTimeZone.get(i).getValue());
                    ltimezone.add(map);
                }
                SimpleAdapter adapter = new SimpleAdapter(DeviceInfo.this, ltimezone, R.layout.item_time_zone,
                        new String[]{"name", "value"}, new int[]{R.id.tv_name, R.id.tv_value});
                lv.setAdapter(adapter);
                lltv.addView(lv);
                ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
                // A fixed height of 500 pixels makes a long zone list scroll inside the dialog
                // instead of stretching it.
                layoutParams.height = 500;
                lv.setLayoutParams(layoutParams);
                final AlertDialog alertDialog = new AlertDialog.Builder(DeviceInfo.this)
                        .setTitle(getResources().getString(R.string.timeZone)).setView(lltv)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Picking a row only updates the label and the timezone field; nothing is sent
                // until the save button is pressed in edit mode.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tv_time_zone.setText(listTimeZone.get(position).getName());
                        timezone = listTimeZone.get(position).getValue();
                        alertDialog.cancel();
                    }
                });
            }
        });
        findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // First tap: swap the read-only TextViews for the EditTexts, which the detail
                // reply already filled. Then enable both pickers.
                if (!isEdit) {
                    findViewById(R.id.textView_devicecarno).setVisibility(View.GONE);
                    findViewById(R.id.textView_devicename).setVisibility(View.GONE);
                    findViewById(R.id.textView_devicephone).setVisibility(View.GONE);
                    findViewById(R.id.textView_devicecontact).setVisibility(View.GONE);
                    findViewById(R.id.textView_devicecontactphone).setVisibility(View.GONE);
                    findViewById(R.id.editText_devicecarno).setVisibility(View.VISIBLE);
                    findViewById(R.id.editText_devicename).setVisibility(View.VISIBLE);
                    findViewById(R.id.editText_devicephone).setVisibility(View.VISIBLE);
                    findViewById(R.id.editText_devicecontact).setVisibility(View.VISIBLE);
                    findViewById(R.id.editText_devicecontactphone).setVisibility(View.VISIBLE);
                    isEdit = true;
                    ll_icon.setEnabled(true);
                    ll_time_zone.setEnabled(true);
                    // The same button now shows the save image; the next tap takes the else
                    // branch.
                    findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
                    iv_icon_more.setVisibility(View.VISIBLE);//设备编辑开启才可以编辑// edit
                    iv_time_zone_more.setVisibility(View.VISIBLE);//设备编辑开启才可以编辑 edit

                } else {
                    // Request ID 1 marks this as the save, so onWebServiceReceive handles its
                    // reply in the else branch.
                    WebService savedata = new WebService(DeviceInfo.this, 1,
                            (String) getResources().getText(R.string.loading), "UpdateDevice2021");

                    HashMap<String, Object> params = new HashMap<String, Object>();

                    // Icon and TimeZone come from the shared fields, so untouched pickers resend
                    // the loaded values. If the detail reply never arrived, icon is 0 and timezone
                    // is empty.
                    params.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
                    params.put("DeviceName", ((EditText) findViewById(R.id.editText_devicename)).getText().toString().trim());
                    params.put("CarNum", ((EditText) findViewById(R.id.editText_devicecarno)).getText().toString().trim());
                    params.put("PhoneNumbe", ((EditText) findViewById(R.id.editText_devicephone)).getText().toString().trim());
                    params.put("CarUserName", ((EditText) findViewById(R.id.editText_devicecontact)).getText().toString().trim());
                    params.put("CellPhone", ((EditText) findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
                    params.put("Icon",icon);
                    params.put("TimeZone",timezone);

                    // The listener must be added before the call so the reply reaches
                    // onWebServiceReceive.
                    savedata.addWebServiceListener(DeviceInfo.this);
                    savedata.SyncGet(params);
                }
            }
        });
        tv_iccid_text = (TextView) findViewById(R.id.tv_iccid_text);
        Application app = (Application) getApplication();
        // Login type 0 searches the cached device array for the selected id and stops at the first
        // match. An entry that throws JSONException is logged and skipped.
        if (AppData.GetInstance(DeviceInfo.this).getLoginType() == 0) {
            for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
                try {
                    JSONObject devjs = Application.GetDeviceListArray().getJSONObject(i);
                    if (AppData.GetInstance(DeviceInfo.this).getSelectedDevice() == devjs.getInt("id")) {
                        model = devjs.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // For other login types the model comes straight from AppData.
            model = AppData.GetInstance(DeviceInfo.this).getSelectedDeviceModel();
        }
        // These three model values relabel the car-number field as pet number; every other value,
        // including 0, keeps the device label.
        if (model == 510 || model == 83 || model == 121) {
            ((TextView) findViewById(R.id.textView_text_devicecarno)).setText(R.string.pet_number);
        } else {
            ((TextView) findViewById(R.id.textView_text_devicecarno)).setText(R.string.devicecarno);
        }
        // Starts in view mode; the edit fields appear only after the first tap on the save button.
        findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
        findViewById(R.id.editText_devicename).setVisibility(View.GONE);
        findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
        findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
        findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
        // Request ID 0 marks the detail fetch. The stored time zone goes along as "TimeZones".
        WebService getdata = new WebService(this, 0, (String) getResources().getText(R.string.loading),
                "GetDeviceDetail");

        // The reply fills the views, the zone list, the icon and the ICCID row's action.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
        params.put("TimeZones", AppData.GetInstance(this).getTimeZone());
        getdata.addWebServiceListener(this);
        getdata.SyncGet(params);
    }

    /**
     * The reply is parsed as JSON, and "state" decides success. A missing key throws
     * JSONException, which stops processing at that point and leaves views already set as they
     * are.
     */
    @Override
    public void onWebServiceReceive(String serviceName, int requestID, String data) {
        try {
            JSONObject obj = new JSONObject(data);

            int state = obj.getInt("state");
            // Request 0 is the detail fetch; any other ID is treated as the save reply.
            if (requestID == 0) {
                if (state == 0) {
                    // ICCID is optional in the reply; without it the text keeps its layout value.
                    if (obj.has("iccid")) {
                        ((TextView) findViewById(R.id.tv_iccid_text)).setText(obj.getString("iccid"));
                    }
                    ((TextView) findViewById(R.id.textView_devicename)).setText(obj.getString("name"));
                    ((TextView) findViewById(R.id.textView_devicesn)).setText(obj.getString("sn"));
                    ((TextView) findViewById(R.id.textView_deviceexpreid)).setText(obj.getString("hireExpireTime"));
                    ((TextView) findViewById(R.id.textView_devicecarno)).setText(obj.getString("carNum"));
                    ((TextView) findViewById(R.id.textView_devicemodel)).setText(obj.getString("type"));
                    ((TextView) findViewById(R.id.textView_devicephone)).setText(obj.getString("phone"));
                    // Takes the text before the first '-' as a year. Above 2100 it shows lifelong:
                    // a first field of 2101 shows lifelong, while 2100 shows the raw text.
                    if (obj.getString("hireExpireTime") != null && obj.getString("hireExpireTime").length() > 0 && Integer.parseInt(obj.getString("hireExpireTime").split("-")[0]) > 2100) {
                        //终身
                        ((TextView) findViewById(R.id.textView_deviceexpreid)).setText(R.string.lifelong);
                    } else {
                        // An empty expiry leaves the text already set from the same field a few
                        // lines above.
                        if (obj.getString("hireExpireTime") != null && obj.getString("hireExpireTime").length() > 0) {
                            ((TextView) findViewById(R.id.textView_deviceexpreid)).setText(obj.getString("hireExpireTime"));
                        }
                    }
                    // Both zone collections are replaced together, so the picker rows and the name
                    // lookup stay in step. Each entry's "text" becomes the name and "value" the
                    // value.
                    if (obj.has("timezoneList")) {
                        listTimeZone.clear();
                        mapTimeZone.clear();
                        JSONArray jsarr = obj.getJSONArray("timezoneList");
                        for (int i = 0; i < jsarr.length(); i++) {
                            TimeZone tz = new TimeZone(jsarr.getJSONObject(i).getString("text"), jsarr.getJSONObject(i).getString("value"));
                            listTimeZone.add(tz);
                            mapTimeZone.put(tz.getValue(), tz);
                        }
                    }
                    // The reply's zone is adopted only if it is in the map. Otherwise timezone and
                    // its label keep their earlier values.
                    if (obj.has("timezone")) {
                        if (mapTimeZone.containsKey(obj.getString("timezone"))) {
                            timezone = obj.getString("timezone");
                            tv_time_zone.setText(mapTimeZone.get(obj.getString("timezone")).getName());
                        }
                    }
                    ((TextView) findViewById(R.id.textView_devicecontact)).setText(obj.getString("userName"));
                    ((TextView) findViewById(R.id.textView_devicecontactphone)).setText(obj.getString("cellPhone"));
                    // The server code is also stored in AppData. The switch maps it to the
                    // highlighted drawable, and a code not listed leaves iv_icon and selectIcon
                    // unchanged.
                    icon = obj.getInt("Icon");
                    AppData.GetInstance(this).setSelectedDeviceICON(icon);
                    switch (icon) {
                        case 1:
                            iv_icon.setImageResource(R.drawable.green1_1);
                            selectIcon = R.drawable.green1_1;
                            break;
                        case 2:
                            iv_icon.setImageResource(R.drawable.green_2);
                            selectIcon = R.drawable.green_2;
                            break;
                        case 21:
                            iv_icon.setImageResource(R.drawable.green3_7);
                            selectIcon = R.drawable.green3_7;
                            break;
                        case 22:
                            iv_icon.setImageResource(R.drawable.green4_7);
                            selectIcon = R.drawable.green4_7;
                            break;
                        case 24:
                            iv_icon.setImageResource(R.drawable.green5_7);
                            selectIcon = R.drawable.green5_7;
                            break;

                        case 25:
                            iv_icon.setImageResource(R.drawable.green6_7);
                            selectIcon = R.drawable.green6_7;
                            break;
                        case 23:
                            iv_icon.setImageResource(R.drawable.green7_7);
                            selectIcon = R.drawable.green7_7;
                            break;
                        case 26:
                            iv_icon.setImageResource(R.drawable.green8_7);
                            selectIcon = R.drawable.green8_7;
                            break;
                        case 30:
                            iv_icon.setImageResource(R.drawable.green9);
                            selectIcon = R.drawable.green9;
                            break;
                        case 32:
                            iv_icon.setImageResource(R.drawable.green_32);
                            selectIcon = R.drawable.green_32;
                            break;

                        case 11:
                            iv_icon.setImageResource(R.mipmap.cow_yellow);
                            selectIcon = R.mipmap.cow_yellow;
                            break;
                        case 12:
                            iv_icon.setImageResource(R.mipmap.sheep_yellow);
                            selectIcon = R.mipmap.sheep_yellow;
                            break;
                        case 13:
                            iv_icon.setImageResource(R.mipmap.cat_yellow);
                            selectIcon = R.mipmap.cat_yellow;
                            break;
                        case 14:
                            iv_icon.setImageResource(R.mipmap.dog_yellow);
                            selectIcon = R.mipmap.dog_yellow;
                            break;
                    }

                    ((EditText) findViewById(R.id.editText_devicename)).setText(obj.getString("name"));
                    ((EditText) findViewById(R.id.editText_devicecarno)).setText(obj.getString("carNum"));
                    ((EditText) findViewById(R.id.editText_devicephone)).setText(obj.getString("phone"));
                    ((EditText) findViewById(R.id.editText_devicecontact)).setText(obj.getString("userName"));
                    ((EditText) findViewById(R.id.editText_devicecontactphone)).setText(obj.getString("cellPhone"));

                    //设备充值  （如果接口有ymSIMUrl字段，访问此接口）
                    if (obj.has("ymSIMUrl")) {
                        ymSIMUrl = obj.getString("ymSIMUrl");
                    } else {
                        ymSIMUrl = null;
                    }
                    // Three cases. No URL and model 99, 197, 196 or 32: the row opens a recharge
                    // page built from the ICCID. No URL and any other model: the row copies the
                    // ICCID. A URL present: the row opens that URL.
                    if (ymSIMUrl == null || ymSIMUrl.length() == 0) {
                        if (model == 99 || model == 197 || model == 196 || model == 32) {
                            ((TextView) findViewById(R.id.tv_iccid_copy)).setText(R.string.recharge);
                            ll_copy.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without an ICCID there is nothing to look up, so the tap
                                    // does nothing.
                                    if (TextUtils.isEmpty(tv_iccid_text.getText().toString().trim())) {
                                        return;
                                    }
                                    // Opens the in-app Web activity through its "url" and "title"
                                    // extras. The query carries the trimmed ICCID text.
                                    Intent intent = new Intent();
                                    intent.setClass(DeviceInfo.this, Web.class);
                                    intent.putExtra("url", "http://www.jdsim.com.cn/jeesite/wx/simka/weixin/cardinfo?msisdn=" + tv_iccid_text.getText().toString().trim());
                                    intent.putExtra("title", getResources().getString(R.string.recharge));

                                    startActivity(intent);
                                }
                            });
                        } else {//复制ICCID
                            ll_copy.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(tv_iccid_text.getText().toString().trim())) {
                                        return;
                                    }
                                    // Puts the trimmed ICCID on the clipboard and confirms with a
                                    // short toast.
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(tv_iccid_text.getText().toString().trim());
                                    Toast.makeText(DeviceInfo.this, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        ((TextView) findViewById(R.id.tv_iccid_copy)).setText(R.string.recharge);
                        // This branch has no ICCID check; the address comes entirely from
                        // ymSIMUrl.
                        ll_copy.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(DeviceInfo.this, Web.class);
                                intent.putExtra("url", ymSIMUrl);
                                intent.putExtra("title", getResources().getString(R.string.recharge));

                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    // A non-zero state on the detail fetch only shows a toast; the views and
                    // picker data stay empty.
                    Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();

                }
            } else {
                // On 2003 (car number already used) the screen stays in edit mode with the typed
                // values, so the user can correct and save again.
                if (state == 2003) {
                    Toast.makeText(this, R.string.carno_exists, Toast.LENGTH_LONG).show();
                } else if (state == 2005) {//成功

                    ((TextView) findViewById(R.id.textView_devicecarno)).setText(((EditText) findViewById(R.id.editText_devicecarno)).getText().toString().trim());
                    ((TextView) findViewById(R.id.textView_devicename)).setText(((EditText) findViewById(R.id.editText_devicename)).getText().toString().trim());
                    ((TextView) findViewById(R.id.textView_devicephone)).setText(((EditText) findViewById(R.id.editText_devicephone)).getText().toString().trim());
                    ((TextView) findViewById(R.id.textView_devicecontact)).setText(((EditText) findViewById(R.id.editText_devicecontact)).getText().toString().trim());
                    ((TextView) findViewById(R.id.textView_devicecontactphone)).setText(((EditText) findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());

                    // The read-only views take the text from the EditTexts, not from the server,
                    // and come back into view.
                    findViewById(R.id.textView_devicecarno).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_iccid_text).setVisibility(View.VISIBLE);

                    findViewById(R.id.textView_devicename).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView_devicephone).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView_devicecontact).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView_devicecontactphone).setVisibility(View.VISIBLE);
                    findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
                    findViewById(R.id.editText_devicename).setVisibility(View.GONE);
                    findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
                    findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
                    findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);

                    Toast.makeText(this, R.string.saveSucess, Toast.LENGTH_LONG).show();
                    // Returns to view mode: pickers off, arrows hidden, edit image back, and
                    // isEdit false so the next tap re-enters editing.
                    ll_icon.setEnabled(false);
                    ll_time_zone.setEnabled(false);
                    iv_icon_more.setVisibility(View.INVISIBLE);//关闭设备编辑隐藏
                    iv_time_zone_more.setVisibility(View.INVISIBLE);//关闭设备编辑隐藏
                    findViewById(R.id.button_save).setBackgroundResource(R.drawable.edit);
                    isEdit = false;
                } else {
                    // Any other state also keeps edit mode, so the typed values are not lost.
                    Toast.makeText(this, R.string.savefailed, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged; the user sees no message.
            e.printStackTrace();
        }
    }
}
