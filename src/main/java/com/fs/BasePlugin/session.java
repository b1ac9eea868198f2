/*
 * Holds string pairs in memory for the life of this plugin instance, letting script put, read with
 * a default, list and clear them; nothing is persisted.
 */
package com.fs.BasePlugin;

import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class session extends BasePlugin {

	private Map<String, String> sessions=new HashMap<String, String>();

	public session(AppActivity parent) {
		super(parent);
	}

	
	@JavascriptInterface
	public void put(String key,String value){
		// A null value is stored as null, and get then returns the default for that key.
		sessions.remove(key);
		sessions.put(key, value);
	}
	@JavascriptInterface
	public String get(String key,String defaultStr){
		String ret=sessions.get(key);
		if(ret!=null)
			return ret;
		else
			return defaultStr;
	}
	
	@JavascriptInterface
	public String[] keys(){
		Iterator<String> its=sessions.keySet().iterator();
		List<String> list=new ArrayList<String>(); 
		while(its.hasNext()){
			list.add(its.next());
		}
		String[] ret=new String[list.size()];
		for(int i=0;i<list.size();i++){
			ret[i]=list.get(i);
		}
		return ret;
	}
	
	@JavascriptInterface
	public void clear(){
		sessions.clear();
	}
	
	

	@Override
	public String getName() {
		return "session";
	}

	@Override
	public void destroy() {

	}

}
