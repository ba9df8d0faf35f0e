/*
 * Shows an HTML form in the WebView supplied by WebViewFragment and builds the popup action menu
 * for it. onCreateView runs a fixed order of steps. It reads XFORM_PARAMS and ARGUMENTS from the
 * activity intent and finds the container and blank page. It then registers the WebView with
 * TopsecVPNManager and exposes an XFormActions object to page script as "ASFActions". Last, it
 * queues an XFormFormTaskItem on the shared TaskPoolExecutor. loadPage and loadMenu take the HTML
 * and the Actions, and onDestroy unregisters and destroys the WebView.
 */
package com.ue.oa.xform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.view.webView.WebViewFragment;
import com.ue.asf.xform.entity.Actions;
import com.ue.jsyc.R;
import com.ue.oa.module.connection.topsec.TopsecVPNManager;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.XFormActivity;
import com.ue.oa.xform.menu.XFormMenu;
import com.ue.oa.xform.misc.XFormActions;
import com.ue.oa.xform.misc.XFormHelper;
import com.ue.oa.xform.task.XFormFormTaskItem;

import xsf.util.StringHelper;

public class XFormFormFragment extends WebViewFragment {
    
    private static ResourceUtils utils = ResourceUtils.getInstance();

    private TaskItem xformTaskItem;
    private TaskPoolExecutor taskExecutor;
    private LayoutInflater inflater;
    private ViewGroup webViewContainer;
    public boolean formExist = false;
    private View blankPage;
    private Bundle xformParams;
    private Bundle requestExtras;

    private boolean readOnly;
    private boolean isInputview;

    private String formId;
    private String pid;
    private String pnid;

    private XFormMenu popupMenu;

    /**
     * Static, so it is shared by every instance; initOther resets it to false each time a form
     * view is created.
     */
    public static boolean OPINION_SENT = false;

    public XFormFormFragment() {
        // Layout and WebView ids resolved through ResourceUtils are handed to the base class,
        // which makes webView usable after super.onCreateView.
        super(utils.getLayoutId(R.layout.xform_form), utils.getViewId(R.id.webview));
        this.taskExecutor = TaskPoolExecutor.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = super.onCreateView(inflater, container, savedInstanceState);
            // Parameters are read first because initWebView and initForm pass xformParams,
            // requestExtras and formId along.
            initParameters();
            initUI(view);
            initWebView();
            initForm();
            initOther();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initWebView() {
        // Registration is paired with removeProxyWebView in onDestroy.
        TopsecVPNManager.addProxyWebView(webView);
        if (getActivity() != null) {
            // With no activity attached, xformActions stays null and no script interface is added.
            xformActions = new XFormActions(this, webView, xformParams, requestExtras);
            // 给html的js接口添加一个ASFActions对象，支持js调用主动触发此对象下的方法
            // XFormActions在javascript中通过一个'ASFActions'调用
            webView.addJavascriptInterface(xformActions, "ASFActions");
        }
    }

    private void initOther() {
        XFormFormFragment.OPINION_SENT = false;
    }

    public void initForm() {
        // A new task item is built on each call, so refresh queues a fresh load with the current
        // formId.
        this.xformTaskItem = new XFormFormTaskItem(this, formId, xformParams, requestExtras);
        this.taskExecutor.execute(xformTaskItem);
    }

    public void refresh() {
        this.initForm();
    }

    private void initParameters() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            xformParams = intent.getBundleExtra("XFORM_PARAMS");
            if (xformParams != null) {
                // formId falls back to an empty string, while PID and PNID stay null when absent.
                this.formId = xformParams.getString("FORMID", "");
                this.isInputview = xformParams.getBoolean("IS_INPUTVIEW", false);
                this.readOnly = xformParams.getBoolean("READ_ONLY", false);
                this.pid = xformParams.getString("PID");
                this.pnid = xformParams.getString("PNID");
            }
            requestExtras = intent.getBundleExtra("ARGUMENTS");
        }
    }

    private void initUI(View view) {
        webViewContainer = (ViewGroup) view.findViewById(utils.getViewId(R.id.container));
        blankPage = view.findViewById(utils.getViewId(R.id.blankPage));
        if (getActivity() != null) {
            this.inflater = LayoutInflater.from(getActivity());
        }
    }

    private XFormActions xformActions;

    public void afterUserSelect(String controlId, String resultJson) {
        // Passes the result of a user selection for the given control on to the script-facing
        // actions object.
        this.xformActions.afterUserSelect(controlId, resultJson);
    }

    public XFormActions getXFormActions() {
        return this.xformActions;
    }

    public void loadPage(String html) {
        if (StringHelper.isNotNullAndEmpty(html) && webView != null) {
            // The base URL points at the app's assets www folder, so relative references in the
            // HTML resolve there.
            webView.loadDataWithBaseURL("file:///android_asset/www/", html, "text/html", "UTF-8", null);
        } else {
            // Empty HTML swaps in the blank page and hides the WebView, but only when the blank
            // page is not already visible.
            if (blankPage.getVisibility() == View.GONE) {
                blankPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    }

    // 加载导航
    public void loadMenu(Actions actions) {
        if (getActivity() != null) {
            // Caller actions are merged with the ones XFormHelper derives from the parameters, so
            // the menu can appear even when the page supplied none.
            actions = addActions(actions);
            if (actions.size() != 0) {
                if (this.inflater != null) {
                    View btnTask = inflater.inflate(utils.getLayoutId(R.layout.xform_form_menu), null);
                    int width = DensityUtils.dip2px(getActivity(), 145);
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The popup is 145dp wide and shifted 110dp left; at density 2 that is about
                    // 290px wide with an offset of about -220px.
                    int xOffset = -DensityUtils.dip2px(getActivity(), 110);
                    popupMenu = new XFormMenu(getActivity(), btnTask, width, height, actions, this.xformActions);
                    popupMenu.setXOffset(xOffset);
                }
            } else {
                if (getActivity() != null) {
                    // With no actions left, the host is cast to XFormActivity, so this branch
                    // needs that activity type.
                    XFormActivity xformActivity = (XFormActivity) getActivity();
                    xformActivity.hideMenuButton();
                }
            }
        }
    }

    public XFormMenu getPopupMenu() {
        return this.popupMenu;
    }

    private Actions addActions(Actions actions) {
        // Null actions become an empty Actions, so the helper always gets an object.
        return XFormHelper.getActions((actions == null) ? new Actions() : actions, xformParams, requestExtras);
    }

    @Override
    public void onDestroy() {
        TopsecVPNManager.removeProxyWebView(webView);
        // The WebView is detached from its container before being destroyed; this only happens
        // when the container was found in initUI.
        if (webViewContainer != null) {
            webViewContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
