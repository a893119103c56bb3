/*
 * Loads, for the stored uid, a doctor record and a list of MyTangyou entries from a JSON endpoint,
 * and shows them in a ListView with the doctor in a header row above the entries.
 * onActivityCreated builds the header view and an empty list, then calls send; its success
 * callback fills the list, binds the header fields and installs the adapter, while each failure
 * callback closes the progress dialog and shows a toast. onResume sends a page-visit record and,
 * when isFlag is set, starts analytics page tracking, which onPause ends. Tapping an entry opens
 * MyTangYouDetailActivity with that entry's fields as extras.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.MytangyouAdapter;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.MyFriendAndtangyouActivity;
import com.melsanor.yixin.activity.MyTangYouDetailActivity;
import com.melsanor.yixin.model.MyTangyou;
import com.melsanor.yixin.model.result.DoctorResult;
import com.melsanor.yixin.model.result.DoctorUserResult;
import com.melsanor.yixin.model.result.DoctorUserextResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTangyouFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View mParent;
	/**
	 * Static and read by the static handler below, so it holds the activity set by the most recent
	 * onActivityCreated of any instance.
	 */
	private static MyFriendAndtangyouActivity mActivity;
	ImageUtil imageUtil;
	private ListView listview_mytangyou;
	private List<MyTangyou> list;
	private MytangyouAdapter adapter;
	private RelativeLayout rl2;
	private TextView tv_institution;
	private TextView tv_doctorname;
	private ImageView iv_doctorhead;
	private TextView tv_title;
	private ImageView iv_sanjiao;
	private View headView;
	/**
	 * Read from preferences in onActivityCreated; it is 0 when no value is stored.
	 */
	int  uid;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("mytangyoufregment____onAttach");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("mytangyoufregment____onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("mytangyoufregment____onCreateView");
		return inflater.inflate(R.layout.fregment_mytangyou, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("mytangyoufregment____onActivityCreated");
		mActivity = (MyFriendAndtangyouActivity) getActivity();
		mParent = getView();
		
		imageUtil=new ImageUtil(mActivity);
		// Inflated with no parent and attached to the list only after the doctor data arrives, in
		// send's success callback.
		headView = mActivity.getLayoutInflater().inflate(R.layout.myself_list_item, null);
		rl2=(RelativeLayout)headView.findViewById(R.id.rl2);
		rl2.setVisibility(View.VISIBLE);
		tv_institution=(TextView)headView.findViewById(R.id.tv_institution);
		tv_doctorname=(TextView)headView.findViewById(R.id.tv_doctorname);
		iv_doctorhead=(ImageView)headView.findViewById(R.id.iv_doctorhead);
		iv_sanjiao=(ImageView)headView.findViewById(R.id.iv_sanjiao);
		iv_sanjiao.setVisibility(View.GONE);
		tv_title=(TextView)headView.findViewById(R.id.tv_title);
		tv_title.setText("共同医生");
		
		// Starts empty and is appended to only by send's success callback; onItemClick indexes
		// into it.
		list=new ArrayList<MyTangyou>();
		listview_mytangyou=(ListView)mActivity.findViewById(R.id.listview_mytangyou);
		listview_mytangyou.setOnItemClickListener(this);
		
		uid=PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// The dialog stays up until one of send's callbacks dismisses it.
		BaseActivity.showDialog2(mActivity,"正在获取糖友列表");
		send("https://api.service.example:8293/api/dmfriend/"+uid+"/");
	}

	public void onStart() {
		super.onStart();
		System.out.println("mytangyoufregment____onStart");
	}

	public void onResume() {
		super.onResume();
		if(isFlag){
			MobclickAgent.onEvent(getActivity(), "mytangyou");
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
		// The body is {"page":"tyl_dakai"}; if put throws, the error is only printed and the visit
		// is still sent.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page", "tyl_dakai");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This local shadows the uid field and is re-read on each resume.
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		// Runs on every resume, so each return to this page posts another visit record.
		send("https://api.service.example:8293/api/visitpage/" + uid + "/", jsonData);

	}

	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}

	public void onStop() {
		super.onStop();
		System.out.println("mytangyoufregment____onStop");
	}

	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("mytangyoufregment____onDestroyView");
	}

	public void onDestroy() {
		super.onDestroy();
		System.out.println("mytangyoufregment____onDestroy");
	}

	public void onDetach() {
		super.onDetach();
		System.out.println("mytangyoufregment____onDetach");
	}
	
	/**
	 * Issues a GET and expects an object whose "doctor" member holds "user" and "userext" objects
	 * and whose "dmfriends" member is an array. A missing key throws JSONException, which is only
	 * printed, so nothing is bound; the dialog has already been closed by then.
	 */
	public void send(String url) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				super.onSuccess(statusCode, response);
				BaseActivity.dissMissDialog2(mActivity);
				Log.i("123", "response--获取糖友"+response);
				try {
					JSONObject jsonObject =new JSONObject(response.toString());
					JSONObject jsonDoctor=(JSONObject) jsonObject.get("doctor");
					JSONObject jsonDoctoruser=(JSONObject)jsonDoctor.get("user");
					JSONObject jsonDoctoruserext=(JSONObject)jsonDoctor.get("userext");
					Gson gsonDoctor =new Gson();
					// Both doctor parts come from the same Gson instance and are combined into one
					// DoctorResult for binding.
					DoctorUserResult doctorUserResult=gsonDoctor.fromJson(jsonDoctoruser.toString(), DoctorUserResult.class);
					DoctorUserextResult doctorUserextResult=gsonDoctor.fromJson(jsonDoctoruserext.toString(), DoctorUserextResult.class);
					DoctorResult doctorResult=new DoctorResult();
					doctorResult.setDoctorUserResult(doctorUserResult);
					doctorResult.setDoctorUserextResult(doctorUserextResult);
					
					JSONArray jsonArray=(JSONArray) jsonObject.get("dmfriends");
					// Each element of dmfriends becomes one MyTangyou, appended in array order; an
					// empty array leaves only the header row.
					for(int i=0;i<jsonArray.length();i++){
						Gson gson=new Gson();
						MyTangyou myTangyou=gson.fromJson(jsonArray.get(i).toString(), MyTangyou.class);
						System.out.println("myTangyou---条目head--"+myTangyou.getHead());
						list.add(myTangyou);
					}
					tv_doctorname.setText(doctorResult.getDoctorUserResult().getName());
					tv_institution.setText(doctorResult.getDoctorUserextResult().getInstitution());
					// An empty head path falls back to the built-in drawable; otherwise the path
					// is appended to the image base URL.
					if (!"".equals(doctorResult.getDoctorUserResult().getHead())) {
						imageUtil.getImageLoader().displayImage("http://api.service.example:8000/"+doctorResult.getDoctorUserResult().getHead(), iv_doctorhead,
								imageUtil.getImageDisplayImageOptions());
					} else {
						iv_doctorhead.setImageResource(R.drawable.nan);
					}
					
					
					// Added with isSelectable false and before setAdapter, which older Android
					// versions require. The header takes position 0, so entry i sits at position
					// i+1.
					listview_mytangyou.addHeaderView(headView,null, false);
					adapter=new MytangyouAdapter(list,mActivity);
					listview_mytangyou.setAdapter(adapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The three failure overloads cover a JSON object body, a string body and no body;
			// each closes the dialog and shows a 1000 ms toast.
			public void onFailure(Throwable e,JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				System.out.println("onFailure--获取糖友失败"+errorResponse);
				BaseActivity.dissMissDialog2(mActivity);
				T.show(mActivity, "获取失败!", 1000);
				Log.i("123", "response--获取糖友失败"+errorResponse);
			};
			
			@SuppressWarnings("deprecation")
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("123", "response--获取糖友失败11--"+content);
				BaseActivity.dissMissDialog2(mActivity);
				T.show(mActivity, "获取失败!", 1000);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				BaseActivity.dissMissDialog2(mActivity);
				T.show(mActivity, "获取失败!", 1000);
				Log.i("123", "response--获取糖友失败22--");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one for the header row. Tapping the first entry gives position 1, which maps
		// to list index 0; the header itself is not selectable, so it never reaches here.
		MyTangyou myTangyou=list.get(position-1);
		Intent intent = new Intent(mActivity, MyTangYouDetailActivity.class);
		intent.putExtra("name", myTangyou.getName());
		intent.putExtra("head", myTangyou.getHead());
		intent.putExtra("age", myTangyou.getAge());
		intent.putExtra("sex", myTangyou.getSex());
		intent.putExtra("uid", myTangyou.getFid());
		// Every extra comes from the tapped entry, and the fid value is passed under the key
		// "uid".
		intent.putExtra("specattention", myTangyou.getSpecattention());
		intent.putExtra("bgvalue", myTangyou.getBg().getBgvalue());
		intent.putParcelableArrayListExtra("imgs", (ArrayList) myTangyou.getMedical().getImgs());
		mActivity.startActivity(intent);

	}
	  
    //创建Handler，并获得消息  
    public static Handler handler = new Handler() {  
      
        // Reads a "response" string from the message's bundle and closes the dialog through the
        // static mActivity. With what == 1 it shows a success toast; what == 2 and every other
        // value only log.
        @Override  
        public void handleMessage(Message msg) {  
            //如果线程没有中断的话，进行接下来的操作  
            if (!Thread.currentThread().isInterrupted()) {  
                //关闭进度对话框  
            	BaseActivity.dissMissDialog2(mActivity);
                //获取返回的数据  
                Bundle data = msg.getData();  
                String response = data.getString("response");  
                System.out.println("总共---"+response);
                switch (msg.what){  
                    case 1:  
                    	System.out.println("成功---"+response);
                    	T.show(mActivity, "成功", 1000);
                        break;  
                    case 2:  
                    	System.out.println("what2---"+response);
                        break;  
                    default:  
                        break;  
                }  
            }  
            super.handleMessage(msg);  
        }  
    };  

}
