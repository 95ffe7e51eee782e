/*
 * Stand-in for the game's servers, which can't be reached here. One small HTTP server answers
 * every URL the app names (the app reaches it through the JVM's http.proxyHost/http.proxyPort):
 *   version_gage.xml            the content version, from data/version_gage.xml
 *   dare_json.php, truth_json.php  the dares and truths, from data/dares.json and data/truths.json,
 *                               sent in ISO-8859-1 as the app reads them
 *   up*.php (photos, GIFs)      the file part of the upload is stored; answers "uploaded"
 *   addGageNew.php, editGage.php, register.php  suggestions, edits and push registrations
 *   anything else on the app's hosts  the connection check: 200
 * Every upload, suggestion and registration is logged, one request URI a line, in
 * <uploads>/requests.log. The data files are read on each request, so editing them takes effect
 * at once.
 * Run: java stubs/server/gameserver/GameServerStub.java [port=8080] [data=stubs/server/data] [uploads=target/server-uploads]
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** A plain HTTP/1.1 server: the app's proxied requests name a whole URL, some without a path. */
public class GameServerStub {

    private final ServerSocket server;
    private final File dataDir;
    private final File uploadDir;
    private int uploadCount;

    private GameServerStub(int port, File dataDir, File uploadDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        uploadDir.mkdirs();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static GameServerStub start(int port, File dataDir, File uploadDir) throws IOException {
        GameServerStub stub = new GameServerStub(port, dataDir, uploadDir);
        Thread acceptor = new Thread(() -> {
            while (!stub.server.isClosed()) {
                try {
                    Socket socket = stub.server.accept();
                    new Thread(() -> stub.serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.start();
        return stub;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** One request a connection: request line, headers, a Content-Length body, then the answer. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            handle(requestLine[0], requestLine[1], body, s.getOutputStream());
        } catch (IOException | RuntimeException e) {
            System.err.println("request failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private void handle(String method, String target, byte[] body, OutputStream out) throws IOException {
        String path = URI.create(target).getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        byte[] answer;
        if (name.equals("version_gage.xml")) {
            answer = Files.readAllBytes(new File(dataDir, "version_gage.xml").toPath());
        } else if (name.equals("dare_json.php") || name.equals("truth_json.php")) {
            File json = new File(dataDir, name.startsWith("dare") ? "dares.json" : "truths.json");
            answer = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).getBytes(StandardCharsets.ISO_8859_1);
        } else if (name.matches("up.*\\.php")) {
            log(method, target);
            storeUpload(name, body);
            answer = "uploaded".getBytes(StandardCharsets.US_ASCII);
        } else if (name.equals("addGageNew.php") || name.equals("editGage.php") || name.equals("register.php")) {
            log(method, target);
            answer = "ok".getBytes(StandardCharsets.US_ASCII);
        } else if (name.isEmpty()) {
            answer = "ok".getBytes(StandardCharsets.US_ASCII);
        } else {
            status = 404;
            answer = "not found".getBytes(StandardCharsets.US_ASCII);
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Length: " + answer.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    private synchronized void log(String method, String target) throws IOException {
        String line = method + " " + target + "\n";
        Files.write(new File(uploadDir, "requests.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Keeps the file part of the app's multipart body: the bytes between the part's blank line and the closing boundary. */
    private synchronized void storeUpload(String name, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n--");
        String extension = text.contains("filename=\"mavideo.gif\"") ? ".gif" : ".img";
        byte[] file = text.substring(start, Math.max(start, end)).getBytes(StandardCharsets.ISO_8859_1);
        Files.write(new File(uploadDir, name.replace(".php", "") + "-" + (++uploadCount) + extension).toPath(), file);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File uploads = new File(args.length > 2 ? args[2] : "target/server-uploads");
        GameServerStub stub = start(port, data, uploads);
        System.out.println("Game server stand-in on 127.0.0.1:" + stub.getPort() + ", data " + data + ", uploads " + uploads);
    }
}
