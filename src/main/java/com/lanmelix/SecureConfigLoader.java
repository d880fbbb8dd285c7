package com.lanmelix;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.Utility;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Access class to decode and decrypt the embedded SDK configuration.
 */
final class SecureConfigLoader {

    static {
        new Logger();
    }

    /**
     * Decode the payload and decrypt it, and return a configuration wrapper.
     *
     * @return {@link ConfigPayload} the decrypted and decoded payload... or null on exception
     */
    static ConfigPayload loadConfig(){
        StringBuilder encodedCypherSb    = new StringBuilder();

        encodedCypherSb.append(decodeChars(1978503978, (short) 98, 1834232604, 59).intern());
        final String encodedAesPayload   = encodedCypherSb.toString();
        final String cypherKey           = decodeChars(1978503945, (short) -81, 1834232692, -4).intern();
        ConfigPayload cfg = null;

        try{
            final String encodedCypher 		       = Utility.unBase64(encodedAesPayload);
            final SecureUtility secureUtility      = new SecureUtility(cypherKey);
            final String jsonString                = secureUtility.decrypt(encodedCypher);
            final byte[] jsonBytes                 = jsonString.getBytes();

            cfg = ConfigPayload.fromBytes(jsonBytes);
        }catch(UnsupportedEncodingException | JSONException e){
            CaughtExceptionManager.handleException(e);

            // Decoded failure message; the value is not used.
            decodeChars(1978503982, (short) 42, 1834232717, -12).intern();
            return null;
        }

        return cfg;
    }

    private static byte[] decodeChars_rs = new byte[]{};
    private static int decodeChars_padding  = 30;
    private static int decodeChars_padding2 = -1978503879;
    private static int decodeChars_padding3 = -1834232604;

    /**
     * Decodes a string from the byte table: the first character is derived from firstChar, each
     * following one adds a table entry plus the shift to the previous character, reading the table
     * backwards.
     */
    private static String decodeChars(int firstChar, short shift, int position, int encodedLength){
        StringBuilder sb = new StringBuilder();

        char c;
        boolean shiftByte = false;

        int j = decodeChars_padding+encodedLength;
        if(j==-1){
            shiftByte = true;
        }

        if(shiftByte){
            // The length is stored in the table itself
            j = (byte) (decodeChars_rs[decodeChars_padding3+position] + decodeChars_padding);
        }

        if(j>0){
            int safeInt = shiftByte?1:0;
            position=position+j-2+decodeChars_padding3+safeInt;
            c = (char)(firstChar+decodeChars_padding2);
            sb.append(c);

            for (int m=1;m<j;m++) {
                c = (char)((byte)(decodeChars_rs[position]+shift) + c);
                sb.append(c);
                position-=1;
            }
        }

        return sb.toString();
    }
}
