/*
 * Lets the user add a medication schedule and posts it to the server as JSON. The user picks a
 * drug on a separate screen, chooses a single dose and a daily count on one shared wheel panel,
 * and ticks weekdays. wheelViewFlag records which picker opened the panel, so the confirm button
 * knows which label to fill. A change listener mirrors the weekday boxes into a list of day
 * numbers, while the click handler keeps the select-all box in step. The next button runs
 * checkDate, which checks the labels, builds the body, shows a progress dialog and sends it;
 * requestCallBack reports the outcome and closes the screen on success.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加在用药品(添加用药)
 *
 */
public class IncreasedMedicineActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener {

    @ViewInject(R.id.title)
    TitleView title;
    @ViewInject(R.id.rl_durg_times)
    RelativeLayout rl_durg_times;
    @ViewInject(R.id.tv_durg_times)
    TextView tv_durg_times;
    @ViewInject(R.id.rl_drug_count)
    RelativeLayout rl_drug_count;
    @ViewInject(R.id.tv_drug_count)
    TextView tv_drug_count;
    @ViewInject(R.id.cb_monday)
    CheckBox cb_monday;
    @ViewInject(R.id.cb_tuesday)
    CheckBox cb_tuesday;
    @ViewInject(R.id.cb_wednesday)
    CheckBox cb_wednesday;
    @ViewInject(R.id.cb_thursday)
    CheckBox cb_thursday;
    @ViewInject(R.id.cb_friday)
    CheckBox cb_friday;
    @ViewInject(R.id.cb_saturday)
    CheckBox cb_saturday;
    @ViewInject(R.id.cb_sunday)
    CheckBox cb_sunday;
    @ViewInject(R.id.cb_take_cycle)
    CheckBox cb_take_cycle;
    @ViewInject(R.id.rl_drug_name)
    RelativeLayout rl_drug_name;
    @ViewInject(R.id.tv_drug_name)
    TextView tv_drug_name;

    /** 显示条目的 滚动控件 */
    @ViewInject(R.id.jalvador_addaddress_Layout_wheelView)
    LinearLayout layoutWheelView;
    /**
     * Hidden in both pickers, so only the first two wheels are ever shown.
     */
    @ViewInject(R.id.day)
            WheelView wheelView3;
    @ViewInject(R.id.month)
    // 单位
            WheelView wheelView2;
    /**
     * The first wheel carries the number in both pickers: the dose amount or the count of doses
     * per day.
     */
    @ViewInject(R.id.year)
    // 数值
            WheelView wheelView1;

    /**
     * 0 means the panel was opened by the dose picker and 1 means the daily-count picker. click
     * sets it before showWheelView and reads it when the confirm button is pressed.
     */
    int wheelViewFlag;

    // 全选按钮的点击次数，偶数次全选，奇数次全不选
    int cycleToggleCount = 0;
    /**
     * Set from the drug picker's result in onActivityResult.
     */
    private String drugName;

    // 药物的ID
    private String drug_id;

    /**
     * 是否是自定义药物。 0:不是自定义药物，在数据库中查找有该药。 1:是自定义药物，在数据库中查找没有该项；
     */
    private int isCustomDrugFlag;

    /**
     * Read from preferences in checkDate each time it runs, with 0 when the key is absent.
     */
    int uid;
    /**
     * Units offered on the second wheel of the dose picker. On confirm the number and unit are
     * joined with no space, so 2 and "u" give the label "2u".
     */
    String[] unit_arr = {"枚", "u"};
    /**
     * Opaque dark grey (ARGB). Applied to a label once a value has been chosen for it.
     */
    int mycolor = 0xff474747;
    /**
     * Weekday numbers currently ticked, from 1 for Monday to 7 for Sunday, in the order they were
     * ticked. MyOnCheckedChangeListener maintains it, and checkDate turns each entry into one
     * reminder_period object.
     */
    List<Integer> integers = new ArrayList<Integer>();
    /**
     * The request body. checkDate rebuilds this and the two fields below on every call, so
     * pressing next again does not add the reminder entries twice.
     */
    private JSONObject increasedMedicineJsonObject; // 用于装入药名等信息
    private JSONObject increasedMedicine;
    private JSONArray increasedTime;

    String t1, t2, t3, t4, t5;
    /**
     * Filled by checkDate from the text of the labels.
     */
    String dose_unit, package_unit, medicine_name, daily_times;

    /**
     * Receives the response to the POST made by send2.
     */
    RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            // Dismisses the dialog that checkDate showed before the request. The screen stays
            // open, so the user can press next again.
            BaseActivity.dissMissDialog2(IncreasedMedicineActivity.this);
            System.out.println("AlterHWActivityAlterHWActivityAlterHWActivityAlterHWActivityAlterHWActivity++++++++++++++++++" + arg0.toString() + "+++++" + arg1);
            Toast.makeText(IncreasedMedicineActivity.this, "增加药品失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            System.out.println("AlterHWActivityAlterHWActivityAlterHWActivityAlterHWActivityAlterHWActivity++++++++++++++++++" + arg0.toString());
            // After this the screen is left through onBackPressed; the progress dialog is
            // dismissed in onDestroy.
            Toast.makeText(IncreasedMedicineActivity.this, "增加药品成功", Toast.LENGTH_LONG).show();
            KeyboardUtil.hideSoftInput(IncreasedMedicineActivity.this);
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increased_medicine);
        // Must run before initView and initEvent, because both use the fields bound by the
        // @ViewInject annotations.
        ViewUtils.inject(this);
        // Registers this screen in the application's list of activities.
        XXApp.getInstance().addActivity(this);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and event analytics are reported only while isFlag is set; onPause ends the page
        // under the same condition.
        if (isFlag) {
            MobclickAgent.onEvent(this, "XZYY");
            MobclickAgent.onPageStart(getClass().getName());
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFlag) {
            MobclickAgent.onPageEnd(getClass().getName());
            MobclickAgent.onPause(this);
        }
    }

    /**
     * 数据验证
     */
    private void checkDate() {
        // Validates the three labels in order (name, dose, daily count). Each missing value shows
        // its own toast and returns without sending anything.
        uid = PreferenceUtils.getPrefInt(this, "uid", 0);
        increasedMedicineJsonObject = new JSONObject();
        increasedMedicine = new JSONObject();
        increasedTime = new JSONArray();

        // A label that still shows the placeholder "请选择" means the user has not picked that value
        // yet.
        medicine_name = tv_drug_name.getText().toString().trim();
        String single_dose_num = tv_drug_count.getText().toString().trim();
        daily_times = tv_durg_times.getText().toString().trim();

        if ("请选择".equals(medicine_name)) {
            Toast.makeText(this, "请选择药物名称", Toast.LENGTH_SHORT).show();
        } else {

            // A catalog drug is sent by its dpid, parsed from drug_id. A custom drug is sent by
            // its typed name instead.
            if (isCustomDrugFlag == 0) {
                try {
                    increasedMedicine.put("is_custom_medicine", isCustomDrugFlag);
                    // drug_id must hold decimal digits here, as set from the drug picker's result.
                    increasedMedicine.put("dpid", Integer.valueOf(drug_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (1 == isCustomDrugFlag && (!"".equals(medicine_name) || medicine_name != null)) {
                try {
                    increasedMedicine.put("medicine_name", medicine_name);
                    increasedMedicine.put("is_custom_medicine", isCustomDrugFlag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The name fields were already put into increasedMedicine above. If the check fails
            // here, that object is dropped and rebuilt on the next call.
            if ("请选择".equals(single_dose_num)) {
                Toast.makeText(this, "请选择单次服用量", Toast.LENGTH_SHORT).show();
            } else if ("请选择".equals(daily_times)) {
                Toast.makeText(this, "请选择每日服用次数", Toast.LENGTH_SHORT).show();
            } else {

                try {
                    increasedMedicine.put("uid", uid);
                    increasedMedicine.put("enabled", true);
                    // The dose goes out as label text such as "2u", not as a number; the daily
                    // count below is also text, such as "3".
                    if (!"".equals(single_dose_num) || single_dose_num != null) {
                        increasedMedicine.put("single_dose_num", single_dose_num);
                    }

                    if (!"".equals(daily_times) || daily_times != null) {
                        increasedMedicine.put("daily_times", daily_times);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The body has the shape
                    // {"mmn":{...},"reminder_period":[{"reminder_period":1},...]}. With Monday and
                    // Wednesday ticked, the array is
                    // [{"reminder_period":1},{"reminder_period":3}]. With no day ticked, the array
                    // is empty and still sent.
                    increasedMedicineJsonObject.put("mmn", increasedMedicine);
                    for (int i = 0; i < integers.size(); i++) {

                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("reminder_period", integers.get(i));

                        // 存待用
                        increasedTime.put(jsonObject);
                    }
                    increasedMedicineJsonObject.put("reminder_period", increasedTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shown before the request is sent. It is dismissed in onFailure or in onDestroy.
                BaseActivity.showDialog2(this, "加载中");

                // 增加药品
                send2("https://api.medication.example:8293/api/medication/schedule/" + uid + "/", increasedMedicineJsonObject);
            }

        }

    }

    /**
     * 监听事件
     */
    private void initEvent() {
        // One listener serves all seven weekday boxes and tells them apart by view id. The
        // select-all box gets no change listener; it is handled only in click.
        MyOnCheckedChangeListener changeListener = new MyOnCheckedChangeListener();
        cb_monday.setOnCheckedChangeListener(changeListener);
        cb_tuesday.setOnCheckedChangeListener(changeListener);
        cb_wednesday.setOnCheckedChangeListener(changeListener);
        cb_thursday.setOnCheckedChangeListener(changeListener);
        cb_friday.setOnCheckedChangeListener(changeListener);
        cb_saturday.setOnCheckedChangeListener(changeListener);
        cb_sunday.setOnCheckedChangeListener(changeListener);

    }

    /**
     * 初始化Title
     */
    private void initView() {
        // The title's left button calls onClick below.
        title.setLeftButton("", this);
        title.setTitle("新增用药");

        // 三个滚轮显示的条目个数
        wheelView1.setVisibleItems(3);
        wheelView2.setVisibleItems(3);
        wheelView3.setVisibleItems(3);

        // 处理字体大小的适配
        // 获取屏幕大小的宽度
        int mScreenWidth = T.getDeviceWidth(this);
        // Screens under 800 pixels wide get shorter items and smaller text. These are static
        // WheelView fields, so the values apply to every WheelView from this point on, not only to
        // this screen.
        if (mScreenWidth < 800) {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
            // 字体大小
            WheelView.TEXT_SIZE = 25;

            WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
            WheelView.TEXT_SIZE = 25;

            WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
            WheelView.TEXT_SIZE = 25;

        } else {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
            WheelView.TEXT_SIZE = 45;

            WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
            WheelView.TEXT_SIZE = 45;

            WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
            WheelView.TEXT_SIZE = 45;
        }
    }

    /**
     * ViewUtils.inject binds this method to the listed ids. Weekday boxes reach both this method
     * and the change listener: the listener updates the day list, and this method clears
     * select-all.
     */
    @OnClick({R.id.jalvador_address_Button_leftBar, R.id.jalvador_address_Button_rightBar, R.id.btn_next, R.id.rl_drug_name, R.id.rl_drug_count, R.id.rl_durg_times, R.id.cb_take_cycle, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday,
            R.id.cb_saturday, R.id.cb_sunday})
    public void click(View v) {
        PreferenceUtils.getPrefString(mActivity, "token", "");
        switch (v.getId()) {
            // 滚轮中的 取消
            case R.id.jalvador_address_Button_leftBar:
                hideWheelView();
                break;
            // 滚轮中的 确定
            case R.id.jalvador_address_Button_rightBar:
                // On confirm, the dose picker joins the number and unit wheels, while the
                // daily-count picker uses only the first wheel. The panel is hidden in both cases.
                if (wheelViewFlag == 0) {
                    String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
                    String text2 = wheelView2.getTextItem(wheelView2.getCurrentItem());
                    tv_drug_count.setText(text1 + text2);
                    tv_drug_count.setTextColor(mycolor);
                } else if (wheelViewFlag == 1) {
                    String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
                    tv_durg_times.setText(text1);
                    tv_durg_times.setTextColor(mycolor);
                }
                hideWheelView();
                break;
            case R.id.btn_next:
                // checkDate may return early without sending. Either way, the line below prints
                // the body as it stands.
                checkDate();
                System.out.println("1111111111111111111111111111111111111111111111111111111111111111111111" + increasedMedicineJsonObject.toString());
                break;

            // 药物名称
            case R.id.rl_drug_name:
                // Request code 1 is matched in onActivityResult.
                Intent durgIntent = new Intent(this, AddDrugNameActivity.class);
                // 启动另一个Activity
                startActivityForResult(durgIntent, 1);
                break;

            // 单次用量
            case R.id.rl_drug_count:
                // Dose picker: the first wheel runs 1 to 100 and wraps around, and the unit wheel
                // does not wrap.
                wheelViewFlag = 0;
                wheelView2.setVisibility(View.VISIBLE);
                wheelView3.setVisibility(View.GONE);
                wheelView1.setAdapter(new NumericWheelAdapter(1, 100));
                wheelView1.setLabel("");
                wheelView1.setCyclic(true);

                wheelView2.setAdapter(new ArrayWheelAdapter<String>(unit_arr));
                wheelView2.setLabel("");
                wheelView2.setCyclic(false);
                showWheelView();
                break;

            // 一日服用次数
            case R.id.rl_durg_times:
                // Daily-count picker: only the first wheel is shown, running 1 to 10 and wrapping
                // around.
                wheelViewFlag = 1;
                wheelView2.setVisibility(View.GONE);
                wheelView3.setVisibility(View.GONE);
                wheelView1.setAdapter(new NumericWheelAdapter(1, 10));
                wheelView1.setLabel("");
                wheelView1.setCyclic(true);
                showWheelView();
                break;

            case R.id.cb_take_cycle:
                // The choice depends on the counter, not on the select-all box's own checked
                // state. An even count checks every day and an odd count clears them. For example,
                // at count 0 all seven are checked and the count becomes 1. Each setChecked that
                // changes a box fires the change listener, and a box already in the target state
                // fires nothing, so the day list gets no duplicates.
                if (cycleToggleCount % 2 == 0) {
                    cb_monday.setChecked(true);
                    cb_tuesday.setChecked(true);
                    cb_wednesday.setChecked(true);
                    cb_thursday.setChecked(true);
                    cb_friday.setChecked(true);
                    cb_saturday.setChecked(true);
                    cb_sunday.setChecked(true);
                    cycleToggleCount = cycleToggleCount + 1;
                } else {
                    cb_monday.setChecked(false);
                    cb_tuesday.setChecked(false);
                    cb_wednesday.setChecked(false);
                    cb_thursday.setChecked(false);
                    cb_friday.setChecked(false);
                    cb_saturday.setChecked(false);
                    cb_sunday.setChecked(false);
                    cycleToggleCount = cycleToggleCount + 1;
                }
                break;
            // 点击某一天时取消全选
            case R.id.cb_monday:
                // Tapping any single day clears select-all and resets the counter to 0, so the
                // next tap on select-all checks every day again.
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
            case R.id.cb_tuesday:
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
            case R.id.cb_wednesday:
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
            case R.id.cb_thursday:
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
            case R.id.cb_friday:
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
            case R.id.cb_saturday:
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
            case R.id.cb_sunday:
                cb_take_cycle.setChecked(false);
                cycleToggleCount = 0;
                break;
        }
    }

    /**
     * Mirrors the weekday boxes into integers: a box being checked adds its day number and a box
     * being unchecked removes it.
     */
    class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // 周一
                case R.id.cb_monday:
                    if (isChecked) {
                        integers.add(1);
                    } else {
                        // Passing an Integer object calls List.remove(Object), which removes the
                        // value 1. Passing a plain int would call remove(int) and remove the
                        // element at index 1.
                        integers.remove(new Integer(1));
                    }
                    break;

                case R.id.cb_tuesday:
                    if (isChecked) {
                        integers.add(2);
                    } else {
                        integers.remove(new Integer(2));
                    }
                    break;

                case R.id.cb_wednesday:
                    if (isChecked) {
                        integers.add(3);
                    } else {
                        integers.remove(new Integer(3));
                    }
                    break;

                case R.id.cb_thursday:
                    if (isChecked) {
                        integers.add(4);
                    } else {
                        integers.remove(new Integer(4));
                    }
                    break;

                case R.id.cb_friday:
                    if (isChecked) {
                        integers.add(5);
                    } else {
                        integers.remove(new Integer(5));
                    }
                    break;

                case R.id.cb_saturday:
                    if (isChecked) {
                        integers.add(6);
                    } else {
                        integers.remove(new Integer(6));
                    }
                    break;

                case R.id.cb_sunday:
                    if (isChecked) {
                        integers.add(7);
                    } else {
                        integers.remove(new Integer(7));
                    }
                    break;
            }

        }

    }

    // 隐藏条目
    private void hideWheelView() {
        // Hides the wheel panel with a push-down animation; showWheelView below uses a push-up
        // animation.
        layoutWheelView.setVisibility(View.GONE);
        layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.jalvador_wheelview_push_down));
    }

    // 显示条目
    private void showWheelView() {
        layoutWheelView.setVisibility(View.VISIBLE);
        layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.jalvador_wheelview_push_up));
    }

    // 另外一个Activity的回调参数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求码来区别
        switch (requestCode) {
            // Result from the drug picker started in click. Any other result, or a result that is
            // not RESULT_OK, changes nothing.
            case 1:
                // 如果 Activity 的返回值是 RESULT_OK 的话执行该处代码
                if (mActivity.RESULT_OK == resultCode) {
                    // 隐藏软键盘
                    KeyboardUtil.hideSoftInput(this);
                    drugName = data.getStringExtra("drugName");
                    drug_id = data.getStringExtra("drug_id");
                    // If the extra is absent it defaults to 0, which checkDate treats as a catalog
                    // drug sent by dpid.
                    isCustomDrugFlag = data.getIntExtra("isCustomDrug", 0);
                    t1 = drugName;
                    tv_drug_name.setText(t1);
                    tv_drug_name.setTextColor(mycolor);
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交用药数据
     */
    public void send2(String url, JSONObject jsonObject) {
        // Logs the URL, then posts the JSON body. Both outcomes go to requestCallBack.
        Util.print(url);
        NetUtil.post(this, url, jsonObject, requestCallBack);
    }

    @Override
    public void onClick(View v) {
        // Left title button: hides the keyboard before leaving the screen.
        KeyboardUtil.hideSoftInput(this);
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still showing from checkDate before the activity is
        // destroyed.
        BaseActivity.dissMissDialog2(this);
        super.onDestroy();
    }

}
