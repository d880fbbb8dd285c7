package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.Nullable;

/**
 * A wrapper of a library object that it builds by reflection on demand.
 */
interface Marker {

    /**
     * Reflection failures reach the caller as ReflectiveOperationException.
     */
    @Nullable
    Object buildOrigin() throws ReflectiveOperationException;

    /**
     * The sub-interfaces only mark which library type a wrapper builds.
     */
    interface MediaSource extends Marker {
    }

    interface DataSourceFactory extends Marker {
    }

    interface ExtractorsFactory extends Marker {
    }

    interface TransferListener extends Marker {
    }

    interface BandwidthMeter extends Marker {
    }

    interface TrackSelectionFactory extends Marker {
    }

    interface TrackSelector extends Marker {
    }
}
