/*
 * Lists the drugs of one category, chosen by the type_id extra, in a searchable list with a letter
 * side bar. onCreate builds the views in initViews and then calls service. service takes the JSON
 * array from an ACache entry if one is present, or else fetches it over HTTP and caches it. Either
 * way each element becomes a SortModel, entries without a generic name are dropped, the rest get a
 * section letter, and the sorted list feeds a SortAdapter. Typing in the filter box runs
 * filterData over SourceDateList. When the activity is opened with name "adddrug", a right button
 * opens a dialog whose confirm returns a custom drug name as the activity result.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.example.sortlistview.CharacterParser;
import com.example.sortlistview.ClearEditText;
import com.example.sortlistview.PinyinComparator;
import com.example.sortlistview.SideBar;
import com.example.sortlistview.SortAdapter;
import com.example.sortlistview.SortModel;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.ui.view.MyDialogZDYDrug;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 药品分类详情列表
 * **/
public class DrugCategoryDetailActivity extends SwipeBackActivity implements SideBar.OnTouchingLetterChangedListener,
		AdapterView.OnItemClickListener, TextWatcher,
		TitleView.OnLeftButtonClickListener,
		TitleView.OnRightButtonClickListener, View.OnClickListener ,DialogInterface.OnDismissListener{
	private ListView sortListView;
	private TitleView mTitle;
	private TextView dialog;
	private SortAdapter adapter;
	private InputMethodManager mInputMethodManager;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * Holds the full loaded list. filterData reads it, and for an empty filter it hands this same
	 * list object to the adapter.
	 */
	List<SortModel> SourceDateList = new ArrayList<SortModel>();

	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	
    /**
     * Holds the raw JSON array, taken from the cache or from the latest response; this is what
     * gets written back to the cache.
     */
    private JSONArray array;
    SortModel drugs;
	public static Activity mActivity;
	private int type_id;
	private ACache mCache;
	
    //自定义添加药品dialog
    private MyDialogZDYDrug myDialogZDYDrug;
    /**
     * The "flag" extra (default 0) is passed unchanged to SortAdapter.
     */
    private int  flag;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only if it still points here, so a newer instance that
		// already replaced it keeps its own.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort);

		XXApp.getInstance().addActivity(this);
		initViews();
		service();
		
	}

	private void initViews() {

		mActivity=this;
		mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cache directory is created first because ACache.get is given this directory.
        File savedir = new File(Constants.CACHE_DATA_PATH);
        if (!savedir.exists()){
            savedir.mkdirs();
        }
		mCache= ACache.get(savedir);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("分类详细");
		mTitle.setLeftButton("", this);
		Intent intent=getIntent();
		String msg=intent.getStringExtra("name");
		type_id=intent.getIntExtra("type_id", 0);
		flag=intent.getIntExtra("flag", 0);
		Util.print("传过来的type_id---"+type_id);
		// The right button appears only when the "name" extra equals "adddrug". Its height depends
		// on what T.getDeviceWidth returns: 720 gives 70, 480 or 540 give 50, and above 800 gives
		// 100. Any other value leaves both the height and the width at 0.
		if ("adddrug".equals(msg)) {
			Button rigthBtn = mTitle.getRightButton();
			LayoutParams mParams = rigthBtn.getLayoutParams();
            int mH = 0;
			int mW = 0;
			if (T.getDeviceWidth(mActivity) == 720) {
				mH = 70;
				mW = LayoutParams.WRAP_CONTENT;
			} else if (T.getDeviceWidth(mActivity) == 480) {
				mH = 50;
				mW = LayoutParams.WRAP_CONTENT;
			} else if (T.getDeviceWidth(mActivity) == 540) {
				mH = 50;
				mW = LayoutParams.WRAP_CONTENT;
			} else if (T.getDeviceWidth(mActivity) > 800) {
				mH = 100;
				mW = LayoutParams.WRAP_CONTENT;
			}
			mTitle.setRightButtonBg(mActivity, 0, mH, mW);
			mTitle.setRightButton("自定义", this);
		}
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// The side bar stays hidden until service has built a non-empty list.
		sideBar.setVisibility(View.GONE);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(this);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(this);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(this);
		
		// The dialog is created once here and reused by every showDialog call.
		myDialogZDYDrug=new MyDialogZDYDrug(mActivity, R.style.dialog);
	}

  
    private void service() {
    	// This lookup key must stay identical to the key passed to put in onSuccess, or cached
    	// data is never found.
    	array =mCache.getAsJSONArray("https://api.healthapp.example:8293/api/medicine/list"+type_id+"/");
    	// With no cached array, a loading dialog is shown and the list is fetched; the dialog is
    	// dismissed on both success and failure.
    	if(array==null){
    		BaseActivity.showDialog2(this,"加载中...");
    		Util.print("请求的url---"+"https://api.healthapp.example:8293/api/medicine/list/"+type_id+"/");
        	NetUtil.get2(this,"https://api.healthapp.example:8293/api/medicine/list/"+type_id+"/", new RequestCallBack<String>() {
    			@Override
    			public void onFailure(HttpException arg0, String arg1) {
    				BaseActivity.dissMissDialog2(DrugCategoryDetailActivity.this);
    				T.show(DrugCategoryDetailActivity.this, "加载失败！", 1000);
    			}
     			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				BaseActivity.dissMissDialog2(DrugCategoryDetailActivity.this);
    				 Util.print("药品分类--成功>"+responseInfo.result);
    		    	try {
    					// The response replaces array, so the put below caches exactly what was
    					// just parsed.
    					array = new JSONArray(responseInfo.result.toString()); 
    					for(int i=0; i<array.length();i++){
    				    	Gson gson=new Gson();
    				        drugs= gson.fromJson(array.get(i).toString(), SortModel.class);
    				        // The display name is built as generic(trade) before the generic name
    				        // is replaced by its section letter. For example, generic "A" and
    				        // trade "B" give the name "A(B)".
    				        String name = drugs.getGeneric_name()+"("+drugs.getTrade_name()+")";
    				        drugs.setName(name);
    				        // Entries whose generic name is null or empty are skipped and never
    				        // reach the list.
    				        if(drugs.getGeneric_name()==null||drugs.getGeneric_name().equals("")){
    				        	continue;
    						}
                            // The section key is the first character of getSelling's result,
                            // upper-cased. A letter from A to Z is kept, and anything else becomes
                            // "#". After this step generic_name holds only that one character.
                            String sortString = characterParser.getSelling(drugs.getGeneric_name()).substring(0, 1).toUpperCase();
                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                            	drugs.setGeneric_name(sortString.toUpperCase());
                            } else {
                            	drugs.setGeneric_name("#");
                            }
                            SourceDateList.add(drugs); 
    		    		}
    					// The side bar is shown only when at least one entry was kept.
    					if(SourceDateList.size()>0){
    						sideBar.setVisibility(View.VISIBLE);
    					}else{
    						sideBar.setVisibility(View.GONE);
    					}
    					// 根据a-z进行排序源数据
    					Collections.sort(SourceDateList, pinyinComparator);
    					// The list is sorted before the adapter is created, so the adapter
    					// receives it already ordered by pinyinComparator.
    					adapter = new SortAdapter(DrugCategoryDetailActivity.this, SourceDateList,flag);
    					sortListView.setAdapter(adapter);
    					Util.print("缓存的key---"+"https://api.healthapp.example:8293/api/medicine/list/"+type_id+"/");
    					 // The array is cached for 1*60*60 = 3600 seconds. Opening the screen
    					 // again within that time takes the else branch, with no request.
    					 mCache.put("https://api.healthapp.example:8293/api/medicine/list"+DrugCategoryDetailActivity.this.type_id+"/", array, 1*60*60);
    				} catch (JSONException e) {
    					e.printStackTrace();
    					T.show(DrugCategoryDetailActivity.this, "加载失败！", 1000);
    				}
    				
    			}
           });
    	}else{
    		try {
    		 // This applies the same conversion as the network path, but to the cached array. A
    		 // JSONException here is only printed, with no toast.
    		 for(int i=0; i<array.length();i++){
		    	Gson gson=new Gson();
					drugs= gson.fromJson(array.get(i).toString(), SortModel.class);
					drugs.setName(drugs.getGeneric_name()+"("+drugs.getTrade_name()+")");
			        if(drugs.getGeneric_name()==null||drugs.getGeneric_name().equals("")){
			        	continue;
					}
	                String sortString = characterParser.getSelling(drugs.getGeneric_name()).substring(0, 1).toUpperCase();
	                // 正则表达式，判断首字母是否是英文字母
	                if (sortString.matches("[A-Z]")) {
	                	drugs.setGeneric_name(sortString.toUpperCase());
	                } else {
	                	drugs.setGeneric_name("#");
	                }
	                SourceDateList.add(drugs); 
	    	}
			if(SourceDateList.size()>0){
				sideBar.setVisibility(View.VISIBLE);
			}else{
				sideBar.setVisibility(View.GONE);
			}
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(mActivity, SourceDateList,flag);
			sortListView.setAdapter(adapter);
		        } catch (JSONException e) {
		        	e.printStackTrace();
				}
    	}
	

		
	}	

	

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// A new list is built from SourceDateList on each call, so deleting characters widens the
		// result again.
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty or null filter shows every loaded entry.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// An entry matches if the filter text appears anywhere in its display name, or if
				// getSelling(name) starts with it. Both checks are case-sensitive. For example,
				// filter "A" keeps "A(B)" through the first check.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// 数据尚未加载完成时没有适配器
		if (adapter != null) {
			// Before the load finishes there is no adapter, so early typing has no effect, and the
			// list later appears unfiltered.
			adapter.updateListView(filterDateList);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			  // Confirming with a non-empty name returns it as drugName, with isCustomDrug 1 and
			  // RESULT_OK. It then clears the field, hides the keyboard and closes both the dialog
			  // and the activity. An empty name only shows a toast.
			  if(!myDialogZDYDrug.et_in_drugname.getText().toString().equals("")){
				  Intent data = new Intent();
				  data.putExtra("drugName", myDialogZDYDrug.et_in_drugname.getText().toString()); 
				  data.putExtra("isCustomDrug", 1);  //自定义药品isCustomDrug
				  setResult(RESULT_OK, data);
				  myDialogZDYDrug.et_in_drugname.setText("");
				  mInputMethodManager.toggleSoftInput(0,
						  InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
				  myDialogZDYDrug.dismiss();
				  super.onBackPressed();
			  }else{
					T.show(this, "请输入药品名称", 1000);
			  }
			break;
		case R.id.btn_cancel:
			myDialogZDYDrug.dismiss();
			mInputMethodManager.toggleSoftInput(0,
					  InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
			break;
		// The title's left button hides the keyboard and then leaves the screen.
		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(this);
			super.onBackPressed();
			break;
		// This button exists only when the activity was opened with name "adddrug".
		case R.id.right_btn:
			showDialog();
			break;
		default:
			break;
		}

	}
	 // 显示dialog
    public void showDialog() {
            // The dialog is shown first; the prompt, the confirm listener and the dismiss listener
            // are then set on it each time.
            myDialogZDYDrug.show();
            myDialogZDYDrug.tv_adddrug.setText("请输入药品名称");
            myDialogZDYDrug.btn_confirm.setOnClickListener(this);
            myDialogZDYDrug.setOnDismissListener(this);
        }

	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		int position = adapter.getPositionForSection(s.charAt(0));
		// A result of -1 means no entry has that section letter, and the list position is left
		// unchanged. The side bar becomes visible only in the same step that creates the adapter.
		if (position != -1) {
			sortListView.setSelection(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This shows getGeneric_name, which by now holds the section letter set in service, not
		// the full name.
		Toast.makeText(this,
				((SortModel) adapter.getItem(position)).getGeneric_name(),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Every change, including clearing the box, reruns filterData with the whole current text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
		filterData(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// However the dialog is closed, the typed name is cleared so the next showDialog starts
		// empty.
		mInputMethodManager.toggleSoftInput(0,
				  InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
		myDialogZDYDrug.et_in_drugname.setText("");
	}


}
