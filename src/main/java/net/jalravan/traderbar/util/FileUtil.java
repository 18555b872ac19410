/*
 * Reads a whole file into memory as bytes.
 */
package net.jalravan.traderbar.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * The whole file, read bufferSize bytes at a time; toString() gives its text.
     */
    public static ByteArrayOutputStream readToByteBuffer(File file, int bufferSize) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream input = new FileInputStream(file);
        // The finally block closes the stream even when a read throws, and the exception still
        // reaches the caller.
        try {
            byte[] buffer = new byte[bufferSize];
            int read;
            // Each pass copies only the count actually read, since the last chunk is usually
            // shorter than bufferSize.
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            input.close();
        }
        return bytes;
    }
}
