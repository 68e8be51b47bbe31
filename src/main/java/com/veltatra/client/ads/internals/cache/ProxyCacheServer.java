/*
 * Serves videos over a loopback HTTP proxy: the constructor binds a free port and starts a daemon
 * accept thread, and each connection gets its own thread running serve. serve answers from the
 * stored file when it exists; otherwise storeWhileServing streams the origin to the client while
 * writing a temporary file, renamed into place only once complete. Names come from the
 * FileNameGenerator, so getProxyUrl, serve and the stored file agree on one name per URL.
 */
package com.veltatra.client.ads.internals.cache;

import android.net.Uri;

import com.veltatra.client.ads.internals.cache.file.FileNameGenerator;
import com.veltatra.client.ads.internals.utils.LogUtil;
import com.veltatra.client.net.WrappedRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * HTTP proxy on 127.0.0.1. A GET for /&lt;encoded url&gt; is served from the stored file, or from
 * the origin while its bytes are stored. Only a complete download is kept.
 */
public class ProxyCacheServer {

    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;
    private final ServerSocket serverSocket;

    public ProxyCacheServer(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy cache server not started", e);
        }
        Thread acceptThread = new Thread(new WrappedRunnable(new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        }), "ProxyCacheServer");
        // Daemon, so the endless accept loop never keeps the process from exiting.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The stored file's URI once the video is stored, otherwise this proxy's URL for it.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + Uri.encode(url);
    }

    private File cacheFile(String url) {
        return new File(cacheDir, fileNameGenerator.generate(url));
    }

    private void acceptClients() {
        while (true) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                LogUtil.w("proxy cache server stopped: " + e.getMessage());
                // Once accept fails, the loop ends and no further clients are served.
                return;
            }
            new Thread(new WrappedRunnable(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            })).start();
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            // The headers are read to their end, so closing the socket does not reset the client.
            String header;
            do {
                header = reader.readLine();
            } while (header != null && !header.isEmpty());
            // From "GET /<encoded url> HTTP/1.1", field 1 is "/<encoded url>"; dropping the slash
            // and decoding gives back the url getProxyUrl encoded. Headers, Range included, are
            // ignored, so every answer is the whole body.
            String url = Uri.decode(requestLine.split(" ")[1].substring(1));
            OutputStream out = socket.getOutputStream();
            File file = cacheFile(url);
            if (file.exists()) {
                writeHeader(out, "200 OK", file.length());
                copy(new FileInputStream(file), out);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream source;
            try {
                source = connection.getInputStream();
            } catch (IOException e) {
                LogUtil.w("origin failed for " + url + ": " + e.getMessage());
                // An origin that fails to answer gets the client a 502 with an empty body, and
                // nothing is stored.
                writeHeader(out, "502 Bad Gateway", 0);
                return;
            }
            // getContentLength is -1 when the origin sends no length; the header then omits
            // Content-Length and the client reads until the connection closes.
            writeHeader(out, "200 OK", connection.getContentLength());
            storeWhileServing(source, connection.getContentLength(), file, out);
        } catch (IOException e) {
            LogUtil.w("proxy request failed: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the origin to the client and to a temporary file, renamed to file once complete. The
     * last piece reaches the client only after the rename, so a client that has read everything
     * finds the file stored.
     */
    private void storeWhileServing(InputStream source, int length, File file, OutputStream out) throws IOException {
        cacheDir.mkdirs();
        // A unique temporary name, so two downloads of one URL at once never write the same file.
        File temp = File.createTempFile(file.getName(), ".download", cacheDir);
        try {
            FileOutputStream store = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            byte[] held = new byte[8192];
            int heldCount = 0;
            long total = 0;
            try {
                int count;
                while ((count = source.read(buffer)) != -1) {
                    // Sends the previous chunk and holds back the one just read: with chunks A
                    // then B, A goes out when B arrives, and B waits for the end. The arrays are
                    // swapped rather than copied, so the next read fills the other one and never
                    // overwrites the held bytes.
                    out.write(held, 0, heldCount);
                    store.write(buffer, 0, count);
                    total += count;
                    byte[] swap = held;
                    held = buffer;
                    buffer = swap;
                    heldCount = count;
                }
            } finally {
                store.close();
                source.close();
            }
            // A length of -1 skips this check; a short download throws here, so the client never
            // gets the last piece and the file is not kept.
            if (length >= 0 && total != length) {
                throw new IOException("origin ended after " + total + " of " + length + " bytes");
            }
            if (!temp.renameTo(file)) {
                throw new IOException("not stored: " + file);
            }
            out.write(held, 0, heldCount);
        } finally {
            // After a successful rename temp no longer exists, so this removes only a partial or
            // failed download.
            temp.delete();
        }
    }

    private static void writeHeader(OutputStream out, String status, long length) throws IOException {
        String header = "HTTP/1.1 " + status + "\r\nConnection: close\r\n";
        if (length >= 0) {
            header += "Content-Length: " + length + "\r\n";
        }
        // The blank line ends the header; with Connection: close the body ends when the socket
        // closes.
        out.write((header + "\r\n").getBytes("US-ASCII"));
    }

    /**
     * Copies in to out, then closes in.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Only in is closed; out stays open for the caller.
            in.close();
        }
    }
}
