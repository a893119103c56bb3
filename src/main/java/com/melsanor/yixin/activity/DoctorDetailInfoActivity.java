/*
 * Shows the doctor's profile from values stored in preferences: name, level, institution, skills,
 * introduction, head image and a sex icon. Only the head image is loaded over the network, built
 * from a stored relative path. The title's left button hides the keyboard and closes the screen.
 * Page and duration analytics start in onResume and stop in onPause when the inherited isFlag is
 * set.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;

/**
 * 医生详细资料
 * 
 */
public class DoctorDetailInfoActivity extends SwipeBackActivity implements android.view.View.OnClickListener {
    private TextView tv_name, tv_level, tv_institution, tv_skills, tv_intro;
    private ImageView iv_head;
    private TitleView mTitle;// 标题
    ImageUtil imageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctordetailinfo);
        MobclickAgent.updateOnlineConfig(this);

        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("详细资料");
        XXApp.getInstance().addActivity(this);
        imageUtil = new ImageUtil(this);
        mTitle.setLeftButton("", new OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                KeyboardUtil.hideSoftInput(DoctorDetailInfoActivity.this);
                // Calls the superclass back handling directly after the keyboard is hidden.
                DoctorDetailInfoActivity.super.onBackPressed();
            }
        });

        initView();
    }

    /**
     * Maps the stored level to its title by index, so the stored value must lie in 0–5. For
     * example, 3 shows 主治医师, and a missing value defaults to 0 and shows 医士.
     */
    String[] level_arr = { "医士", "助理医师", "医师", "主治医师", "副主任医师", "主任医师" };
    private Button btn_logout;

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_institution = (TextView) findViewById(R.id.tv_institution);
        tv_skills = (TextView) findViewById(R.id.tv_skills);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        iv_head = (ImageView) findViewById(R.id.iv_head);

        tv_name.setText(PreferenceUtils.getPrefString(DoctorDetailInfoActivity.this, "dname", ""));
        tv_level.setText(level_arr[PreferenceUtils.getPrefInt(DoctorDetailInfoActivity.this, "level", 0)]);
        tv_institution.setText(PreferenceUtils.getPrefString(DoctorDetailInfoActivity.this, "institution", ""));
        tv_skills.setText(PreferenceUtils.getPrefString(DoctorDetailInfoActivity.this, "skills", ""));
        tv_intro.setText(PreferenceUtils.getPrefString(DoctorDetailInfoActivity.this, "intro", ""));
        // A missing sex value defaults to 0, the same as the first case below.
        int sex = PreferenceUtils.getPrefInt(DoctorDetailInfoActivity.this, "dsex", 0);
        // A non-empty "dhead" is a path appended to the server base and loaded by the image
        // loader. An empty value shows the bundled default head image.
        if (!"".equals(PreferenceUtils.getPrefString(mActivity, "dhead", ""))) {
            imageUtil.getImageLoader().displayImage("http://api.healthcare.example:8000/" + PreferenceUtils.getPrefString(this, "dhead", ""), iv_head, imageUtil.getImageDisplayImageOptions());
        } else {
            iv_head.setImageResource(R.drawable.nan);
        }
        // 0 puts the male icon to the right of the name and 1 the female icon. Any other value
        // leaves the name without an icon.
        if (sex == 0) {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.man), null);
        }
        if (sex == 1) {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.woman), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isFlag comes from SwipeBackActivity, and page and duration tracking start only when it
        // is set.
        if (isFlag) {
            MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
            MobclickAgent.onResume(this); // 统计时长
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFlag) {
            MobclickAgent.onPageEnd(this.getClass().getName()); // 保证 onPageEnd 在 onPause 之前调用
            MobclickAgent.onPause(this);
        }

    }

}
