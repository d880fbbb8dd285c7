package com.elnezo.cuebiqsdk.gdpr;

import android.app.Activity;

public abstract class GDPRConsentCoordinator {
    protected GDPRTextProvider textProvider;

    public void setTextProvider(GDPRTextProvider textProvider) {
        this.textProvider = textProvider;
    }

    public abstract void startShowingDialog(Activity context, GDPRCoordinatorListener listener);
}
