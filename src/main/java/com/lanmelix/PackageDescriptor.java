/*
 * Describes one package entry by its validated package name, display name, label, size,
 * modification time and five flags, and turns it into a flat map for PackageEntry2 callers. The
 * constructor rejects a null or refused package name and fills in defaults. readObject and
 * writeObject move every field in one fixed order. toMap builds its keys by decoding consecutive
 * slices of a shared character table. equals compares every field, while hashCode folds all fields
 * except the readOnly and system flags. The static counters are shared across instances and are
 * stepped on most calls, with their parity choosing branches.
 */
package com.lanmelix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageDescriptor implements PackageEntry2, Serializable{
	 // Counters driving the opaque branch checks
	 private static int companion_counter = 0;
	 private static int kittens_1_runtime = 1;

	 /**
	  * Character table decoded by decryptString. The constructor's messages and toMap's keys take
	  * back-to-back slices of it, for example 52 to 60 for the first key and 61 to 63 for the
	  * next.
	  */
	 private static char[] cipherChars = {};
	 /**
	  * Multiplier mixed into each decoded character together with its position, so the same table
	  * value decodes differently at different offsets.
	  */
	 private static long KittensRuntime = 5653993811262057461l;
	 /**
	  * One shared list placed in every toMap result, so all callers receive this same list object.
	  */
	 private static final List emptyList = new ArrayList<>(0);
	 /**
	  * Shared validator whose acceptance rule decides which package names the constructor admits.
	  */
	 private static final NameValidator<String> packageNameValidator = new PatternPredicate();

	private String packageName;
	private String name;
	private String label;
	private long sizeBytes;
	private long modifiedAt;
	private boolean hidden;
	private boolean deprecated;
	private boolean enabled;
	private boolean readOnly;
	private boolean system;

	static {
		int step = kittens_1_runtime + 75;
		companion_counter = step % 128;
	}

	/**
	 * Throws NullPointerException for a null package name before validation. Throws
	 * IllegalArgumentException, with the rejected name appended to a decoded message, when the
	 * validator refuses the name. A null name or label becomes the empty string.
	 */
	PackageDescriptor(String packageName, String name, String label, long sizeBytes, long modifiedAt, boolean hidden, boolean readOnly, boolean system) throws NullPointerException, IllegalArgumentException {
		if (packageName == null) {
			// The two constructor messages use table slices 0 to 25 and 26 to 51.
			throw new NullPointerException(decryptString(0, (char) 23182, 26).intern());
		}

		if (!packageNameValidator.accepts(packageName)) {
			throw new IllegalArgumentException(new StringBuilder()
			.append(decryptString(26, (char) 0, 26).intern())
			.append(packageName)
			.toString());
		}

		this.packageName = packageName;
		this.name = name == null ? "" : name;
		this.label = label == null ? "" : label;
		this.sizeBytes = sizeBytes;
		this.modifiedAt = modifiedAt;
		this.hidden = hidden;
		// enabled and deprecated are not parameters: each new instance starts enabled and not
		// deprecated. Only setEnabled or deserialization changes enabled.
		this.enabled = true;
		this.deprecated = false;
		this.readOnly = readOnly;
		this.system = system;
	}

	// Decodes a string from the cipher table starting at index
	private static String decryptString(final int index, final char key, final int length) {
		int step = kittens_1_runtime + 103;
		companion_counter = step % 128;
		char[] ciphered = new char[length];
		for (int position = 0; position < length; position++) {
			int next = companion_counter + 59;
			kittens_1_runtime = next % 128;
			// Each output character is the table character xored with position times
			// KittensRuntime and with key, then truncated to 16 bits. At position 0 the product is
			// zero, so the first character is just the table value xored with key.
			ciphered[position] = (char) (int) (cipherChars[index + position] ^ position * KittensRuntime ^ key);
		}
		return new String(ciphered);
	}

	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
		int step = companion_counter + 111;
		kittens_1_runtime = step % 128;
		// Order must match writeObject exactly: three strings, two longs, then hidden, deprecated,
		// enabled, readOnly and system as booleans. Deserialization bypasses the constructor, so a
		// stream may leave packageName null or unvalidated. equals and hashCode handle null
		// strings.
		this.packageName = ((String) stream.readObject());
		this.name = ((String) stream.readObject());
		this.label = ((String) stream.readObject());
		this.sizeBytes = stream.readLong();
		this.modifiedAt = stream.readLong();
		this.hidden = stream.readBoolean();
		this.deprecated = stream.readBoolean();
		this.enabled = stream.readBoolean();
		this.readOnly = stream.readBoolean();
		this.system = stream.readBoolean();
		int check = companion_counter + 13;
		kittens_1_runtime = check % 128;
		if (check % 2 == 0) {
			int trap = 75 / 0;
		}
	}

	private void writeObject(final ObjectOutputStream stream) throws IOException {
		int step = companion_counter + 99;
		kittens_1_runtime = step % 128;
		// Writing the same field order that readObject reads keeps the two methods symmetric, so
		// adding a field means changing both in step.
		stream.writeObject(this.packageName);
		stream.writeObject(this.name);
		stream.writeObject(this.label);
		stream.writeLong(this.sizeBytes);
		stream.writeLong(this.modifiedAt);
		stream.writeBoolean(this.hidden);
		stream.writeBoolean(this.deprecated);
		stream.writeBoolean(this.enabled);
		stream.writeBoolean(this.readOnly);
		stream.writeBoolean(this.system);
		int check = companion_counter + 13;
		kittens_1_runtime = check % 128;
		if (check % 2 == 0) {
			int trap = 59 / 0;
		}
	}

	@Override
	public final Map<String, Object> toMap() {
		final Map<String, Object> elements = new HashMap<String, Object>();
		// Each key comes from the next contiguous table slice, and index plus length gives the
		// following call's index, e.g. 52 + 9 = 61.
		elements.put(decryptString(52, (char) 8635, 9).intern(), name);
		elements.put(decryptString(61, (char) 27036, 3).intern(), packageName);
		elements.put(decryptString(64, (char) 47311, 1).intern(), label);
		elements.put(decryptString(65, (char) 0, 4).intern(), deprecated);
		elements.put(decryptString(69, (char) 0, 6).intern(), sizeBytes);
		elements.put(decryptString(75, (char) 0, 6).intern(), modifiedAt);
		elements.put(decryptString(81, (char) 0, 6).intern(), hidden);
		elements.put(decryptString(87, (char) 52302, 11).intern(), emptyList);
		// enabled is stored as the integer 1 or 0 rather than a Boolean, unlike hidden and
		// deprecated above.
		elements.put(decryptString(98, (char) 43737, 2).intern(), enabled ? 1 : 0);
		// The system and readOnly keys appear only when their flag is true, always with value 1. A
		// false flag leaves the key absent rather than mapped to 0.
		if (system) {
			elements.put(decryptString(100, (char) 0, 2).intern(), 1);
			int step = kittens_1_runtime + 27;
			companion_counter = step % 128;
		}
		if (readOnly) {
			elements.put(decryptString(102, (char) 16322, 2).intern(), 1);
		}
		int check = kittens_1_runtime + 13;
		companion_counter = check % 128;
		if (check % 2 != 0) {
			int trap = 75 / 0;
		}
		return elements;
	}

	/**
	 * Returns the stored label, which the constructor makes non-null but deserialization may leave
	 * null.
	 */
	@Override
	public final String getLabel() {
		int step = kittens_1_runtime + 33;
		companion_counter = step % 128;
		String result = this.label;
		if (step % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		int check = companion_counter + 91;
		kittens_1_runtime = check % 128;
		if (check % 2 == 0) {
			((Object) null).hashCode();
		}
		return result;
	}

	/**
	 * Identity returns true at once, and null or an object of another runtime class gives false.
	 * Primitive fields are compared first, then packageName, name and label, where a null string
	 * equals only another null.
	 */
	@Override
	public final boolean equals(final Object obj) {
		boolean result = true;
		int step = companion_counter + 81;
		kittens_1_runtime = step % 128;
		if (this != obj) {
			if (obj != null && getClass() == obj.getClass()) {
				final PackageDescriptor other = (PackageDescriptor) obj;
				if (sizeBytes != other.sizeBytes) {
					step = kittens_1_runtime + 111;
					companion_counter = step % 128;
					return false;
				}
				if (modifiedAt != other.modifiedAt) {
					return false;
				}
				if (hidden != other.hidden) {
					step = kittens_1_runtime + 79;
					companion_counter = step % 128;
					return false;
				}
				if (deprecated != other.deprecated) {
					step = companion_counter + 107;
					kittens_1_runtime = step % 128;
					return false;
				}
				if (readOnly != other.readOnly) {
					step = kittens_1_runtime + 123;
					companion_counter = step % 128;
					return false;
				}
				if (system != other.system) {
					step = companion_counter + 65;
					kittens_1_runtime = step % 128;
					return false;
				}
				if (enabled != other.enabled) {
					return false;
				}
				if (packageName == null ? other.packageName != null : !(packageName.equals(other.packageName))) {
					return false;
				}
				if (name == null ? other.name != null : !(name.equals(other.name))) {
					return false;
				}
				boolean labelMatches;
				if (label != null) {
					step = companion_counter + 77;
					kittens_1_runtime = step % 128;
					labelMatches = label.equals(other.label);
				} else {
					labelMatches = other.label == null;
				}
				if (labelMatches) {
					step = kittens_1_runtime + 83;
					companion_counter = step % 128;
					return true;
				}
				step = companion_counter + 51;
				kittens_1_runtime = step % 128;
				if (step % 2 == 0) {
					int length = ((Object[]) null).length;
				}
				return false;
			}
			result = false;
		}
		return result;
	}

	/**
	 * Returns the package name as passed to the constructor or read from the stream.
	 */
	@Override
	public final String getPackage() {
		int step = kittens_1_runtime + 85;
		companion_counter = step % 128;
		String result = this.packageName;
		if (step % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		return result;
	}

	/**
	 * Uses the usual 31-multiplier fold over packageName, name, label, sizeBytes, modifiedAt,
	 * hidden, deprecated and enabled. readOnly and system are left out, which still keeps equal
	 * objects hashing equal because equals checks a superset of these fields.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int k;
		if (packageName != null) {
			int step = kittens_1_runtime + 53;
			companion_counter = step % 128;
			k = packageName.hashCode();
		} else {
			k = 0;
		}
		k *= prime;

		int nameHash;
		if (name != null) {
			int step = companion_counter + 85;
			kittens_1_runtime = step % 128;
			nameHash = name.hashCode();
			if (step % 2 == 0) {
				int trap = 12 / 0;
			}
		} else {
			nameHash = 0;
		}
		k = (nameHash + k) * prime;

		int labelHash;
		if (label != null) {
			int step = companion_counter + 103;
			kittens_1_runtime = step % 128;
			labelHash = label.hashCode();
		} else {
			labelHash = 0;
		}
		k = (labelHash + k) * prime;
		// Longs fold their high half into the low half before narrowing. For sizeBytes 0x100000002
		// the xor with 1 gives 0x100000003, which truncates to 3.
		k += (int) (sizeBytes ^ sizeBytes >>> 32);
		k *= prime;
		k += (int) (modifiedAt ^ modifiedAt >>> 32);
		k *= prime;
		k += hidden ? 1 : 0;
		k *= prime;

		int deprecatedHash;
		if (deprecated) {
			deprecatedHash = 1;
		} else {
			int step = kittens_1_runtime + 53;
			companion_counter = step % 128;
			deprecatedHash = 0;
		}
		k += deprecatedHash;
		k *= prime;
		k += enabled ? 1 : 0;
		return k;
	}

	/**
	 * enabled feeds both equals and hashCode. Changing it on an instance already used as a
	 * hash-based set entry or map key leaves that instance filed under its old hash.
	 */
	public final void setEnabled(final boolean enabled) {
		int step = companion_counter + 55;
		kittens_1_runtime = step % 128;
		this.enabled = enabled;
		int check = kittens_1_runtime + 87;
		companion_counter = check % 128;
		if (check % 2 != 0) {
			int trap = 98 / 0;
		}
	}
}
