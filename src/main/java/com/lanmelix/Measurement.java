/*
 * Holds a unit name, a scale and two offsets, moves them through custom Java serialization hooks,
 * and exposes them as a nested map for MapSource callers. toMap places the four values in an inner
 * map under keys built by decryptText, then wraps that map under one further key. The static
 * counters are shared by every instance and are stepped on serialization and map calls, with their
 * parity choosing branches.
 */
package com.lanmelix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

final class Measurement implements MapSource<String, Object>, Serializable
{
	// Counters driving the opaque branch checks
	private static int companion_counter = 0;
	private static int kittens_1_runtime = 1;
	/**
	 * Byte table that decryptText reads backwards. Each entry, offset by anotherKey and xored with
	 * key, is added to the previous character.
	 */
	private static byte[] ALLOC = {};
	private static int oneToThree = -1606563075;
	private static int auxiliary = 31;
	private static int supp = -2042735247;

	/**
	 * Defaults to the empty string, so a freshly built instance puts a non-null unit into toMap.
	 * readObject can still leave it null if the stream holds null.
	 */
	String unit = "";
	double scale;
	double offsetA;
	double offsetB;

	// Decodes a string whose characters are stored as running deltas in ALLOC
	private static String decryptText(int base, byte key, short anotherKey, int length)
	{
		final StringBuilder output = new StringBuilder();
		// The requested length is shifted by auxiliary. A result of -1 may send the length lookup
		// to the first table entry instead, depending on the counter's parity.
		int charCount = length + auxiliary;
		boolean fromTable;
		if (charCount == -1)
		{
			int step = kittens_1_runtime + 93;
			companion_counter = step % 128;
			fromTable = step % 2 == 0;
		}
		else
		{
			fromTable = false;
		}

		if (fromTable)
		{
			if (ALLOC != null)
			{
				charCount = (byte) (ALLOC[oneToThree + 1606563075] + auxiliary);
			}
			else
			{
				charCount = (short) (((short[]) null)[oneToThree + 1606563075] + auxiliary);
			}
		}

		// A count of zero or less skips decoding, so the method returns an empty string.
		if (charCount > 0)
		{
			int step = kittens_1_runtime + 37;
			companion_counter = step % 128;
			int start;
			if (step % 2 != 0)
			{
				start = (charCount >> 1606563075 << 3) - oneToThree;
			}
			else
			{
				start = charCount + 1606563075 - 2 + oneToThree;
			}
			int extra;
			if (fromTable)
			{
				extra = 1;
			}
			else
			{
				int next = companion_counter + 97;
				kittens_1_runtime = next % 128;
				extra = 0;
			}

			int readPosition = start + extra;
			// The first character comes from base and supp alone. Every later one is a running
			// sum, so changing one table entry alters all characters after it.
			char current = (char) (supp + base);
			output.append(current);
			for (int count = 1; count < charCount; count++)
			{
				if (ALLOC != null)
				{
					current = (char) (((byte) (ALLOC[readPosition] + anotherKey) ^ key) + current);
				}
				else
				{
					current = (char) (((short) (((short[]) null)[readPosition] + anotherKey) ^ key) + current);
				}
				// Reads walk the table downwards from the computed start.
				readPosition--;
				output.append(current);
			}
		}

		return output.toString();
	}

	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		int step = companion_counter + 85;
		kittens_1_runtime = step % 128;
		// Reads mirror writeObject's order: the unit as an object, then scale, offsetA and offsetB
		// as doubles. Reordering either side corrupts the values or makes the read fail.
		this.unit = (String) stream.readObject();
		this.scale = stream.readDouble();
		this.offsetA = stream.readDouble();
		this.offsetB = stream.readDouble();
		if (step % 2 == 0)
		{
			int length = ((Object[]) null).length;
		}

		int check = companion_counter + 81;
		kittens_1_runtime = check % 128;
		if (check % 2 == 0)
		{
			int length = ((Object[]) null).length;
		}
	}

	private void writeObject(final ObjectOutputStream stream) throws IOException
	{
		int step = kittens_1_runtime + 67;
		companion_counter = step % 128;
		// Writing the unit before the three doubles fixes the stream layout, so any change here
		// needs the same change in readObject.
		stream.writeObject(this.unit);
		stream.writeDouble(this.scale);
		stream.writeDouble(this.offsetA);
		stream.writeDouble(this.offsetB);
		if (step % 2 != 0)
		{
			int trap = 0 / 0;
		}

		int check = kittens_1_runtime + 39;
		companion_counter = check % 128;
		if (check % 2 != 0)
		{
			((Object) null).hashCode();
		}
	}

	@Override
	public final Map<String, Object> toMap()
	{
		// The inner map holds the four field values, with the doubles boxed. Keys are interned, so
		// equal key text shares one String instance.
		final Map<String, Object> values = new HashMap<String, Object>();
		values.put(Measurement.decryptText(2042735358, (byte) 104, (short) 118, -30).intern(), unit);
		values.put(Measurement.decryptText(2042735366, (byte) -77, (short) -112, -30).intern(), scale);
		values.put(Measurement.decryptText(2042735351, (byte) 70, (short) 81, -30).intern(), offsetA);
		values.put(Measurement.decryptText(2042735362, (byte) 103, (short) 85, -30).intern(), offsetB);
		// The outer map has a single entry whose value is the inner map, so callers reach a field
		// two lookups deep.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put(Measurement.decryptText(2042735361, (byte) 26, (short) 26, -28).intern(), values);

		int step = kittens_1_runtime + 7;
		companion_counter = step % 128;
		if (step % 2 != 0) {
			((Object) null).hashCode();
		}
		return map;
	}
}
