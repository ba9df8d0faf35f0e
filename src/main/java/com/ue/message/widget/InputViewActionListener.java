/*
 * Callback for InputView actions; in the upload paths, returning true lets InputView go on with
 * its upload or toast.
 */
package com.ue.message.widget;

import xsf.Result;

public abstract class InputViewActionListener {

    public abstract boolean onAction(int actionCode, Result result);
}
