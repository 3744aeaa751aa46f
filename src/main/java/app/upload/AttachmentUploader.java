/*
 * Posts a file and five text fields to a URL as one multipart/form-data request and keeps the
 * outcome in public fields. The constructor stores the URL and the field values. uploadFile then
 * stores the stream and runs the whole POST synchronously on the calling thread. Afterwards
 * uploadStatus is "OK" or "NOT OK". uploadMessage holds a success text or the exception message,
 * and serverResponse holds the body read on success.
 */
package app.upload;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AttachmentUploader implements Runnable {

    URL endpointUrl;
    FileInputStream fileStream = null;

    String fileObjectType;
    String fileObjectId;
    String fileName;
    String authToken;
    String societyId;

    /**
     * Starts as "NOT OK" and becomes "OK" only when postMultipart reaches the end of its try
     * block.
     */
    public String uploadStatus = "NOT OK";
    public String uploadMessage = "";
    public String serverResponse = "";

    /**
     * Each part opens with "--" plus this value, and the body ends with it followed by "--"; it
     * must match the Content-Type header.
     */
    final String boundary = "*****";

    public AttachmentUploader(String url, String fileObjectType, String fileObjectId,
                              String fileName, String authToken, String societyId)
    {
        try
        {
            // A malformed URL throws here, so endpointUrl and every field assigned after it stay
            // null; a later upload then fails inside postMultipart's catch and reports "NOT OK".
            this.endpointUrl = new URL(url);
            this.fileObjectType = fileObjectType;
            this.fileObjectId = fileObjectId;
            this.fileName = fileName;
            this.authToken = authToken;
            this.societyId = societyId;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
    }

    /**
     * postMultipart closes the stream whether or not the upload succeeds, so it cannot be reused
     * afterwards.
     */
    public void uploadFile(FileInputStream fileStream)
    {
        this.fileStream = fileStream;
        postMultipart();
    }

    void postMultipart()
    {
        DataOutputStream outputStream = null;
        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection) endpointUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            // Set before getOutputStream, since request headers cannot change once the body stream
            // is opened.
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

            outputStream = new DataOutputStream(urlConnection.getOutputStream());

            // Add fileobjecttype
            outputStream.writeBytes( "--" + this.boundary + "\r\n" );
            // Each text part is a boundary line, one header line, a blank line, the value, then
            // CRLF; the four parts below repeat this shape.
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"fileobjecttype\"" + "\r\n" );
            outputStream.writeBytes( "\r\n" );
            // Field values are sent as UTF-8 bytes.
            outputStream.write( this.fileObjectType.getBytes("UTF-8") );
            outputStream.writeBytes( "\r\n" );

            // Add fileobjectid
            outputStream.writeBytes( "--" + this.boundary + "\r\n" );
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"fileobjectid\"" + "\r\n" );
            outputStream.writeBytes( "\r\n" );
            outputStream.write( this.fileObjectId.getBytes("UTF-8") );
            outputStream.writeBytes( "\r\n" );

            // Add Filename
            outputStream.writeBytes( "--" + this.boundary + "\r\n" );
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"filename\"" + "\r\n" );
            outputStream.writeBytes( "\r\n" );
            outputStream.write( this.fileName.getBytes("UTF-8") );
            outputStream.writeBytes( "\r\n" );

            // Add authtoken
            outputStream.writeBytes( "--" + this.boundary + "\r\n" );
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"authtoken\"" + "\r\n" );
            outputStream.writeBytes( "\r\n" );
            outputStream.write( this.authToken.getBytes("UTF-8") );
            outputStream.writeBytes( "\r\n" );

            // Add societyid
            outputStream.writeBytes( "--" + this.boundary + "\r\n" );
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"societyid\"" + "\r\n" );
            outputStream.writeBytes( "\r\n" );
            outputStream.write( this.societyId.getBytes("UTF-8") );
            outputStream.writeBytes( "\r\n" );

            // Add the file as the last part
            outputStream.writeBytes( "--" + this.boundary + "\r\n" );
            // The file part carries no Content-Type header; the file's name travels in the
            // separate filename field above.
            outputStream.writeBytes( "Content-Disposition: form-data; name=\"file\";filename=\"\"" + "\r\n" );
            outputStream.writeBytes( "\r\n" );

            // Copies in chunks of at most 1024 bytes, sized from available(). The loop ends when a
            // read returns 0 or -1, so a 600-byte file goes out as one 600-byte chunk, and the
            // following zero-length read stops it.
            int buffersize = Math.min(fileStream.available(), 1024);
            byte[] buffer = new byte[buffersize];
            int bytesRead = fileStream.read(buffer, 0, buffersize);
            while (bytesRead > 0)
            {
                outputStream.write(buffer, 0, bytesRead);
                buffersize = Math.min(fileStream.available(), 1024);
                bytesRead = fileStream.read(buffer, 0, buffersize);
            }

            // CRLF closes the file data, then the boundary with a trailing "--" ends the whole
            // body.
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + this.boundary + "--" + "\r\n" );

            // Read input
            fileStream.close();
            // Flushed before getInputStream, which completes the request and waits for the
            // response; an HTTP error status makes it throw into the catch.
            outputStream.flush();
            InputStream input = urlConnection.getInputStream();

            // Each byte read is cast straight to one char, so the response is kept byte for byte
            // rather than decoded as UTF-8.
            StringBuffer buffer2 = new StringBuffer();
            int ch;

            while ((ch = input.read()) != -1)
            {
                buffer2.append((char)ch);
            }

            this.serverResponse = buffer2.toString();
            outputStream.close();

            // Success is recorded only after the whole response body has been read.
            this.uploadStatus = "OK";
            this.uploadMessage = "Attachment uploaded successfully";
        }
        catch (Exception e)
        {
            this.uploadStatus = "NOT OK";
            // getMessage can return null, so uploadMessage may be null after a failure.
            this.uploadMessage = e.getMessage();
            e.printStackTrace();
        }
        finally
        {
            // Closing again after the try block's own close is harmless, and errors here are
            // ignored so they cannot overwrite the recorded status.
            try { if (fileStream != null) fileStream.close(); } catch (Exception e) { }
            try { if (outputStream != null) outputStream.close(); } catch (Exception e) { }
        }
    }
}
