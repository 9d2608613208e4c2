/*
 * Sends real HTTP calls from HttpASPNETRequest to a local server and checks what arrives: method
 * and path, the form, JSON and query encodings, and the 64-character sign. setUp starts a loopback
 * server and points the ASP.NET base URL at it. The server's single handler records each request
 * into the volatile fields, so they hold only the latest one, and it always answers {"code":1}.
 * await runs each call to completion by idling the main looper until onFinished fires.
 * assertSignedOver recomputes the sign from the pairs the server received, so it checks that
 * sender and receiver agree.
 */
package com.galriro.maitexi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.galriro.maitexi.util.ComparatorUtil;
import com.galriro.maitexi.util.Url;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class HttpASPNETRequestTest {
    private HttpServer server;
    private Application app;
    /**
     * The server's handler thread writes these and the test thread reads them, so they are
     * volatile.
     */
    private volatile String method, path, query, contentType, body;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sets up xUtils with the application before any request is sent.
        x.Ext.init(app);
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(in);
            body = in.toString("UTF-8");
            // The reply is fixed, and its byte length is sent first so the client receives a
            // Content-Length.
            byte[] answer = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Uses the port picked on creation, so requests reach this server.
        Url.getInstance().setBaseASPNETUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void signInPostsASignedForm() throws Exception {
        // The password contains a space and an ampersand, so it only comes back intact if form
        // values are percent-encoded.
        await(cb -> HttpASPNETRequest.getInstence().signIn("+8613800000000", app, "pa ss&word", cb));

        assertEquals("POST " + HttpASPNETUrl.signIn, method + " " + path);
        assertEquals("application/x-www-form-urlencoded;charset=utf-8", contentType);
        Map<String, String> form = decode(body);
        assertEquals("+8613800000000", form.get("username"));
        assertEquals("pa ss&word", form.get("password"));
        assertEquals("android", form.get("terminal"));
        assertEquals("2.7.6", form.get("version"));
        assertEquals("en", form.get("language"));
        // The received form includes sign itself, so this only matches because the signer leaves
        // the sign key out.
        assertSignedOver(form, form.get("sign"));
    }

    @Test
    public void sendPhoneCodePostsJsonWithThePhoneObject() throws Exception {
        await(cb -> HttpASPNETRequest.getInstence().registerPhoneCode(new Phone("852", "51234567"), app, "x7k2", "uuid-1", cb));

        assertEquals("POST " + HttpASPNETUrl.sendPhoneCode, method + " " + path);
        JSONObject json = new JSONObject(body);
        assertEquals("852", json.getJSONObject("phone_number").getString("area"));
        assertEquals("51234567", json.getJSONObject("phone_number").getString("number"));
        Map<String, String> signed = new TreeMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // The nested phone_number object is signed as the literal value object rather than its
            // JSON text, so the signed pairs are rebuilt the same way here.
            signed.put(key, "phone_number".equals(key) ? "object" : json.getString(key));
        }
        assertSignedOver(signed, json.getString("sign"));
    }

    @Test
    public void getSendsTheSignedPairsInTheQuery() throws Exception {
        await(cb -> HttpASPNETRequest.getInstence().get_home_company_address("7", app, "tok", "1", cb));

        assertEquals("GET " + HttpASPNETUrl.get_home_company_address, method + " " + path);
        Map<String, String> q = decode(query);
        assertEquals("7", q.get("member_id"));
        assertEquals("tok", q.get("token"));
        assertEquals("1", q.get("type"));
        assertSignedOver(q, q.get("sign"));
    }

    @Test
    public void formBodyEncodesPairsInMapOrderAndDropsNulls() throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        // Expected below: the space becomes %20 and not +, & and = are escaped so they cannot
        // split pairs, é becomes its two UTF-8 bytes, and + becomes %2B. The null entry a is
        // dropped along with its separator, and b stays before c in insertion order.
        map.put("b", "x y&z=é");
        map.put("a", null);
        map.put("c", "+1");
        UrlEncodeParamsBody formBody = new UrlEncodeParamsBody(map, "utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        formBody.writeTo(out);
        assertEquals("b=x%20y%26z%3D%C3%A9&c=%2B1", out.toString("UTF-8"));
        // The declared length must equal the bytes actually written.
        assertEquals(out.size(), formBody.getContentLength());
        assertEquals("application/x-www-form-urlencoded;charset=utf-8", formBody.getContentType());
    }

    /**
     * A SHA-256 hex digest is always 64 characters, so the length check catches a missing or
     * truncated sign.
     */
    private static void assertSignedOver(Map<String, String> received, String sign) {
        assertNotNull(sign);
        assertEquals(64, sign.length());
        assertEquals(ComparatorUtil.sortKeyASPNET(received), sign);
    }

    /**
     * Splits on & and then on the first =, and percent-decodes both sides into a sorted map. Every
     * pair must contain =, and an empty string fails because it splits into one pair without one.
     */
    private static Map<String, String> decode(String form) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            map.put(Uri.decode(pair.substring(0, i)), Uri.decode(pair.substring(i + 1)));
        }
        return map;
    }

    /**
     * Lets each test pass its request as a lambda that receives the waiting callback.
     */
    private interface Call {
        void send(ServerCallback<String> cb);
    }

    private void await(Call call) throws InterruptedException {
        // One-element arrays let the anonymous callback write values that this method then reads.
        final boolean[] done = {false};
        final Throwable[] error = {null};
        call.send(new ServerCallback<String>() {
            // The response body is ignored; the tests only look at what the server received.
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                error[0] = ex;
            }

            @Override
            public void onFinished() {
                done[0] = true;
            }
        });
        // Polls for up to ten seconds. Callbacks posted to the main looper run only when the test
        // idles it, and the short sleep gives the network thread time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer within 10 s", done[0]);
        if (error[0] != null) {
            // A transport error fails the test with its cause attached, even though onFinished
            // still ran.
            throw new AssertionError(error[0]);
        }
    }
}
