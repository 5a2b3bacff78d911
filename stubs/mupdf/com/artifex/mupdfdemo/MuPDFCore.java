// Stand-in for MuPDF's MuPDFCore: opens a PDF file and counts its pages, renders nothing.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The page count is read from the file's page tree: the largest /Count of a /Type /Pages
 * dictionary (the root one), looked for in the file and in its Flate streams (object streams).
 */
public class MuPDFCore {

    private static final Pattern PAGES = Pattern.compile(
            "/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
    private static final Pattern STREAM = Pattern.compile("/FlateDecode[^>]*>>\\s*stream\\r?\\n");

    private final int pageCount;

    /** Throws when the file cannot be read or holds no pages. */
    public MuPDFCore(Context context, String filename) throws Exception {
        byte[] data = Files.readAllBytes(new File(filename).toPath());
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int count = maxPagesCount(text);
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            count = Math.max(count, maxPagesCount(inflate(data, stream.end())));
        }
        if (count <= 0) {
            throw new IOException("No pages in " + filename);
        }
        pageCount = count;
    }

    private static int maxPagesCount(String text) {
        int count = 0;
        Matcher m = PAGES.matcher(text);
        while (m.find()) {
            count = Math.max(count, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        return count;
    }

    private static String inflate(byte[] data, int offset) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, data.length - offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // not a readable stream: what was inflated so far is kept
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public int countPages() {
        return pageCount;
    }

    /** Nothing is held open: the file was read whole when opened. */
    public void onDestroy() {
    }
}
