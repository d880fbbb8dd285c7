package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SecureUtilityException;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 *
 * This is an implementation of the {@link IFile} interface.
 *
 * It allows to read and write stored file data encrypted.
 */
public class SecuredFile implements IFile {
    /**
     *
     * The path to the encrypted file.
     */
    private final String path;

    /**
     *
     * The ISecureUtility to handle the encryption and decryption.
     */
    private ISecureUtility secureUtility;

    static {
        new Logger();
    }

    /**
     *
     * The constructor with a key for the encryption.
     *
     * @param path              The path to the file.
     * @param key               The key used for encryption and decryption.
     * @throws NullPointerException     This exception is thrown, if the path is null.
     */
    public SecuredFile(String path, String key) throws NullPointerException {
        if(path == null){
            throw new NullPointerException(decodeString(43,0,'\ufbb6').intern());
        }
        this.path = path;

        this.secureUtility = new SecureUtility(key);
    }

    /**
     * @see IFile#deleteFile()
     */
    @Override
    public void deleteFile() throws IOException {

        //Create the file we want to delete using its path.
        File file = new File(path);

        //If the file exists try to delete it.
        if(file.exists()){
            if(!file.delete()){
                throw new IOException();
            }
        } else {
            //If the file does not exist this method will throw an IOException with a describing message.
            throw new IOException(decodeString(14,429,'\u3811').intern());
        }
    }

    /** @see IFile#exists() */
    @Override
    public boolean exists() {
        return new File(path).exists();
    }

    /** @see IFile#filePath() */
    @Override
    public String filePath(){
        return path;
    }

    /** @see IFile#lastModified() */
    @Override
    public long lastModified() {
        try {
            return new File(path).lastModified();
        }catch(Exception ex){
            CaughtExceptionManager.handleException(ex);
        }
        return 0;
    }

    /**
     *
     * This function reads the contents of the file specified in this instance of a SecuredFile class and returns
     * the content of the decrypted file if an IOException occurs it will return null.
     *
     * @return              The read and decrypted content of the file of this instance.
     */
    @Override
    public String read() throws SecureUtilityException {

        //Define the stream, the reader and later an array for the characters.
        FileInputStream stream = null;
        Reader reader = null;

        //Create a file based on the path we have available.
        File file = new File(path);

        //Create a buffer as large as the given file, but never empty so reading can reach the end.
        char[] buffer = new char[Math.max(1, (int) file.length())];

        try{
            //Create our streams.
            stream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(stream));

            //Create a counter that counts how many characters we read.
            int count;
            //A StringWriter to write the read characters into.
            Writer writer = new StringWriter();

            //Read from the reader while there are characters.
            while((count = reader.read(buffer)) != -1){
                //Append the read characters to the writer.
                writer.write(buffer,0,count);
            }
            //Get our string from the writer
            String output = writer.toString();
            //Close the reader
            reader.close();
            //Close the input stream.
            stream.close();

            //Decrypt the characters of the read string.
            return secureUtility.decrypt(output);
        }catch(IOException ex){
            //If an IOException occurs report it.
            CaughtExceptionManager.handleException(ex);
        } finally {
            //At last close all our streams and readers.
            if(reader != null){
                try{reader.close();}catch(IOException ex){/** ignore */}
            }
            if(stream != null){
                try{stream.close();}catch(IOException ex){/** ignore */}
            }
        }

        return null;
    }

    /** @see IFile#readBytes()  */
    @Override
    public byte[] readBytes() throws FileNotFoundException {

        File file = new File(path);

        //Create an array as large as the given file.
        byte[] buffer = new byte[(int) file.length()];
        //And a second array with the same size as the first one.
        byte[] chunkBuffer = new byte[buffer.length];

        //Create the input stream.
        InputStream stream = new FileInputStream(file);
        try{
            //Indicates how much bytes were read with one read() call.
            int len;
            //The remaining bytes.
            int remaining  = buffer.length;
            len = stream.read(buffer,0,buffer.length);
            remaining -= len;

            while(len > 0 && remaining > 0){
                len = stream.read(chunkBuffer,0,remaining);
                if(len < 0){
                    break;
                }
                System.arraycopy(chunkBuffer,0,buffer,buffer.length-remaining,len);
                remaining -= len;
            }

            //Close the stream.
            stream.close();

            return secureUtility.decrypt(buffer);
        }catch(IOException ex){
            CaughtExceptionManager.handleException(ex);
        }finally{
            //At last close the stream.
            if(stream != null){
                try{stream.close();}catch(IOException ex){/** ignore */}
            }
        }

        return null;
    }

    /** @see IFile#save(String) */
    @Override
    public void save(String content) throws IOException {
        //Create the file we want to save the string into.
        File file = new File(path);

        //Create the PrintStream used to save the string.
        PrintStream stream = null;

        try{
            //Create the stream with the file as a OutputStream.
            stream = new PrintStream(new FileOutputStream(file));
            //Output the encrypted string into the file.
            stream.print(secureUtility.encrypt(content));
            if(stream.checkError()){
                throw new IOException();
            }
        }catch(FileNotFoundException ex){
            CaughtExceptionManager.handleException(ex);
            throw ex;
        }finally{
            //Close the stream at last.
            if(stream != null){
                stream.close();
            }
        }
    }

    /** @see IFile#save(byte[], int, int) */
    @Override
    public void save(byte[] bytes, int offset, int len) throws IOException {
        //Create the file we want to save the bytes into.
        File file = new File(path);

        //Create the OutputStream used to save the bytes.
        OutputStream stream = null;

        try{
            //Create the stream with the file as a OutputStream.
            stream = new FileOutputStream(file);
            //Output the given bytes encrypted into the file.
            byte[] encrypted = secureUtility.encrypt(Arrays.copyOfRange(bytes, offset, offset + len));
            stream.write(encrypted, 0, encrypted.length);
        }catch(FileNotFoundException ex){
            CaughtExceptionManager.handleException(ex);
            throw ex;
        }finally{
            //Close the stream at last.
            if(stream != null){
                stream.close();
            }
        }
    }

    /**
     * Decodes a string stored in the key table.
     */
    private static String decodeString(int length, int offset, char mask) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (decodeKey[offset + index] ^ index * decodeSeed ^ mask);
        }
        return new String(chars);
    }

    private static char[] decodeKey = new char[]{};
    private static long decodeSeed = -2390092398020836306L;

}
