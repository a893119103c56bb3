/*
 * Lets the user add one complication record: it loads the complication list from the server, shows
 * each entry as a checkbox in a flow layout, and then posts the chosen entry with its diagnosis
 * status and age. One shared request callback serves both HTTP calls, and the transtype field, set
 * just before each call, tells it which response has arrived. The checkbox listener keeps at most
 * one box checked and stores its text in detail. transferData later maps that text back to an
 * item_id through the loaded list. The radio group sets confirmed, which decides whether the age
 * picker row is shown and whether an age is sent.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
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
import com.selrelio.util.T;
import com.melsanor.yixin.model.IncreaseComplicationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import me.maxwin.view.MyFlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增并发症记录
 */
public class IncreasedComplicationActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener {
    @ViewInject(R.id.title)
    TitleView title;

    @ViewInject(R.id.mf_show_complication)
    MyFlowLayout mf_show_complication;

    /**
     * One handler for the wheel panel's cancel and confirm buttons, the submit button and the age
     * row; the ids are bound through the xUtils OnClick annotation, so the method must stay
     * public.
     */
    @OnClick({R.id.jalvador_address_Button_leftBar, R.id.jalvador_address_Button_rightBar, R.id.btn_next, R.id.rl_age_of_diagnosis})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.jalvador_address_Button_leftBar:
                hideWheelView();
                break;
            case R.id.jalvador_address_Button_rightBar:
                // Confirm copies the wheel's current text, a whole number from 0 to 100, into the
                // age field, which transferData later parses with Integer.parseInt.
                String year1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
                tv_age_of_diagnosis.setText(year1);
                hideWheelView();
                break;
            case R.id.btn_next:
                transferData();
                break;
            case R.id.rl_age_of_diagnosis:
                // The wheel opens only in the diagnosed state; the row is also hidden when
                // confirmed is 1.
                if (confirmed == 0) {
                    wheelView1.setAdapter(
                            new NumericWheelAdapter(0, 100)
                    );
                    wheelView1.setCyclic(true);
                    showWheelView();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 单选框是否被选中
     */
    Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
    /**
     * 初始值为0 改变后的值为点击的位置
     */
    int init_item_id;
    /**
     * 选中的单选按钮
     */
    List<Integer> list2 = new ArrayList<Integer>();
    /**
     * 单选按钮
     */
    List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
    /**
     * Server list of complications; it stays null until the list request succeeds, and its order
     * matches the checkBoxs order.
     */
    List<IncreaseComplicationBean.ComplicationDetail> complication;
    private JSONObject increasedComplicationJSONObject;
    private JSONObject increasedComplication;
    String detail;
    /**
     * 0 means diagnosed, which needs an age; 1 means only under attention. It starts at 0 and is
     * changed by the radio group listener.
     */
    int confirmed;
    /**
     * Index of the last checkbox that was clicked; it starts at 0, so a first click on box 0 skips
     * the deselect step.
     */
    int clickPos;

    /**
     * Id of the selected complication, parsed from the matching entry's string item_id in
     * transferData.
     */
    int item_id;


    @ViewInject(R.id.tv_age_of_diagnosis)
    TextView tv_age_of_diagnosis;

    @ViewInject(R.id.jalvador_addaddress_Layout_wheelView)
    LinearLayout layoutWheelView;
    @ViewInject(R.id.year)
    WheelView wheelView1;

    @ViewInject(R.id.rg_isdiagnose)
    RadioGroup rg_isdiagnose;

    @ViewInject(R.id.rl_age_of_diagnosis)
    RelativeLayout rl_age_of_diagnosis;

    @ViewInject(R.id.rb_diagnose)
    RadioButton rb_diagnose;

    @ViewInject(R.id.rb_attention)
    RadioButton rb_attention;

    /**
     * Kind of the request in flight; it must be set before each get2 or send2 call because
     * requestCallBack branches on it.
     */
    HttpTransType transtype;

    public enum HttpTransType {
        getcomplicationList, sendcomplication
    }

    RequestCallBack requestCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Parses the list with Gson and builds one checkbox per entry.
            if (transtype == HttpTransType.getcomplicationList) {//--------------------------------并发症列表
                BaseActivity.dissMissDialog2(IncreasedComplicationActivity.this);
                System.out.println("00000000000000000000000000000000000000000000000" + responseInfo.result);
                Gson gson = new Gson();
                IncreaseComplicationBean bean = gson.fromJson(responseInfo.result, IncreaseComplicationBean.class);
                System.out.println("IncreasedComplicationActivity...................................................................."
                        + (bean.data.size() > 1 ? bean.data.get(1).content : ""));
                complication = bean.data;

                System.out.println("IncreasedComplicationActivity...................................................................."
                        + complication.size());

                updateView();
            } else if (transtype == HttpTransType.sendcomplication) {//----------------------------发送并发症数据
                // A successful submit closes the screen the same way the title bar's back button
                // does.
                BaseActivity.dissMissDialog2(IncreasedComplicationActivity.this);
                Toast.makeText(IncreasedComplicationActivity.this, "提交数据成功", Toast.LENGTH_LONG).show();
                KeyboardUtil.hideSoftInput(IncreasedComplicationActivity.this);
                onBackPressed();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Both requests share this failure path, so a failed submit shows the same toast as a
            // failed list load.
            BaseActivity.dissMissDialog2(IncreasedComplicationActivity.this);
            Toast.makeText(IncreasedComplicationActivity.this, "获取新增并发症数据失败", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increased_complication);
        // Injection must run before initView and initEvents, which use the injected views.
        ViewUtils.inject(this);
        XXApp.getInstance().addActivity(this);
        initView();
        initEvents();
        initDate();
    }

    private void initEvents() {
        // Keeps confirmed in step with the radio buttons and hides the age row when the user is
        // only under attention.
        rg_isdiagnose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_diagnose:
                        confirmed = 0;
                        rl_age_of_diagnosis.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_attention:
                        confirmed = 1;
                        rl_age_of_diagnosis.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
// ------------------------------------------------------------------ 友盟start
        if (isFlag) {
            MobclickAgent.onEvent(this, "XZBFZJL");
            MobclickAgent.onPageStart(getClass().getName());
            MobclickAgent.onResume(this);
        }
// ------------------------------------------------------------------ 友盟end
    }

    @Override
    protected void onPause() {
        super.onPause();
// ------------------------------------------------------------------ 友盟start
        if (isFlag) {
            MobclickAgent.onPageEnd(getClass().getName());
            MobclickAgent.onPause(this);
        }
// ------------------------------------------------------------------ 友盟end
    }

    /**
     * Starts the list request and sets the wheel's sizes. The sizes are static fields of
     * WheelView, so they apply to every wheel in the app: screens narrower than 800 pixels get
     * item height 50 and text size 25, wider ones get 95 and 45.
     */
    private void initDate() {
        transtype = HttpTransType.getcomplicationList;

        BaseActivity.showDialog2(IncreasedComplicationActivity.this, "加载中...");
        String url = "https://api.health-app.example:8293/dc/getdclist/?request_type=syndrome_list";
        get2(url);

        wheelView1.setVisibleItems(3);
        if (T.getDeviceWidth(this) < 800) {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
            WheelView.TEXT_SIZE = 25;
        } else {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
            WheelView.TEXT_SIZE = 45;
        }
    }

    //-------填写的内容传给服务器
    private void transferData() {
        // Fresh objects on each submit give the payload
        // {"syndrome":{"item_id":…,"confirmed":…,"confirmed_date":…}}.
        increasedComplicationJSONObject = new JSONObject();
        increasedComplication = new JSONObject();

        // Stops with a toast when no checkbox is selected, since detail is null then.
        if ("".equals(detail) || detail==null) {
            Toast.makeText(this, "请选择并发症", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Finds the checked entry by comparing its text with each entry's content; the first
            // match sets item_id.
            for (int j = 0; j < complication.size(); j++) {
                if (detail.equals(complication.get(j).content)) {
                    item_id = Integer.parseInt(complication.get(j).item_id);
                    break;
                }
            }
        }
        try {
            // The inner object is stored by reference, so the fields put into it afterwards still
            // end up in the payload.
            increasedComplicationJSONObject.put("syndrome", increasedComplication);
            increasedComplication.put("item_id", item_id);
            increasedComplication.put("confirmed", confirmed);
            // Diagnosed records need an age. For example, a wheel choice of 45 is sent as the
            // integer 45, while an attention record sends an empty string.
            if (confirmed == 0) {
                String age = tv_age_of_diagnosis.getText().toString().trim();
                if ("".equals(age)) {
                    Toast.makeText(this, "请选择确诊年龄", Toast.LENGTH_SHORT).show();
                    // Returns before transtype changes and before any request is sent, so nothing
                    // is posted without an age.
                    return;
                }
                int confirmed_date = Integer.parseInt(age);
                increasedComplication.put("confirmed_date", confirmed_date);
            } else if (confirmed == 1) {
                increasedComplication.put("confirmed_date", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Switches the shared callback to the submit branch before the POST starts.
        transtype = HttpTransType.sendcomplication;

        BaseActivity.showDialog2(IncreasedComplicationActivity.this, "加载中...");
        String url = "https://api.health-app.example:8293/dc/datacenterinforset/";
        send2(url, increasedComplicationJSONObject);

    }

    //-----------并发症checkbox
    private void updateView() {
        System.out.println("空空空空空空空空空空空空空空空空空空" + complication.size());
        // Box i takes the text of complication i and goes into checkBoxs at index i, so a box's
        // index also indexes the list.
        for (int i = 0; i < complication.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.view_mycheckbox, mf_show_complication, false);
            CheckBox cb_complication = (CheckBox) view;
            cb_complication.setText(complication.get(i).content);
            checkBoxs.add(cb_complication);
            // Each listener keeps its own box's index; the boxes act as single choice only through
            // this listener.
            MyOnCheckedChangeListener changeListener = new MyOnCheckedChangeListener(i);
            cb_complication.setOnCheckedChangeListener(changeListener);
            mf_show_complication.addView(cb_complication);
        }
    }

    private void initView() {
        title.setLeftButton("", this);
        title.setTitle("新增并发症记录");
    }

    public void get2(String url) {
        NetUtil.get2(this, url, requestCallBack);
    }

    private void hideWheelView() {
        layoutWheelView.setVisibility(View.GONE);
        // Starts the slide-down animation as the panel is hidden; showWheelView does the same with
        // the slide-up animation.
        layoutWheelView.setAnimation(
                AnimationUtils.loadAnimation(this, R.anim.jalvador_wheelview_push_down)
        );
    }


    private void showWheelView() {
        layoutWheelView.setVisibility(View.VISIBLE);
        layoutWheelView.setAnimation(
                AnimationUtils.loadAnimation(this, R.anim.jalvador_wheelview_push_up)
        );
    }

    /**
     * Back button of the title bar: hides the keyboard first, then closes the screen.
     */
    @Override
    public void onClick(View button) {
        KeyboardUtil.hideSoftInput(IncreasedComplicationActivity.this);
        onBackPressed();
    }

    //---------post
    public void send2(String url, JSONObject object) {
        Util.print(url);
        // Sends the JSON object as a POST through NetUtil, and the result goes to the shared
        // requestCallBack.
        NetUtil.post(this, url, object, requestCallBack);
    }

    /**
     * Keeps at most one complication checked and records its text in detail for transferData.
     */
    class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int pos;// 改变的位置

        public MyOnCheckedChangeListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox radioButton = (CheckBox) buttonView;
            int radiaoId = pos;
            // Clicking a different box unchecks the previous one and clears the selection, so the
            // new box is the only entry left in list2.
            if (clickPos != pos) {
                // 要取消之前的选择
                checkBoxs.get(clickPos).setChecked(false);
                list2.clear();
                isCheckMap.clear();

            }

            // Clicking the same box again toggles it. For example, checking box 2 adds 2 to list2,
            // and unchecking it removes 2 and leaves list2 empty.
            if (list2.contains(pos)) {
                list2.remove(Integer.valueOf(pos));
                isCheckMap.put(radiaoId, false);
            } else {
                list2.add(pos);
                isCheckMap.put(radiaoId, true);
            }
            // Remembers this box so that the next click on another box can uncheck it.
            clickPos = pos;
            Util.print("list2---倡导--" + list2.size());

            // After these steps list2 holds at most one index, so its first entry is the selected
            // box.
            if (!list2.isEmpty()) {// 当不为空时

                init_item_id = list2.get(0);// 注意位置
                Util.print("list2---倡导-hjhgh-" + String.valueOf(list2.get(0)));
                // pos indexes checkBoxs and complication alike, so the box text equals the content
                // later matched in transferData. detail is cleared when no box is selected.
                detail = checkBoxs.get(list2.get(0)).getText().toString().trim();

            } else {
                detail = null;
            }
        }

    }


}
