/*
 * Sets up the app's single activity on top of AppActivity: it requests portrait orientation and
 * turns location on. Page actions go to the client plugin registered under the action name.
 */
package com.taldalia.ZWRX;

import android.widget.RelativeLayout;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.AppWebView;
import com.fs.AppActivity.ScreenInfo;
import com.fs.CallBack.JSCallBack;
import com.fs.PluginManager.PluginInterface;

import java.util.List;

public class MainActivity extends AppActivity
{
    @Override
    public ScreenInfo getScreenInfo()
    {
        return new ScreenInfo(false,ScreenInfo.PORTRAIT);
    }

    @Override
    public boolean useLocation()
    {
        return true;
    }

    @Override
    public void initialize(RelativeLayout layout,List<AppWebView> views)
    {
    }

    //native actions go to the client plugin named by act
    @Override
    public String onJsAction(String act,String arg)
    {
        return getPluginManager().exec(act,arg);
    }

    @Override
    public void onJsAction(String act,String arg,JSCallBack call)
    {
        // When no plugin is registered under act, the async form still answers through the
        // callback, with the string "null", so the page's callback always runs.
        PluginInterface p=getPluginManager().getPlugin(act);
        if(p==null)
            call.call("null");
        else
            p.execAsync(arg,call);
    }
}
