/*
 * Shows the appointment activities a server returns and lets the user book, pay for, edit or
 * cancel them. initDate requests the list. The shared requestCallBack reads the activity_status of
 * the first entry and parses the whole response into one of three models. "1" gives bookable free
 * entries and "0" gives existing bookings, both shown by MyAdapter; "2" gives paid entries shown
 * by PayAdapter. Every request goes through the same callback, so httpTransType must be set just
 * before each call: onSuccess branches on it, and only one request should be pending at a time. A
 * successful booking, payment or cancel finishes the activity and starts a fresh copy, which
 * reloads the list.
 */
package com.melsanor.yixin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.model.AppointmentFree;
import com.melsanor.yixin.model.AppointmentFreeUncomplete;
import com.melsanor.yixin.model.AppointmentPay;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own listener for the title's left button, so onClick below acts as the back action.
 */
public class AppointmentCheckActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener {
    @ViewInject(R.id.title)
    TitleView title;
    @ViewInject(R.id.lv_show_appointment)
    ListView lv_show_appointment;
    /**
     * Rows from a status "1" response, read by MyAdapter's first branch and by the booking click
     * handlers.
     */
    List<AppointmentFree.DetailData> detailDataFree;
    /**
     * Rows from a status "0" response, read by MyAdapter's second branch and by showCancelDialog
     * through cancelPosition.
     */
    List<AppointmentFreeUncomplete.UnDetailData> detailDataFreeUncomplete;
    /**
     * Rows from a status "2" response, read only by PayAdapter.
     */
    List<AppointmentPay.DetailDataPay> detailDataPay;
    /**
     * Every dialog builder stores its new dialog here, so the dismiss calls in the button
     * listeners act on the dialog most recently shown.
     */
    private MyDialog mDialog;
    private AlertDialog dialog;
    /**
     * Chosen before each request; onSuccess uses it to decide how to parse the body and what to do
     * next.
     */
    HttpTransType httpTransType;
    /**
     * Taken from the first entry of the list response; it selects the model, the adapter and
     * MyAdapter's row layout.
     */
    private String activity_status;
    private MyAdapter adater;
    @ViewInject(R.id.tv_show_status)
    TextView tv_show_status;
    @ViewInject(R.id.ll_reading_state)
    LinearLayout ll_reading_state;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;
    /**
     * Activity id sent with a free booking and passed on to the information form after the
     * agreement dialog.
     */
    String aidFree;
    /**
     * Activity id posted by the buy dialog; showBuyDialog sets it from the chosen entry.
     */
    String aidPay;
    String aidUnComplete;
    /**
     * Booking status read from the reservation response; 0 opens the agreement dialog and is
     * passed to the information form.
     */
    int status;
    @ViewInject(R.id.ll_Invitation_code)
    LinearLayout ll_Invitation_code;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.gpv_appointment)
    GridPasswordView gpv_appointment;
    @ViewInject(R.id.btn_next)
    Button btn_next;
    private PayAdapter payAdapter;
    /**
     * Row whose cancel button was pressed, stored so the cancel dialog's listener can find the
     * booking later.
     */
    private int cancelPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_check);
        // Must run after setContentView so the @ViewInject fields are bound before initView and
        // the callbacks use them.
        ViewUtils.inject(this);
        XXApp.getInstance().addActivity(this);
        initView();
        initEvents();
        // Starts the list request; the rest of the screen is built in the callback once the
        // response arrives.
        initDate();
    }

    private void initView() {
        title.setTitle("预约检查");
        // Passing this routes the left button to onClick, which hides the keyboard and goes back.
        title.setLeftButton("", this);
    }

    private void initEvents() {

    }

    public void initDate() {
        // Set before the request because the shared callback chooses the list-parsing branch from
        // this value.
        httpTransType = HttpTransType.appointmentShow;
        PreferenceUtils.getPrefString(mActivity, "token", "");
        // The loading dialog shown here is closed in onFailure or in onSuccess.
        BaseActivity.showDialog2(this, "加载中...");
        this.get2("https://api.appointment.example:8293/fundus_screening/activity/list/");
    }


    /**
     * Installs a new adapter for the current data. MyAdapter reads activity_status on every call,
     * so the field and the matching list must be set before this runs.
     */
    private void setPagerShow() {
        tv_notice.setVisibility(View.VISIBLE);
        System.out.println("setPagerShow=====activity_status" + activity_status);
        // Only "2" uses PayAdapter; "1" and "0" share MyAdapter, which then picks a row layout per
        // status.
        if ("2".equals(activity_status)) {
            payAdapter = new PayAdapter();
            lv_show_appointment.setAdapter(payAdapter);
        } else {
            adater = new MyAdapter();
            lv_show_appointment.setAdapter(adater);
        }

    }

    /**
     * Shown when the code typed into the invitation panel does not match the entry's invite_code;
     * it only informs and closes.
     */
    private void showErrorDialog() {
        final View view = View.inflate(mActivity, R.layout.dialog_pay_failure, null);
        Button bt_pay_success_continue = (Button) view.findViewById(R.id.bt_pay_success_continue);
        bt_pay_success_continue.setText("确定");
        TextView tv_failure_cause = (TextView) view.findViewById(R.id.tv_failure_cause);
        tv_failure_cause.setText("预约码错误");
        // MyDialog applies only the view and style, so the size arguments have no effect.
        mDialog = new MyDialog(mActivity, 0, 0, view, R.style.dialog_web);
        mDialog.setCanceledOnTouchOutside(false);
        bt_pay_success_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 失败的原因dialog
     */
    protected void showFailureCauce() {
        final View view = View.inflate(mActivity, R.layout.dialog_scann_code, null);
        Button btn_appointment_sure = (Button) view.findViewById(R.id.btn_appointment_sure);
        TextView tv_show_scan_failure = (TextView) view.findViewById(R.id.tv_show_scan_failure);
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText("预约失败");
        tv_dialog_title.setTextColor(0xFF5DC30A);
        tv_show_scan_failure.setText("活动预约人数已经超过上限，请预约其他场次。");

        mDialog = new MyDialog(mActivity, 0, 0, view, R.style.dialog_web);
        mDialog.setCanceledOnTouchOutside(false);
        btn_appointment_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 收费活动的购买确认dialog，余额不足时跳转充值页面
     */
    private void showBuyDialog(AppointmentPay.DetailDataPay detailDataPay) {
        // Stores the entry's aid here because the confirm listener posts aidPay, not the
        // parameter.
        aidPay = detailDataPay.aid;
        View view = View.inflate(this, R.layout.dialog_appointment_buy, null);
        TextView tv_buy_project = (TextView) view.findViewById(R.id.tv_buy_project);
        TextView tv_pay_sugar_count = (TextView) view.findViewById(R.id.tv_pay_sugar_count);
        TextView tv_my_balance = (TextView) view.findViewById(R.id.tv_my_balance);
        Button btn_appointment_yes = (Button) view.findViewById(R.id.btn_appointment_yes);
        Button btn_appointment_no = (Button) view.findViewById(R.id.btn_appointment_no);

        // Price and balance are shown as the raw strings from the response.
        tv_pay_sugar_count.setText(detailDataPay.price);
        tv_my_balance.setText(detailDataPay.accountpoints);
        mDialog = new MyDialog(this, 0, 0, view, R.style.dialog_web);
        mDialog.setCanceledOnTouchOutside(true);
        // Computed once when the dialog is built. For example, balance "30" and price "20" give x
        // = 10, which posts the booking; balance "10" gives x = -10, which opens PayActivity. A
        // non-numeric value makes parseInt throw a NumberFormatException here, before the dialog
        // is shown.
        final int x = Integer.parseInt(detailDataPay.accountpoints)
                - Integer.parseInt(detailDataPay.price);
        final int price = Integer.parseInt(detailDataPay.price);
        btn_appointment_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (x >= 0) {
                    mDialog.dismiss();
                    // checkOrderStatus makes onSuccess show the success toast and restart this
                    // screen.
                    httpTransType = HttpTransType.checkOrderStatus;
                    BaseActivity.showDialog2(AppointmentCheckActivity.this, "加载中");
                    JSONObject payObject = new JSONObject();
                    try {
                        payObject.put("aid", aidPay);
                        payObject.put("price", price);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send2("https://api.appointment.example:8293/fundus_screening/activity/reservation/", payObject);

                } else {
                    mDialog.dismiss();
                    Intent intent = new Intent(AppointmentCheckActivity.this, PayActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_appointment_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 同意协议后才能确认，确认后进入填写信息页面
     */
    private void showSureDialog() {
        View view = View.inflate(this, R.layout.dialog_appointment_sure, null);
        final Button btn_appointment_sure = (Button) view.findViewById(R.id.btn_appointment_sure);
        final TextView tv_show_agreement = (TextView) view.findViewById(R.id.tv_show_agreement);
        CheckBox cb_select_agreement = (CheckBox) view.findViewById(R.id.cb_select_agreement);

        mDialog = new MyDialog(this, 0, 0, view, R.style.dialog_web);
        mDialog.setCanceledOnTouchOutside(true);
        cb_select_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm button is enabled only while the box is checked, and an unchecked
                // box also stops the dialog being dismissed by a touch outside.
                if (isChecked) {
                    mDialog.setCanceledOnTouchOutside(true);
                    btn_appointment_sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_bt));
                    btn_appointment_sure.setEnabled(true);
                } else {
                    mDialog.setCanceledOnTouchOutside(false);
                    btn_appointment_sure.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_bt_enable));
                    btn_appointment_sure.setEnabled(false);
                }
            }
        });
        tv_show_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentCheckActivity.this, Agreement_HTML5.class);
                // Flag 2 tells Agreement_HTML5 which agreement to show.
                intent.putExtra("flag", 2);
                startActivity(intent);
            }
        });
        btn_appointment_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(AppointmentCheckActivity.this, AppointmentAlterInformationActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("aid", aidFree);
                // Request code 100 matches onActivityResult, which reloads the list when the form
                // returns RESULT_OK with a true "tag" extra.
                startActivityForResult(intent, 100);
            }
        });
        mDialog.show();
    }

    /**
     * Confirms cancelling the booking at cancelPosition in detailDataFreeUncomplete.
     */
    private void showCancelDialog() {
        View view = View.inflate(this, R.layout.dialog_appointment_cancel, null);
        Button btn_appointment_yes = (Button) view.findViewById(R.id.btn_appointment_yes);
        Button btn_appointment_no = (Button) view.findViewById(R.id.btn_appointment_no);

        mDialog = new MyDialog(this, 0, 0, view, R.style.dialog_web);
        mDialog.setCanceledOnTouchOutside(true);
        btn_appointment_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking's own status decides the action. "0" sends a DELETE with the aid in
                // the path, and "1" means the user already attended, so only a toast is shown. Any
                // other value does nothing and leaves the dialog open.
                String status = detailDataFreeUncomplete.get(cancelPosition).status;
                if ("0".equals(status)) {
                    // For this type onSuccess does not call dissMissDialog2, and no loading dialog
                    // is shown before this request.
                    httpTransType = HttpTransType.appointmentcancelbt;
                    delete("https://api.appointment.example:8293/fundus_screening/activity/cancelreservation/" + detailDataFreeUncomplete.get(cancelPosition).aid + "/");
                    mDialog.dismiss();
                } else if ("1".equals(status)) {
                    Toast.makeText(AppointmentCheckActivity.this, "您已经参加了现场活动，不可以取消预约", Toast.LENGTH_LONG).show();
                    mDialog.dismiss();
                }
            }
        });
        btn_appointment_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Single callback for every GET, POST and DELETE on this screen; what it does depends on
     * httpTransType at the time the response arrives.
     */
    RequestCallBack requestCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            // On failure it closes the loading dialog and toasts a network error. httpTransType is
            // left as it was and no retry happens.
            BaseActivity.dissMissDialog2(AppointmentCheckActivity.this);
            System.out.println("AppointmentCheckActivity....................................................................请求失败" + arg1 + " arg[0]" + arg0.toString());
            Toast.makeText(AppointmentCheckActivity.this, "请求失败,请检查您的网络", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            if (httpTransType != HttpTransType.appointmentcancelbt) {
                BaseActivity.dissMissDialog2(AppointmentCheckActivity.this);
            }
            Gson gson = new Gson();
            System.out.println("AppointmentCheckActivity新的数据...................................................................." + arg0.result);
            // List load. "data" must be a JSON array; an empty array shows the no-activities
            // message in ll_reading_state in place of the list.
            if (httpTransType == HttpTransType.appointmentShow) {
                String AddData = null;
                try {
                    AddData = new JSONObject(arg0.result).getString("data");
                    JSONArray arr = new JSONArray(AddData);
                    if (arr.length() == 0) {
                        tv_notice.setVisibility(View.GONE);
                        ll_reading_state.setVisibility(View.VISIBLE);
                        lv_show_appointment.setVisibility(View.GONE);
                        tv_show_status.setText("近期暂无可预约的眼底拍照活动");
                    } else {
                        JSONObject dtail = null;
                        // Only the first entry's activity_status is read, and it decides how the
                        // whole response is parsed. A missing key throws a JSONException, which is
                        // caught, so nothing is shown after the loading dialog closes.
                        dtail = (JSONObject) arr.get(0);
                        activity_status = dtail.getString("activity_status");
                        System.out.println("根据状态" + activity_status);
                        if (!TextUtils.isEmpty(activity_status)) {
                            if ("1".equals(activity_status)) {
                                // Gson parses the full body again into the model for that status;
                                // the JSONArray was used only to read the status.
                                AppointmentFree appointmentFree = gson.fromJson(arg0.result, AppointmentFree.class);
                                detailDataFree = appointmentFree.data;
                                setPagerShow();
                            } else if ("0".equals(activity_status)) {
                                AppointmentFreeUncomplete appointmentFreeUncomplete = gson.fromJson(arg0.result, AppointmentFreeUncomplete.class);
                                detailDataFreeUncomplete = appointmentFreeUncomplete.data;
                                // Only the first booking's status is checked. "2" hides the list
                                // and shows ll_reading_state; an empty status leaves the screen
                                // unchanged.
                                String status = detailDataFreeUncomplete.get(0).status;
                                if (!TextUtils.isEmpty(status)) {
                                    if ("2".equals(status)) {
                                        tv_notice.setVisibility(View.GONE);
                                        ll_reading_state.setVisibility(View.VISIBLE);
                                        lv_show_appointment.setVisibility(View.GONE);
                                    } else {
                                        setPagerShow();
                                    }
                                }

                            } else if ("2".equals(activity_status)) {
                                AppointmentPay appointmentPay = gson.fromJson(arg0.result, AppointmentPay.class);
                                detailDataPay = appointmentPay.data;
                                setPagerShow();
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (httpTransType == HttpTransType.appointmentButton) {
                String dataStatus = null;
                try {
                    dataStatus = new JSONObject(arg0.result).getString("data");
                    JSONObject realobject = new JSONObject(dataStatus);
                    status = (Integer) realobject.get("status");
                    System.out.println("有没有值呢+++++++++++====" + status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 0 leads to the agreement dialog and then the information form. 1 means the
                // booking is done, so the screen restarts. Other values do nothing.
                if (status == 0) {
                    showSureDialog();
                } else {
                    if (1 == status) {
                        Toast.makeText(AppointmentCheckActivity.this, "预约成功", Toast.LENGTH_LONG).show();
                        // Finishing and starting a fresh instance is how the list is reloaded
                        // after a change.
                        finish();
                        Intent intent = new Intent(AppointmentCheckActivity.this, AppointmentCheckActivity.class);
                        startActivity(intent);
                    }

                }
            } else if (httpTransType == HttpTransType.appointmentcancelbt) {
                finish();
                Intent intent = new Intent(AppointmentCheckActivity.this, AppointmentCheckActivity.class);
                startActivity(intent);
            } else if (httpTransType == HttpTransType.checkOrderStatus) {
                Toast.makeText(AppointmentCheckActivity.this, "预约成功", Toast.LENGTH_LONG).show();
                finish();
                Intent intent = new Intent(AppointmentCheckActivity.this, AppointmentCheckActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Tags the pending request so the shared callback knows how to read its response.
     */
    public enum HttpTransType {
        appointmentShow, appointmentButton, checkOrderStatus, appointmentcancelbt;
    }

    /**
     * This method and the two below send their requests through NetUtil with the same
     * requestCallBack, so httpTransType must be set before calling them.
     */
    public void delete(String url) {
        NetUtil.delete(this, url, requestCallBack);
    }

    public void get2(String url) {
        NetUtil.get2(this, url, requestCallBack);
    }

    public void send2(String url, JSONObject object) {
        Util.print(url);
        NetUtil.post(this, url, object, requestCallBack);
    }

    /**
     * Dialog that shows a given view with a given style.
     */
    public class MyDialog extends Dialog {
        public MyDialog(Context context, int width, int height, View layout, int style) {
            super(context, style);
            setContentView(layout);
        }
    }

    /**
     * Serves two lists. With activity_status "1" each row offers a booking button; otherwise the
     * rows are existing bookings with edit and cancel actions.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Uses the list that matches activity_status, so that list must be loaded before the
            // adapter is attached.
            return "1".equals(activity_status) ? detailDataFree.size() : detailDataFreeUncomplete.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in the data lists, so getItem and getItemId are not
            // used to find them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View views = null;
            // convertView's tag holds the holder type for the branch that built it: ViewHolder
            // here, MyHolder below.
            if ("1".equals(activity_status)) {
                ViewHolder holder = null;
                if (convertView != null) {
                    views = convertView;
                    holder = (ViewHolder) views.getTag();
                } else {
                    holder = new ViewHolder();
                    views = View.inflate(AppointmentCheckActivity.this, R.layout.item_appointment_exercise, null);
                    holder.appointment_time = (TextView) views.findViewById(R.id.appointment_date);
                    holder.appointment_hospital = (TextView) views.findViewById(R.id.appointment_hospital);
                    holder.bt_sure_appointment = (Button) views.findViewById(R.id.bt_sure_appointment);
                    views.setTag(holder);

                }
                holder.appointment_time.setText(detailDataFree.get(position).date);
                holder.appointment_hospital.setText(detailDataFree.get(position).unit);
                // Binding writes aidFree as well, so between clicks it holds the aid of the row
                // bound most recently; the click handler sets it again from its own row.
                aidFree = detailDataFree.get(position).aid;
                System.out.println("第一层打印的aidPay=======" + aidFree);
                // Captured per row so the click listener uses this row's values after the holder
                // is reused.
                final String chaoxian = detailDataFree.get(position).chaoxian;
                final String invite_code = detailDataFree.get(position).invite_code;
                final String desc = detailDataFree.get(position).desc;
                holder.bt_sure_appointment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 以点击的那一项为准
                        aidFree = detailDataFree.get(position).aid;
                        // "0" allows booking; any other chaoxian value shows the full-activity
                        // dialog.
                        if ("0".equals(chaoxian)) {
                            // With no invite code, a free reservation with price 0 is posted
                            // straight away. Otherwise the user must enter the code first.
                            if (TextUtils.isEmpty(invite_code)) {
                                httpTransType = HttpTransType.appointmentButton;
                                BaseActivity.showDialog2(AppointmentCheckActivity.this, "加载中");
                                JSONObject payObject = new JSONObject();
                                try {
                                    payObject.put("aid", aidFree);
                                    payObject.put("price", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                send2("https://api.appointment.example:8293/fundus_screening/activity/reservation/", payObject);
                            } else {
                                // Replaces the list with the invitation panel. btn_next gets a new
                                // listener on each click, so it always checks the code of the row
                                // clicked last.
                                lv_show_appointment.setVisibility(View.GONE);
                                tv_notice.setVisibility(View.GONE);
                                ll_Invitation_code.setVisibility(View.VISIBLE);
                                tv_desc.setText(desc);
                                btn_next.setVisibility(View.VISIBLE);
                                btn_next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only an exact match with the entered code restores the
                                        // list and posts the reservation; anything else shows the
                                        // error dialog and keeps the panel open.
                                        if (invite_code.equals(gpv_appointment.getPassWord())) {
                                            lv_show_appointment.setVisibility(View.VISIBLE);
                                            btn_next.setVisibility(View.GONE);
                                            ll_Invitation_code.setVisibility(View.GONE);
                                            tv_notice.setVisibility(View.VISIBLE);
                                            httpTransType = HttpTransType.appointmentButton;
                                            BaseActivity.showDialog2(AppointmentCheckActivity.this, "加载中");
                                            JSONObject payObject = new JSONObject();
                                            try {
                                                payObject.put("aid", aidFree);
                                                payObject.put("price", 0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            send2("https://api.appointment.example:8293/fundus_screening/activity/reservation/", payObject);
                                        } else {
                                            showErrorDialog();
                                        }
                                    }
                                });
                            }

                        } else {
                            showFailureCauce();
                        }
                    }
                });

            } else {
                // Booking rows from detailDataFreeUncomplete, built with their own layout and
                // MyHolder.
                MyHolder myHolder = null;
                if (convertView != null) {
                    views = convertView;
                    myHolder = (MyHolder) views.getTag();
                } else {
                    myHolder = new MyHolder();
                    views = View.inflate(AppointmentCheckActivity.this, R.layout.item_appointment_exercise_success, null);
                    myHolder.cb_alter_information = (TextView) views.findViewById(R.id.cb_alter_information);
                    myHolder.tv_appointment_date_time = (TextView) views.findViewById(R.id.tv_appointment_date_time);
                    myHolder.tv_appointment_hospital = (TextView) views.findViewById(R.id.tv_appointment_hospital);
                    myHolder.tv_appointment_address = (TextView) views.findViewById(R.id.tv_appointment_address);
                    myHolder.bt_appointment_cancel = (Button) views.findViewById(R.id.bt_appointment_cancel);
                    views.setTag(myHolder);
                }
                myHolder.tv_appointment_date_time.setText(detailDataFreeUncomplete.get(position).date);
                myHolder.tv_appointment_hospital.setText(detailDataFreeUncomplete.get(position).unit);
                myHolder.tv_appointment_address.setText(detailDataFreeUncomplete.get(position).address);
                aidUnComplete = detailDataFreeUncomplete.get(position).aid;
                System.out.println("第一层的aidUnComplete=====" + aidUnComplete);

                // Opens the booking details with status 1 and the current activity_status, using
                // the aid of this row.
                myHolder.cb_alter_information.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aidUnComplete = detailDataFreeUncomplete.get(position).aid;
                        Intent intent = new Intent(AppointmentCheckActivity.this, AppointmentInformationActivity.class);
                        intent.putExtra("activity_status", activity_status);
                        intent.putExtra("status", 1);
                        intent.putExtra("aid", aidUnComplete);
                        startActivity(intent);
                    }
                });
                myHolder.bt_appointment_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's listener runs later, so the row is kept in a field and not
                        // passed to the dialog.
                        cancelPosition = position;
                        showCancelDialog();
                    }
                });
            }
            return views;

        }
    }

    /**
     * Caches the views of a bookable row so reused rows skip findViewById.
     */
    public class ViewHolder {
        Button bt_sure_appointment;
        TextView appointment_time;
        TextView appointment_hospital;
    }

    /**
     * Caches the views of an existing-booking row.
     */
    public class MyHolder {
        TextView cb_alter_information;
        TextView tv_appointment_date_time;
        TextView tv_appointment_hospital;
        TextView tv_appointment_address;
        Button bt_appointment_cancel;
    }

    /**
     * Paid list. It uses the same row layout and chaoxian and invite-code checks as MyAdapter's
     * first branch, but every approved click opens showBuyDialog in place of posting directly.
     */
    public class PayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailDataPay.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View payView = null;
            PayHolder payHolder = null;
            if (convertView != null) {
                payView = convertView;
                payHolder = (PayHolder) payView.getTag();
            } else {
                payHolder = new PayHolder();
                payView = View.inflate(AppointmentCheckActivity.this, R.layout.item_appointment_exercise, null);
                payHolder.appointment_time = (TextView) payView.findViewById(R.id.appointment_date);
                payHolder.appointment_hospital = (TextView) payView.findViewById(R.id.appointment_hospital);
                payHolder.bt_sure_appointment = (Button) payView.findViewById(R.id.bt_sure_appointment);
                payView.setTag(payHolder);

            }
            payHolder.appointment_time.setText(detailDataPay.get(position).date);
            payHolder.appointment_hospital.setText(detailDataPay.get(position).unit);
            // Overwritten on each bind; showBuyDialog sets aidPay again from the clicked entry
            // before any payment request.
            aidPay = detailDataPay.get(position).aid;
            System.out.println("第一层打印的aidPay=======" + aidPay);
            final String chaoxian = detailDataPay.get(position).chaoxian;
            final String invite_code = detailDataPay.get(position).invite_code;
            final String desc = detailDataPay.get(position).desc;
            payHolder.bt_sure_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(chaoxian)) {
                        if (TextUtils.isEmpty(invite_code)) {
                            // No invite code, so the buy dialog opens at once for this row's
                            // entry.
                            showBuyDialog(detailDataPay.get(position));
                        } else {
                            lv_show_appointment.setVisibility(View.GONE);
                            tv_notice.setVisibility(View.GONE);
                            ll_Invitation_code.setVisibility(View.VISIBLE);
                            tv_desc.setText(desc);
                            btn_next.setVisibility(View.VISIBLE);
                            btn_next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A matching code restores the list and then opens the buy
                                    // dialog; a wrong code shows the error dialog.
                                    if (invite_code.equals(gpv_appointment.getPassWord())) {
                                        lv_show_appointment.setVisibility(View.VISIBLE);
                                        btn_next.setVisibility(View.GONE);
                                        ll_Invitation_code.setVisibility(View.GONE);
                                        tv_notice.setVisibility(View.VISIBLE);
                                        showBuyDialog(detailDataPay.get(position));
                                    } else {
                                        showErrorDialog();
                                    }
                                }
                            });
                        }

                    } else {
                        showFailureCauce();
                    }
                }
            });

            return payView;

        }
    }

    /**
     * Caches the views of a paid-activity row.
     */
    public class PayHolder {
        Button bt_sure_appointment;
        TextView appointment_time;
        TextView appointment_hospital;
    }

    /**
     * Left title button: hides the soft keyboard first, then takes the normal back action.
     */
    @Override
    public void onClick(View button) {
        KeyboardUtil.hideSoftInput(this);
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100 && data.getBooleanExtra("tag", false)) {
                System.out.println("提交数据后有没有返回值呢");
                // Reloads the list in place after the form reports a submission; it does not
                // restart the activity.
                initDate();
            }
        }

    }
}
