/*
 * Shows images from a list of ImagesResult, reading each path from getIurl, and sizes each cell by
 * the image count. A tap opens the full-screen viewer. The constructor sets up the process-wide
 * ImageLoader, attaches pause-on-scroll to the XListView when one is given, and builds a JSON
 * array of absolute URLs in list order. getView recycles rows through the ViewHolder declared
 * here, which ImageAdapter2 also uses. On click it passes the whole URL array and the row position
 * to BigImageSubActivity, so array index and list position must refer to the same image.
 */
package com.selrelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melsanor.yixin.activity.BigImageSubActivity;
import com.melsanor.yixin.model.result.ImagesResult;

import java.util.List;

import me.maxwin.view.XListView;

public class ImageAdapter3 extends BaseAdapter {

    private Context context;
    private List<ImagesResult> listImgs;
    /**
     * Width in pixels from which the cell sizes in getView are divided.
     */
    int width;
    private LayoutInflater inflater;
    XListView mlstv;
    ImageLoader imageLoader;
    
    
	/**
	 * Holder of the row bound last; getView reassigns it on every call.
	 */
	ViewHolder viewHolder;
	DisplayImageOptions photooptions;
	/**
	 * URL list in adapter order; the viewer gets it as a JSON string together with the start
	 * index.
	 */
	JSONArray jsonArray = null;
	int imgW,imgH;
	private boolean hasMeasured;
    public ImageAdapter3(List<ImagesResult> listImgs, Context context, int width,XListView lstv) {
        this.context = context;
        this.listImgs = listImgs;
        this.width=width;
        this.inflater=LayoutInflater.from(context);
        this.mlstv=lstv;
        
        
        imageLoader = ImageLoader.getInstance();
        
        //初始化图片
        
  		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
  				context.getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
  				.denyCacheImageMultipleSizesInMemory()
  				.discCacheFileNameGenerator(new Md5FileNameGenerator())
  				.discCacheFileCount(60).tasksProcessingOrder(QueueProcessingType.LIFO)
  				.build();
  		// Configures the shared singleton with lower thread priority, one in-memory size per
  		// image, MD5-named disk files capped at 60, and LIFO order so the latest requested image
  		// loads first.
  		ImageLoader.getInstance().init(config);
  		imageLoader = ImageLoader.getInstance();
  		// RGB_565 halves bitmap memory against 4-byte pixels, but images lose any alpha. Images
  		// are cached in memory and on disk and rotated per EXIF.
  		photooptions = new DisplayImageOptions.Builder()
  				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
  				.bitmapConfig(Bitmap.Config.RGB_565).build();
  		jsonArray = new JSONArray();
  		// Loading pauses during scroll and fling and resumes afterwards. It is skipped when no
  		// list is given.
  		if (mlstv != null) {
			mlstv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		}
		// Entries follow list order, so the clicked position indexes the same image in the viewer.
		for(int i=0;i<listImgs.size();i++)
		{
			jsonArray.add("http://api.images.example:8000/"+listImgs.get(i).getIurl());
		}
		
		
    }

    @Override
    public int getCount() {
        return listImgs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
         String url = listImgs.get(position).getIurl();  // 根据位子得到相片的URL
        // A recycled row reuses its tagged holder, so views are looked up only when a row is first
        // inflated.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.image, null,false); // 根据指定的XML文件加载相片的ｖｉｅｗ界面
            viewHolder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_myimage);
            convertView.setTag(viewHolder);
        }
        else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // The cast succeeds only when the adapter was built with an Activity context; otherwise
        // each bind throws ClassCastException.
        Activity context = (Activity) this.context;
        
        // Example with width 600: one image wraps its content within 300 wide by 400 tall, two
        // images get 300×300 cells, and three or more get 200×200. Because division comes first,
        // width 601 still gives 200×2 = 400.
        if(listImgs.size()==1)
        {
        	viewHolder.iv_pic.setMaxHeight(width / 3 * 2);
    		viewHolder.iv_pic.setMaxWidth(width / 2);
    		viewHolder.iv_pic.setLayoutParams(new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else if(listImgs.size()==2)
        {
        	viewHolder.iv_pic.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 2));
        }
        else
        {
        	viewHolder.iv_pic.setLayoutParams(new RelativeLayout.LayoutParams(width/3,width/3));
        }

        imageLoader.displayImage("http://api.images.example:8000/" + url, viewHolder.iv_pic,
				photooptions);
        

        // The listener is replaced on every bind so the final position it captures is the row
        // currently displayed.
        viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageAdapter3.this.context,BigImageSubActivity.class);
				intent.putExtra("json", jsonArray.toString());
				intent.putExtra("index", position);
				// The zoom transition is set right after startActivity so it applies to this
				// launch.
				ImageAdapter3.this.context.startActivity(intent);
				((Activity)ImageAdapter3.this.context).overridePendingTransition(R.anim.zoom_enter, 0);
			}
		});
        return convertView;
    }

	/**
	 * Row holder, also used by ImageAdapter2, so its single field must serve both adapters.
	 */
	static class ViewHolder {
		ImageView iv_pic;// 用户图
	}
}
