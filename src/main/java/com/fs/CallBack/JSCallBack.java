/*
 * Wraps a JavaScript callback given either as a plain function name or as function source
 * containing "(", and runs it on the activity passed to set. Statements are routed through one
 * EventList shared by all instances. set must be called before any call, and a null fun makes call
 * do nothing.
 */
package com.fs.CallBack;

import com.fs.AppActivity.AppActivity;

public class JSCallBack {

    private static EventList events = new EventList();
    private static AppActivity activity;
    private String funName;
    private boolean isFunName = true;
    private boolean isValid = false;

    public JSCallBack(String fun) {

        if (fun != null) {
            if (fun.indexOf("(") < 0) {
                this.funName = fun;
            } else {
                isFunName = false;
                this.funName = fun;
            }
            isValid = true;
        }
    }

    public final static void set(AppActivity posActivity) {
        activity = posActivity;
    }

    public void call(String args) {

        if (isValid) {
            FireCallBack(args);
        }

    }

    private final void FireCallBack(String args) {

        if (isFunName) {
            events.push(funName, args);
        } else {
            events.pushFun(funName, args);
        }
        String str = events.pop();
        activity.runScript(str);
    }
}
