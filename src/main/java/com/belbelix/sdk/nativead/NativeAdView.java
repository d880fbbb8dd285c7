package com.belbelix.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelix.sdk.nativeassets.model.NativeAssets;

/**
 * The view a native ad renders into. Its children with the ids {@code avo_nativead_title},
 * {@code _text}, {@code _call_to_action} (TextViews), {@code _icon} and {@code _image} (ImageViews)
 * receive the ad's assets; any of them may be left out.
 */
public class NativeAdView extends FrameLayout {

    /**
     * Id of the ad shown, so a recycled view showing the same ad is not rendered again.
     */
    @Nullable
    public String adId;

    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only the background color is applied.
     */
    public void setAttributes(@NonNull Attributes attributes) {
        setBackgroundColor(attributes.backgroundColor);
    }

    /**
     * Missing or wrongly typed child views are skipped. A null asset clears its view:
     * setText(null) shows empty text, and setImageBitmap(null) removes the image.
     */
    void bind(@NonNull NativeAssets assets) {
        setText(R.id.avo_nativead_title, assets.getTitle());
        setText(R.id.avo_nativead_text, assets.getText());
        setText(R.id.avo_nativead_call_to_action, assets.getCallToAction());
        setImage(R.id.avo_nativead_icon, assets.getIcon());
        setImage(R.id.avo_nativead_image, assets.getImage());
    }

    private void setText(@IdRes int id, @Nullable String text) {
        View view = findViewById(id);
        // instanceof is also false for a missing (null) view, so an absent id is skipped.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void setImage(@IdRes int id, @Nullable Bitmap bitmap) {
        View view = findViewById(id);
        // A view of another type under this id is left untouched.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    /**
     * Creates the views ads are placed in.
     */
    public interface Builder {
        @NonNull
        NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent);
    }

    /**
     * Look of the ad views.
     */
    public static class Attributes {
        @ColorInt
        public final int backgroundColor;

        public Attributes(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }
    }
}
