/*
 * Shows one notice's title and content from Intent extras and records its id in the
 * external-storage text file that InformActivity reads. A background thread rereads the file into
 * con, which replaces the id list passed in the extras when the file opens. It then appends the id
 * through print only when con does not already hold it, so an id already in the file is not
 * written again. The thread sets path before calling print, which builds its file name from that
 * field.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class InformDetailActivity extends BaseActivity {

	private TextView tongzhi, body;
	private String title, id;
	private String bodytxt;
	private LinearLayout btnBack;
	private ArrayList<JSONObject> list;
	private ArrayList<String> con;
	private int position;
	private ImageView circle;
	private File sd;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, InformDetailActivity.class);
		setContentView(R.layout.inform_detail);

		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("公司通知");
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		tongzhi = (TextView) findViewById(R.id.tongzhi);
		body = (TextView) findViewById(R.id.neirong);
		Intent i = getIntent();
		// The strings were put with putExtra(String, String), so reading them as Serializable and
		// casting back to String works.
		title = (String) i.getSerializableExtra("title");
		bodytxt = (String) i.getSerializableExtra("noticecontent");
		id = (String) i.getSerializableExtra("noticeid");
		con = i.getStringArrayListExtra("con");
		// The field's default 0 is the fallback when no position extra is present.
		position = i.getIntExtra("position", position);
		try {

			tongzhi.setText(title);
			body.setText(bodytxt);

			// File reading and writing run off the UI thread. The surrounding try covers only
			// setting the text and starting the thread, not the code inside run.
			new Thread() {
				@Override
				public void run() {
					sd = Environment.getExternalStorageDirectory();
					path = sd.getPath() + "/nott";
					String path1 = path + "no.txt";
					ReadTxtFile(path1);
					Log.i("id", "" + id);
					Log.i("po", "" + position);
					Log.i("con", "" + con);

					if (!con.contains(id)) {
						print(id);
						Log.i("没有一样的要录入", "没有一样的要录入");
					}

				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Works like InformActivity.ReadTxtFile but fills con. The list is replaced only after the
	 * file opens, so a missing file leaves the list from the Intent in place.
	 */
	public ArrayList<String> ReadTxtFile(String strFilePath) {
		String path = strFilePath;
		// 打开文件
		File file = new File(path);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (file.isDirectory()) {
			Log.d("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					con = new ArrayList<String>();
					// 分行读取
					while ((line = buffreader.readLine()) != null) {

						con.add(line);
					}
					inputreader.close();
					buffreader.close();
					instream.close();
				}
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			} catch (Exception e) {
				Log.d("TestFile", e.getMessage());
			}
		}

		return con;
	}

	/**
	 * Appends id and a newline in append mode; path stays null until the thread in onCreate sets
	 * it.
	 */
	public void print(String id) {

		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			fw = new FileWriter(path + "no.txt", true);
			bw = new BufferedWriter(fw);
			String myreadline = id + "\n";
			bw.write(myreadline);

			bw.flush();
			bw.close();
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (bw != null)
					bw.close();
				if (fw != null)
					fw.close();
			} catch (IOException e1) {
			}
		}
	}

}
