/*
 * Exposes one disk file as a CacheableFile. buildResult gzips the whole file into memory and wraps
 * the bytes in a PayloadFile named by key. It yields null when the file is missing, is not a
 * regular file or fails to read.
 */
package app.cache;

import app.report.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class CachedFileSource implements CacheableFile {
    /**
     * Becomes the payload filename, while name is what getName reports.
     */
    private final String key;
    private final String name;
    private final File file;

    CachedFileSource(String key, String name, File file) {
        this.key = key;
        this.name = name;
        this.file = file;
    }

    // Reads the file and returns its gzip-compressed bytes, or null if it cannot be read.
    private byte[] readGzipBytes() {
        byte[] buf = new byte[8192];
        try (InputStream input = openStream();
             ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
             GZIPOutputStream output = new GZIPOutputStream(byteStream)) {
            // A null resource is skipped on close, so returning here still closes both output
            // streams.
            if (input == null) return null;

            int read = 0;
            while ((read = input.read(buf)) > 0) {
                output.write(buf, 0, read);
            }

            // finish writes the gzip trailer into byteStream; without it, the copied bytes would
            // form an incomplete gzip stream.
            output.finish();
            return byteStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream openStream() {
        // Directories and missing paths both yield null rather than an exception.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public Report.Payload.PayloadFile buildResult() {
        byte[] gzipBytes = readGzipBytes();
        return gzipBytes != null ? Report.Payload.PayloadFile.builder()
                .setContents(gzipBytes)
                .setFilename(key).build()
                : null;
    }
}
