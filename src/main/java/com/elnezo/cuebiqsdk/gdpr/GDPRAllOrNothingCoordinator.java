/*
 * Shows a consent dialog that cannot be cancelled, with a proceed button and a more-info button.
 * The more-info button opens a second dialog, and closing that one rebuilds the first. The consent
 * text comes from the inherited textProvider the first time and is then kept in texts, so later
 * calls skip the fetch. startShowingDialog must run before any button is tapped, because
 * showMoreInfo reads the context, listener and texts that it stores.
 */
package com.elnezo.cuebiqsdk.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class GDPRAllOrNothingCoordinator extends GDPRConsentCoordinator {
    Context context;
    Dialog firstDialog;
    GDPRCoordinatorListener listener;
    Dialog moreInfoDialog;
    GDPRText texts;

    /**
     * Builds a new dialog on every call and replaces firstDialog with it, so returning from the
     * more-info dialog never reuses an old instance.
     */
    final void buildAndShowFirstDialog(GDPRText text, Activity context, final GDPRCoordinatorListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Html.fromHtml(text.getAllOrNothingConsent())).setPositiveButton(text.getAllOrNothingProceedButtonText(), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Proceed is the only button that reaches the listener, and it always passes
                // false.
                listener.onLogoutDialogButtonAction(false);
            }
        }).setNeutralButton(text.getAllOrNothingMoreInfoButtonText(), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showMoreInfo();
            }
        }).setCancelable(false).create();
        this.firstDialog = builder.show();

        ((TextView) this.firstDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

    }

    final void showMoreInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // A null texts gives an empty message.
        builder.setMessage(Html.fromHtml(this.texts != null ? this.texts.getMoreInfo() : "")).setPositiveButton(this.texts.getMoreInfoCloseButtonText(), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The more-info dialog is dismissed before the first dialog is rebuilt, so only
                // one of the two is ever showing.
                moreInfoDialog.dismiss();
                buildAndShowFirstDialog(texts, (Activity) context, listener);
            }
        }).setCancelable(false).create();

        this.moreInfoDialog = builder.show();
        ((TextView) this.moreInfoDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void startShowingDialog(final Activity context, final GDPRCoordinatorListener listener) {
        // Stored here so the button handlers can rebuild either dialog later.
        this.context = context;
        this.listener = listener;
        if (this.texts != null) {
            buildAndShowFirstDialog(this.texts, context, listener);
        } else {
            // The fetched text is cached whether or not the provider marks it as a fallback.
            this.textProvider.fetchDisclaimerText(new GDPRTextProviderCallback() {
                public void onGDPRTextResult(GDPRText text, boolean isFallback) {
                    texts = text;
                    buildAndShowFirstDialog(texts, context, listener);
                }
            });
        }
    }
}
