/*
 * Shows a set of post images from a list of Imgs and sizes each cell by how many images there are.
 * A tap on any image opens a full-screen viewer. The constructor sets up the process-wide
 * ImageLoader, builds a JSON array of absolute image URLs in list order, and attaches a
 * pause-on-scroll listener to the given XListView when one is passed. getView reuses a holder of
 * ImageAdapter3's ViewHolder type and loads the image asynchronously. On click it sends the URL
 * array and the tapped position to BigImageSubActivity, so the array order must match the list
 * order.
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
import com.melsanor.yixin.model.Imgs;

import java.util.List;

import me.maxwin.view.XListView;

public class ImageAdapter2 extends BaseAdapter {

    private Context context;
    private List<Imgs> listImgs;
    /**
     * Width in pixels from which getView derives every cell size.
     */
    int width;
    private LayoutInflater inflater;
    XListView mlstv;
    ImageLoader imageLoader;
    
    
	/**
	 * Holder of whichever row getView bound last; each call reassigns it.
	 */
	ImageAdapter3.ViewHolder viewHolder;
	DisplayImageOptions photooptions;
	/**
	 * Absolute URLs of all images in list order, sent whole to the viewer on every click.
	 */
	JSONArray jsonArray = null;
	

    public ImageAdapter2(List<Imgs> listImgs, Context context, int width,XListView lstv) {
        this.context = context;
        this.listImgs = listImgs;
        this.width=width;
        this.inflater=LayoutInflater.from(context);
        this.mlstv=lstv;
        
        
        
        //初始化图片
  		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
  				context.getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
  				.denyCacheImageMultipleSizesInMemory()
  				.discCacheFileNameGenerator(new Md5FileNameGenerator())
  				.discCacheFileCount(60).tasksProcessingOrder(QueueProcessingType.LIFO)
  				.build();
  		// ImageLoader is a singleton, so this configuration is shared by every user of it in the
  		// process. It lowers thread priority, keeps one cached size per image, names disk files by
  		// MD5 with a cap of 60 files, and loads the newest request first.
  		ImageLoader.getInstance().init(config);
  		imageLoader = ImageLoader.getInstance();
  		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. EXIF orientation is
  		// applied when decoding, and results are cached in memory and on disk.
  		photooptions = new DisplayImageOptions.Builder()
  				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
  				.bitmapConfig(Bitmap.Config.RGB_565).build();
  		
  		jsonArray = new JSONArray();
		// Index i here is image i in the list, so the position passed on click selects the same
		// image in the viewer.
		for(int i=0;i<listImgs.size();i++)
		{
			jsonArray.add("http://api.images.example:8000/"+listImgs.get(i).getUrl());
		}
		
		// Image loading pauses while the list scrolls or flings and resumes when it settles. No
		// listener is set when no list was passed.
		if (mlstv != null) {
			mlstv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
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
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
         String url = listImgs.get(position).getUrl();  // 根据位子得到相片的URL
        if (convertView == null) {
        	viewHolder = new ImageAdapter3.ViewHolder();
            convertView = inflater.inflate(R.layout.image, null,false); // 根据指定的XML文件加载相片的ｖｉｅｗ界面
            viewHolder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_myimage);
            convertView.setTag(viewHolder);
        }
        else
        {
        	// A recycled row carries its holder in the tag, so findViewById runs only once per
        	// inflated view.
        	viewHolder = (ImageAdapter3.ViewHolder) convertView.getTag();
        }
        // The adapter's context must be an Activity, or this cast throws ClassCastException on
        // every bind.
        Activity context = (Activity) this.context;
        
        // Example with width 900: a single image wraps its content up to 450 wide and 600 tall,
        // two images get 450×450 cells, and three or more get 300×300. Integer division makes
        // width 899 give 299×2 = 598 as the single-image height.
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
     // 根据ｖｉｅｗ显示相片，点击查看大图
        imageLoader.displayImage("http://api.images.example:8000/" + url, viewHolder.iv_pic,
				photooptions);

        // A new listener is attached on every bind so that the captured position matches the row
        // now shown.
        viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageAdapter2.this.context,BigImageSubActivity.class);
				intent.putExtra("json", jsonArray.toString());
				intent.putExtra("index", position);
				// overridePendingTransition must follow startActivity to apply the zoom-in
				// animation to this launch.
				ImageAdapter2.this.context.startActivity(intent);
				((Activity)ImageAdapter2.this.context).overridePendingTransition(R.anim.zoom_enter, 0);
			}
		});
        return convertView;
    }

}
