package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.example.testpic.UploadBLActivity;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.service.XXService;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.AddDoctorActivity;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.activity.TodayRecordNewActivity;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.result.UserResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;

/**
 * 
 * 此Fragment继承了BaseFragment，具备BaseFragment的特性
 */
public class TabAFm extends BaseFragment implements PopupWindow.OnDismissListener,
        View.OnClickListener {
    private FragmentActivity mActivity;
    private View mParent;
    private int druid;
    private Dialog dialog;
    private FrameLayout frameLayout_root;
    private RelativeLayout rl_nodoctor;
    private Button btn_add_doctor;
    public TitleView mTitle;
    PopupWindow mPop;
    int mH, mW;

    private RecentChatDao recentChatDao;
    public XXService mXxService;
    public Handler mainHandler = new Handler();
    /**
     * These lists are static, so every instance shares them; onActivityCreated replaces both with
     * fresh lists.
     */
    public static ArrayList<RecentChat> recentChats;
    public static ArrayList<RecentChat> recentChatsD;

    private ListView mListview;
    private LoaderAdapter2 adapter2;
    public ImageView m_imgAvatar;
    public TextView m_txtName;
    public TextView m_txtDesc;
    public TextView m_txtTime;
    public View mNetErrorView;
    String[] imageUrls;
    ImageUtil imageUtil;
    public ImageView m_txtUnreadMsgCnt;
    private String jid;
    private String djid;
    private int uid;
    private View headView;
    public ImageView iv_flag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println("AAAAAAAAAA____onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("AAAAAAAAAA____onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        System.out.println("AAAAAAAAAA____onCreateView");
        return inflater.inflate(R.layout.tab_a, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("AAAAAAAAAA____onActivityCreated");
        mActivity = getActivity();
        mParent = getView();
        uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
        // These two views are looked up in the activity's hierarchy, not in this fragment's view.
        btn_add_doctor = (Button) mActivity.findViewById(R.id.btn_add_doctor);
        rl_nodoctor = (RelativeLayout) mActivity.findViewById(R.id.rl_nodoctor);
        btn_add_doctor.setOnClickListener(this);
        imageUtil = new ImageUtil(mActivity);
        headView = mActivity.getLayoutInflater().inflate(R.layout.msg_list_item, null);
        m_imgAvatar = (ImageView) headView.findViewById(R.id.msglistitem_imgAvatar);
        m_txtName = (TextView) headView.findViewById(R.id.msglistitem_txtName);
        m_txtDesc = (TextView) headView.findViewById(R.id.msglistitem_txtDesc);
        m_txtTime = (TextView) headView.findViewById(R.id.msglistitem_txtTime);
        m_txtUnreadMsgCnt = (ImageView) headView.findViewById(R.id.msglistitem_txtUnreadMsgCnt);
        iv_flag = (ImageView) headView.findViewById(R.id.iv_flag);

        recentChatDao = new RecentChatDao(mActivity);
        recentChats = new ArrayList<RecentChat>();
        recentChatsD = new ArrayList<RecentChat>();

        mTitle = (TitleView) mParent.findViewById(R.id.title);
        Button rigthBtn = mTitle.getRightButton();
        rigthBtn.getLayoutParams();
        // Title button height depends on exact screen width: 720 gives 70, 480 and 540 give 50,
        // and wider than 800 gives 100. Any other width leaves mH and mW at their default 0.
        if (T.getDeviceWidth(mActivity) == 720) {
            mH = 70;
            mW = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (T.getDeviceWidth(mActivity) == 480) {
            mH = 50;
            mW = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (T.getDeviceWidth(mActivity) == 540) {
            mH = 50;
            mW = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (T.getDeviceWidth(mActivity) > 800) {
            mH = 100;
            mW = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        mTitle.setRightButtonBg(getActivity(), 0, mH, mW);

        initPopMenu();
        mTitle.setTitle("问诊");
        mTitle.setRightButton("快速记录", new TitleView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                Rect frame = new Rect();
                mActivity.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(frame);
                // The visible display frame's top edge equals the status bar height, so adding the
                // title height puts the popup just below the title bar.
                int statusBarHeight = frame.top;
                if (T.getDeviceWidth(mActivity) == 480) {
                    mPop.showAtLocation((View) mActivity
                                    .findViewById(R.id.root),
                            Gravity.RIGHT | Gravity.TOP, 11,
                            mTitle.getHeight() + statusBarHeight);
                }
                if (T.getDeviceWidth(mActivity) == 720) {
                    mPop.showAtLocation((View) mActivity
                                    .findViewById(R.id.root),
                            Gravity.RIGHT | Gravity.TOP, 10,
                            mTitle.getHeight() + statusBarHeight);
                } else {
                    mPop.showAtLocation((View) mActivity
                                    .findViewById(R.id.root),
                            Gravity.RIGHT | Gravity.TOP, 30,
                            mTitle.getHeight() + statusBarHeight);
                }

                mPop.setAnimationStyle(R.style.mystyle);
                mPop.setFocusable(true);
                mPop.setOutsideTouchable(true);
                mPop.update();
            }
        });

        setupViews();
    }

    private void setupViews() {
        mNetErrorView = mParent
                .findViewById(R.id.net_status_bar_top);

        // The user's JID is the stored uid plus the fixed domain; onResume reuses it, and relies
        // on this method having run first in onActivityCreated.
        jid = PreferenceUtils.getPrefInt(mActivity, "uid", 0) + BaseActivity.YUMING;

        // If parsing fails, recentChats stays the empty list created in onActivityCreated, and the
        // adapter is still built on it.
        try {
            recentChats = recentChatDao.findAllRecentChat(jid);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        mListview = (ListView) mParent
                .findViewById(R.id.listview_patient);
        // The header view must be added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        mListview.addHeaderView(headView);
        mListview.setOnItemClickListener(itemClickListener);

        adapter2 = new LoaderAdapter2(mActivity, recentChats);
        mListview.setAdapter(adapter2);


    }

    private void initDialog() {
        dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.guide_activity);

        ImageView iv = (ImageView) dialog.findViewById(R.id.imageView_1);
        ImageView view = (ImageView) dialog.findViewById(R.id.imageView_2);
        iv.setBackgroundResource(R.drawable.tab_a_bg);

        frameLayout_root = (FrameLayout) dialog
                .findViewById(R.id.frameLayout_root);
        frameLayout_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Position 0 is the doctor header added in setupViews, so chat rows start at position 1 and
     * map to recentChats.get(position - 1).
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The header row is the bound doctor; clicking it clears that doctor's unread flag,
            // marks the newest doctor conversation read and opens the chat with isTodoctor set to
            // true.
            if (arg2 == 0) {
                // The per-doctor unread flag is stored under the doctor's uid as a string key, for
                // example "42" for druid 42.
                String chat = PreferenceUtils.getPrefInt(mActivity, "druid", 0)+"";
                PreferenceUtils.setPrefBoolean(mActivity, chat, false);
                // The flag was written false on the line above, so this reads back false and the
                // header badge ends up hidden.
                boolean isshow = PreferenceUtils.getPrefBoolean(mActivity, chat, false);
                MainActivity activity = (MainActivity) mActivity;
                if (isshow) {
                    m_txtUnreadMsgCnt.setVisibility(View.VISIBLE);
                } else {
                    m_txtUnreadMsgCnt.setVisibility(View.GONE);

                }
                if (recentChatsD.size() > 0) {
                    int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
                    ContentValues values = new ContentValues();
                    values.put("isRead", 1);
                    // Only the first entry of recentChatsD is marked read; with no doctor messages
                    // nothing is written.
                    recentChatDao.updateRecentChat(values, uid + BaseActivity.YUMING, recentChatsD.get(0).getFromjid());
                }

                int duid = PreferenceUtils.getPrefInt(mActivity, "druid", 0);
                String userJid = duid + BaseActivity.YUMING;
                String userName = m_txtName.getText().toString();
                String dhead = PreferenceUtils.getPrefString(mActivity, "dhead", "");
                startChatActivity(userJid, userName, "http://api.health-app.example:8000/" + dhead, true);
            } else {
                // A chat row opens that contact's conversation with the stored head URL as is,
                // without the server prefix the header path adds.
                RecentChat recentChat = recentChats.get(arg2 - 1);
                if (recentChats.size() > 0) {
                    int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
                    ContentValues values = new ContentValues();
                    values.put("isRead", 1);
                    recentChatDao.updateRecentChat(values, uid + BaseActivity.YUMING, recentChat.getFromjid());
                }
                String userJid = recentChat.getFromjid();
                String userName = recentChat.getName();
                String head = recentChat.getHeadPicUrlStr();
                startChatActivity(userJid, userName, head, false);
            }
        }


    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause ends the same page onResume starts, and both only when isFlag is set, so the
        // analytics calls stay paired.
        if (isFlag) {
            MobclickAgent.onPageEnd(getActivity().getClass().getName());
        }
    }

    @Override
    public void onResume() {
        Util.print("taba---onResume");
        if (isFlag) {
            MobclickAgent.onEvent(getActivity(), "banbantanghuihualibiao"); // 事件
            MobclickAgent.onPageStart(getActivity().getClass()
                    .getName());
        }

        druid = PreferenceUtils.getPrefInt(mActivity,
                "druid", 0);
        // A druid of 0, the preference default, means no doctor is bound yet, so the add-doctor
        // panel replaces the chat list.
        if (druid == 0) {
            rl_nodoctor.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);

        } else {
            rl_nodoctor.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);

        }
        try {
            djid = PreferenceUtils.getPrefInt(mActivity, "druid", 0) + BaseActivity.YUMING;
            // recentChats is refilled in place rather than reassigned because adapter2 holds this
            // same list instance; notifyDataSetChanged would not see a new list.
            recentChats.clear();
            recentChats.addAll(recentChatDao.findAllRecentChatNoD(jid, djid));
            Collections.sort(recentChats, comparator);

            // recentChatsD is not bound to an adapter, so replacing it is enough; element 0 is
            // taken as the latest doctor message.
            recentChatsD = recentChatDao.findAllRecentChat(jid, djid);

            // A stored head that already contains "http" is used as a full URL; anything else is
            // treated as a path on the API server. An empty value shows the default drawable.
            if (!"".equals(PreferenceUtils.getPrefString(mActivity, "dhead", ""))) {
                if (PreferenceUtils.getPrefString(mActivity, "dhead", "").contains("http")) {
                    imageUtil.getImageLoader().displayImage(
                            PreferenceUtils.getPrefString(mActivity, "dhead", ""),
                            m_imgAvatar,
                            imageUtil.getImageDisplayImageOptions());
                } else {
                    imageUtil.getImageLoader().displayImage(
                            "http://api.health-app.example:8000/" + PreferenceUtils.getPrefString(mActivity, "dhead", ""),
                            m_imgAvatar,
                            imageUtil.getImageDisplayImageOptions());
                }
            } else {
                m_imgAvatar.setImageResource(R.drawable.nan);
            }
            m_txtName.setText(PreferenceUtils.getPrefString(mActivity, "dname", ""));
            iv_flag.setImageResource(R.drawable.doctor);
            iv_flag.setVisibility(View.VISIBLE);
            if (recentChatsD.size() > 0) {
                RecentChat recentChatD = recentChatsD.get(0);
                // Only message types 5 and 3 turn the preview red while unread; every other type
                // keeps the normal description color.
                if (recentChatD.getType() == 5 || recentChatD.getType() == 3) {
                    if (recentChatD.getIsRead() == 0) {
                        m_txtDesc.setTextColor(mActivity.getResources().getColor(R.color.red));
                    }
                    if (recentChatD.getIsRead() == 1) {
                        m_txtDesc.setTextColor(mActivity.getResources().getColor(R.color.txt_desc_color));
                    }

                } else {
                    m_txtDesc.setTextColor(mActivity.getResources().getColor(R.color.txt_desc_color));
                }
                if (recentChatD.getIsRead() == 1) {
                    m_txtUnreadMsgCnt.setVisibility(View.GONE);
                } else {
                    m_txtUnreadMsgCnt.setVisibility(View.VISIBLE);
                }
                m_txtDesc.setText(recentChatD.getLastMsg());
                String time = TimeUtil.getDateConvert(recentChatD.getTime() + "", 15);
                m_txtTime.setText(time);
            } else {
                m_txtDesc.setText("糖友您好，我是您的主治医生，接下来的时间里让我帮助您一起来控糖吧！如遇问题，记得随时与我联系！");
                m_txtTime.setText(TimeUtil.getDateTimeForYear());
            }
            adapter2.notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The "other" flag becomes true on the first unread chat and the loop stops there. If
        // recentChats is empty the loop never runs and the flag keeps its earlier value.
        for (int i = 0; i < recentChats.size(); i++) {
            if (recentChats.get(i).getIsRead() == 0) {
                PreferenceUtils.setPrefBoolean(mActivity, "other", true);
                break;
            } else {
                PreferenceUtils.setPrefBoolean(mActivity, "other", false);
            }
        }
        MainActivity activity = (MainActivity) mActivity;

        String chat = PreferenceUtils.getPrefInt(mActivity, "druid", 0) + "";
        boolean isshow = PreferenceUtils.getPrefBoolean(mActivity, chat, false);
        boolean isshowother = PreferenceUtils.getPrefBoolean(mActivity,
                "other", false);

        // The activity badge shows when either the doctor flag or the "other" flag is set; it is
        // hidden only when both are false.
        if (isshow) {
            m_txtUnreadMsgCnt.setVisibility(View.VISIBLE);
            activity.iv_num_bbt.setVisibility(View.VISIBLE);
        }
        if (isshowother) {
            activity.iv_num_bbt.setVisibility(View.VISIBLE);
        }
        if (!isshow) {
            m_txtUnreadMsgCnt.setVisibility(View.GONE);
        }
        if (!isshowother && !isshow) {
            m_txtUnreadMsgCnt.setVisibility(View.GONE);
            activity.iv_num_bbt.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("AAAAAAAAAA____onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("AAAAAAAAAA____onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("AAAAAAAAAA____onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 把消息按照时间倒序排序
     */
    Comparator<RecentChat> comparator = new Comparator<RecentChat>() {

        @Override
        public int compare(RecentChat lhs, RecentChat rhs) {
            // Sorts newest first: a later rhs time returns 1, so for times 100 and 200 the 200
            // entry comes first. Comparing rather than subtracting keeps large long values from
            // overflowing the int result.
            long t1 = Long.valueOf(lhs.getTime());
            long t2 = Long.valueOf(rhs.getTime());
            return t2 > t1 ? 1 : (t2 < t1 ? -1 : 0);
        }
    };

    private void initPopMenu() {
        // The popup is built only once and reused. A background drawable is set so that outside
        // touches and the back key can dismiss it.
        if (mPop == null) {
            View view = mActivity.getLayoutInflater().inflate(
                    R.layout.pop, null);
            mPop = new PopupWindow(view, ImageUtils.dip2px(mActivity,
                    130), ImageUtils.dip2px(mActivity, 100));
            mPop.setOnDismissListener(this);
            TextView tv_upload_xuetang = (TextView) view.findViewById(R.id.tv_upload_xuetang);
            TextView tv_upload_bingli = (TextView) view.findViewById(R.id.tv_upload_bingli);
            tv_upload_xuetang.setOnClickListener(this);
            tv_upload_bingli.setOnClickListener(this);
            mPop.setBackgroundDrawable(new BitmapDrawable());
        }
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_add_doctor:
                intent.setClass(mActivity, AddDoctorActivity.class);
                break;
            case R.id.tv_upload_xuetang:
                intent.setClass(mActivity, TodayRecordNewActivity.class);
                break;
            case R.id.tv_upload_bingli:
                intent.setClass(mActivity, UploadBLActivity.class);
                break;
            default:
                break;
        }
        // Only the add-doctor screen is started for a result; request code 8 must match the check
        // in onActivityResult.
        if (v.getId() == R.id.btn_add_doctor) {
            mActivity.startActivityForResult(intent, 8);
        } else {
            mActivity.startActivity(intent);
        }
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    /**
     * The peer JID travels as the intent data URI; isTodoctor is true only when the chat is opened
     * from the doctor header.
     */
    private void startChatActivity(String userJid, String userName, String head, boolean isTodoctor) {
        Intent chatIntent = new Intent(mActivity,
                ChatActivity.class);
        Uri userNameUri = Uri.parse(userJid);
        chatIntent.setData(userNameUri);
        chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME,
                userName);
        chatIntent.putExtra("head", head);
        chatIntent.putExtra("isTodoctor", isTodoctor);
        mActivity.startActivity(chatIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Util.print("Taba--onActivityResult--");
        // The add-doctor screen returns the doctor selection as JSON in the "jsondata" extra,
        // which is sent to the server for this user's uid.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            String jsondata = intent.getStringExtra("jsondata");
            try {
                // The loading dialog is shown before parsing; both sendData2 callbacks close it.
                BaseActivity.showDialog2(mActivity, "加载中...");
                JSONObject jsonObject = new JSONObject(jsondata);
                Util.print("发送的数据-->" + uid + "jsonObject--" + jsonObject);
                sendData2("https://api.health-app.example:8293/api/user/" + uid + "/", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Sends the JSON as a PUT request. On success the response's "doctor_info" object is stored as
     * dhead, dname and druid, and the header and list visibility are refreshed from those values.
     */
    private void sendData2(String url, JSONObject object) {
        NetUtil.put(mActivity, url, object,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        Util.print("taba--添加医生--失败>" + msg
                                + "=====" + error.getExceptionCode());
                        BaseActivity.dissMissDialog2(mActivity);
                        T.showShort(mActivity, "添加医生失败");
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        Util.print("taba---添加医生---成功>"
                                + responseInfo.result);
                        BaseActivity.dissMissDialog2(mActivity);
                        T.showShort(mActivity, "添加医生成功");
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            Util.print("靠毛----" + jsonObject.getString("doctor_info"));
                            Gson gson = new Gson();
                            UserResult doctorUserResult = gson.fromJson(jsonObject.getString("doctor_info"), UserResult.class);
                            PreferenceUtils.setPrefString(mActivity, "dhead", doctorUserResult.getHead());
                            PreferenceUtils.setPrefString(mActivity, "dname", doctorUserResult.getName());
                            PreferenceUtils.setPrefInt(mActivity, "druid", doctorUserResult.getUid());
                            Util.print("医生的名字---" + doctorUserResult.getName());
                            Util.print("医生的头像---" + doctorUserResult.getHead());

                            // Here the stored head is always prefixed with the API server base,
                            // unlike onResume, which checks for "http" first.
                            imageUtil.getImageLoader().displayImage(
                                    "http://api.health-app.example:8000/" + PreferenceUtils.getPrefString(mActivity, "dhead", ""),
                                    m_imgAvatar,
                                    imageUtil.getImageDisplayImageOptions());
                            m_txtName.setText(PreferenceUtils.getPrefString(mActivity, "dname", ""));
                            druid = PreferenceUtils.getPrefInt(mActivity,
                                    "druid", 0);
                            // A returned uid of 0 keeps the add-doctor panel visible, the same
                            // rule as in onResume.
                            if (druid == 0) {
                                rl_nodoctor.setVisibility(View.VISIBLE);
                                mListview.setVisibility(View.GONE);

                            } else {
                                rl_nodoctor.setVisibility(View.GONE);
                                mListview.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
