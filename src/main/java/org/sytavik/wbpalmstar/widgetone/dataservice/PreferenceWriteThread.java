package org.sytavik.wbpalmstar.widgetone.dataservice;

import android.content.SharedPreferences.Editor;

// Stores the value off the calling thread, then sets the flag in the preferences.
final class PreferenceWriteThread extends Thread {
	final String section;
	final String value;
	final SettingsStore owner;

	PreferenceWriteThread(SettingsStore owner, String threadName, String section, String value) {
		super(threadName);
		this.owner = owner;
		this.section = section;
		this.value = value;
	}

	@Override
	public final void run() {
		try {
			// The flag is written only after put returns; any exception is swallowed, leaving the
			// flag unset.
			this.owner.put(this.section, this.value);
			Editor editor;
			(editor = SettingsStore.prefs.edit()).putBoolean(SettingsStore.flagKey, true);
			// commit blocks, acceptable here off the calling thread.
			editor.commit();
		} catch (Exception ignored) {
			;
		}
	}
}
