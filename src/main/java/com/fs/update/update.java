package com.fs.update;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;
import com.fs.FileUtils.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 用于APP 的更新
 */
public class update extends BasePlugin {
    public update(AppActivity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return "update";
    }

    //获取本地版本信息,失败时返回 "null"
    @JavascriptInterface
    public void getVersion(final String callback) {
        // Replies from a worker thread; any failure, including a missing "application" object,
        // gives "null".
        final JSCallBack call = new JSCallBack(callback);
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject local = FileUtils.getLocalInfo(getActivity()).getJSONObject("application");
                    call.call(local.toString());
                }catch (Exception e){
                    call.call("null");
                }
            }
        }).start();
    }

    //检查版本,返回 json 格式字符串 null/ :{ type:"apk",address:xxx }
    @JavascriptInterface
    public void checkUpdate(final String callback) {
        final JSCallBack call = new JSCallBack(callback);
        new Thread(new Runnable() {
            public void run() {
                try {
                    //获取本地版本
                    JSONObject local = FileUtils.getLocalInfo(getActivity()).getJSONObject("application");
                    //从远程获取
                    String str = FileUtils.getHttpText(local.getString("address")+"/fastsmart.json", "utf-8");
                    JSONObject json = new JSONObject(str);
                    JSONObject remote = json.getJSONObject("application");
                    // fastsmartVersion is compared first, so local "1" against remote "2" gives
                    // type "apk" even when version also differs. Only string inequality is tested,
                    // so a remote version that differs in any way counts as an update.
                    if (!local.getString("fastsmartVersion").equals(remote.getString("fastsmartVersion"))) {
                        remote.put("type", "apk");
                        call.call(remote.toString());
                        return;
                    }
                    if (!local.getString("version").equals(remote.getString("version"))) {
                        remote.put("type", "html");
                        call.call(remote.toString());
                        return;
                    }
                    // Matching versions and any network or parse error both give "null".
                    call.call("null");
                }catch (Exception e){
                    call.call("null");
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void doUpdate(String options) {
        try {
            JSONObject json=new JSONObject(options);

            String type = json.getString("type");
            // Any type other than "apk" takes the zip path; bad JSON or a missing type is ignored
            // with no callback.
            if (type.equals("apk")) {
                updateApk(options);
            } else {
                updateHtml(options);
            }
        }catch (Exception e){

        }
    }

    private void updateApk( final String options){
        new Thread(new Runnable() {
            public void run() {
                JSCallBack update=null,error=null;
                try {
                    JSONObject json=new JSONObject(options);

                    // isNull also covers a missing key, so callbacks that are not named stay null.
                    if (!json.isNull("update")) {
                        update = new JSCallBack(json.getString("update"));
                    }
                    if (!json.isNull("error")) {
                        error = new JSCallBack(json.getString("error"));
                    }

                    String addr= json.getString("address")+"/update.apk";
                    File sd = Environment.getExternalStorageDirectory();
                    File f = new File(sd.getPath() + "/update.apk");

                    File filesDir=getActivity().getFilesDir();
                    File wwwDir=new File(filesDir.getPath()+"/www");
                    // www is removed and _newver cleared before the download starts, so a failed
                    // download still leaves both changed.
                    FileUtils.RecursionDeleteFile(wwwDir);

                    SharedPreferences setting=getActivity().getSharedPreferences("exwStore", Activity.MODE_PRIVATE);
                    setting.edit().putBoolean("_newver",false ).commit();

                    // Removes any earlier file so that downFile writes a fresh one.
                    if (f.exists()){
                        f.delete();
                    }
                    FileUtils.downFile(addr,f,update);
                    // Reached only if downFile returns without throwing.
                    getActivity().reInstall();
                }catch (Exception e){
                    if (error!=null){
                        error.call(e.getMessage());
                    }
                }

            }
        }).start();
    }
    private void updateHtml(final String options){
        new Thread(new Runnable() {
            public void run() {
                JSCallBack update=null,finish=null,error=null;
                try {

                    JSONObject json=new JSONObject(options);

                    if (!json.isNull("update")) {
                        update = new JSCallBack(json.getString("update"));
                    }
                    if (!json.isNull("finish")) {
                        finish = new JSCallBack(json.getString("finish"));
                    }
                    if (!json.isNull("error")) {
                        error = new JSCallBack(json.getString("error"));
                    }

                    String addr= json.getString("address")+"/update.zip";
                    File filesDir=getActivity().getFilesDir();
                    File zipFile=new File(filesDir.getPath()+"/update.zip");

                    if (zipFile.exists()){
                        zipFile.delete();
                    }
                    // The old www is deleted only after the zip has downloaded, so a failed
                    // download leaves the current html content in place.
                    FileUtils.downFile(addr,zipFile,update);
                    File wwwDir= new File(filesDir.getPath()+"/www");
                    FileUtils.RecursionDeleteFile(wwwDir);//删除旧版
                    wwwDir.mkdirs();
                    unzip.upZipFile(new File(filesDir.getPath()+"/update.zip"),wwwDir.getPath());

                    SharedPreferences setting=getActivity().getSharedPreferences("exwStore", Activity.MODE_PRIVATE);
                    // Set only after unpacking succeeds; finish then receives "null".
                    setting.edit().putBoolean("_newver",true  ).commit();

                    if (finish!=null){
                        finish.call("null");
                    }
                }catch (Exception e){
                    // Failures reach JS only when an error callback was named.
                    if (error!=null){
                        error.call(e.getMessage());
                    }
                }
            }
        }).start();
    }


    @Override
    public void destroy() {
     //do nothing
    }
}
