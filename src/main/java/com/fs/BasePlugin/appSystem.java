/*
 * Connects page JavaScript to the hosting AppActivity. open, redirect and closeAndRedirect parse
 * an options JSON and pass the activity either an absolute http(s) URL or a path converted by
 * urlToFile. The remaining calls forward to the activity for page ids, messages between pages and
 * restart, or to the system for SMS, upload, background and exit. loadClass and doInvoke let
 * script create objects and call their public methods by reflection, limited to classes under the
 * app's package name. A failed options parse is logged and the navigation does not happen.
 */
package com.fs.BasePlugin;

import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;
import com.fs.FileUtils.FileUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class appSystem extends BasePlugin{

	public appSystem(AppActivity parent) {
		super(parent);
	}
	@JavascriptInterface
	public final void Log(String str) {
		android.util.Log.v("FS", str);
	}
	@JavascriptInterface
	public final void exit() {
		// Ends the whole process, not only the current page.
		System.exit(0);
	}
	@JavascriptInterface
	public final void runToBack() {
		// Launching the home screen moves the app to the background without finishing the
		// activity.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		getActivity().startActivity(home);
	}
	@JavascriptInterface
	public final void open(String url,String options) {
		try {
			JSONObject opt = new JSONObject(options);
			if(url.startsWith("http://")||url.startsWith("https://"))
				getActivity().open(url,opt,0);
			else{
				String u=url.substring(1);
				
				getActivity().open(getActivity().urlToFile(url),opt,0);
			}
		} catch (JSONException ex) {
			Logger.getLogger(appSystem.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	@JavascriptInterface
	public final void reload() {
		getActivity().reload();
	}
	@JavascriptInterface
	public final void redirect(String url,String options) {
		try {
		JSONObject opt = new JSONObject(options);
		
		if(url.startsWith("http://")||url.startsWith("https://"))
			getActivity().redirect(url,opt);
		else{
			String u=url.substring(1);
			
			getActivity().redirect(getActivity().urlToFile(url),opt);
		}
		} catch (JSONException ex) {
			Logger.getLogger(appSystem.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	@JavascriptInterface
	public final void closeAndRedirect(String url,String options) {
		try {
			JSONObject opt = new JSONObject(options);
			if(url.startsWith("http://")||url.startsWith("https://"))
				getActivity().closeAndRedirect(url,opt);
			else{
				String u=url.substring(1);
				
				getActivity().closeAndRedirect(getActivity().urlToFile(url),opt);
			}
		} catch (JSONException ex) {
			Logger.getLogger(appSystem.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	@JavascriptInterface
	public final void close() {
		getActivity().childClose();
	}

	@JavascriptInterface
	public final void reStartApp(){

		getActivity().reStart();
	}
	
	@JavascriptInterface
	public final void setID(String id){
		getActivity().setID(id);
	}
	
	@JavascriptInterface
	public final String getID(){
		return getActivity().getID();
	}
	@JavascriptInterface
	public final void sendMsgTo(String id,String event, String args){
		getActivity().sendMsgTo(id,event, args);
	}
	@JavascriptInterface
	public final void sendMsg(String event,String args){
		getActivity().sendMsg(event, args);
	}
	@JavascriptInterface
	public final Object loadClass(String classname){
		Object ret=null;
		// The trailing dot matters. With package com.example, com.example.Foo is allowed but
		// com.examplefoo.Bar is refused. The class needs a public no-argument constructor, and any
		// failure returns null.
		if(!classname.startsWith(getActivity().getPackageName()+".")) return ret;
		try {
			Class<?> c=Class.forName(classname);
			ret=c.newInstance();
		}catch (Exception  e) {
		}
		return ret;
	}
	@JavascriptInterface
	public final Object doInvoke(Object cls,String fun,Object ...args){
		
		
		Object ret=null;
		if(!cls.getClass().getName().startsWith(getActivity().getPackageName()+".")) return ret;
		// getMethods lists public methods, inherited ones included. The first one whose name
		// matches is invoked regardless of its parameter count. Arguments that do not fit throw,
		// and null is returned. A void method also yields null.
		Method[] mes=cls.getClass().getMethods();
		try{
			for(Method me:mes){

				if(me.getName().equals(fun)==false) continue;
				Class<?> rettype=me.getReturnType();
				if(rettype==null){
					me.invoke(cls, args);
				}else{
					ret=me.invoke(cls, args);
				}
				
				return ret;
			}
		}catch(Exception e){
			return ret;
		}
		Log.v("EXW", fun+" not found!");
		return ret;
	}
	@JavascriptInterface
	public void sendSMS(String phone,String text){
		SmsManager sms=SmsManager.getDefault();
		// divideMessage splits the text into parts that each fit one SMS. Every part is sent
		// separately with no sent or delivery reports.
		ArrayList<String> list=sms.divideMessage(text);
		for(String t:list){
			sms.sendTextMessage(phone, null, t, null, null);
		}
	}
	@JavascriptInterface
	public void upload(String url,String path,String fileName,String update,String result){
		// Both callback strings are wrapped, then passed to doUpload with the URL, path and file
		// name.
		JSCallBack up=new JSCallBack(update);
		JSCallBack r=new JSCallBack(result);
		FileUtils.doUpload(url,path,fileName,up,r);
	}
	@Override
	public String getName() {
		return "appSystem";
	}
	@Override
	public void destroy() {
		
	}

}
