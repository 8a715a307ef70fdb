/*
 * Shows OBD readings for the device selected in AppData: two CircleBar dials for engine speed and
 * vehicle speed, and text rows for the other values. onCreate sets up the dials and unit labels,
 * then sends one GetOBDData request with flag _GetOBDData. onWebServiceReceive reads the reply
 * JSON into the string fields and then renders them. A reply with a "state" key is treated as no
 * data, so every view is reset to zero. Whether speed and mileage show in kilometres or miles
 * depends on AppData's velocity unit. That value is read again on every render.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CircleBar;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFlow extends Activity implements View.OnClickListener,
        WebService.WebServiceListener {

    /**
     * Passed to WebService as the flag id, so onWebServiceReceive can tell this request's reply
     * apart from any other.
     */
    final int _GetOBDData = 0x1;

    CircleBar circleBar_rev;
    CircleBar circleBar_speed;

    TextView tv_battery_voltage;
    TextView tv_engine_load;
    TextView tv_coolant_temperature;
    TextView tv_instant_fuel;
    TextView tv_intake_temperature;
    TextView tv_air_flow;
    TextView tv_manifold_absolute_pressure;
    TextView tv_throttle_position;
    TextView tv_fuel_pressure_measurement;
    TextView tv_VIN_code;
    TextView tv_total_mileage;
    TextView tv_extension_mileage;
    TextView tv_oil_percentage;
    private LinearLayout ll_you_liang;
    private LinearLayout ll_xu_hang;
    /**
     * Raw string values copied from the reply JSON; they stay null (xhlc and yl "0") until a reply
     * without a "state" key arrives.
     */
    String fdjzs;
    String cs;
    String dpdy;
    String fdjfh;
    String lqywd;
    String sjyh;
    String jqwd;
    String kqll;
    String jqgjdyl;
    String jqmwz;
    String ryyljl;
    String vin;
    String zlc;
    String xhlc = "0";
    String yl = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.data_flow);
        findViewById(R.id.button_back).setOnClickListener(this);

        // 查询控件
        circleBar_rev = (CircleBar) findViewById(R.id.circleBar_rev);
        circleBar_speed = (CircleBar) findViewById(R.id.circleBar_speed);

        tv_battery_voltage = (TextView) findViewById(R.id.tv_battery_voltage);
        tv_engine_load = (TextView) findViewById(R.id.tv_engine_load);
        tv_coolant_temperature = (TextView) findViewById(R.id.tv_coolant_temperature);
        tv_instant_fuel = (TextView) findViewById(R.id.tv_instant_fuel);
        tv_intake_temperature = (TextView) findViewById(R.id.tv_intake_temperature);
        tv_air_flow = (TextView) findViewById(R.id.tv_air_flow);
        tv_manifold_absolute_pressure = (TextView) findViewById(R.id.tv_manifold_absolute_pressure);
        tv_throttle_position = (TextView) findViewById(R.id.tv_throttle_position);
        tv_fuel_pressure_measurement = (TextView) findViewById(R.id.tv_fuel_pressure_measurement);
        tv_VIN_code = (TextView) findViewById(R.id.tv_VIN_code);
        tv_total_mileage = (TextView) findViewById(R.id.tv_total_mileage);
        tv_extension_mileage = (TextView) findViewById(R.id.tv_extension_mileage);
        tv_oil_percentage = (TextView) findViewById(R.id.tv_oil_percentage);
        ll_you_liang = (LinearLayout) findViewById(R.id.ll_you_liang);
        ll_xu_hang = (LinearLayout) findViewById(R.id.ll_xu_hang);

        // 初始化盘子
        circleBar_rev.setMaxNum(8000);
        circleBar_rev.setColor(61, 185, 216);
        circleBar_rev.setUnitB("RPM");
        circleBar_speed.setMaxNum(400);
        circleBar_speed.setColor(248, 112, 26);
        circleBar_speed.setUnitB("Km/h");
        // Velocity unit 0 selects kilometre labels; any other value selects miles. The two mileage
        // rows show only the unit name until a reply overwrites them.
        if (AppData.GetInstance(DataFlow.this).getVelocityUnit() == 0) {
            circleBar_speed.setUnitB(getResources().getString(R.string.KM));
            tv_total_mileage.setText(getResources().getString(R.string.KM));
            tv_extension_mileage.setText(getResources().getString(R.string.KM));
        } else {
            circleBar_speed.setUnitB(getResources().getString(R.string.MILE));
            tv_total_mileage.setText(getResources().getString(R.string.MILE));
            tv_extension_mileage.setText(getResources().getString(R.string.MILE));
        }
        // Data is requested only here, once per activity creation; onResume does not refresh it.
        GetOBDData();

    }

    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            this.finish();
        }
    }

    /**
     * 获取OBD数据
     */
    void GetOBDData() {
        // The listener is registered before SyncGet, so the reply for this flag reaches
        // onWebServiceReceive.
        WebService webService = new WebService(this, _GetOBDData, false, false,
                "GetOBDData");
        HashMap<String, Object> webServiceBody = new HashMap<String, Object>();
        webServiceBody.put("DeviceID", AppData.GetInstance(DataFlow.this)
                .getSelectedDevice());
        webService.addWebServiceListener(DataFlow.this);
        webService.SyncGet(webServiceBody);
    }

    public void onWebServiceReceive(String method, int flagId,
                                    String result) {
        // Replies carrying any other flag id are ignored.
        if (flagId == _GetOBDData) {
            try {
                // On the network-error sentinel, the method returns at once and every view keeps
                // its current text.
                if (result.equals(WebService.INTERNET_ERROR)) {
                    return;
                }
                JSONObject myObj = new JSONObject(result);
                // Every key read below is required. If any is missing, getString throws
                // JSONException, which is caught at the end. Fields assigned before that point
                // keep their new values, but no view has been updated yet.
                if (!myObj.has("state")) {
                    fdjzs = myObj.getString("fdjzs");
                    cs = myObj.getString("cs");
                    dpdy = myObj.getString("dpdy");
                    fdjfh = myObj.getString("fdjfh");
                    lqywd = myObj.getString("lqywd");
                    sjyh = myObj.getString("sjyh");
                    jqwd = myObj.getString("jqwd");
                    kqll = myObj.getString("kqll");
                    jqgjdyl = myObj.getString("jqgjdyl");
                    jqmwz = myObj.getString("jqmwz");
                    ryyljl = myObj.getString("ryyljl");
                    vin = myObj.getString("vin");
                    zlc = myObj.getString("zlc");
                    xhlc = myObj.getString("xhlc");
                    yl = myObj.getString("yl");
                    // fdjzs and cs must be numeric strings, because Float.valueOf parses them
                    // before the dials are updated.
                    circleBar_rev.update(Float.valueOf(fdjzs), 1500);
                    if (AppData
                            .GetInstance(DataFlow.this).getVelocityUnit() == 0) {
                        circleBar_speed.update(Float.valueOf(cs), 1500);
                    } else {
                        // Speed arrives in km/h. It is converted with AllTool.kmToMile only when
                        // the velocity unit is not 0.
                        circleBar_speed.update(
                                Float.valueOf(AllTool.kmToMile(Double.parseDouble(cs))),
                                1500);
                    }

                    // Units are appended as fixed suffixes to the server strings, which are shown
                    // as they arrive. For example, dpdy "12.6" becomes "12.6V".
                    tv_battery_voltage.setText(dpdy + "V");
                    tv_engine_load.setText(fdjfh + "%");
                    tv_coolant_temperature.setText(lqywd + "℃");
                    tv_instant_fuel.setText(sjyh + "ML");
                    tv_intake_temperature.setText(jqwd + "℃");
                    tv_air_flow.setText(kqll + "g/s");
                    tv_manifold_absolute_pressure.setText(jqgjdyl + "kpa");
                    tv_throttle_position.setText(jqmwz + "%");
                    tv_fuel_pressure_measurement.setText(ryyljl + "kpa");
                    tv_VIN_code.setText(vin);
                    if (AppData
                            .GetInstance(DataFlow.this).getVelocityUnit() == 0) {
                        tv_total_mileage.setText(zlc + "km");
                        tv_extension_mileage.setText(xhlc + "km");
                    } else {
                        // In mile mode, zlc and xhlc must parse as doubles. The converted number
                        // is followed by the R.string.mile text.
                        tv_total_mileage
                                .setText(AllTool
                                        .kmToMile(Double.parseDouble(zlc))
                                        + getResources()
                                        .getString(R.string.mile));
                        tv_extension_mileage.setText(AllTool.kmToMile(Double
                                .parseDouble(xhlc))
                                + getResources().getString(R.string.mile));
                    }

                    // yl and xhlc must be integer strings for Integer.parseInt. A value of 0 hides
                    // the oil row or the range row. Nothing in this class makes either row visible
                    // again, so a later non-zero reply leaves it hidden.
                    if (Integer.parseInt(yl) == 0) {
                        ll_you_liang.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(xhlc) == 0) {
                        ll_xu_hang.setVisibility(View.GONE);
                    }
                    tv_oil_percentage.setText(yl + "%");
                } else {

                    // No-data path: a toast is shown and both dials animate back to 0. The text
                    // rows are reset to zero strings.
                    Toast.makeText(this, R.string.no_results, Toast.LENGTH_LONG)
                            .show();
                    circleBar_rev.update(0, 1500);
                    circleBar_speed.update(0, 1500);

                    tv_battery_voltage.setText("0V");
                    tv_engine_load.setText("0%");
                    tv_coolant_temperature.setText("0℃");
                    tv_instant_fuel.setText("0L/H");
                    tv_intake_temperature.setText("0℃");
                    tv_air_flow.setText("0g/s");
                    tv_manifold_absolute_pressure.setText("0kpa");
                    tv_throttle_position.setText("0%");
                    tv_fuel_pressure_measurement.setText("0kpa");
                    // The VIN is not cleared here. It shows vin from an earlier successful reply,
                    // or null if none has arrived.
                    tv_VIN_code.setText(vin);
                    tv_total_mileage.setText("0km");
                    // yl and xhlc are parsed in this branch too; before any data reply they are "0".
                    if (Integer.parseInt(yl) == 0) {
                        ll_you_liang.setVisibility(View.GONE);
                    }
                    tv_extension_mileage.setText("0km");
                    if (Integer.parseInt(xhlc) == 0) {
                        ll_xu_hang.setVisibility(View.GONE);
                    }
                    if (AppData.GetInstance(DataFlow.this)
                            .getVelocityUnit() == 0) {
                        // These mileage texts replace the "0km" set just above, using the selected
                        // velocity unit.
                        tv_total_mileage.setText("0km");
                    } else {
                        tv_total_mileage.setText("0"
                                + getResources().getString(R.string.mile));
                    }
                    if (Integer.parseInt(xhlc) == 0) {
                        ll_xu_hang.setVisibility(View.GONE);
                    }
                    if (AppData.GetInstance(DataFlow.this)
                            .getVelocityUnit() == 0) {
                        tv_extension_mileage.setText("0km");
                    } else {
                        tv_extension_mileage.setText("0"
                                + getResources().getString(R.string.mile));
                    }
                    if (Integer.parseInt(yl) == 0) {
                        ll_you_liang.setVisibility(View.GONE);
                    }
                    tv_oil_percentage.setText("0%");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    class Fault {
        public String guzhang;
        public String pid;
    }

}
