/*
 * Wraps one file path and offers appends (a byte, a string, or a byte array with a terminator),
 * whole-file reads as text or bytes, overwriting saves, deletion and size and timestamp queries.
 * The only instance state is the file reference set by a constructor. Each operation opens its own
 * stream and closes it before returning, so no handle is held between calls. Write methods pass a
 * FileNotFoundException to CaughtExceptionManager and then rethrow it, while read and readBytes
 * report IOExceptions there and return null.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class AppendableFile implements IAppendableFile {
    /**
     * Character table read by decode; each entry is combined with this key and a per-call char
     * key.
     */
    private static char[] encodedChars = {};
    private static long encodingKey = 1215545723901971604L;
    private File file;

    static {
        // Runs once when the class loads, constructing a Logger before any instance exists; the
        // instance is not kept.
        new Logger();
    }

    /**
     * Konstruktor pro soubor.
     *
     * @param file File
     */
    public AppendableFile(File file) throws NullPointerException {
        // A null file is rejected at once, so later methods can dereference file without a check.
        if (file == null) {
            throw new NullPointerException(decode(46, 0, '\uf29c').intern());
        }

        this.file = file;
    }

    /**
     * Konstruktor pro cestu k souboru.
     *
     * @param path String
     */
    public AppendableFile(String path) throws NullPointerException {
        if (path == null) {
            throw new NullPointerException(decode(46, 0, '\uf29c').intern());
        }

        // Building a File does not touch the disk, so a path that does not exist yet is accepted
        // here.
        this.file = new File(path);
    }

    // Decodes a string from the encoded character table.
    private static String decode(int length, int offset, char key) {
        // Each output char is table[offset + i] XOR (i * encodingKey) XOR key, cut to 16 bits; at
        // i = 0 the middle term is 0, so only the per-call key applies.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * encodingKey ^ key);
        }
        return new String(chars);
    }

    @Override
    public void append(byte data) throws IOException {
        OutputStream outputStream = null;
        try {
            // The true flag opens in append mode, keeping existing bytes; FileOutputStream creates
            // a missing file when it can.
            outputStream = new FileOutputStream(this.file, true);
            outputStream.write(data);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            if (outputStream != null) {
                // Closing in finally releases the handle even if write throws; an exception from
                // close itself propagates.
                outputStream.close();
            }
        }
    }

    @Override
    public void append(String data) throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }

        Writer writer = null;

        try {
            // FileWriter encodes with the platform default charset, so the bytes appended depend
            // on the running JVM.
            writer = new FileWriter(this.file, true);
            writer.write(data);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    @Override
    public void append(byte[] data, byte endOfLine) throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(this.file, true);
            // The whole array is written and then one terminator byte, e.g. data {65, 66} with
            // endOfLine 10 appends three bytes; a null array fails at data.length.
            outputStream.write(data, 0, data.length);
            outputStream.write(endOfLine);
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public void deleteFile() throws IOException {
        // A failed delete raises an IOException with no message, while a missing file raises one
        // with a decoded message, so deleting twice is an error rather than a no-op.
        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException();
            }
            return;
        }

        String errorMessage = decode(14, 471, '\0').intern();
        throw new IOException(errorMessage);
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String filePath() {
        return this.file.getPath();
    }

    @Override
    public long getFileSize() {
        // A missing file reports 0, the same value as an existing empty file.
        return file == null || !file.exists() ? 0 : file.length();
    }

    @Override
    public long lastModified() {
        try {
            // File.lastModified already returns 0 for a missing file; the catch covers runtime
            // exceptions such as a SecurityException.
            return file.lastModified();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            // TODO: handle for what??
            return 0;
        }
    }

    @Override
    public String read() {
        // a zero-length buffer would make reader.read() return 0 forever
        char[] chars = new char[Math.max(1, (int) file.length())];

        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = new FileInputStream(this.file);
            // Bytes are decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringWriter writer = new StringWriter();
            int readedBytes;

            // Reading until -1 means the buffer size only sets how many passes are needed, not how
            // much text is returned.
            while ((readedBytes = reader.read(chars)) != -1) {
                writer.write(chars, 0, readedBytes);
            }

            reader.close();
            inputStream.close();

            // Nulling both references after closing keeps the finally block from closing them a
            // second time.
            reader = null;
            inputStream = null;

            return writer.toString();
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            // TODO: handle for what??
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // no handling needed
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // no handling needed
                }
            }
        }

        // Only reached after an IOException, so callers must treat null as a failed read.
        return null;
    }

    @Override
    public byte[] readBytes() throws FileNotFoundException {
        // The length is taken once; bytes added later are not read, and if the file shrinks the
        // tail of the array stays zero.
        int length = (int) file.length();
        byte[] allBytes = new byte[length];
        byte[] chunk = new byte[length];

        // Opened outside the try, so a missing file throws FileNotFoundException to the caller
        // instead of returning null.
        InputStream inputStream = new FileInputStream(this.file);
        try {
            // inputStream.read() returns -1, 0, or more :
            int bytesRead = inputStream.read(allBytes, 0, length);
            int bytesPending = length - bytesRead;

            // Example: length 10 and a first read of 6 leave 4 pending; the next chunk is copied
            // to index 10 - 4 = 6.
            while (bytesRead > 0 && bytesPending > 0) {
                bytesRead = inputStream.read(chunk, 0, bytesPending);
                if (bytesRead < 0) {
                    break;
                }
                System.arraycopy(chunk, 0, allBytes, length - bytesPending, bytesRead);

                bytesPending -= bytesRead;
            }

            inputStream.close();
            inputStream = null;

            return allBytes;
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            // TODO: handle for what??
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // no handling needed
                }
            }
        }

        return null;
    }

    @Override
    public void save(String content) throws IOException {
        PrintStream printStream = null;
        try {
            // Opening without the append flag truncates the file, so the whole content is
            // replaced.
            printStream = new PrintStream(new FileOutputStream(file));
            printStream.print(content);
            printStream.close();
            // PrintStream swallows write errors, so checkError after close is what turns a failed
            // write into an IOException.
            if (printStream.checkError()) {
                throw new IOException();
            }
            printStream = null;
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
    }

    @Override
    public void save(byte[] bytes, int offset, int length) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // The first length bytes of the array are written, replacing any previous file
            // content.
            outputStream.write(bytes, 0, length);
            outputStream.close();
            outputStream = null;
        } catch (FileNotFoundException e) {
            CaughtExceptionManager.handleException(e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
