package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;

/**
 * Builds the adapter of an ad format for each kind of mediation command.
 *
 * @param <A> adapter type
 */
public abstract class MediationAdapterFactory<A> {

    /**
     * Which overload runs is decided at compile time by the argument's declared type, not its
     * runtime class.
     */
    @NonNull
    public abstract A build(@NonNull GetClientAdCommand mediationCommand) throws InvalidConfigurationException;

    @NonNull
    public abstract A build(@NonNull GetServerAdCommand mediationCommand) throws InvalidConfigurationException;

    @NonNull
    public abstract A build(@NonNull ShowAdCommand mediationCommand) throws InvalidConfigurationException;
}
