/*
 * Plain stand-in written for this project for the JPush TagAliasCallback, which no registry
 * serves. Told the result of JPushInterface.setAliasAndTags; code 0 is success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
