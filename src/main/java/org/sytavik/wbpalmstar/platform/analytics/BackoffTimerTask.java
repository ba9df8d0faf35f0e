/*
 * Timer task that polls the push service on each run and then widens the service's polling
 * interval by one step. After each change it asks the service to reschedule.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import java.util.TimerTask;

import org.sytavik.wbpalmstar.platform.push.PushService;

public final class BackoffTimerTask
extends TimerTask {
    final PushService service;

    public BackoffTimerTask(PushService service) {
        this.service = service;
    }

    // Lengthens the interval step by step up to two hours
    @Override
    public final void run() {
        // The poll runs on every tick, before any interval change and whatever the outcome of the
        // checks below.
        PushService.poll(this.service);
        // The first step, from 120000 to 900000, happens only while the service is active; an
        // inactive service at 120000 matches no branch and keeps that interval.
        if (this.service.active && this.service.interval == 120000) {
            this.service.interval = 900000;
            // It reschedules only when the interval has changed.
            PushService.reschedule(this.service);
        } else if (this.service.interval == 900000) {
            this.service.interval = 1800000;
            PushService.reschedule(this.service);
        } else if (this.service.interval == 1800000) {
            this.service.interval = 3600000;
            PushService.reschedule(this.service);
        } else if (this.service.interval == 3600000) {
            this.service.interval = 7200000;
            PushService.reschedule(this.service);
        }
    }
}
