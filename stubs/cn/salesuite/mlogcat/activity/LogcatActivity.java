/*
 * Stand-in for the mlogcat class cn.salesuite.mlogcat.activity.LogcatActivity: lists this
 * process's log lines (read with "logcat -d") in a plain ListView.
 */
package cn.salesuite.mlogcat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogcatActivity extends Activity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> lines = readLog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(new ArrayAdapter<String>(LogcatActivity.this,
								android.R.layout.simple_list_item_1, lines));
						listView.setSelection(lines.size() - 1);
					}
				});
			}
		}).start();
	}

	/**
	 * "threadtime" lines read "date time pid tid level tag: message"; only this pid's are kept.
	 */
	private static List<String> readLog() {
		List<String> lines = new ArrayList<String>();
		String pid = String.valueOf(Process.myPid());
		try {
			java.lang.Process logcat = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-v", "threadtime" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+", 4);
				if (fields.length == 4 && fields[2].equals(pid)) {
					lines.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			lines.add(e.toString());
		}
		return lines;
	}
}
