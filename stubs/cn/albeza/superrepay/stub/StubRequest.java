/*
 * Stand-in for the app's and the payment SDK's servers (see StubServer): one request as the
 * stand-in server received it, with its parameters merged from form body, query and headers.
 */
package cn.albeza.superrepay.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StubRequest {

    String method;
    /** Host of the request URI (absolute form) or of the Host header, lower case, without port. */
    String host;
    /** Decoded path without the leading slash, e.g. "user/login". */
    String path;
    Map<String, String> params;
    byte[] body;
    List<Part> parts = new ArrayList<>();

    static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    /** The parameter, trimmed; "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The first of these parameters that is present and not empty, or "". */
    String p(String... names) {
        for (String name : names) {
            String v = p(name);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                pos = next;
                continue;
            }
            Part part = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (dataEnd > dataStart) {
                out.write(body, dataStart, dataEnd - dataStart);
            }
            part.data = out.toByteArray();
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String name) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        for (int i = from; i < b.length - 1; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') {
                return i + 2;
            }
        }
        return b.length;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
