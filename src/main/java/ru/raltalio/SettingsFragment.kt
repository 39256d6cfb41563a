/*
 * Shows the settings screen built from root_preferences and recreates the host activity when the
 * theme key changes while the screen is resumed. Seek-bar preferences open a TextSizeFragment
 * dialog that targets this fragment, which later calls updateSummary to show the saved font size.
 */
package ru.raltalio

import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    override fun onResume() {
        super.onResume()
        // Listening only between onResume and onPause means theme changes recreate the activity
        // only while this screen is in front.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is SeekBarPreference) {
            val fragment = TextSizeFragment()
            val bundle = Bundle(1)
            // The dialog base class reads its preference key from this argument.
            bundle.putString("key", preference.key)
            fragment.arguments = bundle
            fragment.setTargetFragment(this, 0)
            fragment.show(parentFragmentManager, "androidx.preference.PreferenceFragment.TextSizeDialog")

        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // При смене темы - рекреейт активити
        if (key == "theme") {
            activity?.recreate()
        }
    }

    fun updateSummary() {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Falls back to 12 when fontSize was never saved.
        findPreference<Preference>("fontSize")?.summary = sharedPrefs.getInt("fontSize", 12).toString()
    }
}
