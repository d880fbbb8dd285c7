package com.lanmelix;

/**
 * The SDK settings a job runs with.
 */
final class SettingsStore {
    private final ExtrasBundle config;

    SettingsStore(ExtrasBundle config) {
        this.config = config;
    }

    /**
     * @return whether a config was loaded, so queued items are sent together.
     */
    final boolean isConfigured() {
        return config != null;
    }
}
