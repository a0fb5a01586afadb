/*
 * Stand-in for the DTLMS web service (SvcDTLMS.svc), which can't be had: a small HTTP server on
 * a loopback port that answers the app's requests at <serviceUrl><Name>/ (JSON in and out). Its
 * records live in memory, loaded from stubs/seed.json; each area's class registers the
 * endpoints it answers and computes every reply from the request and the records.
 * It also runs the service's FTP server on a loopback port (Apache FtpServer) over a folder under
 * target/ that holds the APKs and what the app uploads; a missing file gets the reply of the real
 * server, "The system cannot find the file specified."
 */
package com.torsarel.dtlms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torsarel.dtlms.app.AppHelper;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResource;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class DtlmsStub {

    /** Computes an endpoint's reply (a JSONObject or JSONArray) from the request body. */
    public interface Endpoint {
        Object answer(JSONObject request) throws JSONException;
    }

    /** The service's records: what stubs/seed.json holds, as the requests change it. */
    public final JSONObject records;
    /** What follows the approval of a workflow item, by the BO id of its form. */
    final Map<String, Workflow.Step> steps = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;

    /** Who the FTP server lets in (AppHelper.ftpUser / ftpPassword). */
    public static final String FTP_USER = "dtlms", FTP_PASSWORD = "dtlms-ftp";
    /** The FTP server's folder: DTLMS_EXT_APK/ENHANCEMENTDOCS/ holds the APKs of "apks". */
    public final File ftpFolder;
    private final FtpServer ftp;
    private final int ftpPort;

    private DtlmsStub() throws IOException, JSONException {
        records = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/SvcDTLMS.svc/", this::handle);
        ftpFolder = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "ftp").toFile();
        try {
            ftp = ftpServer();
            ftp.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        ftpPort = ((DefaultFtpServer) ftp).getListener("default").getPort();
        Workflow.register(this);
        Updates.register(this);
        Dashboard.register(this);
        Indents.register(this);
        Decommissions.register(this);
        Contacts.register(this);
        Background.register(this);
        Accounts.register(this);
        Failures.register(this);
        Enhancements.register(this);
        WorkOrders.register(this);
        Estimations.register(this);
        Inward.register(this);
        Inbox.register(this);
        http.start();
    }

    /** Starts the stand-in and points the app at it and at its FTP server. */
    public static DtlmsStub start() throws IOException, JSONException {
        DtlmsStub stub = new DtlmsStub();
        AppHelper.serviceUrl = stub.serviceUrl();
        AppHelper.ftpHost = "127.0.0.1";
        AppHelper.ftpPort = stub.ftpPort;
        AppHelper.ftpUser = FTP_USER;
        AppHelper.ftpPassword = FTP_PASSWORD;
        return stub;
    }

    /** What AppHelper.serviceUrl is set to so that the app talks to this stand-in. */
    public String serviceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/SvcDTLMS.svc/";
    }

    /** What AppHelper.ftpPort is set to (AppHelper.ftpHost being 127.0.0.1). */
    public int ftpPort() {
        return ftpPort;
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Another endpoint's reply to a request, for replies that rest on it; null when none answers. */
    Object answer(String name, JSONObject request) throws JSONException {
        Endpoint endpoint = endpoints.get(name);
        return endpoint == null ? null : endpoint.answer(request);
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
        try (Stream<Path> files = Files.walk(ftpFolder.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private FtpServer ftpServer() throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(ftpFolder.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        factory.setUserManager(users);
        MessageResource messages = new MessageResourceFactory().createMessageResource();
        factory.setMessageResource(new MessageResource() {
            public String getMessage(int code, String subId, String language) {
                return code == 550 && "RETR.missing".equals(subId) ? "The system cannot find the file specified."
                        : messages.getMessage(code, subId, language);
            }

            public Map<String, String> getMessages(String language) {
                return messages.getMessages(language);
            }

            public List<String> getAvailableLanguages() {
                return messages.getAvailableLanguages();
            }
        });
        return factory.createServer();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/SvcDTLMS.svc/".length())
                .replaceAll("/+$", "");
        Endpoint endpoint = endpoints.get(name);
        int code = 200;
        String reply;
        try {
            String body = read(exchange.getRequestBody()).trim();
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (endpoint == null) {
                code = 404;
                reply = "{\"Message\":\"No such operation: " + name + "\"}";
            } else {
                synchronized (this) {
                    reply = endpoint.answer(request).toString();
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = JSONObject.quote(String.valueOf(e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
