package com.pelnenix.smartviewmirroring._Utils.Http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on all interfaces of the phone. Each connection gets its own thread, which
 * reads the request and hands the connection to the handler added for its path ("/viewStream" is
 * served by the handler added as "viewStream"); other paths get 404.
 */
public class HttpServer {

    /**
     * Serves the requests for one path.
     */
    public interface RequestHandler {
        /**
         * Writes the whole response. The connection is closed when this returns; a client that
         * goes away makes a write throw. Interrupted when the server stops.
         */
        void handle(OutputStream out) throws IOException, InterruptedException;
    }

    private final ServerSocket serverSocket;
    private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Socket, Thread> connections = new ConcurrentHashMap<>();
    private final Thread acceptThread;

    public HttpServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "HttpServer:" + port);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void addHandler(String path, RequestHandler handler) {
        handlers.put(path, handler);
    }

    public void removeHandler(String path, RequestHandler handler) {
        handlers.remove(path, handler);
    }

    /**
     * Closes the port and every open connection. The port is closed for good only once the accept
     * thread has left accept (until then it can still take a connection), so that is waited for.
     */
    public void stop() {
        try {
            serverSocket.close();
            acceptThread.join();
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Map.Entry<Socket, Thread> connection : connections.entrySet()) {
            closeQuietly(connection.getKey());
            connection.getValue().interrupt();
        }
    }

    private void accept() {
        while (true) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return; // stopped
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "HttpServer connection");
            thread.setDaemon(true);
            connections.put(socket, thread);
            thread.start();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            // "GET /path?query HTTP/1.1", then headers up to an empty line
            String[] requestLine = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
            }
            String path = requestLine.length > 1 ? requestLine[1] : "";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            RequestHandler handler = handlers.get(path);
            OutputStream out = socket.getOutputStream();
            if (handler == null) {
                out.write(("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: 9\r\n"
                        + "Connection: close\r\n\r\nNot Found").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } else {
                handler.handle(out);
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away or the server stopped
        } finally {
            connections.remove(socket);
            closeQuietly(socket);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
