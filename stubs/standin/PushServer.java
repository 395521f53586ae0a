/*
 * Stand-in for the push server of the Brinotia push SDK. It does the real work on 127.0.0.1:
 *   HTTP 18604: GET /v1/socket/addr?appid=&guid= -> "host:port" of the long connection (127.0.0.1:18605);
 *     POST /v1/msg/notify (receipt/click reports), /v1/alias ({app_id, guid, alias}), /v1/log/client,
 *     /v1/log/notify -> {"code":0,"message":"ok"} (alias without "alias" -> code 1).
 *   TCP 18605, frames of SocketManager: 4-byte big-endian length of what follows, 8-byte request id,
 *     1 byte, 3-byte command, JSON. Login (cmd 0) -> cmd 1 with the JSON array of offline messages a run
 *     added (handed out once); ack (cmd 6) -> cmd 7; heartbeat (cmd 9) -> cmd 10; push(json) sends cmd 4
 *     to every connected client.
 * It records every frame and request it received (getFrames, getRequests); dropClients closes the connections,
 * stopListening refuses new ones until start().
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {
    public static final int HTTP_PORT = 18604;
    public static final int TCP_PORT = 18605;

    /** One frame a client sent. */
    public static class Frame {
        public final int cmd;
        public final long requestId;
        public final String json;

        Frame(int cmd, long requestId, String json) {
            this.cmd = cmd;
            this.requestId = requestId;
            this.json = json;
        }

        @Override
        public String toString() {
            return "Frame{cmd=" + cmd + ", json=" + json + "}";
        }
    }

    /** One HTTP request the server received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static class Inner {
        private static final PushServer INSTANCE = new PushServer();
    }

    public static PushServer get() {
        return Inner.INSTANCE;
    }

    private HttpServer http;
    private ServerSocket tcp;
    private final List<Socket> clients = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> offline = new ArrayList<>();
    private final String socketAddress = "127.0.0.1:" + TCP_PORT;

    /** Starts both ports; after stopListening, takes long connections again. */
    public synchronized PushServer start() {
        if (http != null && tcp != null && !tcp.isClosed()) {
            return this;
        }
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(local, TCP_PORT), 50);
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, "push-server-accept");
            acceptor.setDaemon(true);
            acceptor.start();

            if (http == null) {
                http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
                http.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        handleHttp(exchange);
                    }
                });
                http.start();
            }
        } catch (IOException e) {
            if (tcp != null) {
                try {
                    tcp.close();
                } catch (IOException ignored) {
                }
            }
            tcp = null;
            throw new IllegalStateException("push server cannot start: " + e.getMessage(), e);
        }
        return this;
    }

    /** Clears recorded frames/requests and queued offline messages. */
    public synchronized void reset() {
        frames.clear();
        requests.clear();
        offline.clear();
    }

    /** A message (JSON object) handed out in the answer to the next login. */
    public synchronized void addOfflineMessage(String json) {
        offline.add(json);
    }

    /** Pushes a message (JSON object) as cmd 4 to every connected client; returns how many got it. */
    public int push(String json) {
        int count = 0;
        for (Socket client : snapshotClients()) {
            if (write(client, 4, 0L, json)) {
                count++;
            }
        }
        return count;
    }

    /** Refuses long connections until start() is called again, as a server that is down would; HTTP stays up. */
    public synchronized void stopListening() {
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** Closes every client connection, as a server restart or network loss would. */
    public void dropClients() {
        for (Socket client : snapshotClients()) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (clients) {
            clients.clear();
        }
    }

    public int clientCount() {
        return snapshotClients().size();
    }

    public synchronized List<Frame> getFrames() {
        return new ArrayList<>(frames);
    }

    public synchronized List<Frame> getFrames(int cmd) {
        List<Frame> result = new ArrayList<>();
        for (Frame frame : frames) {
            if (frame.cmd == cmd) {
                result.add(frame);
            }
        }
        return result;
    }

    public synchronized List<Request> getRequests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (path == null || request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    private List<Socket> snapshotClients() {
        synchronized (clients) {
            return new ArrayList<>(clients);
        }
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                final Socket client = tcp.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "push-server-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int len = in.readInt();
                long requestId = in.readLong();
                in.readByte();
                int cmd = ((in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte());
                byte[] body = new byte[Math.max(0, len - 12)];
                in.readFully(body);
                String json = new String(body, StandardCharsets.UTF_8);
                synchronized (this) {
                    frames.add(new Frame(cmd, requestId, json));
                }
                if (cmd == 0) {
                    StringBuilder answer = new StringBuilder("[");
                    synchronized (this) {
                        for (int i = 0; i < offline.size(); i++) {
                            answer.append(i == 0 ? "" : ",").append(offline.get(i));
                        }
                        offline.clear();
                    }
                    write(client, 1, requestId, answer.append("]").toString());
                } else if (cmd == 6) {
                    write(client, 7, requestId, "");
                } else if (cmd == 9) {
                    write(client, 10, requestId, "");
                }
            }
        } catch (IOException e) {
            synchronized (clients) {
                clients.remove(client);
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean write(Socket client, int cmd, long requestId, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(16 + body.length);
        frame.putInt(12 + body.length).putLong(requestId).put((byte) 0)
                .put((byte) (cmd >> 16)).put((byte) (cmd >> 8)).put((byte) cmd).put(body);
        try {
            synchronized (client) {
                OutputStream out = client.getOutputStream();
                out.write(frame.array());
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int n;
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        String body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, query, body));
        }
        int status = 200;
        String answer;
        if ("/v1/socket/addr".equals(path)) {
            boolean complete = query != null && query.contains("appid=") && query.contains("guid=");
            answer = complete ? socketAddress : "";
            status = complete ? 200 : 400;
        } else if ("/v1/alias".equals(path)) {
            answer = hasField(body, "alias") ? ok() : "{\"code\":1,\"message\":\"missing alias\"}";
        } else if ("/v1/msg/notify".equals(path) || "/v1/log/client".equals(path) || "/v1/log/notify".equals(path)) {
            answer = hasField(body, "guid") ? ok() : "{\"code\":1,\"message\":\"missing guid\"}";
        } else {
            status = 404;
            answer = "{\"code\":404,\"message\":\"not found\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    private static String ok() {
        return "{\"code\":0,\"message\":\"ok\"}";
    }

    private static boolean hasField(String body, String field) {
        try {
            JsonObject object = JsonParser.parseString(body).getAsJsonObject();
            return object.has(field) && !object.get(field).isJsonNull()
                    && !object.get(field).getAsString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
