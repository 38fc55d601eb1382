/**
 * Stand-ins, on this machine, for the servers the app talks to (stubs/data holds their data):
 * <ul>
 * <li>localhost:8089 (HTTP): the config, HexCodec-encoded, at /init/... (the string resources
 * github_init_url, api_init_url, api2_init_url, firebase_init_url), built from
 * stubs/data/init.json; /p2p.json and /ads/N.json answer the app's assets p2p.json and
 * audience_init.json (p2p_config_url, audience_server_url); /images/NAME the pictures of
 * stubs/data that the config's house and family ads name.</li>
 * <li>127.0.0.1:443 (HTTPS, certificate stubs/data/standin.p12): https://ipinfo.io/json (the
 * caller's ip, the rest from stubs/data/ipinfo.json) and https://www.google.com/generate_204
 * (204). The build's hosts file (stubs/data/hosts) maps both names here and trusts the
 * certificate.</li>
 * <li>VPN endpoints: TCP listeners on each server host of init.json, on every port it names
 * (proxy_port, tcp, udp; UDP ones over TCP too, since the engine stand-ins only TCP-connect) and
 * IKE's 4500, except DEAD_PORT, a UDP port the config lists that nothing serves, as a dead
 * server's port.</li>
 * </ul>
 * start() is idempotent for the whole JVM.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.free.base.action.HexCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {
    private static final int DEAD_PORT = 1196;
    private static final File DATA = new File(System.getProperty("basedir", "."), "stubs/data");
    private static final File ASSETS = new File(System.getProperty("basedir", "."), "src/main/assets");

    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.servers.started") != null) {
            return;
        }
        System.setProperty("standin.servers.started", "true");
        startConfigServer();
        startHttpsServer();
        startVpnEndpoints();
    }

    private static void startConfigServer() throws IOException {
        HttpServer server = HttpServer.create();
        server.createContext("/init/", exchange -> answer(exchange, 200, "text/plain", HexCodec.encode(read(new File(DATA, "init.json")))));
        server.createContext("/p2p.json", exchange -> answer(exchange, 200, "application/json", read(new File(ASSETS, "p2p.json"))));
        server.createContext("/ads/", exchange -> answer(exchange, 200, "application/json", read(new File(ASSETS, "audience_init.json"))));
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, exchange.getRequestURI().getPath().substring("/images/".length())).toPath())));
        bind(server, 8089);
    }

    private static void startHttpsServer() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/json", exchange -> {
            JSONObject info = JSON.parseObject(read(new File(DATA, "ipinfo.json")));
            info.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            answer(exchange, 200, "application/json", info.toJSONString());
        });
        server.createContext("/generate_204", exchange -> answer(exchange, 204, null, null));
        bind(server, 443);
    }

    private static void bind(HttpServer server, int port) {
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (IOException e) {
            System.err.println("stand-in server: port " + port + " not bound (" + e + "); another run may serve it");
        }
    }

    private static void startVpnEndpoints() throws IOException {
        JSONObject config = JSON.parseObject(read(new File(DATA, "init.json")));
        TreeSet<String> hosts = new TreeSet<>();
        for (String list : new String[]{"servers", "vip_servers"}) {
            for (Object server : config.getJSONArray(list)) {
                hosts.add(((JSONObject) server).getString("host"));
            }
        }
        TreeSet<Integer> ports = new TreeSet<>();
        ports.add(4500);
        for (String port : config.getJSONObject("proxy_port").keySet()) {
            ports.add(Integer.parseInt(port));
        }
        for (String list : new String[]{"tcp", "udp"}) {
            ports.addAll(config.getJSONArray(list).toJavaList(Integer.class));
        }
        ports.remove(DEAD_PORT);
        for (String host : hosts) {
            for (int port : ports) {
                listen(host, port);
            }
        }
    }

    /** Accepts each connection and closes it: the engines only check that the port answers. */
    private static void listen(String host, int port) {
        final ServerSocket socket;
        try {
            socket = new ServerSocket(port, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            System.err.println("stand-in endpoint " + host + ":" + port + " not bound (" + e + ")");
            return;
        }
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    socket.accept().close();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in endpoint " + host + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
