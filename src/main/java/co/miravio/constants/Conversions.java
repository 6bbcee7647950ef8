/*
 * Converts byte counts to mebibytes, e.g. 1,572,864 bytes gives 1.5.
 */
package co.miravio.constants;

/**
 * Unit conversions for data amounts.
 */
public class Conversions {

    public static final double BYTES_PER_MB = 1024 * 1024;

    public static double bytes_to_mb(long bytes) {
        return bytes / BYTES_PER_MB;
    }
}
