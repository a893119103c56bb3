/*
 * Lets the user tick entries from one of two option lists, complications when flag is 1 or family
 * history when flag is 2, and hands the ticked entries back to the launching screen. onCreate
 * reads the flag, the option strings and the earlier selection from the intent, and initDate
 * merges them into list. list is a list of maps whose "content" and "flag" ("true"/"false") keys
 * DataChoiceAdapter renders. Row taps and the bulk buttons edit those same maps and call
 * dataChanged to redraw. Each close path gathers the ticked contents into backList and returns
 * them with the flag and the full list as a RESULT_OK intent.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.DataChoiceAdapter;
import com.selrelio.adapter.DataChoiceAdapter.ViewHolder;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.T;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据选择页面
 * 
 */
public class DataChoiceActivity extends SwipeBackActivity {
    private ListView lv;// listView
    private DataChoiceAdapter mAdapter;

    private Button bt_selectall, bt_cancel, bt_deselectall, bt_confirmdelete;
    private TextView tv_show;
    /**
     * Rows shown by the adapter. Each map holds "content" and a string "flag" of "true" or
     * "false". Complication rows, and any row ticked by a tap, also carry "index".
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Earlier complication selections passed in by the caller. They use the same map shape as the
     * returned "alllist", and only "content" and "flag" are read.
     */
    private ArrayList<HashMap<String, String>> dataListB;// 合并症
    /**
     * Earlier family-history selections, in the same shape as dataListB. Only the list matching
     * flag is read from the intent; the other stays an empty list.
     */
    private ArrayList<HashMap<String, String>> dataListJ;// 家族史

    /**
     * Receives the "content" of every ticked row when a close path runs, and is sent back as the
     * "list" extra.
     */
    ArrayList<String> backList;// 回传数据
    /**
     * Is 1 for complications and 2 for family history. It defaults to 0 when the extra is absent,
     * and initDate then adds no rows.
     */
    int flag;// 标记
    String[] str_bingfazheng;
    String[] str_jiazhushi;
    private TitleView mTitle;
    String title;

    /**
     * Running count of ticked rows. Each handler moves it in step with the flags it changes.
     */
    private int checkNum; // 记录选中的条目数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datachoice);

        XXApp.getInstance().addActivity(this);
        MobclickAgent.updateOnlineConfig(this);
        title = getIntent().getStringExtra("title");
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            str_bingfazheng = getIntent().getStringArrayExtra("bingfazheng_arr");
        }
        if (flag == 2) {
            str_jiazhushi = getIntent().getStringArrayExtra("jiazhushi_arr");
        }
        backList = new ArrayList<String>();
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(title);
        mTitle.setLeftButton("", new OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                // Left title button: the same collect-and-return as onBackPressed, but it hides
                // the keyboard first. It calls super.onBackPressed directly, so the override's
                // collection does not run a second time.
                for (HashMap<String, String> temp : list) {
                    if (temp.get("flag").equals("true")) {
                        backList.add(temp.get("content"));
                    }
                }
                if (backList.size() > 0) {
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("list", backList);
                    bundle.putInt("flag", flag);
                    intent.putExtras(bundle);
                    intent.putExtra("alllist", list);

                    setResult(RESULT_OK, intent);
                    KeyboardUtil.hideSoftInput(DataChoiceActivity.this);
                    DataChoiceActivity.super.onBackPressed();
                } else {
                    if (flag == 1) {
                        T.show(DataChoiceActivity.this, "请选择并发症类型", 1000);
                    } else {
                        T.show(DataChoiceActivity.this, "请选择家族史", 1000);
                    }
                }
            }
        });
        lv = (ListView) findViewById(R.id.lv);
        bt_selectall = (Button) findViewById(R.id.bt_selectall);
        bt_cancel = (Button) findViewById(R.id.bt_cancelselectall);
        bt_deselectall = (Button) findViewById(R.id.bt_deselectall);
        bt_confirmdelete = (Button) findViewById(R.id.bt_confirmdelete);
        tv_show = (TextView) findViewById(R.id.tv);
        list = new ArrayList<HashMap<String, String>>();
        dataListB = new ArrayList<HashMap<String, String>>();
        dataListJ = new ArrayList<HashMap<String, String>>();

        // The extra is expected to be an ArrayList of String maps. It replaces the empty list
        // created just above.
        if (flag == 1) {
            dataListB = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("dataListB");
        }
        if (flag == 2) {
            dataListJ = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("dataListJ");
        }
        // Must run after flag, the option array and the earlier selection are loaded, and before
        // the adapter is built, because the adapter is given list itself.
        initDate();
        mAdapter = new DataChoiceAdapter(list, this);
        lv.setAdapter(mAdapter);

        // Routes through onBackPressed, so this button closes the screen only when at least one
        // row is ticked.
        bt_selectall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every ticked row and lowers checkNum once per cleared row. Rows already
                // unticked are left alone.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("flag").equals("true")) {
                        list.get(i).put("flag", "false");
                        checkNum--;
                    }
                }
                dataChanged();
            }
        });
        bt_deselectall.setOnClickListener(new OnClickListener() {
            // 如果选中情况：选中变不选中，不选中变选中
            @Override
            public void onClick(View v) {

                // Inverts every row. For example, flags [false, true, false] become [true, false,
                // true], and checkNum goes down 1 and up 2, a net change of +1.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("flag").equals("true")) {
                        list.get(i).put("flag", "false");
                        checkNum--;
                    } else {
                        list.get(i).put("flag", "true");
                        checkNum++;
                    }
                }

                dataChanged();
            }
        });
        bt_confirmdelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得所有选中的条目
                for (HashMap<String, String> temp : list) {
                    if (temp.get("flag").equals("true")) {
                        backList.add(temp.get("content"));
                    }
                }

                // Unlike the back paths, this button closes the screen even when backList is
                // empty.
                checkNum = 0;
                dataChanged();
                // The intent is only handed to setResult, so it reaches the caller as result data.
                // The named class is not started here.
                Intent intent = new Intent(DataChoiceActivity.this, DetailInfoActivity.class);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("list", backList);
                bundle.putInt("flag", flag);
                intent.putExtras(bundle);
                intent.putExtra("alllist", list);

                setResult(RESULT_OK, intent);
                finish();

            }
        });
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Toast.makeText(DataChoiceActivity.this, "当前位置：" + arg2, Toast.LENGTH_SHORT);

                // The ViewHolder comes from the row view's tag, so the adapter must set it for
                // each row.
                ViewHolder holder = (ViewHolder) arg1.getTag();
                // Row 0 acts as an exclusive "none" entry, and its flag decides which branch below
                // runs.
                String isChoice = list.get(0).get("flag");// 无、均checked？true
                boolean otherisChoice = false;// 有、均checked？true
                // otherisChoice is computed only for taps on row 0. Its loop also checks row 0,
                // which is always false by the time the value is used.
                if (arg2 == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("flag").equals("true")) {
                            otherisChoice = true;
                            break;
                        }
                    }
                }

                // Row 0 is ticked and tapped again, so it is unticked and the other rows become
                // tappable again.
                if (isChoice.equals("true") && arg2 == 0) {
                    // 当前位置、有任一选中
                    holder.cb.toggle();
                    list.get(arg2).put("flag", "false");
                    checkNum -= 1;

                } else if (isChoice.equals("true") && arg2 != 0) {

                    // 已选中“无”时，其他条目不可选
                } else if (isChoice.equals("false") && arg2 != 0) {

                    // 当前位置、无选中
                    holder.cb.toggle();
                    // The checkbox is toggled first, and its new state then decides the stored
                    // flag and the change to checkNum.
                    if (holder.cb.isChecked()) {
                        list.get(arg2).put("flag", "true");
                        list.get(arg2).put("index", String.valueOf(arg2));
                        checkNum += 1;
                    } else {
                        list.get(arg2).put("flag", "false");
                        checkNum -= 1;
                    }
                } else if (isChoice.equals("false") && arg2 == 0 && !otherisChoice) {

                    // 均无选中、当前位置
                    holder.cb.toggle();
                    // Row 0 can be ticked only while no other row is ticked. For example, with row
                    // 2 ticked, a tap on row 0 reaches the final empty branch and nothing changes.
                    if (holder.cb.isChecked()) {
                        list.get(arg2).put("flag", "true");
                        list.get(arg2).put("index", String.valueOf(arg2));
                        checkNum += 1;
                    } else {
                        list.get(arg2).put("flag", "false");
                        checkNum -= 1;
                    }
                } else if (isChoice.equals("false") && arg2 == 0) {

                }
                tv_show.setText("");
            }
        });
    }

    /**
     * Builds one row per option string, starting each as unticked. flag values other than 1 or 2
     * leave list empty.
     */
    private void initDate() {

        if (flag == 1) {
            for (int i = 0; i < str_bingfazheng.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", str_bingfazheng[i]);
                map.put("flag", "false");
                // Only complication rows get "index" here, holding their position in the option
                // array.
                map.put("index", String.valueOf(i));
                for (HashMap<String, String> temp : dataListB) {
                    // Copies the earlier flag for a matching "content". If several earlier entries
                    // match, the last one wins, and earlier entries that match no option are
                    // dropped.
                    if (temp.get("content").equals(str_bingfazheng[i])) {
                        map.put("flag", temp.get("flag"));
                    }
                }
                list.add(map);
            }
        }
        if (flag == 2) {
            for (int i = 0; i < str_jiazhushi.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", str_jiazhushi[i]);
                map.put("flag", "false");
                for (HashMap<String, String> temp : dataListJ) {
                    if (temp.get("content").equals(str_jiazhushi[i])) {
                        map.put("flag", temp.get("flag"));
                    }
                }
                list.add(map);
            }
        }
    }

    /**
     * Called after bulk changes to the maps, so the list view redraws from their current flags.
     */
    private void dataChanged() {
        // 通知listView刷新
        mAdapter.notifyDataSetChanged();
        tv_show.setText("");
    }

    /** 按下返回键会调用此方法 **/
    public void onBackPressed() {
        // 获得选中项集合
        Log.i("123", "data--猴子---fffff");
        // Scans the current maps so that taps and bulk changes made so far are included in the
        // result.
        for (HashMap<String, String> temp : list) {
            if (temp.get("flag").equals("true")) {
                backList.add(temp.get("content"));
            }
        }
        if (backList.size() > 0) {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list", backList);
            bundle.putInt("flag", flag);
            intent.putExtras(bundle);
            intent.putExtra("alllist", list);

            setResult(RESULT_OK, intent);
            super.onBackPressed();
        } else {
            if (flag == 1) {
                T.show(DataChoiceActivity.this, "请选择并发症类型", 1000);
            } else {
                T.show(DataChoiceActivity.this, "请选择家族史", 1000);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isFlag is inherited from SwipeBackActivity, and analytics run only when it is set.
        if (isFlag) {
            if (flag == 1) {
                // The event name follows flag. Any value other than 1 is logged as "family".
                MobclickAgent.onEvent(this, "concurrent");
            } else {
                MobclickAgent.onEvent(this, "family");
            }
            MobclickAgent.onResume(this);
            MobclickAgent.onPageStart(getClass().getName());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFlag) {
            MobclickAgent.onPageEnd(getClass().getName());
            MobclickAgent.onPause(this);
        }

    }

}
