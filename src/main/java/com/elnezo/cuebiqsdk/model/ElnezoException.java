package com.elnezo.cuebiqsdk.model;

public class ElnezoException extends Exception {
    public ElnezoException(String message) {
        super(message);
    }
}
