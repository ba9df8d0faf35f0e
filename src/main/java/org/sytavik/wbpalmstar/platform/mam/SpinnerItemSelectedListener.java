package org.sytavik.wbpalmstar.platform.mam;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final MAMFormActivity activity;
    private final String keys[];

    SpinnerItemSelectedListener(MAMFormActivity mamformactivity,
            String as[]) {
        activity = mamformactivity;
        keys = as;
    }

    public final void onItemSelected(AdapterView adapterview, View view,
            int i, long l) {
        Message message = new Message();
        message.what = 8;
        message.obj = activity.optionsMap.get(keys[i]);
        activity.handler.sendMessage(message);
    }

    public final void onNothingSelected(AdapterView adapterview) {
    }
}
