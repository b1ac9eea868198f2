/*
 * Receives ActionCall's typed actions, with a synchronous variant and a callback variant.
 */
package com.fs.PluginManager;

import com.fs.CallBack.JSCallBack;

public interface PluginListener {
    String onJsAction(String type, String data);
    void onJsAction(String type, String data,JSCallBack callback);
}
