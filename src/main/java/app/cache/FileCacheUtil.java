/*
 * Writes cache entries as gzip files into a directory. Each CacheableFile whose stream opens is
 * copied, compressed, into a file named by getName under the given directory. Entries whose stream
 * is null are skipped, and an IOException stops the loop and is rethrown unchecked.
 */
package app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

abstract class FileCacheUtil {

    /**
     * A null stream returns before any file is created.
     */
    private static void writeGzip(InputStream inputStream, File file) throws IOException {
        if (inputStream == null) {
            return;
        }

        byte[] bytes = new byte[8192];

        GZIPOutputStream outputStream = null;
        int read;
        try {
            outputStream = new GZIPOutputStream(new FileOutputStream(file));
            while ((read = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }
            // finish writes the gzip trailer before closeQuietly closes the wrapped file stream.
            outputStream.finish();
        } finally {
            // Close the gzipped output.
            StreamUtils.closeQuietly(outputStream);
        }
    }

    static void writeEntries(File file, List<CacheableFile> entries) {
        // Write each entry's stream gzipped into a file named after the entry.
        for (CacheableFile responseEntry : entries) {
            InputStream originStream = null;
            try {
                originStream = responseEntry.openStream();
                if (originStream != null) {
                    File responseBytes = new File(file, responseEntry.getName());
                    writeGzip(originStream, responseBytes);
                }
            } catch (IOException e) {
                throw new RuntimeException("Failed to write cache entry " + responseEntry.getName(), e);
            } finally {
                // The source stream is closed whether the copy succeeded or failed.
                StreamUtils.closeQuietly(originStream);
            }
        }
    }
}
