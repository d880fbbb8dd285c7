/*
 * Keeps items as files in one directory, each named by the item's timestamp, and caps the total
 * bytes they use. put and replace write through the object from getPersistence. remove and peek
 * read items back, and their no-argument forms walk from the smallest numeric file name upward,
 * deleting invalid items along the way. currentSize is the shared running byte total: the
 * constructor sets it by scanning the directory, and each write or delete adjusts it. Writes,
 * deletes and keyed reads hold lock, while the listing and oldest-key lookups read the directory
 * without it.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.IPersistence;
import com.lanmelix.core.storage.SecuredFilePersistence;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseRestrictedFolder<T extends IRestrictedFolderItem> implements IRestrictedFolder<T> {
	/**
	 * Each product is computed in int arithmetic and then widened, so every value, up to 1GB at
	 * 1073741824, must still fit in an int.
	 */
	public final static long CAPACITY_100MB = 100 * 1024 * 1024;
	public final static long CAPACITY_1GB = 1024 * 1024 * 1024;
	public final static long CAPACITY_1MB = 1024 * 1024;
	public final static long CAPACITY_10MB = 10 * 1024 * 1024;
	public final static long CAPACITY_100KB = 100 * 1024;
	public final static long CAPACITY_10KB = 10 * 1024;
	public final static long CAPACITY_1KB = 1024;
	public final static long CAPACITY_100B = 100;

	/**
	 * encoded character table used by decodeString
	 */
	private static final char[] encodedChars;

	private static final long decodeKey = 6562376757287355974L;

	static {
		final char[] chars = new char[1184];
		try {
			ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1184);
		} catch (final UnsupportedEncodingException e) {
			throw new ExceptionInInitializerError(e);
		}
		encodedChars = chars;
	}

	protected final static ILogger logger = new Logger();

	private final long maxCapacity;
	private final File folder;
	private long currentSize;

	/**
	 * guards reads, writes and deletes inside the folder
	 */
	private final Object lock = new Object();

	/**
	 * Treats the file whose name is the smallest number as oldest and returns null for an empty
	 * folder. Every entry name must parse as a long, or Long.valueOf throws NumberFormatException.
	 */
	private File findOldestFile() {
		File oldest = null;
		final List<File> list = this.listFiles();
		if (list.size() == 0) {
			return oldest;
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(final File o1, final File o2) {
				return Long.valueOf(o1.getName()).compareTo(Long.valueOf(o2.getName()));
			}
		});
		oldest = list.get(0);
		return oldest;
	}

	/**
	 * Counts regular files only, one level deep, and gives 0 when the directory cannot be listed.
	 */
	private static long computeDirectorySize(final File directory) {
		long size = 0;
		final File[] files = directory.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				final File file = files[i];
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return size;
	}

	private List<File> listFiles() {
		List<File> list = null;
		final File[] files = folder.listFiles();
		if (files != null) {
			if (files.length == 0) {
				list = new ArrayList<File>();
			} else {
				list = new ArrayList<File>(Arrays.asList(files));
			}
		} else {
			list = new ArrayList<File>();
		}
		return list;
	}

	/**
	 * Callers have already subtracted any previous length of target, so adding its new length
	 * keeps currentSize a net figure. Eviction deletes the smallest-numbered files until the total
	 * fits: with a cap of 100 and a total of 80, saving 30 bytes gives 110, and deleting a 20-byte
	 * oldest file brings it to 90. The target itself can be evicted this way, which is why the
	 * result is target.exists() and not simply true.
	 */
	private boolean saveItem(final T item, final File target) {
		if (!item.isValid()) {
			return false;
		}
		final IPersistence<T> persistence = this.getPersistence(target.getAbsolutePath());
		try {
			persistence.save(item);
			currentSize += target.length();
			if (currentSize > maxCapacity) {
				// evict the oldest files until the folder fits its capacity again
				final File[] files = this.folder.listFiles();
				if (files == null || files.length == 0) {
					return target.exists();
				}
				final List<File> list = new ArrayList<File>(Arrays.asList(files));
				Collections.sort(list, new Comparator<File>() {
					@Override
					public int compare(final File o1, final File o2) {
						return Long.valueOf(o1.getName()).compareTo(Long.valueOf(o2.getName()));
					}
				});
				for (int i = 0; i <= list.size() - 1; i++) {
					if (currentSize > maxCapacity) {
						final File file = list.get(i);
						final long fileSize = file.length();
						// The size is subtracted only when the delete succeeds, so a file that
						// cannot be deleted still counts against capacity.
						if (file.delete()) {
							currentSize -= fileSize;
						}
					} else {
						return target.exists();
					}
				}
			}
		} catch (final IOException e) {
			CaughtExceptionManager.handleException(e);
			return false;
		} catch (final SerializeException e) {
			CaughtExceptionManager.handleException(e);
			return false;
		}
		return target.exists();
	}

	/**
	 * A FileNotFoundException is reported and turned into a null result, while a
	 * SerializeException reaches the caller.
	 */
	private T loadFromFile(final File target) throws SerializeException {
		T item = null;
		final IPersistence<T> persistence = this.getPersistence(target.getAbsolutePath());
		try {
			item = persistence.read();
		} catch (final FileNotFoundException e) {
			CaughtExceptionManager.handleException(e);
		}
		return item;
	}

	/**
	 * reads the item stored in target; when delete is set and an item was read,
	 * the file is removed as well
	 * 
	 * @param target file to read, may be null
	 * @param delete whether to delete the file after reading an item
	 * @return the item read, or null if target is null or nothing could be read
	 * @throws SerializeException
	 */
	private T readItem(final File target, final boolean delete) throws SerializeException {
		T item = null;
		if (target != null) {
			item = this.loadFromFile(target);
			if (item != null) {
				if (delete) {
					// The size is subtracted even if the delete below fails.
					this.currentSize -= target.length();
					target.delete();
				}
			}
		}
		return item;
	}

	public BaseRestrictedFolder(final String folderPath, final long maxCapacity) throws IOException {
		this(new File(folderPath), maxCapacity);
	}

	/**
	 * decodes a string from the encoded character table
	 */
	private static String decodeString(final int length, final int offset, final char key) {
		final char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
		}
		return new String(chars);
	}

	public BaseRestrictedFolder(final File folder, final long maxCapacity) throws IOException {
		// Clamps the capacity into the range from 100 bytes to 1GB, so 50 becomes 100 and 2GB
		// becomes 1GB.
		this.maxCapacity = Math.min(Math.max(maxCapacity, CAPACITY_100B), CAPACITY_1GB);
		this.folder = folder;
		if (!this.folder.exists()) {
			if (!this.folder.mkdirs()) {
				throw new IOException(decodeString(61, 96, '\u980c').intern());
			}
		} else {
			if (!this.folder.isDirectory()) {
				throw new IllegalArgumentException(decodeString(37, 157, '\0').intern());
			}
		}
		this.currentSize = computeDirectorySize(this.folder);
	}

	/**
	 * Errors from deleting are swallowed, and currentSize changes only when the file is really
	 * gone. The lock is reentrant, so callers that already hold it can call this.
	 */
	private void deleteKey(final String key) {
		synchronized (lock) {
			final File target = new File(this.folder, key);
			try {
				final long fileSize = target.length();
				if (target.delete()) {
					currentSize -= fileSize;
				}
			} catch (final Throwable e) {
				// failures to delete are ignored
			}
		}
	}

	@Override
	public Set<String> keysSet() {
		final List<File> files = this.listFiles();
		final Set<String> keys = new HashSet<String>();
		for (final File file : files) {
			// Skips directories and other non-file entries, so they never appear as keys.
			if (!file.isFile()) {
				continue;
			}
			keys.add(file.getName());
		}
		return keys;
	}

	@Override
	public boolean contains(final String key) {
		final File target = new File(this.folder, key);
		return target.exists();
	}

	@Override
	public String getOldestKey() {
		String key = null;
		final File oldest = this.findOldestFile();
		if (oldest == null) {
			return key;
		}
		key = oldest.getName();
		return key;
	}

	protected IPersistence<T> getPersistence(final String target) {
		return new SecuredFilePersistence<>(target, decodeString(43, 974, '\ud515').intern());
	}

	@Override
	public T remove(final String key) {
		T item = null;
		synchronized (lock) {
			final File target = new File(this.folder, key);
			try {
				// A file that fails to deserialize, or that makes the read throw
				// NullPointerException, is deleted outright and null is returned.
				item = this.readItem(target, true);
			} catch (final SerializeException e) {
				this.deleteKey(key);
			} catch (final NullPointerException e) {
				this.deleteKey(key);
			}
		}
		return item;
	}

	@Override
	public T remove(T item) {
		// Items are keyed by their timestamp, the same key put uses.
		return this.remove(String.valueOf(item.getItemTimestamp()));
	}

	@Override
	public T peek(final String key) throws SerializeException {
		T item = null;
		synchronized (lock) {
			final File target = new File(this.folder, key);
			item = this.readItem(target, false);
		}
		return item;
	}

	@Override
	public T remove() {
		T finalItem = null;
		String key = this.getOldestKey();
		if (key != null) {
			finalItem = this.remove(key);
			while (finalItem != null || (key != null && !this.contains(key))) {
				if (finalItem == null || !finalItem.isValid()) {
					key = this.getOldestKey();
					if (key == null) {
						finalItem = null;
					} else {
						finalItem = this.remove(key);
					}
				} else {
					break;
				}
			}
		}
		return finalItem;
	}

	@Override
	public boolean contains(T item) {
		return this.contains(String.valueOf(item.getItemTimestamp()));
	}

	@Override
	public String put(final T item) {
		String key = null;
		synchronized (lock) {
			// Invalid items are never written, and null is returned for them.
			if (item.isValid()) {
				final long timestamp = item.getItemTimestamp();
				key = String.valueOf(timestamp);
				final File destination = new File(this.folder, key);
				// Two items with the same timestamp share a file, so the later put overwrites the
				// earlier one. The old length is subtracted first so that saveItem's addition
				// counts only the new size.
				if (destination.exists()) {
					currentSize -= destination.length();
				}
				if (!this.saveItem(item, destination)) {
					key = null;
				}
			}
		}
		return key;
	}

	@Override
	public String replace(T item) throws FileNotFoundException, SerializeException {
		return replace(item, String.valueOf(item.getItemTimestamp()));
	}

	@Override
	public String replace(T item, String key) throws FileNotFoundException, SerializeException {
		synchronized (lock) {
			final File toReplace = new File(this.folder, key);
			if (!toReplace.exists()) {
				throw new FileNotFoundException();
			}
			// If saving fails, remove reads and deletes what is left under the key, and null is
			// returned. Calling remove while holding lock works because the lock is reentrant.
			currentSize -= toReplace.length();
			if (!this.saveItem(item, toReplace)) {
				this.remove(key);
				key = null;
			}
		}
		return key;
	}

	@Override
	public void silentRemove(T item) {
		this.silentRemove(String.valueOf(item.getItemTimestamp()));
	}

	@Override
	public void silentRemove(final String key) {
		this.deleteKey(key);
	}

	@Override
	public void silentRemove() {
		final String key = this.getOldestKey();
		if (key == null) {
			return;
		}
		this.silentRemove(key);
	}

	@Override
	public T peek() throws SerializeException {
		T finalItem = null;
		String key = this.getOldestKey();
		if (key != null) {
			finalItem = this.peek(key);
			while (finalItem != null) {
				if (!finalItem.isValid()) {
					this.deleteKey(key);
					key = this.getOldestKey();
					if (key == null) {
						finalItem = null;
					} else {
						finalItem = this.peek(key);
					}
				} else {
					break;
				}
			}
		}
		return finalItem;
	}

	@Override
	public String getOldestValidKey() throws SerializeException {
		String key = null;
		File oldest = this.findOldestFile();
		T oldestItem = this.readItem(oldest, false);
		// Invalid oldest items are deleted one by one. If the read yields null while a file still
		// exists, that file's name is returned even though no valid item was confirmed.
		while (oldest != null && oldestItem != null) {
			if (oldestItem.isValid()) {
				break;
			}
			synchronized (lock) {
				this.readItem(oldest, true);
			}
			oldest = this.findOldestFile();
			oldestItem = this.readItem(oldest, false);
		}
		if (oldest != null) {
			key = oldest.getName();
		}
		return key;
	}

	@Override
	public Set<String> validKeysSet() {
		final List<File> files = this.listFiles();
		final Set<String> keys = new HashSet<String>();
		for (final File file : files) {
			if (!file.isFile()) {
				continue;
			}

			try {
				T item = this.loadFromFile(file);
				// Invalid items are deleted and left out. Files that read as null or fail to
				// deserialize are still included as keys.
				if (item != null && !item.isValid()) {
					synchronized (lock) {
						currentSize -= file.length();
						file.delete();
					}
					continue;
				}
			} catch (SerializeException e) {
				CaughtExceptionManager.handleException(e);
			}
			keys.add(file.getName());
		}
		return keys;
	}
}
