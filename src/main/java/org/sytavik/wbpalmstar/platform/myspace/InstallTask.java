/*
 * Wraps the base install task so a MySpaceView tracks it and records its outcome. It joins the
 * owner's running tasks on pre-load and leaves them on cancel or completion. A non-null background
 * result is saved as the install path for the current user and then reported on a separate thread.
 */
package org.sytavik.wbpalmstar.platform.myspace;

import android.widget.GridView;
import android.widget.Toast;

import org.sytavik.wbpalmstar.base.cache.MyAsyncTask;

final class InstallTask extends BaseInstallTask {

    final MySpaceView owner;
    private final AppInfo.InstallInfo installInfo;

    InstallTask(MySpaceView owner, AppInfo.InstallInfo appInfo, GridView gridView, AppInfo.InstallInfo installInfo) {
        super(appInfo, gridView);
        this.owner = owner;
        this.installInfo = installInfo;
    }

    @Override
    public final void handleOnPreLoad(MyAsyncTask task) {
        super.handleOnPreLoad(task);
        owner.runningTasks.addTask(this);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // A non-null result from the base step is cast to String as the install path; null counts
        // as a failed install.
        Object result = super.doInBackground(params);
        if (result != null) {
            installInfo.installPath = (String) result;
            installInfo.isInstalled = true;
            owner.installStore.saveInstallInfo(owner.currentUser.id, installInfo);
            // report the installation in the background
            (new ReportInstallInfoThread(this, "SoTowerMobile-MySpaceReportInstallInfo", installInfo)).start();
        }
        return result;
    }

    @Override
    public final void handleOnCanceled(MyAsyncTask task) {
        super.handleOnCanceled(task);
        owner.runningTasks.removeTask(this);
        // A cancelled install drops the app's grid item, just as a failed one does below.
        owner.appAdapter.removeItem(installInfo.getAppId());
    }

    @Override
    public final void handleOnCompleted(MyAsyncTask task, Object result) {
        super.handleOnCompleted(task, result);
        owner.runningTasks.removeTask(this);
        // On failure the app's item is removed, the grid is laid out again and a short toast is
        // shown.
        if (result == null) {
            owner.appAdapter.removeItem(installInfo.getAppId());
            owner.gridView.requestLayout();
            Toast.makeText(owner.getContext(), "\u5B89\u88C5\u5931\u8D25", Toast.LENGTH_SHORT).show();
        }
    }
}
