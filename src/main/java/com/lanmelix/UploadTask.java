package com.lanmelix;

/**
 * A job with an encrypted file store whose newest value replaces the stored one.
 */
abstract class UploadTask<T> extends FileBackedStore<T> {

    abstract int getErrorCode();

    protected abstract void clearPersistence();

    final String getTag() {
        return getParams().getTag();
    }

    final SdkManager getStorage() {
        return SdkManager.getInstance(getContext());
    }

    @Override
    T readValue() {
        // No stored value is read by default.
        return null;
    }

    @Override
    T mergeValues(T oldContent, T newContent) {
        // The newest value wins, and the old one is dropped.
        return newContent;
    }
}
