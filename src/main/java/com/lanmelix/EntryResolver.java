package com.lanmelix;

/**
 * Reads one typed entry from a config node.
 */
interface EntryResolver {
    String getTypeName();

    MatchResult read(ExtrasBundle node);
}
