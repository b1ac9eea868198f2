/*
 * Lets page script detect the bridge, registered as fsstate, through isReady, which always returns
 * true.
 */
package com.fs.BasePlugin;

import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

public class fsready extends BasePlugin {



	public fsready(AppActivity parent) {
		super(parent);
	}



	@JavascriptInterface
	public final boolean isReady() {
		

		return true;
	}
	


	@Override
	public String getName() {
		return "fsstate";
	}

	@Override
	public void destroy() {

	}

}
