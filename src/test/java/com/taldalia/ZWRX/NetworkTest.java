/*
 * Runs the network bridges against a stubs WebServer that serves a temporary folder. It covers
 * ajax requests and their callbacks, file upload with progress, the version and update check, and
 * unpacking html and apk updates. Results come back as callback scripts sent to the top page,
 * which awaitScript waits for. Each test gets its own server, which is stopped afterwards.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.fs.BasePlugin.ajax;
import com.fs.BasePlugin.appSystem;
import com.fs.update.update;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubs.WebServer;

/** HTTP requests, file upload, version and update, against stubs/WebServer. */
public class NetworkTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File site;
    private WebServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        site = tmp.newFolder("site");
        server = new WebServer(site, 0);
        // The port is read back from the server rather than fixed, so base always matches the
        // running instance.
        base = "http://localhost:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text that a callback script fn('text'); hands the page. */
    private static String argument(String script) {
        // Takes the text between the first "('" and the last "')", so done('{"a":1}'); yields
        // {"a":1}. A script with no argument, such as done();, makes substring throw.
        return script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
    }

    /**
     * Builds the settings shape the update bridge compares: root page, page version,
     * fastsmartVersion and server address, all under "application".
     */
    private static String settings(String version, String fastsmartVersion, String address) {
        return "{\"application\":{\"root\":\"index.html\",\"version\":\"" + version + "\",\"fastsmartVersion\":\""
                + fastsmartVersion + "\",\"address\":\"" + address + "\"}}";
    }

    @Test
    public void ajaxGetPostJsonAndError() throws Exception {
        write(new File(site, "hello.txt"), "hi there");
        ajax http = (ajax) bridge("ajax");
        // Options are a loose JSON literal with unquoted keys. Without a type the request is a
        // GET, with data appended as a query string and spaces form-encoded as '+', as the server
        // log shows.
        http.Ajax(base + "/hello.txt", "{data:{q:'a b',n:'1'}}", "ok1", "err1");
        assertEquals("ok1('hi there');", awaitScript("ok1("));
        assertTrue(server.log.contains("GET /hello.txt?q=a+b&n=1"));

        // A POST sends data as a form body, which /form echoes. With dataType 'json' the body
        // becomes the data as JSON text instead.
        http.Ajax(base + "/form", "{type:'POST',data:{q:'a b'}}", "ok2", "err2");
        assertEquals("ok2('q=a+b');", awaitScript("ok2("));
        http.Ajax(base + "/json", "{type:'POST',dataType:'json',data:{q:'a'}}", "ok3", "err3");
        assertEquals("ok3('{\"q\":\"a\"}');", awaitScript("ok3("));
        // dataType 'json' on a reply that is plain text still hands the raw text to the success
        // callback.
        http.Ajax(base + "/hello.txt", "{dataType:'json'}", "ok5", "err5");
        assertEquals("ok5('hi there');", awaitScript("ok5("));
        // An HTTP error status reaches the error callback as "error:" plus the code.
        http.Ajax(base + "/missing.txt", "{}", "ok4", "err4");
        assertEquals("err4('error:404');", awaitScript("err4("));
    }

    @Test
    public void uploadSendsFileWithProgress() throws Exception {
        File local = tmp.newFolder("local");
        byte[] photo = new byte[3000];
        new Random(7).nextBytes(photo);
        Files.write(new File(local, "相片.bin").toPath(), photo);
        appSystem app = (appSystem) bridge("appSystem");
        // The folder is passed with its trailing separator and the file name separately. The
        // non-ASCII name checks that the name arrives unchanged on the server.
        app.upload(base + "/upload", local.getPath() + "/", "相片.bin", "progress", "done");

        assertEquals("{\"name\":\"相片.bin\",\"size\":3000}", argument(awaitScript("done(")));
        assertArrayEquals(photo, Files.readAllBytes(new File(site, "相片.bin").toPath()));
        List<String> progress = scripts(activity.getCurrentWebView()).stream()
                .filter(s -> s.startsWith("progress(")).collect(Collectors.toList());
        // Progress arrives as percentages. Only the first value (0) and the last (100) are pinned,
        // not the steps in between.
        assertEquals("progress('0');", progress.get(0));
        assertEquals("progress('100');", progress.get(progress.size() - 1));

        // A missing local file calls the done callback with no argument.
        app.upload(base + "/upload", local.getPath() + "/", "missing.bin", "progress2", "done2");
        assertEquals("done2();", awaitScript("done2("));
    }

    @Test
    public void versionAndCheckUpdate() throws Exception {
        update updater = (update) bridge("update");
        updater.getVersion("ver");
        JSONObject local = new JSONObject(argument(awaitScript("ver(")));
        assertEquals("1.0.0", local.getString("version"));
        // Before any update, pages load from the bundled www asset folder.
        assertEquals("file:///android_asset/www/", local.getString("path"));

        // the app's own settings, as an html update leaves them, point it at the server
        File www = new File(activity.getFilesDir(), "www");
        www.mkdirs();
        write(new File(www, "fastsmart.json"), settings("1.0.0", "1.0", base));
        activity.getSharedPreferences("exwStore", 0).edit().putBoolean("_newver", true).commit();

        // Traced through the server files: a higher version with the same fastsmartVersion
        // ("1.1.0", "1.0") gives "html". A changed fastsmartVersion ("2.0") gives "apk". Equal
        // versions give "null".
        write(new File(site, "fastsmart.json"), settings("1.1.0", "1.0", base));
        updater.checkUpdate("ck1");
        assertEquals("html", new JSONObject(argument(awaitScript("ck1("))).getString("type"));
        write(new File(site, "fastsmart.json"), settings("1.1.0", "2.0", base));
        updater.checkUpdate("ck2");
        assertEquals("apk", new JSONObject(argument(awaitScript("ck2("))).getString("type"));
        write(new File(site, "fastsmart.json"), settings("1.0.0", "1.0", base));
        updater.checkUpdate("ck3");
        assertEquals("ck3('null');", awaitScript("ck3("));
        // With the server down the check also answers "null", the same as when there is no update.
        server.stop();
        updater.checkUpdate("ck4");
        assertEquals("ck4('null');", awaitScript("ck4("));
    }

    @Test
    public void htmlUpdateUnpacksAndLoadsAfterRestart() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, "update.zip")))) {
            zip.putNextEntry(new ZipEntry("fastsmart.json"));
            zip.write(settings("1.1.0", "1.0", base).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>new</p>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pages/two.html"));
            zip.write("<p>two</p>".getBytes(StandardCharsets.UTF_8));
        }
        ((update) bridge("update")).doUpdate("{type:'html',address:'" + base + "',finish:'done',error:'failed'}");
        assertEquals("done('null');", awaitScript("done("));
        File www = new File(activity.getFilesDir(), "www");
        assertEquals("<p>new</p>", new String(Files.readAllBytes(new File(www, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(www, "pages/two.html").isFile());

        ((appSystem) bridge("appSystem")).reStartApp();
        idle();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // Feeding the restart intent to a fresh activity shows that the next launch loads
        // index.html from files/www instead of the assets.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        assertEquals("file:///" + www.getPath() + "/index.html", shadowOf(restarted.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void apkUpdateDownloadsAndAsksToInstall() throws Exception {
        byte[] apk = "an apk".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(site, "update.apk").toPath(), apk);
        update updater = (update) bridge("update");
        // The apk is saved as update.apk in external storage, and an ACTION_VIEW intent with the
        // package-archive type asks to install it. The test polls with await because the download
        // runs off the UI thread.
        updater.doUpdate("{type:'apk',address:'" + base + "',error:'failed'}");
        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(Environment.getExternalStorageDirectory(), "update.apk");
        assertEquals(downloaded.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

        // With the file gone the server answers 404, reported as "error:404" to the error
        // callback.
        new File(site, "update.apk").delete();
        updater.doUpdate("{type:'apk',address:'" + base + "',error:'failed'}");
        assertEquals("failed('error:404');", awaitScript("failed("));
    }
}
