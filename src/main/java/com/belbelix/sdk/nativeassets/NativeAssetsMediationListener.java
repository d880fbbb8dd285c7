package com.belbelix.sdk.nativeassets;

import com.belbelix.sdk.mediation.MediationListener;

/**
 * Native ads have no close event, so the base events are all there is.
 */
public interface NativeAssetsMediationListener extends MediationListener {
}
