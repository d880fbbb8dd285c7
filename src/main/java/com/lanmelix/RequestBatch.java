package com.lanmelix;

import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Container for JSON items that are collected into a single request.
 */
final class RequestBatch implements CatalogResult<String, Object>{

    /**
     * The keys of the items added to this batch.
     */
    private final Set<String> seenKeys = new HashSet<>();

    /**
     * String buffer containing the serialized version of this batch.
     */
    private final StringBuilder jsonData = new StringBuilder();

    /**
     * The URL to which this batch needs to be sent. It is taken from the first item added.
     */
    private String url = null;

    static {
        new Logger();
    }

    /**
     * Create a new RequestBatch and write the JSON header into its buffer.
     */
    RequestBatch(){
        String xAppKey = DeviceInfo.getInstance().getAppKey();
        String packageName = DeviceInfo.getInstance().getAppPackageName();

        jsonData.append(unscramble((byte)110, "", 10).intern());
        jsonData.append(unscramble((byte)35, "", 5).intern())
                .append(xAppKey)
                .append(unscramble((byte)30, "", 2).intern());
        jsonData.append(unscramble((byte)124, "", 11).intern())
                .append(packageName)
                .append(unscramble((byte)30, "", 2).intern());
        jsonData.append(unscramble((byte)117, "", 6).intern());
    }

    /**
     * Base64-decode a string unless it already starts with '{' or '['.
     *
     * @param str String data (raw or encoded)
     * @return Either the decoded string, the string itself, or null if it could not be decoded
     */
    private static String decodePayload(String str){
        final String eventFlag = "{";
        final String errFlag = "[";
        String result;
        char testChar;

        // Strings starting with '{' or '[' are returned unchanged.
        testChar = str.charAt(0);
        switch (testChar){
            case '{':
                result = eventFlag;
                break;
            case '[':
                result = errFlag;
                break;
            default:
                result = null;
                break;
        }

        if (result != null){
            return str;
        }

        // The encoded data follows a 5-character prefix.
        if (str.length() < 5){
            return null;
        }else{
            try {
                result = Utility.unBase64(str.substring(5));
            }catch(UnsupportedEncodingException usee){
                result = null;
            }
        }

        return result;
    }

    /**
     * Decodes an obfuscated string. Character pairs are substituted through a 6x6 table; an odd
     * trailing character is only shifted back by the offset.
     *
     * @param offset shift applied to equal pairs and to the trailing character
     * @param word the encoded characters
     * @param length number of characters to decode
     * @return the decoded string
     */
    private static String unscramble(byte offset, String word, int length){
        final char encoding_rs[] = {};

        char c [] = word.toCharArray();
        char p [] = new char[length];

        final int rank_size    = 6;

        if(length%2!=0){
            length--;
            p[length] = (char)(c[length]-offset);
        }

        for (int i = 0; i < length; i=i+2) {
            char left  = c[i];
            char right = c[i+1];
            if(left==right){
                p[i] = (char)(left-offset);
                p[i+1] = (char)(right-offset);
            }else{
                int left_rank = left / rank_size;
                int left_file = left % rank_size;
                int right_rank = right / rank_size;
                int right_file = right % rank_size;

                if(left_file==right_file) {
                    left_rank  = (left_rank+rank_size-1)%rank_size;
                    right_rank = (right_rank+rank_size-1)%rank_size;

                    p[i] = encoding_rs[left_file+left_rank*rank_size];
                    p[i+1]  = encoding_rs[right_file+right_rank*rank_size];
                }else if (left_rank==right_rank) {
                    left_file  = (left_file+rank_size-1)%rank_size;
                    right_file = (right_file+rank_size-1)%rank_size;

                    p[i] = encoding_rs[left_file+left_rank*rank_size];
                    p[i+1]  = encoding_rs[right_file+right_rank*rank_size];
                }else{
                    p[i] = encoding_rs[right_file+left_rank*rank_size];
                    p[i+1]  = encoding_rs[left_file+right_rank*rank_size];
                }
            }
        }
        return new String(p);
    }

    /**
     * This batch has no extra headers.
     *
     * @return null
     */
    @Override
    public final Map<String, Object> getHeaders(){
        return null;
    }

    /**
     * Whether the item can go into this batch: true if no URL is set yet or the item has the same URL.
     *
     * @param item item to check
     * @return true if the item matches this batch
     */
    final boolean matchesUrl(JsonRequestItem item){
        return this.url == null || this.url.equals(item.getUrl());
    }

    /**
     * Get the json data currently contained in this batch, closing it.
     *
     * @return String JSON data
     */
    final String getJsonData(){
        if (this.seenKeys.size()>0){
            this.jsonData.deleteCharAt(this.jsonData.length()-1); // Cut the last separator
        }
        this.jsonData.append(unscramble((byte)4, "", 2).intern());

        return this.jsonData.toString();
    }

    /**
     * The URL that this batch is meant for.
     *
     * @return URL to send data to
     */
    final String getUrl(){
        return this.url;
    }

    /**
     * The keys of the items in this batch.
     *
     * @return Set of keys
     */
    final Set<String> getSeenKeys(){
        return this.seenKeys;
    }

    /**
     * Whether this batch is empty or not.
     *
     * @return Whether this batch is empty or not.
     */
    final boolean isEmpty() {
        return this.seenKeys.size() == 0;
    }

    /**
     * Add an item's JSON data to this batch.
     *
     * @param item item to add
     * @param key key under which the item is recorded
     * @return true if the item was added
     */
    final boolean addItem(JsonRequestItem item, String key){
        if(this.url == null){
            this.url = item.getUrl();
        }
        String evt;
        try {
            evt = decodePayload(item.getJsonData());

            if (evt != null){
                this.jsonData.append(evt);
                this.jsonData.append(unscramble((byte)86, "", 1).intern());
                this.seenKeys.add(key);

                return true;
            }
        }catch(Throwable t){
            ExceptionManager.handleCaughtException(t, SDKSection.DC.getValue());
            return false;
        }
        return false;
    }
}
