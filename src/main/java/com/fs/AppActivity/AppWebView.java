/*
 * A web view set up for local pages, with scripts, file, storage and geolocation enabled. The
 * constructor attaches the plugins through joinBase and the back-key bridge, loads the URL, sets
 * the id, and then reports completion through loadInterface exactly once. That report comes after
 * the first finished page from KitKat on, and at once from the constructor on older versions.
 */
package com.fs.AppActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public abstract class AppWebView extends WebView
{
	// By default, the part of the URL from its last slash on, so ".../www/index.html" gives
	// "/index.html"; an "id" entry in options replaces it.
	private String id;
    private AppKeyEvent keyEvent=new AppKeyEvent();
    protected Handler handler=new Handler();
    // Makes sure only the first finished page reports completion, not later navigations.
    private boolean isFirst=true;
    private loadInterface load=null;
    private JSONObject options;
    // Set only from KitKat on, and only when a load callback exists, so getFinish stays false for
    // views without one.
    private boolean isFinish=false;
    
    public AppWebView(final Context context,String url,loadInterface load,JSONObject options) 
    {
	     super(context);
	     setVerticalScrollBarEnabled(false);
	     setHorizontalScrollBarEnabled(false);
		 WebSettings webSettings = getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		 webSettings.setAllowFileAccess(true);
		 this.load=load;
		 this.options=options;
		
		 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
	     {
			 webSettings.setAllowFileAccessFromFileURLs(true);
		 } 
		
		 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		 {
          
			 webSettings.setAllowContentAccess(true);
		 }
	  
		 // Consuming long presses suppresses the default context and selection behaviour.
		 setOnLongClickListener(new View.OnLongClickListener() 
		 {
		       @Override
		       public boolean onLongClick(View v)
		       {
		           return true;
		       }
		 });
	        
		  webSettings.setSupportZoom(false);
		  webSettings.setBuiltInZoomControls(false);
		 
          webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	      webSettings.setDomStorageEnabled(true);
	      webSettings.setDatabaseEnabled(true);
	      webSettings.setAppCacheEnabled(true);
	      webSettings.setLoadWithOverviewMode(true);
	      webSettings.setGeolocationEnabled(true);
	      String dir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
	      webSettings.setGeolocationDatabasePath(dir);
		
		  setWebChromeClient(new WebChromeClient()
		  {
		    @Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback)
			{
				  // Grants location only to file: origins, and does not remember the decision.
				  callback.invoke(origin, origin.startsWith("file:"),false);  
			      super.onGeolocationPermissionsShowPrompt(origin, callback);  
			}
		  });
		  
		  
	 	  setWebViewClient(new WebViewClient()
	 	  {
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					Uri to=Uri.parse(url),from=Uri.parse(""+view.getUrl());
					if((to.getScheme()+to.getAuthority()).equals(from.getScheme()+from.getAuthority()))
						view.loadUrl(url);
					else
						getContext().startActivity(new Intent(Intent.ACTION_VIEW,to));
					return true;
				}
				
	
				public void onPageFinished(WebView view, String url)
				{
					 super.onPageFinished(view, url);
					 
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
					 {
						 if(isFirst)
						 {
						    isFirst=false;
						    if(AppWebView.this.load!=null)
						    {
						    	isFinish=true;
						    	AppWebView.this.load.onComplete(AppWebView.this,AppWebView.this.options);
						    }
						 }
					}
				}
		
		  });
		
		 // Interfaces are added before loadUrl so the first page's scripts can already reach them.
		 joinBase(this);
		 addJavascriptInterface(keyEvent, "KeyEvent");
	     loadUrl(url); 
	     
	     // Strips the URL down to its last slash and the rest; a URL with no slash is used whole.
	     if(url.indexOf("/")>=0)
	     {
	    	 id=url.substring(url.lastIndexOf("/"));
	     }
	     else
	     {
	    	id=url;
	     }
	     
	     if(options!=null&&!options.isNull("id"))
	     {
	    	 try
	    	 {
				id=options.getString("id");
	    	 } 
	    	 catch(JSONException e)
	    	 {
				Logger.getLogger(AppWebView.class.getName()).log(Level.SEVERE, null, e);
	    	 }
	     }
	     
	     // Below KitKat, completion is reported before the page has loaded and before this
	     // constructor returns.
	     if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
	     {
	    	 if(load!=null)
			 {
	    		load.onComplete(AppWebView.this,AppWebView.this.options); 
			 }
	     }
    }
    
    // Called once from the constructor; AppActivity's implementation adds every joined plugin.
    public abstract void joinBase(AppWebView view);
    
    public final boolean getFinish()
    {
    	return isFinish;
    }

    // Queued on this view's handler; from KitKat on, the result is ignored, and older versions use
    // a javascript: URL.
    public final void runScript(final String url)
	{
	    handler.post(new Runnable()
	    {
		   @Override
		   public void run()
		   {
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			  {
			    	 evaluateJavascript(url, new ValueCallback<String>() 
				     {
					        @Override
					        public void onReceiveValue(String s) 
					        {
					                 
					        }
				     });
			  } 
			 
			   else 
			   {
				    	loadUrl("javascript:"+url);
			   }
		    }
	     });
	}
    
    // data must be a valid script expression, such as "null" or a JSON literal.
    public final void sendMsg(String event,String data)
    {
  	  runScript("$(document).trigger('"+event+"',"+data+");");
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
    
    public final void setID(String id)
    {
    	this.id=id;
    }
    
    
    public final String getID()
    {
  	  return id;
    }
    
    public final AppKeyEvent getKeyEvent()
    {
    	return keyEvent;
    }
}
