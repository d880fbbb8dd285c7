package com.elnezo.cuebiqsdk.gdpr;

public interface GDPRCoordinatorListener {
    void onLogoutDialogButtonAction(boolean value);
}
