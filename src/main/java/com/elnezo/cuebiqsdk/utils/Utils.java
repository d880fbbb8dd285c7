package com.elnezo.cuebiqsdk.utils;

public class Utils {
    public static long fromMinutesToMills(int minutes) {
        return minutes * 60000L;
    }
}
