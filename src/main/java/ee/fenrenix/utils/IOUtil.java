/*
 * Reads and writes lists of lines and whole strings over streams, files, app assets and
 * app-private storage. readFromAssets and readFromStorage build on readLines and return an
 * insertion-ordered set without duplicates, and they fall back to an empty set on any IOException.
 */
package ee.fenrenix.utils;

import android.app.Application;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IOUtil {

    public static final String REMINDERS_FILENAME = "reminders.txt";

    /**
     * Decodes with the platform default charset, and closing the reader also closes the given
     * stream.
     */
    public List<String> readLines(InputStream inputStream) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        return lines;
    }

    /**
     * Each line, including the last, is followed by "\n" and encoded with the platform default
     * charset. The stream is always closed here, even for an empty collection, so callers must not
     * write to it afterwards.
     */
    public void writeLines(OutputStream outputStream, Collection<String> lines) throws IOException {
        for (String line : lines) {
            outputStream.write((line + "\n").getBytes());
        }
        outputStream.close();
    }

    public String read(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            return read(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Reads one byte at a time and decodes as UTF-8 only after all bytes are collected, so
     * multi-byte characters are never split. It does not close inputStream; read(File) closes its
     * own stream.
     */
    public String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int i;
            while ((i = inputStream.read()) != -1) {
                baos.write(i);
            }
            return baos.toString("UTF-8");
        } finally {
            baos.close();
        }
    }

    /**
     * Unlike writeLines, this leaves the stream open.
     */
    public void write(OutputStream outputStream, String content) throws IOException {
        outputStream.write(content.getBytes("UTF-8"));
    }

    public Set<String> readFromAssets(Application application, String filename) {
        try (InputStream inputStream = application.getAssets().open(filename)) {
            // LinkedHashSet keeps the first occurrence in file order, so the lines a, b, a give
            // {a, b}.
            return new LinkedHashSet<String>(readLines(inputStream));
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Failed to read file from assets: " + filename + ": " + e);
            return Collections.emptySet();
        }
    }

    public Set<String> readFromStorage(Application application, String filename) {
        // Reads a file from app-private storage; a missing file raises FileNotFoundException,
        // which is an IOException, and so yields an empty set.
        try (InputStream inputStream = application.openFileInput(filename)) {
            return new LinkedHashSet<String>(readLines(inputStream));
        } catch (IOException e) {
            Log.w("Elisa Elamus", "Failed to read file from assets: " + filename + ": " + e);
            return Collections.emptySet();
        }
    }
}
