/*
 * Lists company notices fetched over HTTP and hands that list, together with ids read from a text
 * file on external storage, to InformAdapter. onCreate makes sure the storage directory and file
 * exist, then runs LoadData. LoadData's background step turns the response into a result code, and
 * its progress callback does all UI work for that code. InformDetailActivity appends a notice id
 * to the file when the id is not yet listed, and tapping a row passes the notice and the current
 * id list to that screen. A failed connection offers a refresh button that reloads through
 * onRestart.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.InformAdapter;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UserContext;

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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformActivity extends BaseActivity {

	private ListView informList;
	private List<JSONObject> list;
	private TextView tvTitle;
	private LinearLayout progressLoad, ll_load_empty, contentLayout,
			llNetError;
	private UserContext ctx;
	private Context context;
	private Button btn_refresh;
	private InformAdapter adapter;
	private List<String> listId;
	private ImageView circle;
	private Handler readHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, InformActivity.class);
		setContentView(R.layout.activity_inform);

		informList = (ListView) findViewById(R.id.inform);

		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("公司通知");
		contentLayout = (LinearLayout) findViewById(R.id.infor_list);
		llNetError = (LinearLayout) findViewById(R.id.infor_neterror);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		progressLoad = (LinearLayout) findViewById(R.id.infor_loading);
		ll_load_empty = (LinearLayout) findViewById(R.id.infor_load_empty);
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		circle = (ImageView) findViewById(R.id.circle);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// sd and path are kept in fields because print builds its file name from path.
		sd = Environment.getExternalStorageDirectory();
		path = sd.getPath() + "/nott";

		File file = new File(path);
		if (!file.exists()) {

			file.mkdir();
		}
		// No separator is added, so the file is named "nottno.txt" beside the directory, not
		// inside it. LoadData and InformDetailActivity build the same string and must stay in step
		// with this one.
		String path1 = path + "no.txt";
		File file1 = new File(path1);
		if (!file1.exists()) {
			try {
				// A newly created file gets the line "txt" first, so that line is read back along
				// with the notice ids.
				file1.createNewFile();
				print("txt");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadData();
		setListeners();

	}

	private void loadData() {
		new LoadData().execute();
	}

	/**
	 * A new task object is created for each load, as an AsyncTask instance runs only once. Results
	 * reach the UI through publishProgress; onPostExecute does nothing.
	 */
	public class LoadData extends AsyncTask<String, Integer, String> {
		/**
		 * Raw response text, kept for logging in onProgressUpdate.
		 */
		public String returnResult = "";
		private HashMap<String, String> params = new HashMap<String, String>();
		/**
		 * Parsed response, set on the background thread and read in onProgressUpdate, which runs
		 * only after publishProgress below.
		 */
		private JSONObject all;
		private JSONArray notices;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLoad.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);

		}

		@Override
		protected String doInBackground(String... input) {

			// Result codes: 0 means status 1; -1 means the failure marker or any other status; -2
			// means a JSON error; -3 means a connection error or any other exception. For example,
			// a "status" of "abc" throws NumberFormatException, which the inner catch does not
			// handle, so it ends as -3.
			int result = -10;
			try {

				returnResult = new HttpGetPost(mImplContext)
						.getContent(
								"http://203.0.113.10:8081/NBBT/rest/messages/messagesCompanyNews.action?type=02,03",
								1);
				Trace.d("returnResult==11111111111111==>" + returnResult);
				// The whole response equal to "connectionerror" is tested before the failure
				// marker.
				if (returnResult.equals("connectionerror")) {
					result = -3;
				} else if (returnResult.contains("\"result\":\"failure\"")) {
					result = -1;
				} else {

					try {
						Log.i("111", "111");
						all = new JSONObject(returnResult);
						int status = -10;

						if (all != null) {
							Log.i("222", "222");
							status = Integer.parseInt(all
									.getString("status"));
						}

						if (status == 1) {
							Log.i("333", "333");
							result = 0;

						} else {
							Log.i("4444", "4444");
							result = -1;
						}

					} catch (JSONException e) {
						result = -2;
						e.printStackTrace();
					}

				}

			} catch (Exception e) {
				Log.i("没有网络怎么办2", "没有网络2");
				result = -3;
			}

			// Publishing the code lets onProgressUpdate handle it on the UI thread.
			publishProgress(result);
			return returnResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (values[0] == 0) {
				Log.i("returnResult", "" + returnResult);
				try {

					// A missing or malformed "response" is caught below. In that case list may
					// hold only the entries read so far, or keep its earlier value if the
					// exception came before it was replaced.
					notices = all.getJSONArray("response");

					list = new ArrayList<JSONObject>();
					listId = new ArrayList<String>();
					for (int i = 0; i < notices.length(); i++) {
						JSONObject jsonObj = (JSONObject) notices.get(i);
						String id_String = jsonObj.optString("noticeid");

						list.add(jsonObj);
						listId.add(id_String);
						Log.i("添加成功", "添加成功");
					}
					Log.i("list", "" + list + "");

					for (int i = 0; i < list.size(); i++) {
						Log.i("list[i]", "" + list.get(i) + "");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The file is reread on every successful load, so ids appended by the detail
				// screen since the last load are included.
				sd = Environment.getExternalStorageDirectory();
				path = sd.getPath() + "/nott";
				String path1 = path + "no.txt";
				ReadTxtFile(path1);
				Log.i("能读出来吗", "" + localFileIdList + "");
				// Both arguments are this activity's own fields.
				updateListView(list, localFileIdList);

			} else if (values[0] == -1) {
				// The -1 and -2 codes differ only in the toast text, and neither changes
				// llNetError.
				progressLoad.setVisibility(View.GONE);
				ll_load_empty.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				HpToast.showMessageBottom(mImplContext, "未找到相关数据");

			} else if (values[0] == -2) {

				progressLoad.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				ll_load_empty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(mImplContext, "解析数据错误");
			} else if (values[0] == -3) {

				contentLayout.setVisibility(View.GONE);
				progressLoad.setVisibility(View.GONE);
				llNetError.setVisibility(View.VISIBLE);
				// The listener is attached again on each -3 code. onRestart hides the error layout
				// and starts a new load.
				btn_refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRestart();
					}
				});

			}
		}

		@Override
		protected void onPostExecute(String returnResult) {
			super.onPostExecute(returnResult);

		}

	}

	private ArrayList<String> localFileIdList = new ArrayList<String>();

	private String path;
	private File sd;

	/**
	 * Replaces localFileIdList with the lines of the file. A directory, a missing file or a read
	 * error leaves the previous value unchanged, at first an empty list. The same value is also
	 * returned.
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
					localFileIdList = new ArrayList<String>();
					// 分行读取
					while ((line = buffreader.readLine()) != null) {

						localFileIdList.add(line);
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

		return localFileIdList;
	}

	/**
	 * Appends id and a newline to the same file name that ReadTxtFile reads, so path must already
	 * be set, as onCreate does before its first call. An IOException is printed and the writers
	 * are closed; nothing is reported to the caller.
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

	private void setListeners() {

		// position indexes list, the list last given to updateListView and the adapter. A missing
		// title, noticecontent or noticeid makes getString throw, and the detail screen is then
		// not started.
		informList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					Intent i = new Intent(InformActivity.this,
							InformDetailActivity.class);

					i.putExtra("title", list.get(position).getString("title")
							+ "");
					 Log.i("title", ""+list.get(position).getString("title")
					 + "");
					i.putExtra(
							"noticecontent",
							list.get(position).getString("noticecontent") + "");
					i.putExtra("noticeid",
							list.get(position).getString("noticeid") + "");

					i.putExtra("position",position);
					// con carries the ids known so far; the detail screen rereads the file itself
					// before deciding whether to append.
					i.putStringArrayListExtra("con",
							localFileIdList);
					startActivity(i);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onRestart() {
		super.onRestart();
		contentLayout.setVisibility(View.GONE);
		progressLoad.setVisibility(View.VISIBLE);
		llNetError.setVisibility(View.GONE);
		loadData();
	}

	/**
	 * Stores both lists and builds a new adapter on each call, replacing the previous one.
	 */
	public void updateListView(List<JSONObject> list,
			ArrayList<String> localFileIdList) {

		this.list = list;
		this.localFileIdList = localFileIdList;

		progressLoad.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		adapter = new InformAdapter(this, list, localFileIdList, informList);

		informList.setAdapter(adapter);
	}

}
