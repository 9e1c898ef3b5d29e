// Stand-in server for the app's servers: the push socket (the app's im-main.example:5222), one JSON object per line.
package com.prirator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client sends one line {"apiKey":...,"deviceId":...}; from then on each notification reaches it as one line
 * {"id","apiKey","title","message","uri"} (UTF-8).
 */
final class Push {
    static final class Client {
        final Socket socket;
        final Writer out;
        final String apiKey, deviceId;
        Client(Socket s, String apiKey, String deviceId) throws IOException {
            socket = s;
            out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            this.apiKey = apiKey;
            this.deviceId = deviceId;
        }
    }

    final ServerSocket server;
    final List<Client> clients = new CopyOnWriteArrayList<>();

    Push(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s), "standin-push-client");
                } catch (IOException e) { /* closed */ }
            }
        }, "standin-push");
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    int port() { return server.getLocalPort(); }

    void serve(Socket s) {
        Client c = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String hello = in.readLine();
            if (hello == null) return;
            JSONObject h;
            try { h = JSON.parseObject(hello); } catch (RuntimeException e) { h = null; }
            if (h == null) h = new JSONObject();
            c = new Client(s, h.getString("apiKey"), h.getString("deviceId"));
            clients.add(c);
            System.out.println("[standin] push client connected: device " + c.deviceId + ", apiKey " + c.apiKey);
            while (in.readLine() != null) { /* nothing else is expected */ }
        } catch (IOException e) { /* gone */ } finally {
            if (c != null && clients.remove(c)) System.out.println("[standin] push client gone: device " + c.deviceId);
            try { s.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    /** Sends one notification to every connected client; returns how many got it. */
    int send(String apiKey, String title, String message, String uri) {
        JSONObject n = new JSONObject(true);
        n.put("id", UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        n.put("apiKey", apiKey);
        n.put("title", title == null ? "" : title);
        n.put("message", message == null ? "" : message);
        n.put("uri", uri == null ? "" : uri);
        String line = n.toJSONString() + "\n";
        int sent = 0;
        for (Client c : clients) {
            try {
                synchronized (c) { c.out.write(line); c.out.flush(); }
                sent++;
            } catch (IOException e) { clients.remove(c); }
        }
        System.out.println("[standin] pushed to " + sent + " client(s): " + line.trim());
        return sent;
    }

    List<String> devices() {
        List<String> l = new ArrayList<>();
        for (Client c : clients) l.add(c.deviceId + " (" + c.apiKey + ")");
        return l;
    }

    void close() {
        try { server.close(); } catch (IOException e) { /* ignore */ }
        for (Client c : clients) try { c.socket.close(); } catch (IOException e) { /* ignore */ }
        clients.clear();
    }
}
