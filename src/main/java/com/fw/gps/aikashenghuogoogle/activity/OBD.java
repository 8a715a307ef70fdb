/*
 * Runs a vehicle fault check for the selected device and animates a progress bar while waiting for
 * the answer. GetOBDCheck resets four fault groups, sends a GetOBDCheck request through WebService
 * and sets a progress target. onWebServiceReceive parses the reply into the groups and raises the
 * target to 100. A background thread started in onResume moves the bar one step every 20 ms toward
 * that target by posting to progressHandler, and once the bar reaches 100 the handler chooses
 * which result layout to show. FaultTitles, score, time, isFail and goalProgress are the state
 * these paths share.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import com.fw.gps.aikashenghuogoogle.util.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  OBD界面：从服务器获取OBD故障数据并显示
 */
public class OBD extends Activity implements View.OnClickListener, WebService.WebServiceListener {
    ListView lv;
    MyListAdapter mMyListAdapter;
    ProgressBar progressBar;
    Thread progressThread;
    TextView tv_check_result, tv_check_state, tv_progress, tv_test_time, tv_fault_num, tv_noFailure;
    ImageView iv_light;
    Animation rotate;

    /**
     * Always holds four groups in a fixed order after initFaultTitles: power, body, under and
     * internet. Indexes 0 to 3 here must match the P, B, C and U routing in onWebServiceReceive
     * and the four checks in progressHandler.
     */
    List<FaultTitle> FaultTitles = new ArrayList<>();
    /**
     * Filled only from a successful reply; the handler shows them at 100%.
     */
    int score;
    String time;
    /**
     * Set by every path of onWebServiceReceive; at 100% it separates "no result" from "no faults"
     * when no group has an error.
     */
    boolean isFail = false;
    /**
     * The polling thread raises the bar only while it is below this target, so the bar never
     * passes the value set here. It moves 0→30 on request, 30→40 on a parsed reply and then 100.
     */
    int goalProgress;
    /**
     * Passed to WebService and checked in onWebServiceReceive so that only replies to this request
     * are handled.
     */
    final int _GetOBDCheck = 1;

    /**
     * Runs on the main thread, so view updates are allowed here. msg.what carries the new progress
     * value, not a message type.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setProgress(msg.what);
            tv_progress.setText(msg.what + "%");

            // The result view is built only once, when the bar reaches exactly 100, which happens
            // only after the reply has set goalProgress to 100.
            if (msg.what == 100) {
                // A group has isError set only when at least one fault code was routed into it, so
                // this branch means the reply listed no recognised faults.
                if (!(FaultTitles.get(0).isError ||
                        FaultTitles.get(1).isError ||
                        FaultTitles.get(2).isError ||
                        FaultTitles.get(3).isError)) {
                    // Covers a network error, a reply with a "state" key and a JSON parse failure;
                    // the report, fault count and time rows are hidden because there is no score
                    // to show.
                    if (isFail) {
                        tv_check_result.setText(R.string.no_results);
                        findViewById(R.id.ll_a).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_test_Report).setVisibility(View.GONE);
                        findViewById(R.id.ll_fault).setVisibility(View.GONE);
                        findViewById(R.id.ll_test_time).setVisibility(View.GONE);
                    } else {
                        tv_check_result.setText(score + getString(R.string.fraction));
                        tv_test_time.setText(time);
                        tv_fault_num.setText("0");
                        findViewById(R.id.rl_result).setVisibility(View.VISIBLE);
                        lv.setVisibility(View.INVISIBLE);
                        tv_noFailure.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_check_result.setText(score + getString(R.string.fraction));
                    tv_test_time.setText(time);
                    // Total faults across the four groups; for example, two P codes and one U code
                    // give "3".
                    int num = FaultTitles.get(0).Faults.size() + FaultTitles.get(1).Faults.size() +
                            FaultTitles.get(2).Faults.size() + FaultTitles.get(3).Faults.size();
                    tv_fault_num.setText(String.valueOf(num));
                    findViewById(R.id.rl_result).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_test_Report).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_fault).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_test_time).setVisibility(View.VISIBLE);
                    lv.setVisibility(View.VISIBLE);
                    tv_noFailure.setVisibility(View.INVISIBLE);
                }
                // The list rows read isError and Faults directly from the shared FaultTitles, so
                // they change only after this refresh.
                mMyListAdapter.notifyDataSetChanged();

                tv_check_state.setText(R.string.detection_completed);
                lightAnim(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.obd);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_test_again).setOnClickListener(this);
        findViewById(R.id.btn_test_Report).setOnClickListener(this);
        iv_light = (ImageView) findViewById(R.id.iv_light);

        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        lv = (ListView) findViewById(R.id.lv);
        mMyListAdapter = new MyListAdapter(OBD.this, FaultTitles);
        lv.setAdapter(mMyListAdapter);
        tv_check_result = (TextView) findViewById(R.id.tv_check_result);
        tv_check_state = (TextView) findViewById(R.id.tv_check_state);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_test_time = (TextView) findViewById(R.id.tv_test_time);
        tv_fault_num = (TextView) findViewById(R.id.tv_fault_num);
        tv_noFailure = (TextView) findViewById(R.id.tv_noFailure);
        // Created here but started in onResume, because a Thread can be started only once. It
        // exits when interrupted during sleep, which onDestroy triggers.
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Each tick asks for current progress plus one, so a full 0 to 100 run takes
                    // at least about 100 ticks, roughly 2 seconds.
                    if (progressBar.getProgress() < goalProgress) {
                        progressHandler.sendEmptyMessage(progressBar.getProgress() + 1);
                    }
                }
            }
        });

        // Starts the first check right away; the bar moves once onResume starts the polling
        // thread.
        GetOBDCheck();
    }


    /**
     * Adds four empty groups in the index order that onWebServiceReceive and progressHandler
     * depend on. Calling it without clearing first would append four more.
     */
    void initFaultTitles() {
        FaultTitle faultTitle = new FaultTitle();
        faultTitle.title = getString(R.string.power_system);
        faultTitle.Faults = new ArrayList<>();
        FaultTitles.add(faultTitle);

        faultTitle = new FaultTitle();
        faultTitle.title = getString(R.string.body_system);
        faultTitle.Faults = new ArrayList<>();
        FaultTitles.add(faultTitle);

        faultTitle = new FaultTitle();
        faultTitle.title = getString(R.string.under_system);
        faultTitle.Faults = new ArrayList<>();
        FaultTitles.add(faultTitle);

        faultTitle = new FaultTitle();
        faultTitle.title = getString(R.string.internet_system);
        faultTitle.Faults = new ArrayList<>();
        FaultTitles.add(faultTitle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_back) {  // 返回
            finish();
        } else if (id == R.id.btn_finish) {  // 完成
            findViewById(R.id.ll_a).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_result).setVisibility(View.GONE);
        } else if (id == R.id.btn_test_again) {  // 重新检测
            GetOBDCheck();
        } else if (id == R.id.btn_test_Report) {  // 查看详情
            findViewById(R.id.ll_a).setVisibility(View.GONE);
            findViewById(R.id.rl_result).setVisibility(View.VISIBLE);
        }
    }

    /**
     * false hides the indicator and stops its animation; true shows it and runs the rotate
     * animation loaded in onCreate.
     */
    void lightAnim(boolean isAnim) {
        if (!isAnim) {
            iv_light.setVisibility(View.INVISIBLE);
            iv_light.clearAnimation();
        } else {
            iv_light.setVisibility(View.VISIBLE);
            if (rotate != null) {
                iv_light.startAnimation(rotate);
            } else {
                iv_light.setAnimation(rotate);
                iv_light.startAnimation(rotate);
            }
        }
    }


    /**
     * Entry point for both the first check and "test again".
     */
    void GetOBDCheck() {
        // The list is cleared before re-initialising so there are exactly four groups and no
        // faults left over from an earlier run.
        FaultTitles.clear();
        initFaultTitles();
        mMyListAdapter.notifyDataSetChanged();

        tv_check_state.setText(R.string.searching_please_wait);
        findViewById(R.id.ll_a).setVisibility(View.GONE);
        findViewById(R.id.rl_result).setVisibility(View.GONE);
        // Shows a zero score until the new result arrives.
        tv_check_result.setText("0" + getString(R.string.fraction));
        // Set to zero together with the bar so the polling thread does not move it until the
        // request has been sent.
        goalProgress = 0;
        progressBar.setProgress(0);
        // The flag _GetOBDCheck comes back in onWebServiceReceive. "GetOBDCheck" is the remote
        // method name, and DeviceID is the only parameter.
        WebService mWebService = new WebService(this, _GetOBDCheck, false, false, "GetOBDCheck");

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
        mWebService.addWebServiceListener(this);
        mWebService.SyncGet(properties);
        // While the reply is pending the bar creeps up to 30%.
        goalProgress = 30;
        lightAnim(true);
    }

    @Override
    public void onWebServiceReceive(String method, int flagId, String result) {
        // Ignores callbacks that carry any other flag.
        if (flagId == _GetOBDCheck) {
            try {
                // On a network error the bar goes straight to 100 with isFail set, so the handler
                // shows the "no results" layout.
                if (result.equals(WebService.INTERNET_ERROR)) {
                    goalProgress = 100;
                    isFail = true;
                } else {
                    JSONObject mJSONObject = new JSONObject(result);
                    goalProgress = 40;
                    // A reply that contains a "state" key is treated as a failed check; score,
                    // time and arr are not read.
                    if (mJSONObject.has("state")) {
                        isFail = true;
                    } else {
                        score = mJSONObject.getInt("score");
                        time = mJSONObject.getString("time");
                        JSONArray mJsonArray = mJSONObject.getJSONArray("arr");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject temp = mJsonArray.getJSONObject(i);
                            Fault mFault = new Fault();
                            mFault.pid = temp.getString("pid");
                            mFault.guzhang = temp.getString("guzhang");
                            // The first letter of the code picks the group. For example, "P0301"
                            // goes to index 0 (power) and "U0100" to index 3. A code starting with
                            // any other letter is dropped and counted nowhere.
                            if (mFault.pid.startsWith("P")) {
                                FaultTitles.get(0).Faults.add(mFault);
                                FaultTitles.get(0).isError = true;
                            } else if (mFault.pid.startsWith("B")) {
                                FaultTitles.get(1).Faults.add(mFault);
                                FaultTitles.get(1).isError = true;
                            } else if (mFault.pid.startsWith("C")) {
                                FaultTitles.get(2).Faults.add(mFault);
                                FaultTitles.get(2).isError = true;
                            } else if (mFault.pid.startsWith("U")) {
                                FaultTitles.get(3).Faults.add(mFault);
                                FaultTitles.get(3).isError = true;
                            }
                        }
                        // Cleared only on a fully parsed reply, which replaces a failure flag left
                        // by an earlier run.
                        isFail = false;
                    }
                    // Reached after either the "state" case or full parsing, so the bar finishes
                    // in both.
                    goalProgress = 100;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                goalProgress = 100;
                isFail = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a thread can only be started once
        if(progressThread != null && progressThread.getState() == Thread.State.NEW)
            progressThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt wakes the thread's sleep, whose catch returns and ends the loop. Without
        // it the thread would keep posting to the handler after the activity is gone.
        if(progressThread != null)
            progressThread.interrupt();
    }

    /**
     * Shows one row per fault group, with a pass or fault icon and one grey line per fault code.
     */
    private class MyListAdapter extends BaseAdapter {
        private List<FaultTitle> FaultTitles;
        private Context mContext;

        public MyListAdapter(Context mContext, List<FaultTitle> FaultTitles) {
            this.mContext = mContext;
            // Keeps the activity's own list instance, so clearing and refilling FaultTitles shows
            // up after notifyDataSetChanged without passing a new list.
            this.FaultTitles = FaultTitles;
        }

        @Override
        public int getCount() {
            return FaultTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView. Reusing one
            // would keep the fault lines already added to ll_child and repeat them.
            View view = LayoutInflater.from(mContext).inflate(R.layout.obd_item, parent, false);
            ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.iv = (ImageView) view.findViewById(R.id.iv);
            mViewHolder.tv = (TextView) view.findViewById(R.id.tv);
            mViewHolder.ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
            final int imgRes = FaultTitles.get(position).isError ? R.drawable.ic_fault_normal : R.drawable.ic_pass_normal;
            mViewHolder.iv.setImageResource(imgRes);
            mViewHolder.tv.setText(FaultTitles.get(position).title);
            for (Fault fault : FaultTitles.get(position).Faults) {
                TextView tv = new TextView(mContext);
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                // Each line shows the code and its text separated by a space, for example "P0301 "
                // followed by the guzhang value.
                tv.setText(fault.pid + " " + fault.guzhang);
                mViewHolder.ll_child.addView(tv);
            }
            return view;
        }
    }

    class ViewHolder {
        public ImageView iv;
        public TextView tv;
        public LinearLayout ll_child;
    }

    /**
     * One fault group: its display title, the faults routed to it and whether any were found.
     * isError becomes true exactly when the first fault is added.
     */
    class FaultTitle {
        public String title;
        public List<Fault> Faults;
        public boolean isError;
    }

    /**
     * One entry from the reply's arr: pid is the fault code whose first letter picks the group,
     * and guzhang is the text shown next to it.
     */
    class Fault {
        public String pid;
        public String guzhang;
    }

}
