package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** Updates the widget with the patch the server offers: asks first when needConfirm, then downloads it. */
public class WidgetPatchUpdate {

	public static void updateWidget(final Context context, final EMMStartReportResVO emmStatus, final EMMThread thread,
			EUExEMM.EMMHandler handler, final EMMWWidgetData wData) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean needConfirm = Boolean.valueOf(emmStatus.needConfirm);
				final AppUpgradeDialog dialog = needConfirm ? new AppUpgradeDialog(context, thread) : null;
				Runnable download = new Runnable() {
					@Override
					public void run() {
						WidgetPatchDownloadTask task = new WidgetPatchDownloadTask(context, emmStatus, thread, dialog, wData);
						int[] resume = EMMUpgradeUtils.resumeState(context, emmStatus.newAppUrl);
						if (resume != null) {
							task.execute(emmStatus.newAppUrl, resume[0], resume[1]);
						} else {
							task.execute(emmStatus.newAppUrl);
						}
					}
				};
				if (needConfirm) {
					String hints = TextUtils.isEmpty(emmStatus.updateHints) ? EUExUtil.getString("plugin_uexemm_upgrade_msg")
							: emmStatus.updateHints;
					dialog.confirm(hints, Boolean.valueOf(emmStatus.forceUpdate), download);
				} else {
					download.run();
				}
			}
		});
	}
}
