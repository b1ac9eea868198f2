/*
 * Wraps a private SharedPreferences file so script can keep string values across runs. The plain
 * constructor uses the exwStore file, and a named file gives another plugin its own store.
 */
package com.fs.BasePlugin;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

public class shared extends BasePlugin {

	private SharedPreferences shared;
	public shared(AppActivity parent) {
		super(parent);
		shared=parent.getSharedPreferences("exwStore",AppActivity.MODE_PRIVATE);
	}

	public shared(AppActivity parent,String name){
		super(parent);
		shared=parent.getSharedPreferences(name,AppActivity.MODE_PRIVATE);
	}
	@JavascriptInterface
	public String get(String key,String def){
		return shared.getString(key, def);
	}
	

	@JavascriptInterface
	public void put(String key,String value){
		// commit writes synchronously before returning, so the value survives even if the process
		// ends immediately after.
		shared.edit().putString(key, value).commit();
	}


	@Override
	public String getName() {
		return "store";
	}

	@Override
	public void destroy() {

	}

}
