package com.selrelio.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.wangjie.fragmenttabhost.SiliaoFregment;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.db.SiliaoStatusDao;
import com.melsanor.yixin.model.SiliaoModel;
import com.melsanor.yixin.model.SiliaoStatus;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

public class SiliaoAdapter extends BaseAdapter {
    private Context mContext;
    
    private boolean mBusy = false;
    private final static String TAG = "LoaderAdapter";
    private ImageUtil imageUtil;
    private List<SiliaoModel> siliaoModelList;
    
    SiliaoFregment mSiliaoFregment;
    int uid;
    SiliaoStatusDao siliaoStatusDao;
    
    private Dialog dialog;
    int doctorUid;
    RecentChatDao recentChatDao ;
    private JSONObject deleteObject;
    
    public SiliaoAdapter(SiliaoFregment siliaoFregment,Context context,  List<SiliaoModel> siliaoModelList ) {
        this.mContext = context;
        this.mSiliaoFregment=siliaoFregment;
        this.siliaoModelList = siliaoModelList; 
        imageUtil = new ImageUtil(context);
        siliaoStatusDao=new SiliaoStatusDao(context);
        uid= PreferenceUtils.getPrefInt(context, "uid", 0);
        
    }

    @Override
    public int getCount() {
        return siliaoModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return siliaoModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final SiliaoModel siliaoModel = siliaoModelList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.msg_list_item, null);
            holder = new ViewHolder();
            holder.m_imgAvatar = (ImageView) convertView
                    .findViewById(R.id.msglistitem_imgAvatar);
            holder.m_txtName = (TextView) convertView
                    .findViewById(R.id.msglistitem_txtName);
            holder.m_txtDesc = (TextView) convertView
                    .findViewById(R.id.msglistitem_txtDesc);
            holder.m_txtTime = (TextView) convertView
                    .findViewById(R.id.msglistitem_txtTime);
            holder.m_txtUnreadMsgCnt = (ImageView) convertView
                    .findViewById(R.id.msglistitem_txtUnreadMsgCnt);
            holder.iv_flag=(ImageView) convertView.findViewById(R.id.iv_flag);
            
            holder.iv_guanfang=(ImageView) convertView.findViewById(R.id.iv_guanfang);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        if ((siliaoModel.getUser_type()) ==0) {
            holder.iv_flag.setImageResource(R.drawable.patient);
        } else {
            holder.iv_flag.setImageResource(R.drawable.doctor);
        }
        
        
        
        
        SiliaoStatus siliaoStatus=null;
       try {
            siliaoStatus=siliaoStatusDao.findSiliaoStatusByjidandtojid(uid+BaseActivity.YUMING, siliaoModel.getDoctor_id()+BaseActivity.YUMING);
                if(siliaoStatus!=null && siliaoStatus.getStatus()==0)
                {
                         holder.m_txtUnreadMsgCnt.setVisibility(View.VISIBLE);
            }
            else{
                         holder.m_txtUnreadMsgCnt.setVisibility(View.GONE);
                     }
                } catch (ParseException e) {
                    e.printStackTrace();
               }

        
        
        
        holder.m_txtName.setText(siliaoModel.getDoctor_name());
        holder.m_txtDesc.setText(siliaoModel.getMessage());
        if (siliaoModel.getLasttime().equals("")) {
            holder.m_txtTime.setText("");
        } else {        
            String date=TimeUtil.getDateConvert((siliaoModel.getLasttime())+"", 15);
            holder.m_txtTime.setText(date);  
        }
        
        imageUtil.getImageLoader().displayImage(
                "http://api.app.example:8000/" + siliaoModel.getHead(),
                holder.m_imgAvatar, imageUtil.getImageDisplayImageOptions2());
        MyOnClickListener mOnClickListener=new MyOnClickListener(siliaoModel,siliaoStatus,holder.m_txtUnreadMsgCnt);
        convertView.setOnClickListener(mOnClickListener);
        
        
        
        MyOnLongClickListener onLongListener=new MyOnLongClickListener(position,siliaoModel);
        convertView.setOnLongClickListener(onLongListener);
        
        return convertView;
    }
    
    private class MyOnClickListener implements View.OnClickListener
    {
        SiliaoModel siliaoModel;
        SiliaoStatus siliaoStatus;
        ImageView iv;
        public MyOnClickListener(SiliaoModel siliaoModel,SiliaoStatus siliaoStatus,ImageView iv) {  
            this.siliaoModel=siliaoModel; 
            this.siliaoStatus=siliaoStatus;
            this.iv=iv;
        }
        public MyOnClickListener(SiliaoModel siliaoModel) {  
            this.siliaoModel=siliaoModel;
        }       
        @Override
        public void onClick(View v) {
            
            
            ContentValues siliaoStatusChatValues = new ContentValues();
            siliaoStatusChatValues.put("status", 1);
            siliaoStatusDao.updateSiliaoStatus(siliaoStatusChatValues, uid + BaseActivity.YUMING, siliaoModel.getDoctor_id()+BaseActivity.YUMING);
            iv.setVisibility(View.GONE);
            
            String userJid=siliaoModel.getDoctor_id()+BaseActivity.YUMING;
            String userName=siliaoModel.getDoctor_name();
            String head=siliaoModel.getHead();
            startChatActivity(userJid, userName, head, true,siliaoModel.isIs_expried());
            
            
        }
    }
    
    
    private class MyOnLongClickListener implements View.OnLongClickListener
    {
        SiliaoModel siliaoModel;
        int pos;
        public MyOnLongClickListener(int pos,SiliaoModel siliaoModel) {   
            this.pos=pos;
            this.siliaoModel=siliaoModel;
        }       
          public MyOnLongClickListener( SiliaoModel siliaoModel) {  
            
           this.siliaoModel=siliaoModel;
        }       
        @Override
        public boolean onLongClick(View v) {
            
            if(siliaoModel!=null &&siliaoModel.getDoctor_id()!=99)
            {
                showLongDialog(pos);
                return true;
            }
            
            
            return false;
        }

        private void showLongDialog(int pos) {
            AlertDialog.Builder builer = new AlertDialog.Builder(mContext,R.style.dialog_web);
            View view = View.inflate(mContext, R.layout.dialog_siliao_show_long, null);

            builer.setView(view);
            TextView tv_docctorl_name = (TextView) view.findViewById(R.id.tv_docctorl_name);

            Button button = (Button) view.findViewById(R.id.bt_judge);
            Button bt_delete = (Button) view.findViewById(R.id.bt_delete);
            tv_docctorl_name.setText(siliaoModel.getDoctor_name());
            MyClick cm = new MyClick(pos);
            bt_delete.setOnClickListener(cm);
            
            dialog = builer.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
       


    
        protected void deleteTalk(int pos) {
            
            BaseActivity.showDialog2(mContext, "加载中...");

            String urlString ="";
            urlString = "https://api.app.example:8293/ask/delprivatechat/";
            urlString += "?uid=" + doctorUid;
            get2(urlString,pos);
        }


        class MyClick implements View.OnClickListener {
           int pos;
           public MyClick(int pos) {
               this.pos=pos;
           }
           
            @Override
            public void onClick(View v)
            {
                doctorUid=siliaoModel.getDoctor_id();
                deleteTalk(pos);
                dialog.dismiss();
            }

        }
        public void get2(String url, int pos) {
            MyRequestCallBack callBack = new MyRequestCallBack(pos);
            NetUtil.get2(mContext, url, callBack);
        }
        public void getData(String url,int pos) {
            RequestCallBack<String> callBack = new MyRequestCallBack(pos);
            NetUtil.get2(mContext, url, callBack);
        }
        
        
        
        class MyRequestCallBack extends RequestCallBack<String> {
              int pos;
          public MyRequestCallBack(int pos) {
              this.pos=pos;
          }
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                Util.print("删除--onFailure------" + arg1);
                BaseActivity.dissMissDialog2(mContext);
                T.showShort(mContext, "删除失败");
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0)
            {
                BaseActivity.dissMissDialog2(mContext);
                Util.print("删除--onSuccess------" + arg0.result);
                T.showShort(mContext, "删除成功");
                
                siliaoModelList.remove(pos);
                notifyDataSetChanged();
                System.out.println("................................................"+siliaoModelList.isEmpty());
                if(siliaoModelList.isEmpty())
                {
                    System.out.println("................................................"+mSiliaoFregment);
                    mSiliaoFregment. show();
                }
            }
        }



    }

    static class ViewHolder {
        ImageView m_imgAvatar,mImageView,iv_guanfang,iv_flag;
        TextView m_txtName, m_txtDesc, m_txtTime, mTextView;
        ImageView m_txtUnreadMsgCnt;
    }
    
    private void startChatActivity(String userJid, String userName,String head) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        Uri data = Uri.parse(userJid);
        intent.setData(data);
        intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
        intent.putExtra("head", head);
        mContext.startActivity(intent);
    }
    
    private void startChatActivity(String userJid, String userName, String head, boolean isTodoctor, boolean is_expried) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        Uri data = Uri.parse(userJid);
        intent.setData(data);
        intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
        intent.putExtra("head", head);
        intent.putExtra("isTodoctor", isTodoctor);
        intent.putExtra("is_expried", is_expried);
        mContext.startActivity(intent);
    }
    
}
