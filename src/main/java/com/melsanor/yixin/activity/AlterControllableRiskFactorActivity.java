/*
 * Lets the user edit either the controllable risk factors (flag 0) or the safety factors (flag 1)
 * recorded for a date passed in the launching Intent. At startup it reads flag and date, then
 * fetches the factor list for that date. The response fills riskData or safeData plus a JSON
 * object of current values, and updateView binds the matching adapter. Tapping a row opens an
 * editor activity, and the results it returns are collected in updataMap; btn_next then builds a
 * JSON body from that map and posts it. One requestCallBack serves every request and branches on
 * the transtype field, which is set before each call.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.melsanor.yixin.model.AlterControllableRiskFactorBean;
import com.melsanor.yixin.model.AlterControllableSafeFactorBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改可控危险因素页
 */
public class AlterControllableRiskFactorActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener {
    @ViewInject(R.id.title)
    TitleView title;
    /**
     * Shown in the header and sent as created_time, both in the list query and in the update body.
     */
    String date;//传递的时间

    //一级页面时间
    @ViewInject(R.id.tv_alter_date)
    TextView tv_alter_date;
    @ViewInject(R.id.lv_alter_controllable_risk_factors)
    ListView alter_controllable_risk_factors;
    //JSON对象
    private JSONObject updateJsonObejct;
    int index;
    /**
     * Read from the Intent extra, with a default of 0. A value of 0 selects risk factors and 1
     * selects safety factors; any other value sets no title, request or adapter.
     */
    int flag;//传递的标志位
    int flags;
    /**
     * Edits waiting to be uploaded, keyed by factor name. A later edit to the same name replaces
     * the earlier value, and the map is emptied right after an update is posted.
     */
    Map<String, String> updataMap = new HashMap<String, String>();//修改的参数键值对
    private List<AlterControllableRiskFactorBean.RiskDetail>riskData;//可控危险因素数据
    private List<AlterControllableSafeFactorBean.SafeDetail>safeData;//可控安全因素数据
    /**
     * Current values keyed by factor name, parsed from the response's user_data string. It stays
     * null until a risk list response has been parsed.
     */
    JSONObject riskValueDataJSON;//可控危险因素User_data
    JSONObject safeValueDataJSON;//安全性因素User_data
    /**
     * Tells which request is in flight. It is assigned just before each get2 or send2 so the
     * shared callback knows how to treat the response.
     */
    HttpTransType transtype;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_controllable_risk_factors);
        // Injection must run first, because initView dereferences title and tv_alter_date, which
        // stay null until ViewUtils fills them.
        ViewUtils.inject(this);
        XXApp.getInstance().addActivity(this);
        // initView sets flag, which initDate then reads to choose the list query, so these calls
        // must stay in this order.
        initView();
        initEvents();
        initDate();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// The analytics event and page start are recorded only when isFlag is set. onPause uses
		// the same guard so that starts and ends stay paired.
		if (isFlag) {
			MobclickAgent.onEvent(this, "XGKKWXAQYS");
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

	private void initView() {
        flag=getIntent().getIntExtra("flag", 0);
        date=getIntent().getStringExtra("date");
        if (flag==0) {
            title.setTitle("修改可控危险因素");
        }else if (1==flag) {
            title.setTitle("修改安全性因素");
        }
        // Passing this as the listener routes the left button to onClick below, which closes the
        // screen.
        title.setLeftButton("", this);
        tv_alter_date.setText(date);
    }

    private void initDate() {
        //加载提示
        BaseActivity.showDialog2(this, "加载中...");
        // Only the request_type parameter differs between the two flags; date is appended to the
        // query string as created_time without encoding.
        if (flag==0) {
            transtype=HttpTransType.getRiskList;
            get2("https://api.health-data.example:8293/dc/getdclist/?request_type=kekongweixianyinsu_list&created_time=" + date);
        }else if (1==flag) {
            transtype=HttpTransType.getSafeList;
            get2("https://api.health-data.example:8293/dc/getdclist/?request_type=securityindex_list&created_time=" + date);
        }
    }

    private void initEvents() {

    }

    @OnClick(
            {R.id.btn_next,R.id.rl_age, R.id.rl_sex, R.id.rl_weight, R.id.rl_height,
                    R.id.rl_waist, R.id.rl_urinaryDiameter, R.id.rl_fbg, R.id.rl_ua})
    public void click(View view) {
        switch (view.getId()) {

            case R.id.btn_next:
                // If nothing has been edited yet, a warning is shown and no request is sent.
                if (updataMap.size()==0) {
                    Toast.makeText(this, "请您先修改数据在保存", Toast.LENGTH_SHORT).show();
                }else {
                    BaseActivity.showDialog2(this, "加载中...");
                    if (flag==0){
                        transtype=HttpTransType.setUpdateRiskFactor;
                    }else if (1==flag){
                        transtype=HttpTransType.setUpdateSafeFactor;
                    }
                    // updateJsonDate builds a fresh object on each call, so the printed body and
                    // the posted body are built separately from the same map contents.
                    System.out.println("0000000000000000000000000000000000000提交修改后的数据"+updateJsonDate().toString());
                    send2("https://api.health-data.example:8293/dc/datacenterinforset/", updateJsonDate());
                    // The map is cleared as soon as the post is issued, before any response
                    // arrives, so after a failed save the pending edits are gone and must be
                    // entered again.
                    updataMap.clear();
                }
                break;
        }
    }
    /**
     * Two values stand for list fetches (risk and safety) and two for saving updates; the callback
     * handles each differently.
     */
    public static enum HttpTransType {
        getRiskList, getSafeList, setUpdateRiskFactor, setUpdateSafeFactor
    }
    public void get2(String url) {
        NetUtil.get2(this, url, requestCallBack);
    }

    public void send2(String url, JSONObject object) {
        Util.print(url);
        NetUtil.post(this, url, object, requestCallBack);
    }


    /**
     * Shared by every request. It dismisses the loading dialog first, then branches on transtype.
     */
    RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            BaseActivity.dissMissDialog2(AlterControllableRiskFactorActivity.this);
            Gson gson = new Gson();

            if (transtype == HttpTransType.getRiskList) {
                System.out.println("00000000000000000000000000000000000000000000000危险"+responseInfo.result);
                // Gson maps the whole response into the bean. Its data list backs MyRiskAdapter
                // and the position lookups in the row click handler.
                AlterControllableRiskFactorBean bean=gson.fromJson(responseInfo.result,AlterControllableRiskFactorBean.class);
                riskData=bean.data;
                //received User_data
                try {
                    // user_data is a JSON string nested inside the response, so it is parsed a
                    // second time into name-to-value pairs. A JSONException here is only printed
                    // and leaves riskValueDataJSON unchanged, and updateView still runs.
                    String valueData=new JSONObject(responseInfo.result).getString("user_data");
                    if (valueData!=null){
                        riskValueDataJSON=new JSONObject(valueData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateView();

            } else if (transtype == HttpTransType.getSafeList) {
                System.out.println("00000000000000000000000000000000000000000000000安全"+responseInfo.result);
                AlterControllableSafeFactorBean bean=gson.fromJson(responseInfo.result,AlterControllableSafeFactorBean.class);
                safeData=bean.data;
                //received User_data
                try {
                    // Same double parse as the risk branch, but into safeValueDataJSON.
                    String valueData=new JSONObject(responseInfo.result).getString("user_data");
                    if (valueData!=null){
                        safeValueDataJSON=new JSONObject(valueData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateView();

            }
            else if (transtype == HttpTransType.setUpdateRiskFactor) {
                // After a successful save the screen closes through onBackPressed, with the soft
                // keyboard hidden first.
                Toast.makeText(AlterControllableRiskFactorActivity.this, "保存修改可控危险因素成功", Toast.LENGTH_SHORT).show();
                KeyboardUtil.hideSoftInput(AlterControllableRiskFactorActivity.this);
                AlterControllableRiskFactorActivity.this.onBackPressed();

            }
            else if (transtype == HttpTransType.setUpdateSafeFactor) {
                Toast.makeText(AlterControllableRiskFactorActivity.this, "修改可控安全因素成功", Toast.LENGTH_SHORT).show();
                KeyboardUtil.hideSoftInput(AlterControllableRiskFactorActivity.this);
                AlterControllableRiskFactorActivity.this.onBackPressed();

            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            BaseActivity.dissMissDialog2(AlterControllableRiskFactorActivity.this);
            // When a list fetch fails, only a toast is shown; updateView is never called, so the
            // list stays without an adapter.
            if (transtype == HttpTransType.getRiskList) {
                Toast.makeText(AlterControllableRiskFactorActivity.this, "获取可控危险因素失败", Toast.LENGTH_LONG).show();
            }  else if (transtype == HttpTransType.getSafeList) {
                Toast.makeText(AlterControllableRiskFactorActivity.this, "获取可控安全因素失败", Toast.LENGTH_LONG).show();
            }  else if (transtype == HttpTransType.setUpdateRiskFactor) {
                // A failed save also closes the screen, after telling the user to edit again.
                Toast.makeText(AlterControllableRiskFactorActivity.this, "修改可控危险因素失败，请重新修改", Toast.LENGTH_LONG).show();
                KeyboardUtil.hideSoftInput(AlterControllableRiskFactorActivity.this);
                AlterControllableRiskFactorActivity.this.onBackPressed();
            }  else if (transtype == HttpTransType.setUpdateSafeFactor) {
                Toast.makeText(AlterControllableRiskFactorActivity.this, "修改可控安全因素失败，请重新修改", Toast.LENGTH_LONG).show();
                KeyboardUtil.hideSoftInput(AlterControllableRiskFactorActivity.this);
                AlterControllableRiskFactorActivity.this.onBackPressed();
            }
        }
    };

    @Override
    public void onClick(View button) {
        // Hides the keyboard before leaving so it does not stay open over the previous screen.
        KeyboardUtil.hideSoftInput(this);
        onBackPressed();
    }

    /**
     * 根据用户数据刷新数据
     */
    protected void updateView() {
        // A new adapter is created each time a list arrives. The adapters read riskData or
        // safeData directly, so those fields must be set before this runs.
        alter_controllable_risk_factors.setSelector(R.drawable.myself_list_bg);
        if(flag==0) {
            alter_controllable_risk_factors.setAdapter(new MyRiskAdapter());
        }else if (1==flag){
            alter_controllable_risk_factors.setAdapter(new MySafeAdapter());
        }
        alter_controllable_risk_factors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The factor label is read back from the tapped row's text, which the adapters
                // fill from content. The editor chosen therefore depends on the displayed text,
                // while position indexes the same list to fetch name, unit and range.
                TextView controllable_risk_factor = (TextView) view.findViewById(R.id.tv_controllable_risk_factor);
                final String factor = controllable_risk_factor.getText().toString().trim();
                // These four urine-test labels open RchdActivity with flag 4 and request code 205;
                // every other label opens AlterFactorsActivity with request code 204.
                if ("尿蛋白".equals(factor)||"尿酮体".equals(factor)||"尿白细胞".equals(factor)||"尿红细胞".equals(factor)){
                    Intent rchdIntent = new Intent(AlterControllableRiskFactorActivity.this, RchdActivity.class);
                    rchdIntent.putExtra("flag", 4);
                    rchdIntent.putExtra("factor", factor);
                  if (flag==0){
                    try {
                        String name=riskData.get(position).name;
                        rchdIntent.putExtra("name", name);
                        // get throws JSONException when name has no entry. The catch only prints
                        // it, so name is already in the Intent but valueDate is missing.
                        String valueDate=riskValueDataJSON==null?"":riskValueDataJSON.get(name)+"";
                        rchdIntent.putExtra("valueDate",valueDate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (1==flag){
                    try {
                        String name=safeData.get(position).name;
                        rchdIntent.putExtra("name", name);
                        String valueDate=safeValueDataJSON==null?"":safeValueDataJSON.get(name)+"";
                        rchdIntent.putExtra("valueDate",valueDate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The result comes back through onActivityResult, which branches on the result
                // code only.
                startActivityForResult(rchdIntent, 205);
            }else {
                    Intent acrfIntent = new Intent(AlterControllableRiskFactorActivity.this, AlterFactorsActivity.class);
                    acrfIntent.putExtra("factor", factor);
                    // Preset to an empty string so the extra exists even if the lookup below
                    // throws before overwriting it.
                    acrfIntent.putExtra("valueDate","");
                    if (flag==0) {
                        try {
                            acrfIntent.putExtra("flag", flag);
                            String name=riskData.get(position).name;
                            acrfIntent.putExtra("name", name);
                            String show_name=riskData.get(position).show_name;
                            acrfIntent.putExtra("show_name",show_name);
                            String unit=riskData.get(position).unit;
                            acrfIntent.putExtra("unit",unit);
                            String range=riskData.get(position).range;
                            acrfIntent.putExtra("range", range);
                            // Appending "" turns any stored value, number or string, into text. A
                            // null riskValueDataJSON gives an empty string.
                            String valueDate=riskValueDataJSON==null?"":riskValueDataJSON.get(name)+"";
                            acrfIntent.putExtra("valueDate",valueDate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (1==flag){
                        try {
                            acrfIntent.putExtra("flag", flag);
                            String name=safeData.get(position).name;
                            String show_name=safeData.get(position).show_name;
                            acrfIntent.putExtra("show_name",show_name);
                            acrfIntent.putExtra("name", name);
                            String unit=safeData.get(position).unit;
                            acrfIntent.putExtra("unit",unit);
                            String range=safeData.get(position).range;
                            acrfIntent.putExtra("range", range);
                            String valueDate=safeValueDataJSON==null?"":safeValueDataJSON.get(name)+"";
                            acrfIntent.putExtra("valueDate",valueDate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                // Request code 204 is passed but not checked when the result arrives.
                startActivityForResult(acrfIntent, 204);
            }

            }
        });
    }

    //activity返回接受数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, so whichever editor returns a given code
        // is handled the same way.
        switch (resultCode) {
            case 504: {
                // Result code 504 carries an integer index, which is stored as its decimal string
                // under the returned name. For example, name X with index 2 puts X→"2" into
                // updataMap.
                int index=data.getIntExtra("index", 0);
                String indexs=Integer.toString(index);
                int flags=data.getIntExtra("flag", 0);
                String names=data.getStringExtra("name");
                System.out.println("\u8fd4\u56de\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014names"+names+index+"flags="+flags);

                updataMap.put(names,indexs);
                System.out.println("\u96c6\u5408\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u5927\u5c0f"+ updataMap.size());
                break;
            }

            case 505:
                // Result code 505 carries a text value. Both flag branches store it the same way
                // under the returned name; when flag is neither 0 nor 1 the value is dropped.
                if (flag==0) {
                    String updateValue = data.getStringExtra("updateValue");
                    String names = data.getStringExtra("name");
                    System.out.println("\u8fd4\u56de\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014" + names + ":" + updateValue);
                    updataMap.put(names, updateValue);
                    System.out.println("\u8fd4\u56de\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u5927\u5c0f" + updataMap.size());
                }else if (flag==1){
                    String updateValue = data.getStringExtra("updateValue");
                    String names = data.getStringExtra("name");
                    System.out.println("\u5b89\u5168\u56e0\u7d20\u8fd4\u56de\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014" + names + ":" + updateValue);
                    updataMap.put(names, updateValue);
                    System.out.println("\u5b89\u5168\u56e0\u7d20\u96c6\u5408\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u5927\u5c0f" + updataMap.size());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //更新上传JSON
    public JSONObject updateJsonDate() {
        // Builds the upload body: one top-level key, chosen by flag, wraps an inner object holding
        // created_time plus every pending edit. For example, flag 0, date D and updataMap {a=1}
        // give {"kekongweixianyinsu":{"created_time":D,"a":"1"}}.
        updateJsonObejct = new JSONObject();
        JSONObject updateDetailJsonObject = new JSONObject();

        try {
            if (flag==0) {
                // The inner object is attached before it is filled. org.json keeps the reference,
                // so the puts made afterwards still show up in the result.
                updateJsonObejct.put("kekongweixianyinsu", updateDetailJsonObject);//可控危险因素
            }else if (1==flag){
                updateJsonObejct.put("securityindex",updateDetailJsonObject);//可控安全因素
            }
            // Edits are written after this line, so a pending edit named created_time would
            // replace it.
            updateDetailJsonObject.put("created_time",date);

            // Every map value is a String, so the 504 indexes are sent as strings too.
            if (updataMap.size() != 0) {
                Set<String> keySet = updataMap.keySet();
                for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    String value = updataMap.get(key);
                    updateDetailJsonObject.put(key, value);
                    System.out.println("000000000000000000000000000000000000000000000" + key + "value=" + value);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateJsonObejct;
    }

    /**
     * Binds riskData rows. getItem and getItemId return fixed values; the click listener does not
     * use them and indexes riskData by position directly.
     */
    public class MyRiskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return riskData.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A recycled row is reused together with its cached ViewHolder; a new row is inflated
            // and tagged only when no row is passed in.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(AlterControllableRiskFactorActivity.this, R.layout.item_alter_controllable_risk_factor, null);
                holder.tv_controllable_risk_factor = (TextView) view.findViewById(R.id.tv_controllable_risk_factor);
                view.setTag(holder);
            }

            // Each row shows the entry's content field, which the click handler later reads back
            // to choose an editor.
            holder.tv_controllable_risk_factor.setText(riskData.get(position).content);


            return view;
        }
    }

    /**
     * Used by both adapters, which inflate the same row layout. It caches the label view so
     * findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView tv_controllable_risk_factor;
    }

    //可控安全因素
    public class MySafeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Same binding as MyRiskAdapter, but reads safeData, the list used when flag is 1.
            return safeData.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(AlterControllableRiskFactorActivity.this, R.layout.item_alter_controllable_risk_factor, null);
                holder.tv_controllable_risk_factor = (TextView) view.findViewById(R.id.tv_controllable_risk_factor);
                view.setTag(holder);
            }
                // Shows content, as in the risk adapter, so the same urine-label check in the
                // click handler applies here.
                holder.tv_controllable_risk_factor.setText(safeData.get(position).content);


            return view;
        }
    }
}
