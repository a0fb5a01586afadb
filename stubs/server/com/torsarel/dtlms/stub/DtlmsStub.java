/*
 * Stand-in for the DTLMS web service (SvcDTLMS.svc), which can't be had: a small HTTP server on
 * a loopback port that answers the app's requests at <serviceUrl><Name>/ (JSON in and out). Its
 * records live in memory, loaded from stubs/seed.json; each area's class registers the
 * endpoints it answers and computes every reply from the request and the records.
 */
package com.torsarel.dtlms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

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

    private DtlmsStub() throws IOException, JSONException {
        records = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/SvcDTLMS.svc/", this::handle);
        Workflow.register(this);
        Updates.register(this);
        Dashboard.register(this);
        Indents.register(this);
        Decommissions.register(this);
        Contacts.register(this);
        Background.register(this);
        http.start();
    }

    public static DtlmsStub start() throws IOException, JSONException {
        return new DtlmsStub();
    }

    /** What AppHelper.serviceUrl is set to so that the app talks to this stand-in. */
    public String serviceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/SvcDTLMS.svc/";
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public void stop() {
        http.stop(0);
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
