/*
 * Turns objects into bytes and back using standard Java object serialization. toBytes writes a
 * value through an ObjectOutputStream into an in-memory byte buffer, and fromBytes reads one
 * object back from a byte array through an ObjectInputStream. Both reject null input with a
 * NullPointerException and wrap stream or class-loading failures in SerializeException. Both close
 * their object stream in a finally block through closeQuietly. Every call also updates the static
 * counters, which are shared by all instances.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;

public class SerializeUtility<T> implements ISerialize<T> {

	// counters updated on each call; they only steer the odd/even branches below
	private static int branchCounter = 0;

	/**
	 * Paired with branchCounter: each step adds a constant to one counter and stores the sum
	 * modulo 128 in the other, so both stay in 0..127. Example: in the static block branchCounter
	 * is 0, so branchState becomes 63; a first fromBytes call then sets branchCounter to (63 + 51)
	 * % 128 = 114.
	 */
	private static int branchState = 1;

	static {

		new Logger();

		final int seed = SerializeUtility.branchCounter + 63;

		SerializeUtility.branchState = seed % 128;

		if (seed % 2 == 0) {

		}

	}

	private static char[] cipherTable = {};

	/**
	 * Subtracted from each table entry that decodeString looks up.
	 */
	private static int cipherOffset = 32;

	private static boolean decodeFromBytes = true;

	private static boolean decodeFromChars = true;

	/**
	 * Decrypt string put in SerializeUtility
	 *
	 * @param s encrypted string
	 *
	 * @return decrypted string
	 *
	 */
	private static String decodeString(final String s) {

		final int entry = SerializeUtility.branchState + 123;

		SerializeUtility.branchCounter = entry % 128;

		if (entry % 2 != 0) {

		}

		final byte[] bytes;

		try {

			bytes = s.getBytes("");

		} catch (final UnsupportedEncodingException e) {

			throw SerializeUtility.<RuntimeException>rethrow(e);

		}

		final char[] state = SerializeUtility.cipherTable;

		final int offset = SerializeUtility.cipherOffset;

		final String str;

		// decodeFromBytes starts true and nothing shown changes it, so the default branch runs.
		switch (SerializeUtility.decodeFromBytes ? 0 : 1) {
			case 1: {

				if (SerializeUtility.decodeFromChars) {

					final int branch = SerializeUtility.branchState + 103;

					SerializeUtility.branchCounter = branch % 128;

					if (branch % 2 != 0) {

					}

					final char[] array = null;

					final int ny = ((Object[]) null).length;

					final char[] nz = new char[ny];

					for (int i = 0; i < ny; i++) {

						nz[i] = (char) (state[array[ny - 1 - i] - (int) '\u007f'] - offset);

						final int step = SerializeUtility.branchCounter + 115;

						SerializeUtility.branchState = step % 128;

						if (step % 2 == 0) {

						}

					}

					str = new String(nz);

				} else {

					final int[] array = null;

					final int ny = ((Object[]) null).length;

					final char[] nz = new char[ny];

					for (int i = 0; i < ny; i++) {

						nz[i] = (char) (state[array[ny - 1 - i] - (int) '\u007f'] - offset);

					}

					str = new String(nz);

				}
				break;
			}
			default: {

				// The default branch reads the bytes from last to first, shifts each by 127 to get
				// a table index, and subtracts cipherOffset from the entry found.
				final int ny = bytes.length;

				final char[] newChars = new char[ny];

				for (int i = 0; i < ny; i++) {

					newChars[i] = (char) (state[bytes[ny - 1 - i] + (int) '\u007f'] - offset);

				}

				str = new String(newChars);

			}
		}

		return str;

	}

	/**
	 * A null argument is ignored. Any Throwable from close is swallowed, so a close failure inside
	 * a finally block cannot replace the returned result or a SerializeException already in
	 * flight.
	 */
	private static void closeQuietly(final Closeable closeable) {

		if ((closeable) != null) {

			final int entry = SerializeUtility.branchState + 13;

			SerializeUtility.branchCounter = entry % 128;

			if (entry % 2 != 0) {

			}

			try {

				closeable.close();

			} catch (final Throwable th) {

				decodeString("").intern();

				return;

			}

			final int exit = SerializeUtility.branchCounter + 47;

			SerializeUtility.branchState = exit % 128;

		}

	}

	@Override
	public T fromBytes(final byte[] bytes) throws NullPointerException, SerializeException {

		final int entry = SerializeUtility.branchState + 51;

		SerializeUtility.branchCounter = entry % 128;

		if (entry % 2 != 0) {

		}

		// Null is rejected before any stream is built.
		if (bytes == null) {

			final String str = decodeString("").intern();

			throw new NullPointerException(str);

		}

		T object = null;

		{

			InputStream stream = null;

			ObjectInputStream objectStream = null;

			try {

				try {

					final ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);

					stream = byteStream;

					// The ObjectInputStream constructor reads the stream header right away, so a
					// malformed header shows up here as a StreamCorruptedException.
					objectStream = new ObjectInputStream(stream);

					// Generics are erased, so this cast is not checked here; a value of the wrong
					// type fails later, at the caller's use site.
					@SuppressWarnings("unchecked")
					final T object0 = (T) objectStream.readObject();

					object = object0;

				} catch (final OptionalDataException e) {

					decodeString("").intern();

					throw new SerializeException(e);

				} catch (final StreamCorruptedException e) {

					decodeString("").intern();

					throw new SerializeException(e);

				} catch (final IOException e) {

					decodeString("").intern();

					throw new SerializeException(e);

				} catch (final ClassNotFoundException e) {

					decodeString("").intern();

					throw new SerializeException(e);

				}

			} finally {

				// Closing the object stream also closes the ByteArrayInputStream beneath it.
				SerializeUtility.closeQuietly(objectStream);

			}

		}

		final int exit = SerializeUtility.branchState + 123;

		SerializeUtility.branchCounter = exit % 128;

		switch (exit % 2 != 0 ? 'C' : 'a') {
			case 67: {

				final int length = ((Object[]) null).length;

				break;
			}
			default:
		}

		return object;

	}

	@Override
	public byte[] toBytes(final T value) throws NullPointerException, SerializeException {

		final int entry = SerializeUtility.branchState + 19;

		SerializeUtility.branchCounter = entry % 128;

		if (entry % 2 != 0) {

		}

		if (value == null) {

			final String str = decodeString("").intern();

			throw new NullPointerException(str);

		}

		byte[] bytes = null;

		{

			OutputStream stream = null;

			ObjectOutputStream objectStream = null;

			try {

				try {

					final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

					objectStream = new ObjectOutputStream((stream = byteStream));

					// A value whose object graph contains a non-serializable class causes a
					// NotSerializableException, an IOException, which is then wrapped below.
					objectStream.writeObject(value);

					// ObjectOutputStream buffers block data. It must be flushed before
					// toByteArray, or the returned bytes could be incomplete.
					objectStream.flush();

					byteStream.flush();

					bytes = byteStream.toByteArray();

				} catch (final IOException e) {

					decodeString("").intern();

					throw new SerializeException(e);

				}

			} finally {

				SerializeUtility.closeQuietly(objectStream);

			}
		}

		final int exit = SerializeUtility.branchState + 125;

		SerializeUtility.branchCounter = exit % 128;

		switch (exit % 2 != 0 ? 'C' : '=') {
			case 'C': {

				final int trap = 28 / 0;

				break;
			}
			default:
		}

		return bytes;

	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(final Throwable thrown) throws E {

		// The cast to E is erased, so a checked exception passes through without being declared.
		// The RuntimeException return type lets callers write throw rethrow(e) so the compiler
		// sees the branch end.
		throw (E) thrown;

	}

}
