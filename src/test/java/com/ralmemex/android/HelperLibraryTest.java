/*
 * Runs the helper library under Robolectric. HttpUtil posts a form map to a local echo server and
 * must call back on the main thread, leave out a null value, report an HTTP 500 through onError
 * and deliver nothing for a cancelled tag. AmountUtils must format to two decimals, DateUtils must
 * count signed whole days, and RsaUtils must produce Base64 that the JDK decrypts with the
 * matching private key. The echo server and the Recorder callback serve only the HTTP test.
 */
package com.ralmemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.albeza.superrepay.TestSupport;

import com.ralmemex.android.crypto.RsaUtils;
import com.ralmemex.android.net.HttpUtil;
import com.ralmemex.android.util.AmountUtils;
import com.ralmemex.android.util.DateUtils;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperLibraryTest {

    /** Replies with the request body it got; "/fail" answers 500. */
    private static HttpServer echoServer() throws Exception {
        // Port 0 lets the system choose a free loopback port, which the test reads back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The body goes back unchanged. An empty request body passes length 0, which
            // HttpServer takes as chunked encoding.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static class Recorder extends HttpUtil.ResultCallback {
        Object response;
        Exception error;
        /**
         * Set by whichever callback ran last.
         */
        boolean onMain;

        @Override
        public void onResponse(Object response) {
            this.response = response;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(Request request, Exception e) {
            error = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void httpPostsTheMapAndCallsBackOnTheMainThread() throws Exception {
        HttpServer server = echoServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobile_no", "13800000001");
            params.put("name", "张三");
            params.put("absent", null);
            Recorder ok = new Recorder();
            HttpUtil.post(base + "/echo", params, ok);
            // The post completes off the calling thread, so the test waits until the recorder
            // holds a response.
            TestSupport.waitFor(() -> ok.response != null);
            String body = (String) ok.response;
            assertTrue(body, body.contains("mobile_no=13800000001"));
            // The name must be sent as percent-encoded UTF-8 bytes, three per character.
            assertTrue(body, body.contains("name=%E5%BC%A0%E4%B8%89"));
            // A null value must drop its key from the body altogether.
            assertFalse(body, body.contains("absent"));
            assertTrue(ok.onMain);

            Recorder failed = new Recorder();
            // A 500 status must reach onError, again on the main thread.
            HttpUtil.post(base + "/fail", params, failed);
            TestSupport.waitFor(() -> failed.error != null);
            assertTrue(failed.onMain);

            Recorder cancelled = new Recorder();
            HttpUtil.post(base + "/echo", params, cancelled, "tag-1");
            HttpUtil.cancelTag("tag-1");
            // The pause gives a request that slipped through time to finish. Idling the main
            // looper then runs any callback it posted, so a null response shows the cancel held.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(cancelled.response);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void amountsParseBackAsFloats() {
        assertEquals("1234567.50", AmountUtils.format("1234567.5"));
        // The double overload's output must parse back to the same value.
        assertEquals(1234567.5f, Float.parseFloat(AmountUtils.format(1234567.5)), 0.001f);
        // Half a cent rounds up to 0.01, and text that is not a number formats as 0.00.
        assertEquals("0.01", AmountUtils.format("0.005"));
        assertEquals("0.00", AmountUtils.format("abc"));
    }

    @Test
    public void daysBetweenCountsWholeDaysAcrossMonthsAndYears() {
        // 2024 is a leap year, so 28 to 29 February is one day; a later first date gives a
        // negative count.
        assertEquals(1, DateUtils.daysBetween("2024-02-28", "2024-02-29"));
        assertEquals(2, DateUtils.daysBetween("2024-12-31", "2025-01-02"));
        assertEquals(-31, DateUtils.daysBetween("2025-04-01", "2025-03-01"));
    }

    @Test
    public void rsaOutputDecryptsWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key goes in as Base64 of its X.509 encoding. The result must be Base64 of
        // PKCS#1 v1.5 ciphertext, since that is the cipher that decrypts it below.
        String encrypted = RsaUtils.encrypt("abc12345", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        assertNotNull(encrypted);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
        assertEquals("abc12345", new String(plain, StandardCharsets.UTF_8));
    }
}
