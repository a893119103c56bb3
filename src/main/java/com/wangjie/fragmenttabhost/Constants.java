/*
 * Holds the app's shared constants: cache, image, voice and crash directories under a "bbt" folder
 * on external storage, WeChat payment identifiers, preference flag names, and the keys that choose
 * which HTML5 page to open. The class cannot be instantiated, so every value is read statically.
 */
package com.wangjie.fragmenttabhost;

import android.os.Environment;

/**
 * 配置常量类
 */
public final class Constants {
    /**
     * The private constructor blocks instances; only the static members are meant to be used.
     */
    private Constants() {
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }
    
    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }
    /**
     * These paths are built once, when the class is first loaded, from the external storage
     * directory at that moment, and each ends with a slash so file names can be appended directly.
     */
    public static final String CACHE_BBT=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bbt/";
	public static final String CACHE_IMAGE_FILE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bbt/image/";
	
	public static final String XUETANG_CACHE_IMAGE_FILE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bbt/xuetangimg/";
	
	public static final String RECORD_ROOT_PATH_SEND=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bbt/voice/";
	public static final String CACHE_DATA_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bbt/cache/";
	
    /**
     * Unlike the absolute paths above, this is a relative folder name and is not final, so it can
     * be reassigned at runtime.
     */
    public static String downloadDir = "bbt/";
    //崩溃文件保存路径
    public static final String crash_path =  Environment.getExternalStorageDirectory() + "/bbt/crash/";
    
    //微信支付
 	/**商家账户号*/
    public static final String MCH_ID	= "YOUR_MCH_ID";
    /**微信分配的公众账号ID*/
	public static final String APP_ID	= "YOUR_WECHAT_APP_ID";
	/**支付md5的key*/
	public static final String MD5HEAD	= "YOUR_MD5_KEY";
	
	public static final  String ONCEFLAG="onceflag";
	public static final  String DAYFLAG="dayflag";
	public static final  String WEEKFLAG="weekflag";
	public static final  String XIEYIFLAG="xieyiflag";
	
	//调用H5页面的标识
	public static final  String CALL_HTML5_MYJELLYBEANS="MyJellyBeans";
	public static final  String CALL_HTML5_MYDOCTOR="MyDoctors";
	public static final  String CALL_HTML5_DOCTORINFO="Doctorsinfo";
	public static final  String CALL_HTML5_CHOICEDOCTOR="ChoiceDoctors";
}
