/*
 * Spinner listener that maps the chosen position to a key and posts code 8 with optionsMap's entry
 * for that key, which MAMFormHandler passes to onSpinnerItemSelected as a JSONArray.
 */
package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final MAMFormActivity activity;
    /**
     * Indexed by spinner position, so it must follow the adapter's order; an array shorter than
     * the adapter throws ArrayIndexOutOfBoundsException.
     */
    private final String keys[];

    SpinnerItemSelectedListener(MAMFormActivity activity,
            String[] keys) {
        this.activity = activity;
        this.keys = keys;
    }

    public final void onItemSelected(AdapterView parent, View view,
            int position, long id) {
        Message message = new Message();
        message.what = 8;
        message.obj = activity.optionsMap.get(keys[position]);
        activity.handler.sendMessage(message);
    }

    public final void onNothingSelected(AdapterView parent) {
    }
}
