package com.gartalix.stubs.spark;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * STAND-IN for the Spark-backed catalogue service, which can't be had: a small HTTP server on the
 * JDK's com.sun.net.httpserver answering GET /data/cat/fieldnames?layername=X and
 * /data/cat/oids?layername=X with {"message":[...]}, as SparkTableBuilder asks them.
 * <p>
 * The layers come from JSON files given at the start, each an object of layer definitions:
 * {"roads": {"fieldnames": ["OBJECTID", "NAME"], "oids": ["OBJECTID"]}}. An unknown layer is
 * answered with 404.
 * <p>
 * Run: java com.gartalix.stubs.spark.CatalogueServer layers.json... (settings catalogue.host,
 * default 127.0.0.1, and catalogue.port, default 8090; as system properties or CATALOGUE_HOST /
 * CATALOGUE_PORT).
 */
public class CatalogueServer {

    public static HttpServer start(InetSocketAddress address, String... layerFiles) throws IOException {
        JSONObject layers = new JSONObject();
        for (String file : layerFiles) {
            layers.putAll(JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        }
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/data/cat/", exchange -> answer(exchange, layers));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONObject layers) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String layerName = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("layername=")) {
                layerName = URLDecoder.decode(pair.substring("layername=".length()), "UTF-8");
            }
        }
        JSONObject layer = layerName == null ? null : layers.getJSONObject(layerName);
        Object message = layer == null ? null : layer.get(endpoint);
        int status = message == null ? 404 : 200;
        if (message == null) {
            message = "no " + endpoint + " for layer " + layerName;
        }
        JSONObject reply = new JSONObject();
        reply.put("message", message);
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String setting(String name, String defaultValue) {
        String env = System.getenv(name.toUpperCase().replace('.', '_'));
        return System.getProperty(name, env != null ? env : defaultValue);
    }

    public static void main(String[] args) throws IOException {
        String host = setting("catalogue.host", "127.0.0.1");
        int port = Integer.parseInt(setting("catalogue.port", "8090"));
        HttpServer server = start(new InetSocketAddress(host, port), args);
        System.out.println("catalogue stand-in at http://" + host + ":" + server.getAddress().getPort());
    }
}
