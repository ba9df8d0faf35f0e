/*
 * Shows a WebView inside a layout container, loads the page given by the URL argument, and
 * detaches and destroys the WebView when the fragment is destroyed.
 */
package com.ue.oa.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ue.asf.view.webView.WebViewFragment;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;

/**
 *  销毁时移除并释放webview
 *
 */

public class WebFragment extends WebViewFragment {
    private String TAG = WebFragment.class.getSimpleName();
    private ViewGroup webViewcontainer;

    public WebFragment() {
        // Passes the layout id and WebView id to WebViewFragment; the webView used below is
        // inherited from it.
        super(ResourceUtils.getInstance().getLayoutId(R.layout.webview_fragment),ResourceUtils.getInstance().getViewId(R.id.webview));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments no page is loaded.
        if (args != null) {
            // 要链接的网址
            String url = args.getString("URL");
            webView.loadUrl(url);
        }
        webViewcontainer = (ViewGroup)view.findViewById(ResourceUtils.getInstance().getViewId(R.id.container));
        return view;
    }

    @Override
    public void onStop() {
        Log.d(TAG, "WebFragment onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its container before destroy so it is detached first; the
        // checks skip cleanup when onCreateView never found the container or the view.
        if(webViewcontainer != null && webView != null){
            webViewcontainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        Log.d(TAG, "WebFragment onDestroy()");
        super.onDestroy();
    }
}
