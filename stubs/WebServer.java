package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's web server, which can't be had here: the update server named by
 * "address" in www/fastsmart.json and the URLs that pages give ajax and upload. A small HTTP
 * server on this machine over one folder:
 * - GET answers with the file at that path under the folder, 404 when there is none;
 * - a multipart POST (as FileUtils.uploadFile sends field file1) saves the file into the folder
 *   under its file name and answers {"name":...,"size":...};
 * - any other POST answers with the body it received.
 * On its own: java stubs/WebServer.java FOLDER [PORT] (port 8080 by default).
 */
public class WebServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;
    /** The access log: "METHOD URI" of each request, in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public WebServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        log.add(line);
        System.out.println(line);
        int code = 200;
        byte[] answer;
        if (exchange.getRequestMethod().equals("POST")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            answer = type != null && type.startsWith("multipart/form-data") ? saveUpload(type, body) : body;
        } else {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** Saves the first part of a multipart body, which carries a file, under its file name. */
    private byte[] saveUpload(String type, byte[] body) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf(boundary) + boundary.length();
        int dataStart = text.indexOf("\r\n\r\n", head) + 4;
        int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
        String headers = text.substring(head, dataStart);
        int nameStart = headers.indexOf("filename=\"") + 10;
        String sent = headers.substring(nameStart, headers.indexOf('"', nameStart));
        String name = new File(new String(sent.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
        byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
        Files.write(new File(folder, name).toPath(), data);
        return ("{\"name\":\"" + name + "\",\"size\":" + data.length + "}").getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        WebServer server = new WebServer(new File(args[0]), port);
        System.out.println("serving " + args[0] + " on http://localhost:" + server.port());
    }
}
