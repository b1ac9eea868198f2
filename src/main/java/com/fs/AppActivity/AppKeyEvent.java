/*
 * Keeps a page-registered callback for the back key; fire calls it and returns true, or returns
 * false when none was registered so the activity handles back itself.
 */
package com.fs.AppActivity;

import android.webkit.JavascriptInterface;

import com.fs.CallBack.JSCallBack;

public class AppKeyEvent
 {
	 private JSCallBack back=null;
	 
	 @JavascriptInterface
	 public void onBack(String fun)
	 {
		 back=new JSCallBack(fun);
	 }
	 
	 public boolean fire()
	 {
	     boolean isContinue=true;
		 if(back==null)
		 {
			 isContinue=false;
		 }
		 else
		 {
			 back.call(null);
		 }
		 
		 return isContinue;
	 }
}
