/*
 * Called by AppWebView once its first page is ready, with the view and its opening options.
 */
package com.fs.AppActivity;

import org.json.JSONObject;

public interface loadInterface
{
   public void onComplete(AppWebView v,JSONObject options);
}
