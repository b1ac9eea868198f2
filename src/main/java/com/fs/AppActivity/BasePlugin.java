/*
 * Base for objects that pages reach as script interfaces named by getName; gives each plugin its
 * owning activity and that activity's view stack, and destroy runs from the activity's onDestroy.
 */
package com.fs.AppActivity;

import android.content.Context;

public abstract class BasePlugin
{
	
	private AppActivity activity;
	public BasePlugin(AppActivity activity)
	{
		this.activity=activity;
	} 
	
	public abstract String getName();
	public abstract void destroy();
	
	public final Context getContext()
	{
		return activity;
	}
	
	public final AppActivity getActivity()
	{
		return activity;
	}
	
	public final AppWebView getMainView()
	{
		return activity.getCurrentWebView();
	}
	
	public final AppWebView getParentView()
	{
		// Throws when only one view exists; check haveParent first.
		return activity.getParentWebView();
	}
	
	
	public final boolean haveParent()
	{
		return activity.haveParentWebView();
	}
	
	public final void runSync(Runnable run)
	{
		activity.runSync(run);
	}

}
