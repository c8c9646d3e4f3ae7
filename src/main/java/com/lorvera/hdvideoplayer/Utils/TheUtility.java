/*
 * Formats a byte count with one decimal and a binary (1024, KiB) or SI (1000, kB) prefix.
 */
package com.lorvera.hdvideoplayer.Utils;

public class TheUtility {

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // exp is the largest power of unit not above bytes: 3584 bytes in binary gives exp 1 and
        // "3.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
