/*
 * Lists the current user's email accounts and shows the attachment-loading preference, which the
 * user can change. onCreate loads the stored preference index and the account list, builds the
 * views, and then attaches the listeners. Tapping the add button or an account opens another
 * screen. When the user comes back, onResume re-queries the accounts, refills the list that was
 * given to the adapter, and notifies the adapter. The preference is an index into dowloadType. It
 * changes only when the dialog's confirm button is pressed, and that button also saves it.
 */
package com.ue.oa.email.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.jsyc.R;
import com.ue.oa.email.adapter.EmailAccountAdapter;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.dao.EmailPreferenceDAO;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.flow.MeasuredListView;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

public class EmailSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Every layout, view and string id is passed through this shared instance before use, for both
     * lookups and id comparisons.
     */
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private List<EmailAccount> list;
    private MeasuredListView listView;
    private EmailAccountAdapter adapter;
    private EmailDAO dao;
    private TextView textView;
    /**
     * Index into dowloadType (0 to 2) of the selected attachment-loading option. It sets the label
     * text and the dialog's preselected item.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new EmailDAO(this);
        setContentView(utils.getLayoutId(R.layout.email_setting));
        // Order matters: initData must run before initView, which reads index and list. initClick
        // must run after initView, which assigns listView.
        initData();
        initView();
        initClick();
    }

    private void initData() {
        // The stored value is used directly as an array index in initView, so it must lie in 0 to
        // 2.
        index = EmailPreferenceDAO.getAccountSetting(getApplicationContext());
        list = dao.getAccountByUserId(ASFApplication.USER_ID);
    }

    private void initView() {
        TextView title = (TextView) findViewById(utils.getViewId(R.id.titlebar_title));
        textView = (TextView) findViewById(utils.getViewId(R.id.dowload_type));
        listView = (MeasuredListView) findViewById(utils.getViewId(R.id.list_view));
        adapter = new EmailAccountAdapter(this, list);
        textView.setText(dowloadType[index]);
        title.setText(utils.getStringId(R.string.title_setting));
        listView.setAdapter(adapter);
    }

    private void initClick() {
        listView.setOnItemClickListener(this);
        findViewById(utils.getViewId(R.id.alert)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.titlebar_back)).setOnClickListener(this);
        findViewById(utils.getViewId(R.id.add_account)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing ids converted through utils, the same way the views
        // were looked up in initClick.
        if (v.getId() == utils.getViewId(R.id.titlebar_back)) {
            finish();
        } else if (v.getId() == utils.getViewId(R.id.alert)) {
            showDowloadType();
        } else if (v.getId() == utils.getViewId(R.id.add_account)) {
            // The add flag is the string "true", wrapped in a Bundle that is placed under the
            // "data" extra rather than set directly on the intent.
            Bundle bundle = new Bundle();
            bundle.putString("isAdd", "true");
            Intent intent = new Intent();
            intent.putExtra("data", bundle);
            intent.setClass(this, EmailActivity.class);
            startActivity(intent);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes list directly, so list must stay in step with what the adapter
        // shows. onResume keeps it in step by refilling it in place.
        EmailAccount account = list.get(position);
        if (account != null) {
            Intent intent = new Intent(this, EmailAccountActivity.class);
            intent.putExtra("ACCOUNT_ID", account.getId());
            startActivity(intent);
        }
    }

    /**
     * The order of these labels defines the meaning of the saved index: 0, 1 and 2 map to these
     * three entries.
     */
    public static final String[] dowloadType = {"仅在wifi下载", "始终加载", "不加载"};

    private void showDowloadType() {
        // A one-element array lets the anonymous listeners share a mutable pending choice. It
        // starts at the current index, so confirming without tapping keeps the old value.
        final int[] selected = { index };
        AlertDialog mDialog =
                new AlertDialog.Builder(this)
                        .setTitle("附件加载")
                        .setSingleChoiceItems(dowloadType, index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pending choice changes as soon as an item is tapped. Only
                                // the positive button updates index and the label and saves it.
                                selected[0] = which;
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 确定按下后，显示当前选择的选择项
                                index = selected[0];
                                textView.setText(dowloadType[index]);
                                EmailPreferenceDAO.saveAccountSetting(getApplicationContext(), index);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel does nothing, so any pending choice in selected is discarded
                            // with the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();// 创建
        // 显示对话框
        mDialog.show();
    }

    @Override
    protected void onResume() {

        List<EmailAccount> list = dao.getAccountByUserId(ASFApplication.USER_ID);
        // The list is cleared and refilled in place rather than reassigned, so onItemClick and the
        // adapter keep using the same instance.
        this.list.clear();
        this.list.addAll(list);
        // The null guard means a missing adapter only skips the notification and does not throw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
