/*
 * Replaces any running request with a new UpdateRequestTask built with false, unlike the
 * left-button path, which passes true.
 */
package org.sytavik.wbpalmstar.platform.analytics;

final class StartUpdateTask implements Runnable {

	final ErrorDialogHelper	parent;

	private final String	url;

	private final UpdateInfo	info;

	StartUpdateTask(ErrorDialogHelper parent, String url, UpdateInfo info) {
		this.parent = parent;
		this.url = url;
		this.info = info;
	}

	@Override
	public final void run() {
		if (parent.requestTask != null) {
			parent.requestTask.cancel(true);
			parent.requestTask = null;
		}
		parent.requestTask = new UpdateRequestTask(parent, false);
		// Update types 0 and 2 pass only the URL; any other type also passes the save path and
		// file name from info.
		if (parent.updateType == 0 || parent.updateType == 2) {
			parent.requestTask.execute(new Object[] { url });
		} else {
			parent.requestTask.execute(new Object[] { url, info.savePath,
					info.fileName });
		}
	}
}
