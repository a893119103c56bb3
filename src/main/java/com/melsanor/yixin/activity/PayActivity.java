/*
 * Lets the user buy a sugar-bean package through WeChat Pay. On create it fetches the product
 * list. The user then taps a row and the payment checkbox, and the next button posts an order; the
 * response is copied into a PayReq and handed to the WeChat API. All three HTTP calls share one
 * RequestCallBack that branches on the transtype field, so transtype must hold the right value
 * before each request goes out. On any resume after the first, if an order exists, the screen asks
 * the server for that order's status by trade_no and shows a success or failure dialog.
 */
package com.melsanor.yixin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.model.SugarOrderState;
import com.melsanor.yixin.model.SugarProductBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener {

	/**
	 * 顶部导航条
	 */
	@ViewInject(R.id.title)
	TitleView title;
	
	private String tag = "PayActivity";
	
	/**
	 * 展示即将充值的糖豆数
	 */
	@ViewInject(R.id.lv_show_sugar)
	ListView lv_show_sugar;
		
	/**
	 * 微信支付的 checkbox
	 */
	@ViewInject(R.id.cb_weixin_pay)
	CheckBox cb_weixin_pay;
	
	/**
	 * 支付宝支付的 checkbox
	 */
	@ViewInject(R.id.cb_zhifubao_pay)
	CheckBox cb_zhifubao_pay;
	
	/**
	 * 查看充值协议的布局
	 */
	@ViewInject(R.id.rl_show_agreement)
	RelativeLayout rl_show_agreement;
	
	/**
	 * 展示需要支付的数额
	 */
	@ViewInject(R.id.tv_need_pay)
	TextView tv_need_pay;
	
	/**
	 * 下一步 button
	 */
	@ViewInject(R.id.btn_next)
	Button btn_next;
	
	/**
	 * 充值的手机号
	 */
	@ViewInject(R.id.tv_recharge_num)
	TextView recharge_num;
	
	
	/**
	 * 封装了获取商品列表的相关数据
	 */
	List<SugarProductBean.ProductDetail> list;

	/**
	 * json解析框架，专门集合json的序列化和反序列化
	 */
	Gson gson;
	
	
	/**
	 * Filled from the tapped list row; stays 0 until a row is chosen, and is sent as product_id in
	 * the order body.
	 */
	int product_id; //产品ID
	 
	int uid; // 用户ID
	
	/**
	 * Raw money string of the selected product in fen, sent unchanged as total_fee; empty until a
	 * row is tapped.
	 */
	private String product_ori_price = "";

	/**
	 * One order body reused across clicks; put replaces existing keys, so a second submission
	 * overwrites the first one's values.
	 */
	private JSONObject addSugar;
	
	private JSONObject sugarOder; //请求成功后返回的json
	
	/**
	 * Null until an order response is parsed; genPayReq_from_bbt_reponse_data reads the payment
	 * fields from it and onResume reads trade_no.
	 */
	private JSONObject orderJsonObject; // 从sugarOder中拿到的 $data = json($payments)
	
	String userPhone; // 充值的手机号码



	/**
	 * Tells the shared requestCallBack which of the three requests a response belongs to.
	 */
	public enum HttpTransType {
		getProductList, sendOrderInfo, checkOrderStatus 
	};

	/**
	 * Set by initData for the list fetch, by the next button for the order and by onResume for the
	 * status check.
	 */
	HttpTransType transtype;
	
	/**
	 * onResume()的调用次数，大于0时表示从支付方返回
	 */
	private int num = 0;
	// IWXAPI 是第三方app和微信通信的openapi接口
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * 发给微信的支付请求
     */
    PayReq req;
    
    /**
     * 提前搜集手机的ip 地址
     */
    String ip;
    
    /**
     * Holds the most recently created result dialog; the buttons of both dialogs dismiss through
     * this field.
     */
    private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Must run before initData, which uses the injected title, list and phone views and would
		// find them null otherwise.
		ViewUtils.inject(PayActivity.this);
		XXApp.getInstance().addActivity(this);
		initData();
		BaseActivity.showDialog2(PayActivity.this, "加载中...");
		// transtype is already getProductList from initData, so the callback takes the list branch
		// for this response.
		get2("https://api.service.example:8293/api/pay/product/list/?type=1");
	}
	
	RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// 消失dialog
			BaseActivity.dissMissDialog2(PayActivity.this);
			// Every request kind ends here on failure; transtype is left as it was and only a
			// toast is shown.
			System.out.println(tag+"...................................." +
					"请求失败"+msg+" arg[0]" + error.toString());
			Toast.makeText(PayActivity.this, "请求失败,请检查您的网络", Toast.LENGTH_LONG).show();
		}

		// 服务器返回response
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 消失dialog
			BaseActivity.dissMissDialog2(PayActivity.this);
			/**
			 * 创建Gson
			 */
			gson = new Gson();
			if (transtype == HttpTransType.getProductList) {
				System.out.println(tag+"...................................." +
						responseInfo.result);
				SugarProductBean sugarProduce = gson.fromJson(responseInfo.result,
						SugarProductBean.class);
				System.out.println(tag+"...................................." +
						sugarProduce.data.get(0).money);
				// Replaces any earlier list, and the new adapter and item listener are built over
				// it.
				list = sugarProduce.data;
				lv_show_sugar.setAdapter(new SugarListAdapter());
				// 改变显示状态
				renewView();
			} else if (transtype == HttpTransType.sendOrderInfo) { // 当Httprequest的transtype是 sendOrderInfo时
				Log.d("charge", "发送订单信息--POST返回结果---------------------------"+responseInfo.result);
				try {
					// The outer object holds the order under data; getString returns that value as
					// text and the next line parses it into its own object.
					sugarOder = new JSONObject(responseInfo.result);
					/**
					 * 提交订单成功之后，返回数据
					 */
					String o = sugarOder.getString("data");
					JSONObject j = new JSONObject(o);
					orderJsonObject = j;
					System.out.println("...............................提交订单成功的数据"+
							orderJsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 启动微信支付
				genPayReq_from_bbt_reponse_data();
		  		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		  		msgApi.sendReq(req);
			} else if(transtype == HttpTransType.checkOrderStatus){ // 返回从服务器请求校验结果
				System.out.println("................................测试接口--get返回结果-------"+responseInfo.result);
				SugarOrderState sugarState = gson.fromJson(responseInfo.result, SugarOrderState.class); // 将数据转化为字段
				System.out.println("......................"+sugarState.order.order_status_desc);
				// A null order_status also lands in the failure branch, because the comparison is
				// made on the literal.
				if ("3".equals(sugarState.order.order_status)) { // 状态3表示支付成功
					// 校验成功，显示成功对话框 
					System.out.println(".......................................支付成功");
					showPushSuccessDialog();
				} else { // 其他支付失败
					System.out.println(".......................................支付失败");
					showPushFailureDialog();
				}
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created once and reused; each order response overwrites its fields.
		req = new PayReq();
		//IWXAPI 是第三方app和微信通信的openapi接口
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		addSugar = new JSONObject();
		sugarOder = new JSONObject();
		title.setTitle("糖豆充值");
		title.setLeftButton("",this);
		lv_show_sugar.setDividerHeight(0);
		lv_show_sugar.setSelector(android.R.color.transparent);
		transtype = HttpTransType.getProductList;
		
		// 获取服务器需要提交的用户信息
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		
		userPhone = PreferenceUtils.getPrefString(mActivity, "mobile", "");
		recharge_num.setText(userPhone);
		
		//提前获取手机的IP地址
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// The dotted form goes into the order's ip field.
		ip = intToIp(ipAddress);
	}
	
	/**
	 * getIpAddress packs the lowest octet first, so the bytes are read from the low end; for
	 * example 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i) {     

        return (i & 0xFF ) + "." +      
        ((i >> 8 ) & 0xFF) + "." +      
        ((i >> 16 ) & 0xFF) + "."  
        +  (i >> 24 & 0xFF) ;   
	}
	
	/**
	 * Issues a GET whose response goes to the shared requestCallBack, so transtype must already be
	 * set.
	 */
	public void get2(String url){
		NetUtil.get2(this, url, requestCallBack);
	}



	/**
	 * Handles the title's left button: it hides the keyboard, then goes back.
	 */
	@Override
	public void onClick(View v) {
		// 隐藏软键盘
		KeyboardUtil.hideSoftInput(PayActivity.this);
		this.onBackPressed();
	}
	
	@OnClick({R.id.btn_next,R.id.rl_show_agreement,R.id.rtl_weixin_pay,R.id.rtl_zhifubao_pay})
	public void click(View view){
		switch(view.getId()){
		
		case R.id.btn_next:
			transtype = HttpTransType.sendOrderInfo; // 此次http请求为请求服务器订单数据
			System.out.println("............................................."+tv_need_pay.getText().toString().trim());
			// Submission is blocked only when the text is exactly "0"; a selected product of 600
			// fen shows "6.0" and passes.
			boolean ishas = "0".equals(tv_need_pay.getText().toString().trim());
			if (ishas) {
				Toast.makeText(PayActivity.this, "请选择要购买的产品", Toast.LENGTH_SHORT).show();
			} else if (!cb_weixin_pay.isChecked()) {
				Toast.makeText(PayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			} else { // 提交订单数据
				// 需要提交的参数：产品id，系统类型，ip，订单的数额
				try {
					if (Integer.toString(product_id) != null) {
						addSugar.put("product_id", product_id);
					}
					addSugar.put("os_type", "android");
					if (ip != null && !ip.toString().trim().equals("")) {
						addSugar.put("ip", ip);
					} else {
						// The loopback address is sent when no IP string was collected.
						addSugar.put("ip", "127.0.0.1");
					}
					addSugar.put("total_fee",product_ori_price); // 订单物品的总金额，以分为单位，比如1，代表0.01元
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BaseActivity.showDialog2(PayActivity.this, "加载中");
				// The user id is part of the path; the response is handled by the sendOrderInfo
				// branch.
				send2("https://api.service.example:8293/api/pay/weixin/order/"+uid+"/", addSugar);
				
			}
			break;
		case R.id.rl_show_agreement:	//查看充值协议
			Intent intentShowAgree = new Intent(PayActivity.this, Agreement_HTML5.class);
			intentShowAgree.putExtra("flag", 1);
			startActivity(intentShowAgree);
			break;
		case R.id.rtl_weixin_pay:
			System.out.println("......................支付宝相对布局");
			// The two payment rows act as a toggle pair: checking one unchecks the other, and
			// tapping a checked row leaves neither checked.
			if (cb_weixin_pay.isChecked()) {
				cb_weixin_pay.setChecked(false);
			} else {
				cb_weixin_pay.setChecked(true);
				cb_zhifubao_pay.setChecked(false);
			}
			break;

		case R.id.rtl_zhifubao_pay:
			if (cb_zhifubao_pay.isChecked()) {
				cb_zhifubao_pay.setChecked(false);
			} else {
				
				cb_zhifubao_pay.setChecked(true);
				cb_weixin_pay.setChecked(false);
			}
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 如果num大于0的时候，说明之前已经在支付界面支付过。
		 */
		if (num > 0) {
			transtype = HttpTransType.checkOrderStatus;
			try {
				// With no order yet, no request is made, so a resume before any order (for
				// example, back from the agreement page) does nothing.
				if (orderJsonObject != null) {
					BaseActivity.showDialog2(PayActivity.this, "加载中");
					System.out.println(orderJsonObject.getString("trade_no"));
					get2("https://api.service.example:8293/api/pay/weixin/result/" + uid + "/?trade_no="
							+ orderJsonObject.getString("trade_no"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Counts resumes; the first one, which follows onCreate, skips the status check because
		// num is still 0 there.
		num++;
	}
	
	/**
	 * 内部类
	 */
	public class SugarListAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;		
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row's ViewHolder from its tag and inflates and tags a new row only
		 * when none is passed in.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			SugarProductBean.ProductDetail aBean = list.get(position);
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(PayActivity.this, R.layout.item_show_sugar, null);
				holder.tv_sugar_count = (TextView) view.findViewById(R.id.tv_sugar_count);
				holder.tv_sugar_price = (TextView)view.findViewById(R.id.tv_sugar_price);
				holder.ck_sf = (CheckBox) view.findViewById(R.id.ck_sf);
				view.setTag(holder);
			}
			holder.tv_sugar_count.setText(aBean.points);
			// money is in fen, so "250" shows as 2.5.
			holder.tv_sugar_price.setText(String.valueOf( Double.parseDouble(aBean.money) / 100));
			return view;
		}

	}

	class ViewHolder {
		TextView tv_sugar_count;
		TextView tv_sugar_price;
		CheckBox ck_sf;
	}
	
	
	public void send2(String url,final JSONObject object)
	{ 
		Util.print(url);
		NetUtil.post(this, url, object, requestCallBack);
	}
	
	/**
	 * Called after each product list load to attach the row selection handler.
	 */
	private void renewView(){
		lv_show_sugar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getChildAt covers only the rows currently on screen; the loop resets each of
				// them to the unselected colours and unchecks it.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (v==null) {
						break;
					}
					CheckBox cb = (CheckBox)v.findViewById(R.id.ck_sf);
					cb.setChecked(false);
					TextView tCT = (TextView) v.findViewById(R.id.tv_sugar_count);
					TextView tUC = (TextView) v.findViewById(R.id.tv_sugar_unit);
					TextView tCP = (TextView) v.findViewById(R.id.tv_sugar_price);
					TextView tUP = (TextView) v.findViewById(R.id.tv_sugar_price_unit);
					tCT.setTextColor(getResources().getColor(R.color.text_unselector));
					tUC.setTextColor(getResources().getColor(R.color.text_unselector));
					tCP.setTextColor(getResources().getColor(R.color.text_unselector));
					tUP.setTextColor(getResources().getColor(R.color.text_unselector));
				}
				
				// After the reset, only the tapped row is checked and highlighted.
				CheckBox cb = (CheckBox)view.findViewById(R.id.ck_sf);
				cb.setChecked(true);
				TextView tCT = (TextView) view.findViewById(R.id.tv_sugar_count);
				TextView tUC = (TextView) view.findViewById(R.id.tv_sugar_unit);
				TextView tCP = (TextView) view.findViewById(R.id.tv_sugar_price);
				TextView tUP = (TextView) view.findViewById(R.id.tv_sugar_price_unit);
				tCT.setTextColor(getResources().getColor(R.color.text_selector));
				tUC.setTextColor(getResources().getColor(R.color.text_selector));
				tCP.setTextColor(getResources().getColor(R.color.text_selector));
				tUP.setTextColor(getResources().getColor(R.color.text_selector));
				
				// The amount is shown in yuan, while product_ori_price keeps the original fen
				// string for total_fee.
				tv_need_pay.setText(String.valueOf( Double.parseDouble(list.get(position).money) / 100));
				product_ori_price = list.get(position).money.toString().trim(); // 保存原始价格（分），提交订单时使用
				
				product_id = Integer.parseInt(list.get(position).product_id);
				if (Integer.toString(product_id) == null || Integer.toString(product_id).toString().trim().equals("")) {
					Toast.makeText(PayActivity.this, "请选择购买糖豆的种类", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	// 显示支付成功对话框
	public void showPushSuccessDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				PayActivity.this, R.style.dialog_web);
		View view = View.inflate(PayActivity.this, R.layout.dialog_pay_success, null);
		alertDialog.setView(view);
		Button bt_pay_success_sure = (Button) view.findViewById(R.id.bt_pay_success_sure);
		bt_pay_success_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 返回上一页
				onBackPressed();
			}
		});
		// Overwrites the shared dialog field so the button's dismiss acts on this dialog.
		dialog = alertDialog.create();
		dialog.setCanceledOnTouchOutside(true); // 表示点击其他地方，dialog消失
		dialog.show();

	}
	
	// 显示支付失败对话框
	public void showPushFailureDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				PayActivity.this, R.style.dialog_web);
		View view = View.inflate(PayActivity.this, R.layout.dialog_pay_failure, null);
		alertDialog.setView(view);
		// Failure only dismisses the dialog, leaving the user on this screen to try again.
		Button bt_pay_success_sure = (Button) view.findViewById(R.id.bt_pay_success_continue);
		bt_pay_success_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = alertDialog.create();
		dialog.setCanceledOnTouchOutside(true); // 表示点击其他地方，dialog消失
		dialog.show();

	}
	
	
	/**
	 * 在调用服务器返回的数据自己保存在PayReq对象中。
	 */
    private void genPayReq_from_bbt_reponse_data() {
    	// Copies the server's payment fields into req; a missing key throws at that line, so it
    	// and every later field keep their previous values.
    	try {
			req.packageValue =  orderJsonObject.getString("package");
			// timestamp is read as an int and written back as a decimal string, the form PayReq
			// holds.
			req.timeStamp = String.format("%d", orderJsonObject.getInt("timestamp"));
			req.sign     = orderJsonObject.getString("sign");
			req.appId          = orderJsonObject.getString("appid");
			req.partnerId      = orderJsonObject.getString("partnerid");
			req.prepayId       = orderJsonObject.getString("prepayid");
			req.nonceStr   = orderJsonObject.getString("noncestr");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
