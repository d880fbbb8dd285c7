/*
 * Represents a CustomClick element as a URL with an optional id, reusing the parsing and build
 * logic of IdentifiedUrl. The parser-based Builder requires the parser to sit on a CustomClick
 * start tag, reads the id attribute and takes the text as the URL, then requires the matching end
 * tag. build then returns null when no URL was read and otherwise calls create. newBuilder copies
 * url and id into a fresh builder, so a built click can be edited and rebuilt.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * CustomClick element
 * <pre><code>
 *     &lt;NonLinearAds&gt;
 *          &lt;NonLinear&gt;
 *              &lt;StaticResource creativeType="image/jpeg"&gt;&lt;![CDATA[http://www.example.com/media/images/NYU-2.jpg]]&gt;&lt;/StaticResource&gt;
 *              &lt;NonLinearClickThrough&gt;&lt;![CDATA[http://www.example.com?somerandomvalue]]&gt;&lt;/NonLinearClickThrough&gt;
 *              &lt;CustomClick id="customClick_1"&gt;&lt;![CDATA[http://www.example.com/CustomClick]]&gt;&lt;/CustomClick&gt;
 *          &lt;/NonLinear&gt;
 *          &lt;TrackingEvents&gt;
 *              &lt;Tracking event="acceptInvitationLinear"&gt;http://www.example.com/AcceptLinear&lt;/Tracking&gt;
 *              &lt;Tracking event="creativeView"&gt;http://www.example.com/creativeView&lt;/Tracking&gt;
 *          &lt;/TrackingEvents&gt;
 *     &lt;/NonLinearAds&gt;
 *     ...
 *     &lt;ClickTracking id="nonlinear_click_tracking_1"&gt;&lt;![CDATA[http://www.example.com/NonlinearImpressionTracking]]&gt;&lt;/ClickTracking&gt;
 * </code>
 * </pre>
 */
class CustomClick extends IdentifiedUrl {

    private CustomClick(@NonNull String url, @Nullable String id) {
        super(url, id);
    }


    @NonNull
    CustomClick.Builder newBuilder() {
        return new CustomClick.Builder(this);
    }


    static class Builder extends IdentifiedUrl.Init<CustomClick.Builder, CustomClick> {


        Builder(@NonNull CustomClick customClick) {
            super(customClick);
        }


        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            // The inherited constructor checks this element name against both the start and the
            // end tag, so a mismatched tag makes require throw XmlPullParserException.
            super(parser, "CustomClick");
        }


        @Nullable
        @Override
        protected CustomClick create(@NonNull String url, @Nullable String id) {
            return new CustomClick(url, id);
        }


        @NonNull
        @Override
        CustomClick.Builder self() {
            // Returns this builder so that chained setters from the generic base keep the
            // CustomClick.Builder type.
            return this;
        }

    }

}
