package ru.raltalio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * The font-size preference. Its dialog is TextSizeFragment; the default, minimum and maximum come
 * from android:defaultValue, android:min and android:max in the preferences XML.
 */
public class SeekBarPreference extends DialogPreference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public int mDefaultValue;
    public int mMinValue;
    public int mMaxValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, "defaultValue", 0);
        mMinValue = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        mMaxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 0);
    }
}
