/*
 * Forwards JavaScript "action" calls to one static PluginListener that setListener registers for
 * every instance; when no listener is set, calls are only logged.
 */
package com.fs.PluginManager;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;

/**
 * 处理客户端插件
 */
public class ActionCall extends BasePlugin {
    /**
     * Static, so the last setListener call applies to all ActionCall instances.
     */
    private static PluginListener listener=null;
    public ActionCall(AppActivity activity) {
        super(activity);
    }

    public static void setListener(PluginListener obj ){
        listener=obj;
    }

    @JavascriptInterface
    public String action(String type , String data){
        if (listener==null){
            Log.v("HENGINE","listener 未启用");
            // JS receives null when no listener is registered.
            return null;
        }
        return listener.onJsAction(type,data);
    }

    @JavascriptInterface
    public void actionAsync(String type,String data,String callback){
        if (listener==null){
            Log.v("HENGINE","listener 未启用");
            // The callback is never invoked here, so JS gets no reply when no listener is set.
            return;
        }
        listener.onJsAction(type,data,new JSCallBack(callback));
    }

    @Override
    public String getName() {
        return "action";
    }

    @Override
    public void destroy() {

    }
}
