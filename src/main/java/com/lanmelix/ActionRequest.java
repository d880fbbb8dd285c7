package com.lanmelix;

import java.util.List;

/**
 * Supplies the per-app rules of a package.
 */
interface ActionRequest {
    List<MatchResult> getItemsByPackage(String packageName);
}
