// Stand-in for the company's NBBT server: one request's path, identity and merged parameters.
package nbbt;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters come from the query string, an urlencoded or multipart body, or a JSON object body,
 * all merged in that order. Values the client did not encode (raw Chinese, commas, spaces) are
 * decoded leniently: bad escapes stay literal.
 */
final class Req {
    final String path;
    final String base;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final HttpExchange ex;

    Req(HttpExchange ex, String fallbackBase) throws IOException {
        this.ex = ex;
        path = decode(ex.getRequestURI().getRawPath(), false);
        String host = ex.getRequestHeaders().getFirst("Host");
        base = host == null || host.isBlank() ? fallbackBase : "http://" + host;
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (ct.contains("multipart/form-data") && ct.contains("boundary=")) multipart(text, ct);
        else if (text.trim().startsWith("{")) {
            try {
                for (Map.Entry<String, Object> e : Json.obj(new String(body, StandardCharsets.UTF_8)).entrySet())
                    add(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            } catch (RuntimeException bad) { form(text); }
        } else form(text);
    }

    /** First value of a parameter, trimmed; "" if absent. */
    String p(String name) {
        List<String> l = params.get(name);
        return l == null || l.isEmpty() ? "" : l.get(0).trim();
    }

    /** First non-empty value among several parameter names. */
    String any(String... names) {
        for (String n : names) if (!p(n).isEmpty()) return p(n);
        return "";
    }

    List<String> all(String name) { return params.getOrDefault(name, List.of()); }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    /** The picture sent as a file part, or as hex text ending in "," (base64 accepted too). */
    byte[] image(String name) {
        if (files.containsKey(name)) return files.get(name);
        String v = p(name).replaceAll("\\s", "");
        int comma = v.indexOf(',');
        if (comma >= 0) v = v.substring(0, comma);
        if (v.isEmpty()) return null;
        if (v.length() % 2 == 0 && v.matches("[0-9a-fA-F]+")) {
            byte[] b = new byte[v.length() / 2];
            for (int k = 0; k < b.length; k++) b[k] = (byte) Integer.parseInt(v.substring(2 * k, 2 * k + 2), 16);
            return b;
        }
        try { return Base64.getDecoder().decode(v); } catch (IllegalArgumentException e) { return null; }
    }

    private void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            add(decode(k, true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
    }

    private void multipart(String body, String ct) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(m.group(1), bytes);
            else add(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** %XX escapes and '+' decoded as UTF-8 bytes; a bad escape stays as typed. */
    static String decode(String raw, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < raw.length(); k++) {
            char c = raw.charAt(k);
            if (c == '%' && k + 2 < raw.length() && hex(raw, k + 1)) {
                b.write(Integer.parseInt(raw.substring(k + 1, k + 3), 16));
                k += 2;
            } else if (c == '+' && plus) b.write(' ');
            else if (c < 0x100) b.write(c);
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static boolean hex(String s, int at) {
        return Character.digit(s.charAt(at), 16) >= 0 && Character.digit(s.charAt(at + 1), 16) >= 0;
    }
}
