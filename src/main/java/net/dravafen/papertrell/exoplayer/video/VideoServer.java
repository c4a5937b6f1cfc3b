/*
 * Binds only to the loopback address, so only this device can fetch from it. convertToServerUrl
 * and serve mirror each other. The URL's path is the file's absolute path, percent-encoded with
 * its slashes kept, and serve reads the decoded request path straight back as a file.
 */
package net.dravafen.papertrell.exoplayer.video;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves this device's media files to the player over HTTP on 127.0.0.1, with Range requests
 * ("bytes=start-" and "bytes=start-end") answered 206 so that the player can seek.
 */
public class VideoServer extends NanoHTTPD {

    private final int port;

    public VideoServer(int port) {
        super("127.0.0.1", port);
        this.port = port;
    }

    public String convertToServerUrl(String path, Context context) {
        return "http://127.0.0.1:" + port + Uri.encode(new File(path).getAbsolutePath(), "/");
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(session.getUri());
        if (!file.isFile())
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
        try {
            long length = file.length();
            long start = 0, end = length - 1;
            String range = session.getHeaders().get("range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                // The -1 limit keeps the empty part after a trailing dash, so bytes=100- gives
                // start 100 and ends at the last byte. bytes=100-199 on a 1000-byte file sends 100
                // bytes with Content-Range bytes 100-199/1000.
                String[] bounds = range.substring(6).split("-", -1);
                start = Long.parseLong(bounds[0]);
                if (!bounds[1].isEmpty())
                    end = Math.min(end, Long.parseLong(bounds[1]));
            }
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.skip(start);
            Response response = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                    getMimeTypeForFile(file.getName()), inputStream, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            if (range != null)
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
