package com.lanmelix;

import java.util.regex.Pattern;

/**
 * Accepts valid Java/Android package names.
 */
final class PatternPredicate implements NameValidator<String> {
    /**
     * Each dot-separated segment starts with a letter. a.b_1 matches, while 1a, a..b and a
     * trailing dot do not.
     */
    private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");

    @Override
    public final boolean accepts(String value) {
        // Null is rejected rather than throwing.
        return value != null && PACKAGE_NAME.matcher(value).matches();
    }
}
