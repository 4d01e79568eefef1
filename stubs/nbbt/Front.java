// Stand-in for the company's NBBT server: the lenient front door in front of the JDK HTTP server.
package nbbt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client puts raw Chinese, spaces, quotes and braces into its URLs; com.sun.net.httpserver
 * answers such a request line with 400 before any handler runs. This relay listens on the public
 * port (127.0.0.1 only), percent-encodes what is illegal in the request line, asks the server to
 * close after the one exchange, and pipes the bytes through unchanged otherwise.
 */
final class Front {
    private final ServerSocket socket;
    private final int backend;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "nbbt-front");
        t.setDaemon(true);
        return t;
    });

    Front(int port, int backend) throws IOException {
        this.backend = backend;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "nbbt-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() { return socket.getLocalPort(); }

    void close() {
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                pool.execute(() -> relay(c));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getByName("127.0.0.1"), backend)) {
            InputStream in = new java.io.BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && b != '\n') line.write(b);
            if (line.size() == 0) return;
            OutputStream toServer = server.getOutputStream();
            toServer.write(fixRequestLine(line.toByteArray()));
            toServer.write("\r\nConnection: close\r\n".getBytes(StandardCharsets.ISO_8859_1));
            toServer.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(toServer);
                    server.shutdownOutput();
                } catch (IOException ignored) { }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
            // the client went away; nothing to answer
        }
    }

    /** "GET /a?x=中 文 HTTP/1.1" -> "GET /a?x=%E4%B8%AD%20%E6%96%87 HTTP/1.1". */
    static byte[] fixRequestLine(byte[] raw) {
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        if (s.endsWith("\r")) s = s.substring(0, s.length() - 1);
        int first = s.indexOf(' ');
        int last = s.lastIndexOf(' ');
        if (first < 0) return s.getBytes(StandardCharsets.ISO_8859_1);
        String version = "";
        if (last > first && s.substring(last + 1).startsWith("HTTP/")) version = s.substring(last);
        else last = s.length();
        String uri = s.substring(first + 1, last);
        StringBuilder out = new StringBuilder(s.substring(0, first + 1));
        for (int k = 0; k < uri.length(); k++) {
            char c = uri.charAt(k);
            boolean badPercent = c == '%' && !(k + 2 < uri.length()
                    && Character.digit(uri.charAt(k + 1), 16) >= 0 && Character.digit(uri.charAt(k + 2), 16) >= 0);
            if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}[]".indexOf(c) >= 0 || badPercent)
                out.append(String.format("%%%02X", (int) c));
            else out.append(c);
        }
        return out.append(version).toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
