/*
 * A named file source that opens a stream and becomes a report payload file.
 */
package app.cache;

import app.report.Report;

import java.io.InputStream;

interface CacheableFile {
    public InputStream openStream();
    public String getName();

    Report.Payload.PayloadFile buildResult();
}
