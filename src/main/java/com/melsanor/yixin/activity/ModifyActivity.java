/*
 * Edits a single profile text field: the nickname when the "flag" extra is 0, or the institution
 * when it is 1. It then posts the new value to the userdetail endpoint through NetUtil.send with
 * the tag "ModifyActivity". The static handler processes the reply. On a what of 1 it saves the
 * returned nickname and institution to preferences and closes the screen, and on a what of 2 it
 * shows a failure toast. Static fields give that handler access to the most recently created
 * instance. onResume also reports a page visit to the server.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.UserResult;
import com.melsanor.yixin.model.result.UserextResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends SwipeBackActivity implements View.OnClickListener
 {
    /**
     * Chooses the field being edited; read from the intent extra "flag", defaulting to 0
     * (nickname).
     */
    private int flag;
    private int uid;
    private TitleView mTitle;
     /**
      * Static so the static handler can reach the screen, the edit field and the input manager;
      * each onCreate overwrites them, so they refer to the latest instance.
      */
     private static Activity myActivity;
	private static EditText et_modify;
	private Button btn_send;
	private static InputMethodManager mInputMethodManager;
	 String name,yiyuan;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        XXApp.getInstance().addActivity(this);
        MobclickAgent.updateOnlineConfig(this);
        myActivity=this;
        mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("修改");
		uid=PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		flag = getIntent().getIntExtra("flag", 0);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_modify = (EditText) findViewById(R.id.et_modify);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (flag) {
		case 0:
			name = getIntent().getStringExtra("name");
			et_modify.setText(name);
			break;
		case 1:
			yiyuan = getIntent().getStringExtra("yiyuan");
			et_modify.setText(yiyuan);
			break;
		default:
			break;
		}
		// Places the cursor after the prefilled text.
		et_modify.setSelection(et_modify.getText().toString().length());
		btn_send.setOnClickListener(this);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(ModifyActivity.this);
         		ModifyActivity.super.onBackPressed();// 退出activity
			}
		});
    }

	@Override
	public void onClick(View v) {
    	// Both objects are rebuilt on each click, so no field from an earlier send is carried into
    	// a new request.
    	JSONObject jsonObjectAll = new JSONObject();
    	JSONObject userjson = new JSONObject();
		switch (v.getId()) {
		case R.id.btn_send:
			// Blank input is rejected before any JSON is built or any request is sent.
			if (StringUtil.isBlank(et_modify.getText().toString())) {
				Util.sendToast(mActivity, "信息不能为空！");
				return;
			}
			if(et_modify.getText().toString()!=null){
	    		try {
	    			if (flag == 0) {
	    				// The nickname may count at most 16 under isRightNameOrNick, for example 8
	    				// Chinese characters or 16 other characters.
	    				if (!isRightNameOrNick(16, et_modify.getText().toString())) {
	    					Util.sendToast(this, "昵称长度过长!");
	    					return;
	    				}
	    				userjson.put("nickname", et_modify.getText().toString());
					}
	    			if (flag == 1) {
	    				userjson.put("institution", et_modify.getText().toString());
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
	    	}else{
	    		T.show(this, "信息不能为空!", 1000);
				return;
	    	}
			break;
		default:
			break;
		}
		// The field is wrapped under "user" for a nickname or under "userext" for an institution,
		// for example {"user":{"nickname":"abc"}}.
		try {
			if (flag == 0) {
				jsonObjectAll.put("user", userjson);
			}
			if (flag == 1) {
				jsonObjectAll.put("userext", userjson);
			}
			// The request goes out only while a network connection is present; otherwise only a
			// toast appears.
			if(NetUtil.isNetworkConnected(this)){
				NetUtil.send(mActivity, "https://api.appserver.example:8293/api/userdetail/"+uid+"/", jsonObjectAll, "ModifyActivity");
	    	}else{
	    		T.show(this, "网络连接有问题!", 1000);
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
   
	
	
    @SuppressWarnings("static-access")
	public static Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 处理修改请求返回的结果
            if (!Thread.currentThread().isInterrupted()) {
            	BaseActivity.dissMissDialog2(mActivity);
                 String response=msg.getData().getString("response");
                  System.out.println("总共---"+response);
                switch (msg.what) {
                
                case 1:
                		JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// If either key is missing from the response, get throws and the
							// preference updates are skipped, but the success toast and finish
							// below still run.
							JSONObject userStr=(JSONObject) jsonObject.get("user");
							JSONObject userextStr=(JSONObject) jsonObject.get("userext");
							Gson gson = new Gson();
							UserResult userResult=gson.fromJson(userStr.toString(), UserResult.class);
						 	UserextResult userextResult=gson.fromJson(userextStr.toString(), UserextResult.class);
						 	if(userResult!=null && userResult.getNickname()!=null){
						 		PreferenceUtils.setPrefString(mActivity, "nickname", userResult.getNickname());
						 	}
						 	if(userextResult!=null && userextResult.getInstitution()!=null){
						 		PreferenceUtils.setPrefString(mActivity, "institution", userextResult.getInstitution());
						 	}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					T.show(mActivity, "修改成功!", 1000);
					// Hides the keyboard using the edit field's window token, then finishes the
					// latest instance.
					mInputMethodManager.hideSoftInputFromWindow(et_modify.getWindowToken(), 0);
					myActivity.finish();
                    break;
                case 2:
                	 System.out.println("what3---"+response);
                	T.show(mActivity, "修改失败!", 1000);
                    break;
                default:
                	
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    

/**
 * Delegates to NetUtil.send, passing flag through as the request tag.
 */
public void send(String url,String flag,JSONObject jsonObject){
    NetUtil.send(this, url, jsonObject, flag);
}
	    
	    @Override
    public void onResume() {
	 	super.onResume();
    	if (isFlag) {
			MobclickAgent.onEvent(this, "notifaction");
			 MobclickAgent.onPageStart(getClass().getName());
			 MobclickAgent.onResume(this);
		}
        Util.print("昵称修改界面---onResume--");
       	JSONObject jsonData =new JSONObject();
		try {
			// Identifies this screen in the visit log sent on every resume.
			jsonData.put("page", "user_xiugainicheng");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reads uid again here rather than using the field set in onCreate.
		int uid=PreferenceUtils.getPrefInt(this, "uid", 0);
    	send("https://api.appserver.example:8293/api/visitpage/"+uid+"/",jsonData);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}

    }
    /**
     * 判断文本长度是否不超过maxLength（汉字计2，其他字符计1）
     */
    public boolean isRightNameOrNick(int maxLength, String text) {
        int strlength = 0;
        char[] strChar = text.toCharArray();
        for (char c : strChar) {
            if (StringUtil.isChinese(c)) {
                strlength += 2;// 汉字长度为2
            } else {
                strlength++;
            }
        }
        // Worked example: "张三ab" counts 2+2+1+1 = 6 and passes a limit of 16, while nine Chinese
        // characters count 18 and fail.
        return strlength <= maxLength;
    }
	    
}
