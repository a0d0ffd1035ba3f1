/*
 * Sends one request through HttpRequest.RequestBuilder to a local JDK HttpServer that answers
 * every path with a fixed JSON body, and records which callback fires. send starts the server on a
 * free loopback port, waits until either field of Result is set, and stops the server. The two
 * tests show a status of 200 yielding the parsed bean, and any other status yielding the server's
 * msg as the failure.
 */
package cn.albeza.superrepay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.bean.CommonBean;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Holds whichever callback arrived; getType tells HttpRequest to parse the reply as
     * CommonBean.
     */
    private static final class Result implements HttpRequest.ResponseCallback<CommonBean> {
        CommonBean bean;
        String failure;

        @Override
        public void onSuccess(Object tag, CommonBean response) {
            bean = response;
        }

        @Override
        public void onFailure(Object tag, String message) {
            failure = message;
        }

        @Override
        public Type getType() {
            return CommonBean.class;
        }
    }

    private static Result send(String reply) throws Exception {
        // Port 0 lets the system choose a free port, read back below for the URL; a backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client gets a fixed-length reply rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Result result = new Result();
            new HttpRequest.RequestBuilder<CommonBean>()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/x")
                    .tag("301")
                    .params(new HashMap<>())
                    .callback(result)
                    .build()
                    .execute();
            TestSupport.waitFor(() -> result.bean != null || result.failure != null);
            return result;
        } finally {
            // stop(0) closes at once and sits in finally, so a failed wait still frees the port.
            server.stop(0);
        }
    }

    @Test
    public void status200GivesTheParsedBean() throws Exception {
        Result result = send("{\"status\":\"200\",\"msg\":\"成功\"}");
        assertEquals("成功", result.bean.getMsg());
        assertNull(result.failure);
    }

    @Test
    public void otherStatusGivesTheServersMessage() throws Exception {
        Result result = send("{\"status\":\"403\",\"msg\":\"无权限\"}");
        assertEquals("无权限", result.failure);
        assertNull(result.bean);
    }
}
