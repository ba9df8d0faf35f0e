package com.ue.asf.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ue.asf.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览: picks a file (action com.ue.asf.filebrowser.SELECT_FILE_ACTION) or a directory
 * (com.ue.asf.filebrowser.SELECT_DIRECTORY_ACTION), starting at the storage's root. A file is
 * returned as filePathRet, with the caller's UPLOAD_PARAMS handed back; a directory as
 * directoryPathRet and as bundleKey (DIRECTORY, and DOWNLOAD_URL and FILE_NAME from the caller's
 * "result" bundle).
 */
public class FileBrowserActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private boolean selectDirectory;

	private File current;

	private final List<File> files = new ArrayList<File>();

	private ArrayAdapter<String> adapter;

	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		selectDirectory = "com.ue.asf.filebrowser.SELECT_DIRECTORY_ACTION".equals(getIntent().getAction());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		layout.addView(pathView);
		if (selectDirectory)
		{
			Button select = new Button(this);
			select.setText("选择此目录");
			select.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					returnDirectory();
				}
			});
			layout.addView(select);
		}
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		layout.addView(listView);
		setContentView(layout);

		show(Environment.getExternalStorageDirectory());
	}

	/**
	 * Lists the directory: ".." for its parent, then its directories, then (when picking a file)
	 * its files.
	 */
	private void show(File dir)
	{
		current = dir;
		pathView.setText(dir.getAbsolutePath());
		files.clear();
		adapter.clear();
		if (dir.getParentFile() != null)
		{
			files.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] children = dir.listFiles();
		if (children != null)
		{
			Arrays.sort(children);
			for (File child : children)
			{
				if (child.isDirectory())
				{
					files.add(child);
					adapter.add(child.getName() + "/");
				}
			}
			for (File child : children)
			{
				if (child.isFile() && !selectDirectory)
				{
					files.add(child);
					adapter.add(child.getName());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		File file = files.get(position);
		if (file.isDirectory())
		{
			show(file);
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("com.ue.asf.filebrowser.filePathRet", file.getAbsolutePath());
			data.putExtra("UPLOAD_PARAMS", getIntent().getBundleExtra("UPLOAD_PARAMS"));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void returnDirectory()
	{
		Intent data = new Intent();
		data.putExtra("com.ue.asf.filebrowser.directoryPathRet", current.getAbsolutePath());
		Bundle bundle = new Bundle();
		bundle.putString("DIRECTORY", current.getAbsolutePath());
		Bundle request = getIntent().getBundleExtra("result");
		if (request != null)
		{
			bundle.putString("DOWNLOAD_URL", request.getString("url"));
			bundle.putString("FILE_NAME", request.getString("fileName"));
		}
		data.putExtra("com.ue.asf.filebrowser.bundleKey", bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
