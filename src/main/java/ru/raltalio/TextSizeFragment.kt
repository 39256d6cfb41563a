/*
 * Runs a dialog with a seek bar for the fontSize preference and previews the chosen size in a
 * WebView that loads a light or dark sample page. The seek bar counts from zero, so
 * onProgressChanged adds the preference's minimum to get the value kept in mCurrentValue. Only a
 * positive close writes that value to the default shared preferences and asks the target
 * SettingsFragment to refresh its summary.
 */
package ru.raltalio

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView

import androidx.preference.DialogPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceManager

class TextSizeFragment : PreferenceDialogFragmentCompat(),
    DialogPreference.TargetFragment, SeekBar.OnSeekBarChangeListener {

    private var mSeekBar: SeekBar? = null
    private var mValueText: TextView? = null
    private var viewer: WebView? = null
    /**
     * Font size the dialog will save; it starts from the stored value and follows every seek bar
     * move.
     */
    private var mCurrentValue =0

    override fun onCreateDialogView(context: Context): View? {
        val seekPreference = preference as SeekBarPreference
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        mCurrentValue = sharedPrefs.getInt("fontSize", seekPreference.mDefaultValue)

        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_slider, null)

        (view.findViewById<View>(R.id.min_value) as TextView).text = seekPreference.mMinValue.toString()
        (view.findViewById<View>(R.id.max_value) as TextView).text = seekPreference.mMaxValue.toString()

        mSeekBar = view.findViewById(R.id.seek_bar)
        if (mSeekBar != null) {
            // Shifts the range to start at zero: with minimum 8 and maximum 30 the bar gets max
            // 22, and a stored 12 becomes progress 4.
            mSeekBar!!.max = seekPreference.mMaxValue - seekPreference.mMinValue
            mSeekBar!!.progress = mCurrentValue - seekPreference.mMinValue
            mSeekBar!!.setOnSeekBarChangeListener(this)
        }

        mValueText = view.findViewById(R.id.current_value)
        mValueText!!.text = mCurrentValue.toString()

        // Просмоторщик
        viewer = view.findViewById(R.id.webViewTest)
        viewer!!.settings.setDefaultFontSize(mCurrentValue)
        val activity = activity as MyActivity
        // Any theme other than light gets the dark background and the dark sample page.
        if (activity.currentTheme != "light") {
            viewer!!.setBackgroundColor(resources.getColor(R.color.colorBackgroundDark))
            viewer!!.loadUrl("file:///android_asset/sample-black.html")
        } else {
            viewer!!.loadUrl("file:///android_asset/sample.html")
        }

        return view
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val editor = sharedPrefs.edit()
            // apply updates the in-memory preferences at once, so updateSummary below already
            // reads the new value.
            editor.putInt("fontSize", mCurrentValue)
            editor.apply()
            (targetFragment as SettingsFragment).updateSummary()

        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Preference?> findPreference(key: CharSequence): T {
        return preference as T
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val sp = preference as SeekBarPreference
        Log.d(LOG_TAG, progress.toString())
        // Progress 10 with minimum 8 gives size 18, which is shown in the label and applied to the
        // preview.
        mCurrentValue = progress + sp.mMinValue
        mValueText!!.text = mCurrentValue.toString()
        viewer!!.settings.setDefaultFontSize(mCurrentValue)      // изменение шрифта в просмоторщике
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    val LOG_TAG = "myLogs"
}
