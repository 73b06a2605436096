// Stand-in for the exercise download server, which can't be had here. It serves one JSON file on
// loopback at /<file name>: every GET gets the file's current contents, 200, and an ETag made from
// those contents, so a changed file gets a new ETag.
// Start: java stubs/server/exerciseserver/ExerciseServer.java <json file> <port>
package exerciseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ExerciseServer {

    public static HttpServer start(Path file, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + file.getFileName(), exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("ETag", etag(body));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String etag(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
            return "\"" + String.format("%064x", new BigInteger(1, digest)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args[0]);
        HttpServer server = start(file, Integer.parseInt(args[1]));
        System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getFileName());
    }
}
