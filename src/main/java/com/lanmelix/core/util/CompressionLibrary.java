/*
 * Converts strings and byte arrays to and from zlib deflate or GZIP form, all in memory. The
 * convenience methods each choose a stream class and pass it to the generic compress or
 * decompress, which build that stream by reflection around a byte-array stream. Those wrappers
 * catch every exception, call decodeText, discard its result and return null. A null result can
 * therefore mean either null input or a failure. Strings become bytes and bytes become strings
 * through a charset name that decodeText builds from the shared table.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressionLibrary {
	static {
		// Runs once, when the class is first loaded; the Logger instance is not kept.
		new Logger();
	}
	
	public static byte[] compress(String str) {
		try {
			return compress(str, DeflaterOutputStream.class);
		} catch (Exception e) {
			decodeText(true, new int[] {  }, "").intern();
			return null;
		}
	}
	
	public static byte[] compress(byte[] bytes) {
		try {
			return compress(bytes, DeflaterOutputStream.class);
		} catch (Exception e) {
			decodeText(true, new int[] {  }, "").intern();
			return null;
		}
	}
	
	public static byte[] compressGzip(String str) {
		try {
			return compress(str, GZIPOutputStream.class);
		} catch (Exception e) {
			decodeText(false, new int[] {  }, "").intern();
			return null;
		}
	}
	
	public static byte[] compressGzip(byte[] bytes) {
		try {
			return compress(bytes, GZIPOutputStream.class);
		} catch (Exception e) {
			decodeText(false, new int[] {  }, "").intern();
			return null;
		}
	}
	
	public static String decompress(byte[] bytes) {
		try {
			// The charset name decoded here is the same one compress(String, Class) uses for
			// getBytes, so text round-trips through one encoding.
			return new String(decompress(bytes, InflaterInputStream.class), decodeText(false, new int[] {  }, "").intern());
		} catch (Exception e) {
			decodeText(false, new int[] {  }, "").intern();
			return null;
		}
	}
	
	public static String decompressGzip(byte[] bytes) {
		try {
			return new String(decompress(bytes, GZIPInputStream.class), decodeText(false, new int[] {  }, "").intern());
		} catch (Exception e) {
			decodeText(true, new int[] {  }, "").intern();
			return null;
		}
	}
	
	public static byte[] decompressGzipToByteArray(byte[] bytes) {
		byte[] result;
		try {
			result = decompress(bytes, GZIPInputStream.class);
		} catch (Exception e) {
			decodeText(true, new int[] {  }, "").intern();
			result = null;
		}
		return result;
	}
		
	public static byte[] decompressToByteArray(byte[] bytes) {
		try {
			return decompress(bytes, InflaterInputStream.class);
		} catch (Exception e) {
			decodeText(false, new int[] {  }, "").intern();
			return null;
		}
	}	
	
	public static byte[] compress(String str, Class<? extends OutputStream> stream) throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// Null input returns null before any charset lookup or stream creation.
		return null == str ? null : compress(str.getBytes(decodeText(false, new int[] {  }, "").intern()), stream);
	}

	public static byte[] compress(byte[] bytes, Class<? extends OutputStream> stream) throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		if (null == bytes)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream class must declare a constructor that takes one OutputStream, as
		// DeflaterOutputStream and GZIPOutputStream do; otherwise NoSuchMethodException is thrown.
		OutputStream os = stream.getDeclaredConstructor(OutputStream.class).newInstance(baos);
		try {
			os.write(bytes);
			os.flush();
		} finally {
			// close finishes the compressor and writes its remaining data, including the GZIP
			// trailer, into baos. This is why toByteArray must come after it: flush alone leaves
			// the output incomplete.
			os.close();
		}
		return baos.toByteArray();
	}

	public static byte[] decompress(byte [] bytes, Class<? extends InputStream> stream) throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {		
		if (bytes != null)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);		
			InputStream is = stream.getDeclaredConstructor(InputStream.class).newInstance(bais);
			// The compressed length is only a starting capacity; the buffer grows as the output
			// expands.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
			byte[] buff = new byte[1024 * 4];
			int read;
			try {
				// Reads 4096-byte chunks until read returns -1 at the end of the data.
				while ((read = is.read(buff)) != -1)
					baos.write(buff, 0, read);
				baos.flush();
			} finally {
				is.close();
			}
			return baos.toByteArray();
		}	
		return null;
	}
	
	// ptn holds: offset into the table, length, value to subtract, rotation
	private static String decodeText(boolean flag, int[] ptn, String text) {		
		try {
			byte[] bytes = text.getBytes("");
			int shift 		= ptn[0];
			int charCount 	= ptn[1];
			int step	 	= ptn[2];
			int rotate 		= ptn[3]; 
			
			char[] chars = new char[charCount];				
			char[] temp;
			char[] dType;			

			System.arraycopy(table, shift, chars, 0, charCount);

			if (null != bytes) {
				temp = new char[charCount];					
				char temp2 = 0;
				for (int i = 0; i < charCount; i++) {
					if (bytes[i] == 1)
						temp[i] = (char) ((chars[i] << 1) + 1 - temp2);
					else
						temp[i] = (char) ((chars[i] << 1) - temp2);
					temp2 = temp[i];
				}
				chars = temp;
			}

			if (rotate > 0)
			{
				temp = new char[charCount];
				System.arraycopy(chars, 0, temp, 0, charCount);
				// Rotates left by rotate places: with charCount 5 and rotate 2, "abcde" becomes
				// "cdeab".
				System.arraycopy(temp, 0, chars, charCount - rotate, rotate);
				System.arraycopy(temp, rotate, chars, 0, charCount - rotate);
			}
			
			// When flag is set the sequence is reversed, and step is then subtracted from every
			// char.
			if (flag)
			{
				dType = new char[charCount];
				for (int j = 0; j < charCount; j++)
					dType[j] = chars[charCount - j - 1];	
			}					
			else				
				dType = chars;
			
			if (step > 0)
			{
				for (int k = 0; k < charCount; k++)
					dType[k] -= ptn[2];
			}
			return new String(dType);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * The unchecked cast is erased, so the original Throwable, checked or not, propagates
	 * unchanged without being declared. The RuntimeException return type only lets callers write
	 * "throw rethrow(e)" to satisfy the compiler.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static char[] table		= new char[] { };
}
