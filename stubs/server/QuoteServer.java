/*
 * A stand-in for the quote and news server the app reads. It serves, on loopback only
 * (127.0.0.1), the quotes of quotes.csv and the RSS files of the rss folder.
 *
 * Run from the repo root: java stubs/server/QuoteServer.java <port> [dataFolder]
 * Port 0 binds a free port; the real port is printed once listening.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * main fills the static maps from the data file once, before the server starts, and the handler
 * only reads them afterwards. Each GET request is answered from those maps or from a file in the
 * rss folder.
 */
public class QuoteServer {

    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String RSS = "application/rss+xml; charset=utf-8";

    /** Data line of each symbol, in file order. */
    private static final Map<String, String> lines = new LinkedHashMap<>();
    /** Data lines of the stocks of each index, in file order. */
    private static final Map<String, List<String>> components = new LinkedHashMap<>();
    /**
     * Set once in main. The /rss/ branch resolves files in its rss subfolder.
     */
    private static Path dataFolder;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/QuoteServer.java <port> [dataFolder]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        // With no second argument, the default folder is resolved against the working directory,
        // so the server must be started from the repo root.
        dataFolder = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        // Runs before the server starts, so no request sees half-filled maps. A missing file makes
        // main throw before anything listens.
        load(dataFolder.resolve("quotes.csv"));

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Backlog 0 means the system default. For port 0 the real port is read back from
        // getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", QuoteServer::handle);
        server.start();
        System.out.println("QuoteServer listening on http://127.0.0.1:"
                + server.getAddress().getPort());
        System.out.flush();
    }

    /** Reads the data file: kind;symbol;name;value;currency;variation;index. */
    private static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of -1 keeps trailing empty fields, so "S;ABC;Name;1;EUR;0.5;" still yields
            // seven fields, with "" as the index. A repeated symbol replaces the stored line but
            // keeps the position of its first occurrence.
            String[] f = line.split(";", -1);
            lines.put(f[1], line);
            if (f[0].equals("I")) {
                // putIfAbsent keeps any list already built for stocks that came before their index
                // line.
                components.putIfAbsent(f[1], new ArrayList<>());
            } else {
                // A stock is filed under its index column. An empty column files it under "".
                components.computeIfAbsent(f[6], k -> new ArrayList<>()).add(line);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, TEXT, "method not allowed\n");
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/quotes") || path.equals("/index")) {
                List<String> symbols = symbols(ex.getRequestURI().getRawQuery());
                if (symbols.isEmpty()) {
                    send(ex, 400, TEXT, "missing parameter s\n");
                    return;
                }
                StringBuilder out = new StringBuilder();
                for (String s : symbols) {
                    String line = lines.get(s);
                    // Unknown symbols are skipped, so a query that matches nothing still gets 200
                    // with an empty body.
                    if (line == null) {
                        continue;
                    }
                    if (path.equals("/quotes")) {
                        out.append(line).append('\n');
                    } else if (line.startsWith("I;")) {
                        out.append(line).append('\n');
                        for (String stock : components.get(s)) {
                            out.append(stock).append('\n');
                        }
                    }
                }
                send(ex, 200, TEXT, out.toString());
            } else if (path.startsWith("/rss/")) {
                String name = path.substring("/rss/".length());
                Path file = dataFolder.resolve("rss").resolve(name);
                // getPath is already decoded, so rejecting "/" and ".." keeps lookups to files
                // directly inside the rss folder.
                if (name.isEmpty() || name.contains("/") || name.contains("..")
                        || !Files.isRegularFile(file)) {
                    send(ex, 404, TEXT, "not found\n");
                    return;
                }
                send(ex, 200, RSS, Files.readString(file, StandardCharsets.UTF_8));
            } else {
                send(ex, 404, TEXT, "not found\n");
            }
        } finally {
            // Runs on every path, including thrown exceptions, so the exchange is always released.
            ex.close();
        }
    }

    /** Symbols of the s parameter, in the order asked; empty when missing. */
    private static List<String> symbols(String query) {
        List<String> result = new ArrayList<>();
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            // Every s pair counts, so "s=A,B&s=C" gives [A, B, C].
            if (pair.startsWith("s=")) {
                String value = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                for (String s : value.split(",")) {
                    if (!s.trim().isEmpty()) {
                        result.add(s.trim());
                    }
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange ex, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
