/*
 * Guesses a MIME type from leading content bytes and formats a short hex prefix for display.
 * detectContentType checks fixed byte signatures, read through unsignedByteAt so that a short
 * array just fails a check, then tries the JDK stream guesser, then falls back to a generic binary
 * type. describeHeader shows at most 30 bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HexFormat;

/**
 * Small, dependency-free content sniffer.
 *
 * Checks a few magic numbers (PDF, Zip, BMP, RIFF) first and falls back to
 * {@link URLConnection#guessContentTypeFromStream(java.io.InputStream)}, then to
 * "application/octet-stream".
 */
public final class ContentSniffer {

    /**
     * Fixed signatures are checked before the JDK guess. A RIFF header is reported as WebP only
     * when bytes 8 to 11 hold the WebP form type.
     */
    private static final String guessContentTypeFromHeader(byte[] header, int len) throws IOException {
        Integer b0 = unsignedByteAt(header, 0);
        Integer b1 = unsignedByteAt(header, 1);
        Integer b2 = unsignedByteAt(header, 2);
        Integer b3 = unsignedByteAt(header, 3);
        // A null byte, from an array shorter than four, makes the whole check false.
        if (b0 != null && b0 == 37 && b1 != null && b1 == 80 && b2 != null && b2 == 68 && b3 != null && b3 == 70) {
            return "application/pdf";
        }
        if (b0 != null && b0 == 80 && b1 != null && b1 == 75 && b2 != null && b2 == 3 && b3 != null && b3 == 4) {
            return "application/zip";
        }
        if (b0 != null && b0 == 80 && b1 != null && b1 == 75 && b2 != null && b2 == 5 && b3 != null && b3 == 6) {
            return "application/zip";
        }
        if (b0 != null && b0 == 80 && b1 != null && b1 == 75 && b2 != null && b2 == 7 && b3 != null && b3 == 8) {
            return "application/zip";
        }
        // Only two bytes are compared, so any content beginning with them gets this type.
        if (b0 != null && b0 == 66 && b1 != null && b1 == 77) {
            return "image/bmp";
        }
        // An array shorter than twelve bytes yields null for the later indices, so it never
        // matches here.
        if (b0 != null && b0 == 82 && b1 != null && b1 == 73 && b2 != null && b2 == 70 && b3 != null && b3 == 70
                && Integer.valueOf(87).equals(unsignedByteAt(header, 8)) && Integer.valueOf(69).equals(unsignedByteAt(header, 9))
                && Integer.valueOf(66).equals(unsignedByteAt(header, 10)) && Integer.valueOf(80).equals(unsignedByteAt(header, 11))) {
            return "image/webp";
        }
        // Only the first len bytes are offered; the guesser can read ahead because
        // ByteArrayInputStream supports mark and reset.
        String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(header, 0, len));
        if (guessed == null) {
            guessed = "application/octet-stream";
        }
        return guessed;
    }

    private static final Integer unsignedByteAt(byte[] bytes, int index) {
        // Masks to 0..255, so byte -1 becomes 255; an index past the array end gives null rather
        // than an exception.
        return index < bytes.length ? (int) bytes[index] & 255 : null;
    }

    private static final String formatHexPrefix(byte[] bytes, int len) {
        // A len of 100 gives 60 hex digits after 0x; a len of 0 gives just 0x.
        int take = Math.min(30, len);
        String hex = HexFormat.of().formatHex(bytes, 0, take);
        return "0x" + hex;
    }

    public static final String detectContentType(byte[] header, int len) throws IOException {
        return guessContentTypeFromHeader(header, len);
    }

    public static final String describeHeader(byte[] header, int len) {
        return formatHexPrefix(header, len);
    }
}
