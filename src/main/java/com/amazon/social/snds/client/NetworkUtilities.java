package com.amazon.social.snds.client;

import com.amazon.social.snds.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for the SNDS connections.
 */
public class NetworkUtilities {

    /**
     * Reads the stream to its end and closes it.
     *
     * @return all the bytes read; an empty array for a null stream
     */
    public static byte[] readInputStream(final InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out, Constants.DEFAULT_STREAMING_BUFFER_SIZE, true);
        return out.toByteArray();
    }

    /**
     * Copies in to out through a buffer of bufferSize bytes, then flushes out.
     *
     * @param closeStreams whether to close both streams once copied
     */
    public static void copyStream(final InputStream in, final OutputStream out,
            final int bufferSize, final boolean closeStreams) throws IOException {
        try {
            final byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            if (closeStreams) {
                try {
                    in.close();
                } finally {
                    out.close();
                }
            }
        }
    }
}
