/*
 * Event listener that reacts only to event code 3. For that code it shows the session's error
 * dialog if one exists, and when the session's activity is an EBrowserActivity it passes the
 * stored event data to it.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExEventListener;

final class EventForwarder
implements EUExEventListener {
    final ApiPaths session;

    EventForwarder(ApiPaths session) {
        this.session = session;
    }

    @Override
    public final boolean onEvent(int what) {
        if (3 == what && this.session.errorDialog != null) {
            this.session.errorDialog.show();
            if (this.session.activity instanceof EBrowserActivity) {
                ((EBrowserActivity)this.session.activity).handleEventData(this.session.eventData);
            }
        }
        // Returns false for every event, code 3 included.
        return false;
    }
}
