/*
 * Contract for named plugins: exec returns a string, and execAsync answers through a JS callback.
 */
package com.fs.PluginManager;

import com.fs.CallBack.JSCallBack;

/**
 * 插件接口
 */
public interface PluginInterface {
    String exec(String data);
    void execAsync(String data, JSCallBack callback);
}
