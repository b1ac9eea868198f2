/*
 * Keeps a map from names to plugins, which JavaScript fills by class name or Java code fills
 * directly, and sends exec and execAsync calls to the plugin registered under a name. Registering
 * a name that already exists replaces the earlier plugin.
 */
package com.fs.PluginManager;

import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于JS接口的安装和管理
 */
public class PluginManager extends BasePlugin {

    /**
     * Keyed by the name JS uses; a null lookup means no plugin is installed under that name.
     */
    private Map<String,PluginInterface> plugins=new HashMap<String,PluginInterface>();

    public PluginManager(AppActivity activity){
       super(activity);
    }

    @JavascriptInterface
    public  boolean installPlugin(String name,String classpath){
        try {
            // The class must be loadable, have an accessible no-argument constructor and implement
            // PluginInterface; any failure, including the cast, makes this return false.
            Class c=Class.forName(classpath);
            PluginInterface p=(PluginInterface)c.newInstance() ;
            plugins.put(name,p);
            return true;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * 在JAVA端添加插件
     */
    public void addPlugin(String name,PluginInterface o){
        plugins.put(name,o);
    }

    public PluginInterface getPlugin(String name){
        return plugins.get(name);
    }

    @JavascriptInterface
    public void removePlugin(String name){
        plugins.remove(name);
    }

    @JavascriptInterface
    public void removeAll(){
        plugins.clear();
    }

    @JavascriptInterface
    public String exec(String name,String data){
        PluginInterface p=plugins.get(name);
        // An unknown name yields null rather than an error.
        return p==null?null:p.exec(data);
    }

    @JavascriptInterface
    public void execAsync(String name,String data, final String callback){
        PluginInterface p=plugins.get(name);
        if (p==null){
            // An unknown name still answers the callback, with the string "null", so JS is not
            // left waiting.
            new JSCallBack(callback).call("null");
            return;
        }
        p.execAsync(data,new JSCallBack(callback)) ;
    }

    @Override
    public String getName() {
        return "plugin";
    }

    @Override
    public void destroy() {

    }
}
