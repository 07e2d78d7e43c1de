// Stand-in for the public DoH resolvers (Cloudflare, Google, AliDNS, DNSPod) for tests and local runs:
// an HTTP server on 127.0.0.1 that answers RFC 8484 DNS-over-HTTPS queries in DNS wire format
// (RFC 1035), GET ?dns=<base64url> and POST application/dns-message, with the A and AAAA records of
// the names given to it, and NXDOMAIN for any other name. Point the app at it with
// -Dcms.doh.<provider>=<url()>. Run alone: java stubs/dohstub/DohStubServer.java PORT name=ip,ip ...
package dohstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DohStubServer implements AutoCloseable {
    /** Lower-cased name -> its addresses (IPv4 ones answer A queries, IPv6 ones AAAA queries). */
    public final Map<String, List<InetAddress>> names = new ConcurrentHashMap<>();
    /** DNS queries answered so far. */
    public final AtomicInteger queries = new AtomicInteger();
    private final HttpServer server;

    public DohStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dns-query", this::handle);
        server.start();
    }

    /** Adds a name with its addresses (IP literals). */
    public DohStubServer name(String name, String... addresses) throws IOException {
        List<InetAddress> list = new ArrayList<>();
        for (String address : addresses) list.add(InetAddress.getByName(address));
        names.put(name.toLowerCase(Locale.ROOT), list);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dns-query";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] query = null;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String q = exchange.getRequestURI().getRawQuery();
                for (String part : q == null ? new String[0] : q.split("&")) {
                    if (part.startsWith("dns=")) query = Base64.getUrlDecoder().decode(part.substring(4));
                }
            } else if ("POST".equals(exchange.getRequestMethod())
                    && "application/dns-message".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                query = exchange.getRequestBody().readAllBytes();
            }
        } catch (IllegalArgumentException badBase64) {
            query = null;
        }
        byte[] answer = query == null ? null : answer(query);
        if (answer == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        queries.incrementAndGet();
        exchange.getResponseHeaders().set("Content-Type", "application/dns-message");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The response message for one query message, or null when it is not a single-question query. */
    private byte[] answer(byte[] query) {
        try {
            ByteBuffer in = ByteBuffer.wrap(query);
            short id = in.getShort();
            int flags = in.getShort() & 0xffff;
            if ((flags & 0x8000) != 0 || in.getShort() != 1) return null;
            in.position(12);
            StringBuilder name = new StringBuilder();
            for (int len = in.get() & 0xff; len != 0; len = in.get() & 0xff) {
                if (len > 63) return null; // no compression in a question
                byte[] label = new byte[len];
                in.get(label);
                if (name.length() > 0) name.append('.');
                name.append(new String(label, java.nio.charset.StandardCharsets.US_ASCII));
            }
            int type = in.getShort() & 0xffff;
            int qclass = in.getShort() & 0xffff;
            int questionEnd = in.position();
            List<InetAddress> known = names.get(name.toString().toLowerCase(Locale.ROOT));
            List<byte[]> records = new ArrayList<>();
            if (known != null && qclass == 1) {
                for (InetAddress address : known) {
                    byte[] raw = address.getAddress();
                    if ((type == 1 && raw.length == 4) || (type == 28 && raw.length == 16)) records.add(raw);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteBuffer header = ByteBuffer.allocate(12);
            // QR, the query's opcode and RD, RA; RCODE 3 (NXDOMAIN) for an unknown name.
            header.putShort(id).putShort((short) (0x8080 | (flags & 0x7900) | (known == null ? 3 : 0)));
            header.putShort((short) 1).putShort((short) records.size()).putShort((short) 0).putShort((short) 0);
            out.write(header.array(), 0, 12);
            out.write(query, 12, questionEnd - 12);
            for (byte[] raw : records) {
                ByteBuffer rr = ByteBuffer.allocate(12 + raw.length);
                // name: pointer to the question's name at offset 12; type; class IN; TTL 60 s
                rr.putShort((short) 0xc00c).putShort((short) type).putShort((short) 1).putInt(60);
                rr.putShort((short) raw.length).put(raw);
                out.write(rr.array(), 0, rr.capacity());
            }
            return out.toByteArray();
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        DohStubServer stub = new DohStubServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            stub.name(pair[0], pair[1].split(","));
        }
        System.out.println("DoH stand-in at " + stub.url());
    }
}
