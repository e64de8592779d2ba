/*
 * Downloads one URL into one file with HttpURLConnection, blocking the calling thread. It returns
 * true only when the status is 200 and the byte count matches Content-Length, or when no length
 * was sent.
 */
package polka.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of one URL into one file.
 */
public class PLKDownload {

    private final String url;
    private final String filepath;

    public PLKDownload(String url, String filepath) {
        this.url = url;
        this.filepath = filepath;
    }

    /**
     * True only when the whole answer was written to the file; a partial file is deleted.
     */
    public boolean download() {
        File file = new File(filepath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returns before the output file is opened, so no file is created for a
                    // non-200 answer.
                    return false;
                }
                // This is -1 when the server sends no Content-Length, and then the check below
                // accepts any length.
                long expected = connection.getContentLengthLong();
                long written = 0;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; written += n) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                // Example: Content-Length 5000 but the stream ends after 4096 bytes gives written
                // 4096 ≠ 5000, so control falls out to the delete below.
                if (expected < 0 || written == expected) {
                    return true;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Falls through to the failure below.
        }
        // Reached on a length mismatch or on any exception, including one from opening the
        // connection or the file.
        file.delete();
        return false;
    }
}
