/*
 * A table is drawn in a ListView through TableAdapter: a header row of five titled cells, then 12
 * identical rows whose last cell is an image. Column widths come from the screen width. Umeng page
 * and session tracking in onResume and onPause depends on the inherited isFlag, and a row click
 * shows a toast with the row position.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.TableAdapter;
import com.selrelio.app.XXApp;

import java.util.ArrayList;

public class testMyListView extends BaseActivity {
    ListView lv;
    @Override
    public void onResume() {   
    	super.onResume();	
    	// isFlag is inherited; the same check guards onPause, so page start and end calls stay
    	// paired.
    	if(isFlag){
    	MobclickAgent.onEvent(this, "tangyouquanxiangqing");
    	MobclickAgent.onPageStart(this.getClass().getName());
    	MobclickAgent.onResume(this);
    	}
    	}
    @Override
    public void onPause() {
    	super.onPause();
    	if(isFlag){
    	MobclickAgent.onPageEnd(this.getClass().getName());
    	MobclickAgent.onPause(this);
    	}
    	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main1);
		XXApp.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this); 
		setTitle("ListView自适应实现表格---sampleauthor");
        lv = (ListView)findViewById(R.id.ListView01);
        ArrayList<TableAdapter.TableRow> table=new ArrayList<TableAdapter.TableRow>();
        int counts=5;
        TableAdapter.TableCell[] titles=new TableAdapter.TableCell[counts];
        // Splits the screen width evenly across the five columns, e.g. 1080 / 5 = 216.
        int w=((getWindowManager().getDefaultDisplay().getWidth() /titles.length));
        for(int i=0;i<titles.length;i++)
        {
        	// Each header column is widened by i*8, so with 216 the widths are 216, 224, 232, 240
        	// and 248, totalling 1160 on a 1080 screen.
        	titles[i]=new TableAdapter.TableCell("标题"+String.valueOf(i),w+(i*8),-1,0);
        }
        table.add(new TableAdapter.TableRow(titles));
        
        
        TableAdapter.TableCell[] cells=new TableAdapter.TableCell[counts];
        
        // Stops one short so the last slot is left for the image cell, and takes its width from
        // the matching header so data columns line up with the header.
        for(int i=0;i<cells.length-1;i++)
        {
        	cells[i]=new TableAdapter.TableCell("No."+String.valueOf(i),titles[i].width,-1,0);
        	
        }
        // last column shows an image instead of text
        cells[cells.length-1]=new TableAdapter.TableCell(R.drawable.icon_quxiao_focused,titles[cells.length-1].width,-2,1);
        
        // All 12 data rows are built from the same cells array.
        for(int i=0;i<12;i++)
        {
        	table.add(new TableAdapter.TableRow(cells));
        }
        
        TableAdapter tableAdapter=new TableAdapter(this,table);
        
        lv.setAdapter(tableAdapter); 
        lv.setOnItemClickListener(new ItemClickEvent());    
    }
    class ItemClickEvent implements AdapterView.OnItemClickListener
    {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
            	// arg2 is the list position, and the header counts as row 0, so the first data row
            	// reports 1.
            	Toast.makeText(testMyListView.this, "选中第"+String.valueOf(arg2)+"行", Toast.LENGTH_SHORT).show();
            }
    }
}
