/*
 * A minimal client plugin: exec prefixes its input with "echo:", and execAsync calls back at once
 * with "async:" plus the input.
 */
package com.taldalia.ZWRX;

import com.fs.CallBack.JSCallBack;
import com.fs.PluginManager.PluginInterface;

/** A client plugin of the test's own, installed by class name as a page names one of the app's. */
public class EchoPlugin implements PluginInterface {
    @Override
    public String exec(String data) {
        return "echo:" + data;
    }

    @Override
    public void execAsync(String data, JSCallBack callback) {
        callback.call("async:" + data);
    }
}
