/*
 * Static helpers for the web app's files and network transfers. getLocalInfo loads the app's
 * config JSON either from bundled assets or from a copy under the files directory, through text
 * and JSON readers that return null instead of throwing. getHttpText and downFile make blocking
 * GET requests with 30-second timeouts and throw on any non-200 status. downFile and uploadFile
 * report progress to a JSCallBack as percentage strings, and doUpload runs the upload on a new
 * thread.
 */
package com.fs.FileUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fs.CallBack.JSCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /**
     * The "_newver" flag in the "exwStore" preferences picks the source. It defaults to false, so
     * the bundled asset copy is used until true is stored. Either way, "path" is added to the
     * "application" object as the file URL of the www directory the config came from.
     */
    public static JSONObject getLocalInfo(Context _context){

        JSONObject appinfo=null;
        SharedPreferences pSharedPref = _context.getSharedPreferences("exwStore", Context.MODE_PRIVATE);
        Boolean _newver=pSharedPref.getBoolean("_newver", false);
        if(!_newver){
            //assets/www/fastsmart.json
            appinfo=FileUtils.getAssetsJSON(_context,"www/fastsmart.json","utf-8");
            try {
                JSONObject app= appinfo.getJSONObject("application");
                app.put("path","file:///android_asset/www/");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            File d=_context.getFilesDir();
            File dest=new File(d.getPath()+"/www/fastsmart.json");
            appinfo=FileUtils.getFileJSON(dest.getPath(),"utf-8");

            try {
                JSONObject app= appinfo.getJSONObject("application");
                app.put("path","file:///"+d.getPath()+"/www/");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  appinfo;
    }
    /**
     * Returns null when the file cannot be read or parsed; a null text makes the JSONObject
     * constructor throw, and the catch absorbs that too.
     */
    public static JSONObject getFileJSON(String file,String charset){
        JSONObject ret=null;
        try{
            String txt=FileUtils.getFileText(file,charset);
            ret=new JSONObject(txt);
        }
        catch(Exception ex){

        }
        return ret;
    }
    /**
     * Same contract as getFileJSON, but reads from the APK assets.
     */
    public static JSONObject getAssetsJSON(Context context,String file,String charset){
        JSONObject ret=null;
        try{
            String txt=FileUtils.getAssetsText(context,file,charset);
            ret=new JSONObject(txt);
        }
        catch(Exception ex){

        }
        return ret;
    }
    /**
     * All bytes are collected before decoding, so multi-byte characters decode whole. An I/O error
     * or an unknown charset gives null.
     */
    public static String getFileText(String file,String charset){
        try{
            File fs=new File(file);
            InputStream in = new FileInputStream(fs);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = -1;
            while((len=in.read()) != -1){
                out.write(len);
            }
            in.close();
            String ret=new String(out.toByteArray(),charset);
            out.close();
            return ret;

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public static String getAssetsText(Context context,String file,String charset){
        try{
            InputStream in = context.getAssets().open(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = -1;
            while((len=in.read()) != -1){
                out.write(len);
            }
            in.close();
            String ret=new String(out.toByteArray(),charset);
            out.close();
            return ret;

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Any status other than 200 throws an Exception whose message is "error:" plus the code, for
     * example "error:404". Redirects are followed.
     */
    public static String getHttpText(String path, String charset)throws Exception {

        HttpURLConnection con=null;
        try {
            URL address_url = new URL(path);
            con = (HttpURLConnection) address_url.openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            con.setDoInput(true);
            int rc=con.getResponseCode();
            if(rc!=HttpURLConnection.HTTP_OK){
                throw new Exception("error:"+con.getResponseCode());
            }
            BufferedReader in=new BufferedReader(new InputStreamReader(con.getInputStream(),charset));
            char[] buf=new char[1024];
            int n;
            StringBuffer sb=new StringBuffer();
            while((n=in.read(buf))!=-1){
                sb.append(buf,0,n);
            }
            in.close();
            return sb.toString();
        }
        finally
        {
            // The empty catch also covers con still being null when URL parsing fails before
            // openConnection.
            try {
                con.disconnect();
                con=null;
            } catch (Exception ex) {
            }
        }
    }

    public static void downFile(String path, File destFile,JSCallBack update)throws Exception {

        HttpURLConnection con=null;
        int fileLength=0;
        try {
            URL address_url = new URL(path);
            con = (HttpURLConnection) address_url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.connect();

            int rc=con.getResponseCode();
            if(rc!=HttpURLConnection.HTTP_OK){
                throw new Exception("error:"+con.getResponseCode());
            }
            fileLength=con.getContentLength();
            // seg is the number of bytes per percent, so offset/seg is the percentage done.
            // Example: a 2500-byte body gives seg 25, and after a first 1024-byte read v is 40, so
            // "40" is sent. With no content length (-1), seg is clamped to 1 and v counts bytes
            // instead.
            int seg = fileLength/100;
            if (seg<1)
                seg=1;

            InputStream in = con.getInputStream();
            if (destFile.exists()){
                destFile.delete();
            }

            OutputStream out = new FileOutputStream(destFile);
            byte[]buf = new byte[1024];
            int offset=0;
            int c=0;
            int v=0;
            int old = 0;
            while((c=in.read(buf)) > 0)
            {
                out.write(buf,0,c);
                offset+=c;
                v=offset / seg;
                // The callback fires only when the value changes, not on every read.
                if (v!=old){
                    old=v;
                    if (update != null) {
                        update.call("" + v);
                    }
                }
            }

            in.close();
            out.flush();
            out.close();
            // "100" is sent after the file is closed, whatever the last computed value was.
            if(update!=null){
                update.call("100");
            }

        }
        finally
        {
            try {
                con.disconnect();
                con=null;
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Returns at once and runs the upload on a new thread. _result receives the response body, or
     * an empty string on failure, on that thread; _result must not be null.
     */
    public static void doUpload(final String _url, final String path,final String filename,  final JSCallBack _update, final JSCallBack _result) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String r=FileUtils.uploadFile(_url,path,filename,_update);
                    _result.call(r);
                } catch (Exception ex) {
                    Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
                   _result.call("");
                }
            }
        }).start();
    }

    /**
     *
     * @param u 上传请求服务端地址
     * @param fileName 待上传文件名
     */
    public static String uploadFile(String u,String path, String fileName,JSCallBack update) throws Exception{
        // Builds a single-part multipart body by hand: the opening boundary, a Content-Disposition
        // header naming field "file1" and the file name, a blank line, the raw bytes of
        // path+fileName, then CRLF and the closing boundary. path must therefore end with a
        // separator. Any failure returns "" instead of throwing.
        try {
            String end = "\r\n";
            String Hyphens = "--";
            String boundary = "DSAFY";
            URL url = new URL(u);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(Hyphens + boundary + end);
            // Written as UTF-8 bytes because fileName may hold non-ASCII characters, which
            // writeBytes would cut down to their low byte. The ASCII boundary lines can use
            // writeBytes.
            ds.write(("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + fileName + "\"" + end).getBytes("UTF-8"));
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(path+fileName);

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            // The total for progress is taken from available() before any read, and progress uses
            // the same bytes-per-percent rule as downFile.
            int len = fStream.available();

            int offset=0;
            int seg = len/100;
            if (seg < 1)
                seg=1;
            int old=0;
            int v=0;

            // update must be non-null here, because this call is unguarded; a null throws, and the
            // method returns "".
            update.call("0");
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
                offset+=length;
                v=offset/seg;
                if(v!=old) {
                    old = v;
                    if (update != null) {
                        update.call("" + v);
                    }
                }
            }
            ds.writeBytes(end);
            ds.writeBytes(Hyphens + boundary + Hyphens + end);
            fStream.close();
            ds.flush();


            // getInputStream completes the request and waits for the reply, which is buffered and
            // decoded as UTF-8.
            InputStream is = con.getInputStream();
            int ch;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while ((ch = is.read()) != -1) {
                b.write(ch);
            }
            System.out.println("上传成功");
            ds.close();
            return b.toString("UTF-8");
        } catch (Exception e) {
            System.out.println("上传失败" + e.getMessage());
            return "";
        }
    }

    /**
     * Deletes depth first, removing children before their directory, because File.delete fails on
     * a non-empty directory. When listFiles returns null, a delete is still attempted; a path that
     * is neither a file nor a directory is left alone.
     */
    public static void RecursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f : childFile){
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }


}
