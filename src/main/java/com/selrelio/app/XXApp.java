package com.selrelio.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.location.LocationClient;
import com.jaldelix.bbt.R;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.model.NquiryTheme;
import com.melsanor.yixin.model.UserBasicInfo;
import com.melsanor.yixin.model.result.BingliRecordResult;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.melsanor.yixin.model.result.UserResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

/**
 * The application: the registry of open screens, the chat service handle, the values handed from
 * one screen to the next, the glucose target range and the chat faces.
 */
public class XXApp extends Application {

	/** Channel of this build, from the manifest meta-data UMENG_CHANNEL. */
	public static String UMENG_CHANNEL = "";
	/** Faces on one page of the face pager; the delete key sits at position NUM of each page. */
	public static final int NUM = 20;
	/** Every screen that wants incoming chat messages; XXService calls them on the main thread. */
	public static List<BaseActivity.AbsNewMsg> mListeners1 = new ArrayList<BaseActivity.AbsNewMsg>();

	/** Provinces; cities[i] are the main cities of countries[i]. */
	public static String[] countries = { "北京", "天津", "上海", "重庆", "河北", "山西", "内蒙古", "辽宁",
			"吉林", "黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
			"广西", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港",
			"澳门", "台湾" };
	public static String[][] cities = {
			{ "东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区", "通州区" },
			{ "和平区", "河西区", "南开区", "河北区", "河东区", "滨海新区" },
			{ "黄浦区", "徐汇区", "长宁区", "静安区", "浦东新区", "闵行区", "宝山区" },
			{ "渝中区", "江北区", "沙坪坝区", "九龙坡区", "南岸区", "万州区" },
			{ "石家庄", "唐山", "秦皇岛", "邯郸", "保定", "张家口", "廊坊" },
			{ "太原", "大同", "阳泉", "长治", "晋中", "运城" },
			{ "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯" },
			{ "沈阳", "大连", "鞍山", "抚顺", "丹东", "锦州" },
			{ "长春", "吉林", "四平", "通化", "延边" },
			{ "哈尔滨", "齐齐哈尔", "牡丹江", "佳木斯", "大庆" },
			{ "南京", "无锡", "徐州", "常州", "苏州", "南通", "扬州" },
			{ "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华" },
			{ "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "安庆" },
			{ "福州", "厦门", "莆田", "泉州", "漳州", "龙岩" },
			{ "南昌", "景德镇", "九江", "赣州", "上饶" },
			{ "济南", "青岛", "淄博", "烟台", "潍坊", "济宁", "临沂" },
			{ "郑州", "开封", "洛阳", "平顶山", "安阳", "新乡", "南阳" },
			{ "武汉", "黄石", "十堰", "宜昌", "襄阳", "荆州" },
			{ "长沙", "株洲", "湘潭", "衡阳", "岳阳", "常德" },
			{ "广州", "深圳", "珠海", "汕头", "佛山", "东莞", "中山" },
			{ "南宁", "柳州", "桂林", "梧州", "北海" },
			{ "海口", "三亚", "三沙", "儋州" },
			{ "成都", "绵阳", "自贡", "德阳", "宜宾", "南充" },
			{ "贵阳", "六盘水", "遵义", "安顺", "毕节" },
			{ "昆明", "曲靖", "玉溪", "大理", "丽江" },
			{ "拉萨", "日喀则", "昌都", "林芝" },
			{ "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中" },
			{ "兰州", "嘉峪关", "金昌", "白银", "天水" },
			{ "西宁", "海东", "海西" },
			{ "银川", "石嘴山", "吴忠", "固原" },
			{ "乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "喀什" },
			{ "香港岛", "九龙", "新界" },
			{ "澳门半岛", "氹仔", "路环" },
			{ "台北", "新北", "台中", "台南", "高雄" } };

	private static XXApp mInstance;

	public LocationClient mLocationClient;

	/** Open screens, newest last. */
	private List<Activity> mActivityList = new LinkedList<Activity>();
	private Map<String, Integer> mFaceMap;

	private XXService mXxService;
	private Presence mPresence;
	private List<RosterEntry> mList;
	private String mWithJabberID;

	private UserBasicInfo basicInfo;
	private UserResult userResult;
	private BingliRecordResult bingliRecordResult;
	private TangYouQuanResult tangYouQuanResult;
	private NquiryTheme nquiryTheme;
	private int delSid;
	private boolean ASActivityToModPsd;
	private String lastMobile;
	private boolean flag;
	private Integer mGridWidth;

	// Glucose target range: before meals (low/high) and after meals.
	private double low_value;
	private double high_value;
	private double afer_low_value;
	private double after_high_value;

	public static XXApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
				UMENG_CHANNEL = info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mLocationClient = new LocationClient(this);
	}

	/**
	 * Registers a newly created screen. Screens that have been closed meanwhile leave the registry.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = mActivityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		mActivityList.add(activity);
	}

	/**
	 * Class name of the newest open screen, or null when none is open.
	 */
	public String geta() {
		for (int i = mActivityList.size() - 1; i >= 0; i--) {
			if (!mActivityList.get(i).isFinishing()) {
				return mActivityList.get(i).getClass().getName();
			}
		}
		return null;
	}

	/**
	 * Face code such as "[f000]" to its drawable, in pager order: entry p * NUM + i is shown at
	 * position i of page p.
	 */
	public Map<String, Integer> getFaceMap() {
		if (mFaceMap == null) {
			mFaceMap = new LinkedHashMap<String, Integer>();
			for (int i = 0;; i++) {
				String code = String.format("%03d", i);
				try {
					mFaceMap.put("[f" + code + "]", R.drawable.class.getField("f_static_" + code).getInt(null));
				} catch (Exception e) {
					break;
				}
			}
		}
		return mFaceMap;
	}

	/** The user's own chat address. */
	public String getJid() {
		return PreferenceUtils.getPrefInt(this, "uid", 0) + BaseActivity.YUMING;
	}

	public XXService getmXxService() {
		return mXxService;
	}

	public void setmXxService(XXService mXxService) {
		this.mXxService = mXxService;
	}

	/** The last friend request received, or null. */
	public Presence getPresence() {
		return mPresence;
	}

	public void setPresence(Presence presence) {
		this.mPresence = presence;
	}

	public void setList(List<RosterEntry> list) {
		this.mList = list;
	}

	/** Address of the peer of the chat screen opened last. */
	public void setmWithJabberID(String mWithJabberID) {
		this.mWithJabberID = mWithJabberID;
	}

	public UserBasicInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(UserBasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}

	public void setUserResult(UserResult userResult) {
		this.userResult = userResult;
	}

	public BingliRecordResult getBingliRecordResult() {
		return bingliRecordResult;
	}

	public void setBingliRecordResult(BingliRecordResult bingliRecordResult) {
		this.bingliRecordResult = bingliRecordResult;
	}

	public TangYouQuanResult getTangYouQuanResult() {
		return tangYouQuanResult;
	}

	public void setTangYouQuanResult(TangYouQuanResult tangYouQuanResult) {
		this.tangYouQuanResult = tangYouQuanResult;
	}

	public void setNquiryTheme(NquiryTheme nquiryTheme) {
		this.nquiryTheme = nquiryTheme;
	}

	public int getDelSid() {
		return delSid;
	}

	public void setDelSid(int delSid) {
		this.delSid = delSid;
	}

	public boolean isASActivityToModPsd() {
		return ASActivityToModPsd;
	}

	public void setASActivityToModPsd(boolean ASActivityToModPsd) {
		this.ASActivityToModPsd = ASActivityToModPsd;
	}

	public String getLastMobile() {
		return lastMobile;
	}

	public void setLastMobile(String lastMobile) {
		this.lastMobile = lastMobile;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/** Width of the record image grid, or null when not known. */
	public Object getmGridWidth() {
		return mGridWidth;
	}

	public double getLow_value() {
		return low_value;
	}

	public void setLow_value(double low_value) {
		this.low_value = low_value;
	}

	public void setLow_value(float low_value) {
		this.low_value = toDouble(low_value);
	}

	public double getHigh_value() {
		return high_value;
	}

	public void setHigh_value(double high_value) {
		this.high_value = high_value;
	}

	public void setHigh_value(float high_value) {
		this.high_value = toDouble(high_value);
	}

	public double getAfer_low_value() {
		return afer_low_value;
	}

	public void setAfer_low_value(float afer_low_value) {
		this.afer_low_value = toDouble(afer_low_value);
	}

	public double getAfter_high_value() {
		return after_high_value;
	}

	public void setAfter_high_value(float after_high_value) {
		this.after_high_value = toDouble(after_high_value);
	}

	/**
	 * A float limit as the decimal it was written as (4.4f gives 4.4, not 4.400000095...), so a
	 * reading equal to a limit compares as equal.
	 */
	private static double toDouble(float value) {
		return Double.parseDouble(Float.toString(value));
	}
}
