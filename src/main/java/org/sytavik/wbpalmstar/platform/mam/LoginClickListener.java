package org.sytavik.wbpalmstar.platform.mam;

import android.view.View;

/** The form's "登录" button: checks the form and submits it. */
final class LoginClickListener implements View.OnClickListener {
    final PolicyInfoActivity activity;

    LoginClickListener(PolicyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PolicyInfoActivity.submitForm(this.activity);
    }
}
