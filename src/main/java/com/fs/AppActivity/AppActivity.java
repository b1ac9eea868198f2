/*
 * Keeps a stack of web views in one activity, where the last entry of views is the one on screen
 * and the earlier ones wait underneath as parents. onCreate applies the subclass's screen
 * settings, registers the bridge plugins and builds the first view from the local application
 * info. Each later view comes from open, which swaps it into the layout once its page reports
 * completion. Every plugin in baseList is attached to a view when that view is built, so plugins
 * must be joined before the views that should see them. Most view operations are posted to the
 * shared handler rather than run directly.
 */
package com.fs.AppActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.fs.BasePlugin.ajax;
import com.fs.BasePlugin.appSystem;
import com.fs.BasePlugin.fsready;
import com.fs.BasePlugin.location;
import com.fs.BasePlugin.session;
import com.fs.BasePlugin.shared;
import com.fs.BasePlugin.webdb;
import com.fs.CallBack.JSCallBack;
import com.fs.FileUtils.FileUtils;
import com.fs.PluginManager.ActionCall;
import com.fs.PluginManager.PluginListener;
import com.fs.PluginManager.PluginManager;
import com.fs.update.update;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the screen settings, the location choice, extra setup on the built layout, and
 * the handlers for actions coming from page scripts.
 */
@SuppressLint("NewApi") public abstract class AppActivity extends Activity
{
   /**
    * Holds the visible view; open replaces whatever child sits at index 0, so it assumes one view
    * in that slot.
    */
   private RelativeLayout layout;
   /**
    * Stack of pages: index 0 is the root, the last element is current, and layout shows only the
    * current one.
    */
   private List<AppWebView> views=new ArrayList<AppWebView>();
   /**
    * Modes for open: M_OPEN keeps the previous view underneath, M_REDIRECT destroys the view just
    * below the new one, and M_CLOSEANDREDIRECT destroys every view except the new one.
    */
   public static final int M_OPEN=0;
   public static final int M_REDIRECT=1;
   public static final int M_CLOSEANDREDIRECT=2;

   /**
    * Back-key handler of the newest view; it is switched when a view is created and when
    * childClose returns to a parent.
    */
   protected AppKeyEvent keyEvent;
   protected Handler handler=new Handler();
   /**
    * Plugins exposed to every view built after they join, and destroyed in onDestroy.
    */
   private List<BasePlugin> baseList=new ArrayList<BasePlugin>();
   private PluginManager pluginManager;
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
   	 	ScreenInfo info=getScreenInfo();
        if(info.isFullScreen)
        {
   		     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
   		                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
           
        }
       // Must run before setContentView below, or Android throws when the feature is requested.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
   	   // With ScreenInfo.NONE neither branch runs, so the orientation is left to the system.
   	   if(info.direct==ScreenInfo.PORTRAIT)
   	   {
   		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   	   } 
   	   else if(info.direct==ScreenInfo.LANDSCAPE)
   	   {
   		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   	   }
       
       DensityUtil.init(this); 
       
       // Routes actions raised from pages, in both return-value and callback forms, to the
       // subclass's abstract onJsAction methods.
       ActionCall.setListener(new PluginListener()
       {

		@Override
		public String onJsAction(String act, String arg)
		{
			return AppActivity.this.onJsAction(act, arg);
		}

		@Override
		public void onJsAction(String act, String arg, JSCallBack call)
		{
			 AppActivity.this.onJsAction(act, arg,call);
		}
    	   
       });
       
       
       joinBasePlugin(new appSystem(this));
       joinBasePlugin(new session(this));
       joinBasePlugin(new shared(this));
       joinBasePlugin(new webdb(this));
       joinBasePlugin(new ajax(this));
       joinBasePlugin(new ActionCall(this));
       // Kept in a field as well, so getPluginManager can return it.
       pluginManager=new PluginManager(this);
       joinBasePlugin(pluginManager);
       joinBasePlugin(new update(this));
       joinBasePlugin(new fsready(this));
       if(useLocation())
       {
           joinBasePlugin(new location(this));
       }
       
       JSCallBack.set(this);
       String url=getUrl();
       
       // The root view has no options and no load callback, so no completion is reported for it,
       // and its id comes from the URL alone.
       AppWebView view=createEXWView(this,url,null,null);
       views.add(view); 
 
       layout=new RelativeLayout(this);
       setContentView(layout);
       layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
       // The subclass gets the live list, so any change it makes changes the stack itself.
       initialize(layout,views);
    }
    
    
    /**
     * Null until onCreate has run.
     */
    public final PluginManager getPluginManager()
    {
    	return pluginManager;
    }
    
    /**
     * Views that already exist are not updated; only views created afterwards get this plugin.
     */
    public final void joinBasePlugin(BasePlugin base)
    {
    	baseList.add(base);
    }
    
    
    
   /**
    * The anonymous subclass adds each plugin under its getName as a JavaScript interface while the
    * view is being constructed. keyEvent is then pointed at the new view, before its page has
    * loaded.
    */
   private final AppWebView createEXWView(final Context context,String url,final JSONObject options,final loadInterface load) 
   {
	   
       AppWebView mWebView=new AppWebView(context,url,load,options)
       {


		@Override
		public void joinBase(AppWebView view)
		{
			
			for(BasePlugin base:baseList)
			{
				view.addJavascriptInterface(base, base.getName());
			}
			
		}
    	   
       };
       keyEvent=mWebView.getKeyEvent();
   
       return mWebView;
   }
   
   /**
    * Prefixes url with the application path from the local info, with no separator added: path
    * "/data/app/" and url "a.html" give "/data/app/a.html". If that info can't be read, the
    * bundled asset folder is used instead.
    */
   public final String urlToFile(String url)
   {
	   String path=null;
	   try
  	   {
 	    	JSONObject appInfo=FileUtils.getLocalInfo(this).getJSONObject("application");
 	    	String local=appInfo.getString("path");
 	    	path=local+url;
  	  }
  	  catch(JSONException e)
  	  {
  		  e.printStackTrace();
  		path="file:///android_asset/www/"+url; 
  	  }
	   
	   return path;
   }
   
   
   /**
    * Joins the application path and root entry from the local info; if either can't be read, the
    * trace is printed and null is returned.
    */
   public final String getUrl()
   {
	  
	   String url=null;
  	   try
  	   {
 	    	JSONObject appInfo=FileUtils.getLocalInfo(this).getJSONObject("application");
 	    	String local=appInfo.getString("path");
 	    	url=local+appInfo.getString("root");
  	  }
  	  catch(JSONException e)
  	  {
  		  e.printStackTrace(); 
  	  }
 	  return url;
   }
   
   public final AppWebView getCurrentWebView()
   {
	   // Throws if the stack is empty.
	   return views.get(views.size()-1);
   }
   
   public final AppWebView getParentWebView()
   {
	   // Needs at least two views; check haveParentWebView first.
	   return views.get(views.size()-2);
   }
   
   public final boolean haveParentWebView()
   {
	   return views.size()>=2;
   }
   
   
   /**
    * The new view is built later on the handler, after 1000 ms below KitKat and 1 ms otherwise.
    * Below KitKat the view calls onComplete from its own constructor; from KitKat on, it does so
    * after its first page finishes. Only at that point does it take over the layout and the stack.
    */
   public final void open(final String url,final JSONObject options,final int mode) 
   {
	   
	   long time=1000;
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
	   {
		   time=1;
	   }
	  final AppActivity activity=this; 
	  handler.postDelayed(new Runnable()
	  {
		 @Override
		public void run()
		{
		   createEXWView(activity,url,options,new loadInterface()
		   {
	
				@Override
				public void onComplete(AppWebView v,JSONObject options)
				{

					// Drops the currently shown view from the layout only; it stays in the stack
					// unless the mode destroys it.
					layout.removeViewAt(0);
		            layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				   
					views.add(v);
					 
					
					if(mode==M_REDIRECT)
					{
					   // With [A,B] and new view C, the list becomes [A,B,C] and then B is
					   // removed, leaving [A,C].
					   AppWebView preV=views.remove(views.size()-2);
					   preV.destroy();
					}
					else if(mode==M_CLOSEANDREDIRECT)
					{
					   // Removing from the front until one is left: [A,B,C] becomes [C], so C
					   // becomes the root.
					   while(views.size()>1)
					   {
						   AppWebView m=views.remove(0);
						   m.destroy();
					   }
					}
					
					 // A "complete" option names a page callback, which is invoked with an empty
					 // string after the swap.
					 if(options!=null&&!options.isNull("complete"))
						try
						{
							String callb=options.getString("complete");
							JSCallBack back=new JSCallBack(callb);
							back.call("");
						} 
						catch(JSONException e) 
						{
							Logger.getLogger(AppActivity.class.getName()).log(Level.SEVERE, null, e);
						}
					 
				}
		    		  
		   }
		   );
		  
	     }

	  },time);
	
   }
   	
   public final void redirect(String url,JSONObject options)
   {
	   open(url,options,M_REDIRECT);
   }
   
   public final void closeAndRedirect(String url,JSONObject options)
   {
	   open(url,options,M_CLOSEANDREDIRECT);
   }
   
   
   /**
    * Reloads whichever view is current when the posted task runs.
    */
   public final void reload()
   {
	  
	  handler.post(new Runnable()
	  {
		@Override
		public void run()
		{
			AppWebView view=views.get(views.size()-1);
			view.reload(); 
		}
     });
   }
   

  /**
   * From KitKat on, evaluateJavascript runs the code and its result is ignored; older versions run
   * it as a javascript: URL.
   */
  public final void runScript(final String url)
  {
	  handler.post(new Runnable()
	  {
		@Override
		public void run()
		{
		  AppWebView changeView=views.get(views.size()-1);
	  
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			{
		    	 changeView.evaluateJavascript(url, new ValueCallback<String>() 
			     {
				        @Override
				        public void onReceiveValue(String s) 
				        {
				                 
				        }
			     });
			} 
		 
			else 
			{
			    	changeView.loadUrl("javascript:"+url);
			}
	    }
      });
  }
  
  /**
   * Hands the update.apk file in the external storage root to the package installer.
   */
  public final void reInstall()
  {
	  handler.post(new Runnable()
	  {
		@Override
		public void run()
		{
		  Intent intent = new Intent(Intent.ACTION_VIEW);
	      intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/update.apk")), "application/vnd.android.package-archive");
	      startActivity(intent);
		 
	    }
      });
  }
  
  /**
   * Launches this package's launch activity with FLAG_ACTIVITY_CLEAR_TOP.
   */
  public final void reStart()
  {
	  handler.post(new Runnable() 
     {
		 @Override
		 public void run() 
		 {
			 Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		     i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     startActivity(i);
		 }
		   
      });
  }
  
  
  /**
   * Index 0 is the root view; an index outside the list throws.
   */
  public final AppWebView getWebView(int index)
  {
	  return views.get(index);
  }
  
  public final void setID(String id)
  {
	  AppWebView view=views.get(views.size()-1);
	  view.setID(id);
  }
  
  public final String getID()
  {
	  AppWebView view=views.get(views.size()-1);
	  return view.getID();
  }
  

  /**
   * Returns the first view whose id equals id, or null if none does.
   */
  public  AppWebView getAppViewByID(String id)
  {
	  AppWebView v=null;
	  for(AppWebView view :views)
	  {
		 if(view.getID().equals(id))
		 {
			 v=view;
			 break;
		 }
	  }
	  
	  return v;
  }
  
  public void closeAppViewByID(String id)
  {
     for(AppWebView view:views)
     {
    	 if(view.getID().equals(id))
    	 {
    		 // The top view goes through childClose, which also restores the parent in the layout;
    		 // lower views are not in the layout, so they are just removed and destroyed.
    		 if(view.equals(views.get(views.size()-1)))
    		 {
    			 childClose();
    		 }
    		 else
    		 {
    			 views.remove(view);
    			 view.destroy();
    		 }
    		 // stop iterating: the list may just have been modified
    		 break;
    	 }
     }
  }
  
 /**
  * Fires a jQuery document event in the given view; event is placed inside single quotes and data
  * as a raw script expression. For example, "ready" with "{a:1}" gives
  * $(document).trigger('ready',{a:1});.
  */
 private final void postMsg(final AppWebView view,final String event,final String data)
 {
	 handler.post(new Runnable()
	 {

		@Override
		public void run()
		{ 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			{
		    	 view.evaluateJavascript("$(document).trigger('"+event+"',"+data+");", new ValueCallback<String>() 
			     {
				        @Override
				        public void onReceiveValue(String s) 
				        {
				                 
				        }
			     });
			} 
		 
			else 
			{
			    	view.loadUrl("javascript:$(document).trigger('"+event+"',"+data+");");
			}
		}
		 
	 });
 } 
 
  
  /**
   * Does nothing when no view has that id. Unlike postMsg, it always uses a javascript: URL
   * whatever the Android version.
   */
  public final void sendMsgTo(String id,final String event,final String data)
  {
	  final AppWebView appview=getAppViewByID(id);
	 	
	  if(appview!=null)
	  {
		  handler.post(new Runnable()
			 {
				@Override
				public void run()
				{ 
					appview.loadUrl("javascript:$(document).trigger('"+event+"',"+data+");");
				}
			 });
	  }
  }
 
  /**
   * The index counts from the root view.
   */
  public final void sendMsgToIndex(int index,final String event,final String data)
  {
	  final AppWebView appview=views.get(index); 
	  if(appview!=null)
	  {
		  handler.post(new Runnable()
			 {
				@Override
				public void run()
				{ 
					appview.loadUrl("javascript:$(document).trigger('"+event+"',"+data+");");
				}
			 });
	  }
  }
  
  /**
   * Goes to whichever view is current when the posted script runs.
   */
  public final void sendMsg(String event,String data)
  {
	  runScript("$(document).trigger('"+event+"',"+data+");");
  }
  
  
  /**
   * The size is checked when called, not when the task runs. The task pops the top view, hands
   * back-key handling to the parent, puts the parent into the layout, destroys the child and sends
   * the parent an "onResume" event with null data.
   */
  public final void childClose() 
  {
	  if(views.size()>=2)
	  {
		  handler.post(new Runnable()
		  {

			@Override
			public void run()
			{
			      AppWebView child=views.remove(views.size()-1);
			      child.setVisibility(View.GONE);
			      AppWebView parent=views.get(views.size()-1);
			      keyEvent=parent.getKeyEvent();
			      layout.removeView(child);
			      layout.addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		    	  child.removeAllViews();
		    	  child.destroy();
		    	   
		    	  sendMsg("onResume","null");
			}});
	  }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
	  // Back first goes to the page's registered handler. Without one, a child view is closed;
	  // with only the root left, the default handling applies.
	  if(keyCode==KeyEvent.KEYCODE_BACK)
	  {
		  if (keyEvent.fire())
		  {
		    return true;
		  }
		  else if(views.size()>1)
		  {
		    childClose();
		    return true;
		  }
	  } 
	
	  return super.onKeyDown(keyCode, event);
  }
  
  
  
  
  /**
   * Only queues the runnable on the activity's handler; it runs after this method returns.
   */
  public final void runSync(Runnable runnable)
  {
	  handler.post(runnable);
  }
  
    
  
  
  public abstract ScreenInfo getScreenInfo();
  public abstract boolean useLocation();
  public abstract void initialize(final RelativeLayout layout,final List<AppWebView> views);
  public abstract String onJsAction(String act,String arg);
  public abstract void onJsAction(String act,String arg ,JSCallBack call);
  
  
  @Override
  public void onDestroy()
  {
  	super.onDestroy();
  	
  	// Plugins are destroyed before the views they were attached to.
  	for(BasePlugin base:baseList)
  	{
  		base.destroy();
  	}
  	for(AppWebView view:views)
  	{
  		view.destroy();
  	}
  	
  }
  
  
}
