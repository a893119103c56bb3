/*
 * Static helpers that read telephony and build details and power off a rooted device.
 * getDeviceInfo looks up the TelephonyManager, reads its identifiers and build fields into local
 * values and hands the manager back. shutdown starts a root shell, writes a power-off command to
 * it, and relies on closeQuietly to release the process streams whether or not writing succeeds.
 */
package cn.jalvador.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机硬件信息获取
 */
public class DeviceUtil {
	/**
	 * 手机硬件信息获取
	 */
	public static TelephonyManager getDeviceInfo(Context mContext) {  
		// The system service is cast directly; the identifier getters below are guarded by the
		// phone-state permission, so a caller without it can get a SecurityException.
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder sb = new StringBuilder();
		sb.append("<br>DeviceId(IMEI) = " + tm.getDeviceId());
		sb.append("<br>DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion());
		sb.append("<br>Line1Number = " + tm.getLine1Number());
		sb.append("<br>NetworkCountryIso = " + tm.getNetworkCountryIso());
		sb.append("<br>NetworkOperator = " + tm.getNetworkOperator());
		sb.append("<br>NetworkOperatorName = " + tm.getNetworkOperatorName());
		sb.append("<br>NetworkType = " + tm.getNetworkType());
		sb.append("<br>PhoneType = " + tm.getPhoneType());
		sb.append("<br>SimCountryIso = " + tm.getSimCountryIso());
		sb.append("<br>SimOperator = " + tm.getSimOperator());
		sb.append("<br>SimOperatorName = " + tm.getSimOperatorName());
		sb.append("<br>SimSerialNumber = " + tm.getSimSerialNumber());
		sb.append("<br>SimState = " + tm.getSimState());
		sb.append("<br>SubscriberId(IMSI) = " + tm.getSubscriberId());
		sb.append("<br>VoiceMailNumber = " + tm.getVoiceMailNumber());
		String sdk = Build.VERSION.SDK;
		String release = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;  
        String model = Build.MODEL;
		// Callers receive the manager itself, not the text gathered above.
		return tm;
	}
	
	   public static void shutdown() {
	        Process proc = null;
	        DataOutputStream os = null;
	        try {
	            // Starts a root shell; where su cannot be run, exec throws IOException, which is
	            // caught and printed below.
	            proc = Runtime.getRuntime().exec("su");
	            os = new DataOutputStream(proc.getOutputStream());
	            // The first command asks for power-off, and exit ends the shell so it does not
	            // wait for more input.
	            os.writeBytes("reboot -p\n");
	            os.writeBytes("exit\n");
	            os.flush();

	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Closing the data stream also closes the process stdin beneath it; stdout and
	            // stderr are closed separately, and raw stdin is closed directly only when the
	            // wrapper was never built.
	            closeQuietly(os);
	            if (proc != null) {
	                closeQuietly(proc.getInputStream());
	                closeQuietly(proc.getErrorStream());
	                if (os == null) {
	                    closeQuietly(proc.getOutputStream());
	                }
	            }
	        }
	    }

	   /**
	    * Closes any stream, skipping null and swallowing IOException so cleanup in finally cannot
	    * throw over an earlier error.
	    */
	   private static void closeQuietly(java.io.Closeable c) {
	        if (c == null) {
	            return;
	        }
	        try {
	            c.close();
	        } catch (IOException ignored) {
	        }
	    }
}
