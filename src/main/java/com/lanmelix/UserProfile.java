/*
 * Keeps an optional token and opt-in flag together with profile data read from a JSON object, and
 * turns them into a nested map. `setToken` and `optIn` fill the token part. `parseJson` fills the
 * profile part and marks it valid, also snapshotting whatever token is set at that moment.
 * `copyFrom` merges another instance the same way, and the custom stream methods persist every
 * field except the logger in one fixed order.
 */
package com.lanmelix;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map has up to two sections: one for the token and opt-in flag, present when the token is
 * non-null, and one for the profile, present only when `valid` is true.
 */
final class UserProfile implements MapSource<String, Object>, Serializable {

    private static char[] stringData = {};

    private static long stringKey = 6094547095691008885L;

    private ILogger logger = new Logger();

    private String profileJson = "";
    private Integer ageCategory = null;
    private String name = "";
    private String note = null;
    private String savedToken = null;
    private long createdAt = 0;
    private boolean valid = false;
    private String token = null;
    private boolean optedIn = false;

    UserProfile() {
        // Instances restored through `readObject` take `createdAt` from the stream instead of from
        // this constructor.
        this.createdAt = System.currentTimeMillis();
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decode(int length, int offset, char key) {
        char[] cs = new char[length];
        // Each output char mixes the table char at `offset + i` with `i * stringKey` and `key`,
        // keeping only the low 16 bits.
        for (int i = 0; i < length; i++) {
            cs[i] = (char) (int) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(cs);
    }

    @Override
    public final
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        if (token != null) {
            Map<String, Object> section = new HashMap<>();
            section.put(decode(2, 275, '\0').intern(), token);
            section.put(decode(2, 277, '\ubd60').intern(), optedIn);
            map.put(decode(2, 279, '\u5f75').intern(), section);
        }

        if (valid) {
            Map<String, Object> section = new HashMap<>();
            section.put(decode(3, 281, '\u796b').intern(), profileJson);
            if (ageCategory != null)
                section.put(decode(3, 284, '\0').intern(), ageCategory);
            section.put(decode(1, 287, '\0').intern(), name);
            if (note != null) {
                section.put(decode(2, 288, '\ud744').intern(), note);
            }
            // Uses the same decode arguments as the token entry above, so both sections share that
            // key, but this one holds the token snapshot from the last successful parse.
            section.put(decode(2, 275, '\0').intern(), savedToken);
            section.put(decode(1, 290, '\0').intern(), createdAt);
            map.put(decode(1, 291, '\0').intern(), section);
        }

        // Returns null rather than an empty map, which happens exactly when `isEmpty()` is true.
        return map.size() > 0 ? map : null;
    }

    final void parseJson(JSONObject profileRawJson) {
        int ageC;
        try {
            // The name and nested profile object are required: a missing key throws
            // `JSONException` and lands in the catch below.
            name = (String) profileRawJson.get(decode(6, 205, '\uec1f').intern());
            profileJson = ((JSONObject) profileRawJson.get(decode(9, 211, '\0').intern())).toString();
            if (profileRawJson.has(decode(19, 220, '\0').intern())) {
                note = (String) profileRawJson.get(decode(19, 220, '\0').intern());
            }

            if (profileRawJson.has(decode(8, 239, '\0').intern())) {
                String birthdateText = (String) profileRawJson.get(decode(8, 239, '\0').intern());
                SimpleDateFormat dateFormat = new SimpleDateFormat(decode(10, 247, '\u2b78').intern(), Locale.US);

                Date birthdate = dateFormat.parse(birthdateText);
                Date currentDate = new Date();

                Calendar birthdateCal = Calendar.getInstance();
                Calendar currentDateCal = Calendar.getInstance();
                birthdateCal.setTime(birthdate);
                currentDateCal.setTime(currentDate);

                // Shift by the birth day of year so the year difference counts only full years.
                currentDateCal.add(Calendar.DAY_OF_YEAR, 1 - birthdateCal.get(Calendar.DAY_OF_YEAR));

                int age = Math.abs(currentDateCal.get(Calendar.YEAR) - birthdateCal.get(Calendar.YEAR));

                // Brackets are 0–17, 18–24, 25–34, 35–44, 45–54 and 55–64, mapped to categories 0
                // through 5; anything older falls into 6.
                if (age >= 0 && age <= 17) {
                    ageC = 0;
                } else if (18 <= age && age <= 24) {
                    ageC = 1;
                } else if (25 <= age && age <= 34) {
                    ageC = 2;
                } else if (35 <= age && age <= 44) {
                    ageC = 3;
                } else if (45 <= age && age <= 54) {
                    ageC = 4;
                } else if (55 <= age && age <= 64) {
                    ageC = 5;
                } else {
                    ageC = 6;
                }

                ageCategory = ageC;
            }

            // Snapshot of the current token, so a later `setToken` call also has to refresh it, as
            // `setToken` does.
            savedToken = token;
            valid = true;

        } catch (JSONException | ParseException e) {
            // Fields assigned before the failure keep their new values; only the flag is reset.
            valid = false;
        }
    }

    final void setToken(String token) {
        this.token = token;
        // Keeps the profile's snapshot in step even if no profile has been parsed yet.
        savedToken = token;
    }

    final void optIn() {
        optedIn = true;
    }

    final void copyFrom(UserProfile other) {
        if (other != null) {
            // The token and opt-in flag are always taken from `other`, even when its token is
            // null.
            token = other.token;
            optedIn = other.optedIn;

            // An invalid `other` leaves this instance's profile and its `valid` flag untouched.
            if (other.valid) {
                profileJson = other.profileJson;
                ageCategory = other.ageCategory;
                name = other.name;
                note = other.note;
                savedToken = other.savedToken;
                createdAt = other.createdAt;
                valid = true;
            }
        }
    }

    final boolean isEmpty() {
        // Matches the condition under which `toMap` returns null.
        return token == null && !valid;
    }

    final boolean isValid() {
        return valid;
    }

    @Override
    public final
    String toString() {
        return new StringBuilder().append(decode(34, 0, '\u4041').intern()).append(profileJson)
                .append('\'').append(decode(19, 34, '\u3e52').intern()).append(ageCategory)
                .append(decode(10, 53, '\u67a9').intern()).append(name)
                .append('\'').append(decode(22, 63, '\u58e6').intern()).append(note)
                .append('\'').append(decode(27, 85, '\0').intern()).append(savedToken)
                .append('\'').append(decode(21, 112, '\0').intern()).append(createdAt)
                .append(decode(24, 133, '\u7687').intern()).append(valid)
                .append(decode(14, 157, '\u54ea').intern()).append(token)
                .append('\'').append(decode(11, 171, '\0').intern()).append(optedIn)
                .append('}').toString();
    }

    /**
     * Must read in exactly the order `writeObject` writes, or the casts fail and values land in
     * the wrong fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.profileJson = (String) in.readObject();
        this.ageCategory = (Integer) in.readObject();
        this.name = (String) in.readObject();
        this.note = (String) in.readObject();
        this.savedToken = (String) in.readObject();
        this.token = (String) in.readObject();
        this.optedIn = in.readBoolean();
        this.valid = in.readBoolean();
        this.createdAt = in.readLong();
    }

    /**
     * Only these nine values go to the stream; the logger field is not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.profileJson);
        out.writeObject(this.ageCategory);
        out.writeObject(this.name);
        out.writeObject(this.note);
        out.writeObject(this.savedToken);
        out.writeObject(this.token);
        out.writeBoolean(this.optedIn);
        out.writeBoolean(this.valid);
        out.writeLong(this.createdAt);
    }
}
