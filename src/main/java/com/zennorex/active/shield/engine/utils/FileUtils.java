package com.zennorex.active.shield.engine.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Copies file or stream contents into a destination and closes what it opened in finally blocks.
 * The overloads differ in how they read and whether the source gets closed.
 */
public class FileUtils {

    public static void CopyFile(FileInputStream input, FileOutputStream output) throws IOException {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = input.getChannel();
            dst = output.getChannel();
            // Transfers from position 0 up to the source size as it is at the time of the call.
            src.transferTo(0, src.size(), dst);
        } finally {
            // The nested finally closes the destination channel even if closing the source channel
            // throws.
            try {
                if (src != null)
                    src.close();
            } finally {
                if (dst != null)
                    dst.close();
            }
        }
    }

    /**
     * Creates or truncates destination, then copies in 1 KB chunks until read returns no more
     * data. The source is closed in every case.
     */
    public static void Copy(InputStream source, File destination) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            int lengthRead;
            while ((lengthRead = source.read(buffer)) > 0)
                output.write(buffer, 0, lengthRead);
        } finally {
            source.close();
            if (output != null)
                output.close();
        }
    }

    /**
     * Same copy, but the source is closed only when closeSource is true, leaving the caller to
     * close it otherwise.
     */
    public static void Copy(InputStream source, File destination, boolean closeSource) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            int lengthRead;
            while ((lengthRead = source.read(buffer)) > 0)
                output.write(buffer, 0, lengthRead);
        } finally {
            if(closeSource)
                source.close();

            if (output != null)
                output.close();
        }
    }
}
