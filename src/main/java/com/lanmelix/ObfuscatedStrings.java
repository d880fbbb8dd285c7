package com.lanmelix;

final class ObfuscatedStrings {
    private static int cursorA;
    private static int cursorB;
    private static char[] encodedChars;
    static String decodedValue;

    static {
        try {
            int i = 0;
            cursorA = 0;
            cursorB = 1;
            encodedChars = new char[]{'[', '\u00b6'};
            int[] offsets = {};
            byte[] deltas = "\u0001\u0001".getBytes("ISO-8859-1");
            int offset = offsets[0];
            int length = offsets[1];
            int key = offsets[2];
            int shift = offsets[3];
            char[] buffer = new char[length];
            System.arraycopy(encodedChars, offset, buffer, 0, length);
            if (deltas != null) {
                char[] tmp = new char[length];
                int index = 0;
                char acc = '\0';
                while (true) {
                    switch (index < length ? 84 : 56) {
                        case 56:
                            buffer = tmp;
                            break;
                        default:
                            if (deltas[index] == 1) {
                                tmp[index] = (char) ((buffer[index] << 1) + 1 - acc);
                            } else {
                                tmp[index] = (char) ((buffer[index] << 1) - acc);
                            }
                            acc = tmp[index];
                            index++;
                            continue;
                    }
                    break;
                }
            }
            switch (shift > 0 ? 0 : 1) {
                case 0:
                    {
                        char[] tmp = new char[length];
                        System.arraycopy(buffer, 0, tmp, 0, length);
                        System.arraycopy(tmp, 0, buffer, length - shift, shift);
                        System.arraycopy(tmp, shift, buffer, 0, length - shift);
                        break;
                    }
                default:
                    break;
            }
            if (key > 0) {
                int step = cursorA + 89;
                cursorB = step % 128;
                switch (step % 2 == 0 ? 1 : 0) {
                    case 0:
                        break;
                    default:
                        i = 1;
                        break;
                }
                while (i < length) {
                    int next = cursorA + 69;
                    cursorB = next % 128;
                    if (next % 2 == 0) {
                        buffer[i] >>= offsets[5];
                        i += 18;
                        continue;
                    }
                    buffer[i] -= offsets[2];
                    i++;
                }
            }
            decodedValue = new String(buffer).intern();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
