/*
 * Sends GET requests through one shared client and returns the reply body; a non-2xx status or an
 * IOException becomes a RuntimeException naming the URI.
 */
package com.gartalix.resources.utils.spark;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求
 */
public class HttpUtils {
    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    /**
     * The reply body as UTF-8 text; a reply other than 2xx or a failed request throws.
     */
    public static String sendHttpGet(HttpGet httpGet) {
        try (CloseableHttpResponse response = CLIENT.execute(httpGet)) {
            // Read first, so a failed reply's text reaches the message.
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            int status = response.getStatusLine().getStatusCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, 404 gives 4 and
            // throws.
            if (status / 100 != 2) {
                throw new RuntimeException("请求失败 " + httpGet.getURI() + ": " + status + " " + body);
            }
            return body;
        } catch (IOException e) {
            throw new RuntimeException("请求失败 " + httpGet.getURI(), e);
        }
    }
}
