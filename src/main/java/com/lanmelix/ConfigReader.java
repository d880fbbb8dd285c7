package com.lanmelix;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

final class ConfigReader implements EntryResolver {

    // Decodes a key with a square alphabet of side "radix" (digraph cipher).
    private static String decodeString(int len, String encodedString, byte secondFactor) {
        char[] plainText = encodedString.toCharArray();
        char[] randomAlphabet = alphabet;
        char radix = ConfigReader.radix;
        char[] result = new char[len];

        if (len % 2 != 0) {
            // odd length: the last character is only shifted
            result[--len] = (char) (plainText[len] - secondFactor);
        }
        if (len > 1) {
            // decrypt
            for (int i = 0; i < len; i += 2) {
                char a = plainText[i];
                char b = plainText[i + 1];

                if (a == b) // equal pair, both characters are only shifted
                {
                    result[i] = (char) (a - secondFactor);
                    result[i + 1] = (char) (b - secondFactor);
                    continue;
                }
                int row1 = a / radix;
                int col1 = a % radix;
                int row2 = b / radix;
                int col2 = b % radix;

                // in the same column, take the entries one row up (cyclic)
                if (col1 == col2) {
                    int row11 = (row1 + radix - 1) % radix;
                    int row22 = (row2 + radix - 1) % radix;
                    result[i] = randomAlphabet[row11 * radix + col1];
                    result[i + 1] = randomAlphabet[row22 * radix + col2];
                } else {
                    if (row1 == row2) // in the same row, take the entries one column left (cyclic)
                    {
                        int col11 = (col1 + radix - 1) % radix;
                        int col22 = (col2 + radix - 1) % radix;
                        result[i] = randomAlphabet[row1 * radix + col11];
                        result[i + 1] = randomAlphabet[row2 * radix + col22];
                    } else // other situation, swap col value
                    {
                        result[i] = randomAlphabet[row1 * radix + col2];
                        result[i + 1] = randomAlphabet[row2 * radix + col1];
                    }
                }
            }
        }
        return new String(result);
    }

    private final ILogger logger = new Logger();

    @Override
    public final String getTypeName() {
        return decodeString(4, "", (byte) 105).intern();
    }

    @Override
    public final MatchResult read(ExtrasBundle node) {
        try {
            String packageName = node.getString(decodeString(11, "", (byte) 36).intern());
            String version;
            if (node.hasKey(decodeString(10, "", (byte) 126).intern())) {
                version = node.getString(decodeString(10, "", (byte) 126).intern());
            } else {
                version = null;
            }
            int orientation;
            if (node.hasKey(decodeString(11, "", (byte) 113).intern())) {
                orientation = Integer.parseInt(node.getString(decodeString(11, "", (byte) 113).intern()));
            } else {
                orientation = -1;
            }
            MatchResult.Builder builder = new MatchResult.Builder().setPackageName(packageName)
                    .setVersionName(version).setOrientation(orientation);

            for (ExtrasBundle section : node.getChildren(decodeString(9, "", (byte) 43).intern())) {
                ActionRecord record = readSection(section);
                if (record != null) {
                    builder.addEntry(record);
                }
            }
            MatchResult entry = new MatchResult(builder);
            (new Object[1])[0] = entry.toString();
            return entry;
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
        }
        return null;
    }

    private static ActionRecord readSection(ExtrasBundle node) {
        try {
            String selector = node.getString(decodeString(4, "", (byte) 100).intern());
            ActionRecord record = new ActionRecord(selector);

            for (ExtrasBundle subSection : node.getChildren(decodeString(7, "", (byte) 11).intern())) {
                for (String action : subSection.getKeys()) {
                    record.addAction(action, subSection.getStringList(action).toArray());
                }
            }
            (new Object[1])[0] = record.toString();
            return record;
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
        }
        return null;
    }

    private static char[] alphabet = {};
    private static char radix = '\u0005';
}
