/*
 * Holds the text of an AdParameters element and its xmlEncoded flag. Builder parses them from XML,
 * newBuilder copies them, and they are written to and read from an Android Parcel in a fixed
 * order. toVpaidCreativeData embeds the raw text into a script expression for the VPAID initAd
 * call.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.utils.ParcelUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses Vast {@code AdParameters} XML element.
 */
public class AdParameters implements Parcelable
{

    /**
     * The parameters text fills the %s slot unescaped, inside the JSON.stringify call.
     */
    @NonNull
    private static final String VPAID_CREATIVE_DATA_TEMPLATE = "{'AdParameters': JSON.stringify(%s)}";

    @NonNull
    public static final Creator<AdParameters> CREATOR = new ParcelableCreator();

    @NonNull
    final String adParameters;
    final boolean xmlEncoded;


    private AdParameters(@NonNull String adParameters, boolean xmlEncoded)
    {
        this.adParameters = adParameters;
        this.xmlEncoded = xmlEncoded;
    }

    @NonNull
    Builder newBuilder()
    {
        return new Builder(this);
    }


    /**
     * Creates a string with the proper format for VPAID initAd "creativeData" property.
     * The {@code adParameters} are wrapped in JSON.stringify().
     */
    @NonNull
    public String toVpaidCreativeData()
    {
        // For example, parameters {"a":1} give {'AdParameters': JSON.stringify({"a":1})}.
        return String.format(Locale.US, VPAID_CREATIVE_DATA_TEMPLATE, adParameters);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        // The field order here must match the Parcel constructor, which reads the string first and
        // then the boolean.
        ParcelUtils.writeString(dest, adParameters);
        ParcelUtils.writeBoolean(dest, xmlEncoded);
    }

    protected AdParameters(@NonNull Parcel in)
    {
        adParameters = ParcelUtils.readString(in, "");
        xmlEncoded = ParcelUtils.readBoolean(in);
    }


    static class Builder
    {
        @Nullable
        private String adParameters;
        private boolean xmlEncoded;


        Builder() {}

        Builder(@NonNull AdParameters adParameters)
        {
            this.adParameters = adParameters.adParameters;
            this.xmlEncoded = adParameters.xmlEncoded;
        }

        Builder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException
        {
            parser.require(XmlPullParser.START_TAG, null, "AdParameters");
            // A null attribute result counts as false, so only an explicit true sets the flag.
            this.xmlEncoded = Boolean.TRUE.equals(XmlParser.parseBooleanAttribute(parser, "xmlEncoded"));
            this.adParameters = XmlParser.parseText(parser);
            // Checks that parsing ended on this element's own closing tag and throws otherwise, so
            // the caller's loop resumes after it.
            parser.require(XmlPullParser.END_TAG, null, "AdParameters");
        }

        @Nullable
        AdParameters build()
        {
            // Null or empty text produces no AdParameters at all, and the xmlEncoded flag is then
            // discarded.
            return !TextUtils.isEmpty(adParameters) ? new AdParameters(adParameters, xmlEncoded) : null;
        }
    }


    private static class ParcelableCreator implements Parcelable.Creator<AdParameters>
    {
        @Override
        public AdParameters createFromParcel(Parcel source)
        {
            return new AdParameters(source);
        }

        @Override
        public AdParameters[] newArray(int size)
        {
            return new AdParameters[size];
        }
    }
}
