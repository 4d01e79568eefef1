/*
 * Fetches the list of common questions with a Volley GET and shows each entry's title and answer
 * in a ListView. onCreate binds the views before httpget, so listView exists when the response
 * arrives. The request sends token and userId headers from GlobalBuffer. An unsuccessful reply,
 * bad JSON and a network error all show the same "no questions" toast. QuestionAdapter renders a
 * list of maps keyed by title and noticecontent.
 */
package com.lanrelio.nursingclient.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.util.DialogTool;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QuestionActivity extends BaseActivity {
	private TextView title;
	private LinearLayout back;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, QuestionActivity.class);
		setContentView(R.layout.activity_question);
		setBodyView();
		httpget();
	}

	private void setBodyView() {
		title = (TextView) findViewById(R.id.main_head_title);
		title.setText("常见问题");
		back = (LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_question);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.question, menu);
		return true;
	}

	/**
	 * The loading dialog is shown before the request is queued and is dismissed in both the
	 * success and the error listener.
	 */
	private void httpget() {
		final Dialog progressDialog = DialogTool.getQueryLoadingDialog(this);
		progressDialog.show();
		StringRequest sr = new StringRequest(Request.Method.GET,
				"http://203.0.113.10:8081/NBBT/rest/messages/messagesQuestion.action?type=02,03",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							Trace.e("QuestionActivity---------    " + response);
							JSONObject jo = new JSONObject(response);
							// After Res.isSuccess the body is parsed again through JSONTokener.
							// getJSONArray throws when "response" is missing or is not an array,
							// and the catch below turns that into the toast.
							if (Res.isSuccess(jo)) {
								JSONTokener jsonParser = new JSONTokener(response);
								JSONObject jo_q = (JSONObject) jsonParser.nextValue();
								JSONArray ja = jo_q.getJSONArray("response");
								String ja_questio = ja.toString();
								if (ja_questio.equals("null") || !TextUntil.isValidate(ja_questio)) {
									UIHelper.showMyToast(QuestionActivity.this, "没有常见问题信息");
								} else {
									List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
									// One map per array element. optString gives "" for a missing
									// key, so each row gets strings and never null.
									for (int i = 0; i < ja.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jo_map = ja.getJSONObject(i);
										map.put("title", jo_map.optString("title"));
										map.put("noticecontent", jo_map.optString("noticecontent"));
										list.add(map);
									}
									listView.setAdapter(new QuestionAdapter(QuestionActivity.this, list));
								}
							} else {
								UIHelper.showMyToast(QuestionActivity.this, "没有常见问题信息");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.showMyToast(QuestionActivity.this, "没有常见问题信息");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						UIHelper.showMyToast(QuestionActivity.this, "没有常见问题信息");
						Trace.e(error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", GlobalBuffer.token);
				params.put("userId", GlobalBuffer.userId);
				return params;
			}
		};
		// A 10 s timeout with one retry. With multiplier 1.0 the timeout grows by itself, so the
		// first attempt waits 10000 ms and the retry 20000 ms.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		GlobalBuffer.getRequestQueue().add(sr);
	}

	/**
	 * Wraps the parsed list without copying it. getItemId returns the position, so ids follow list
	 * order.
	 */
	public class QuestionAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;

		public QuestionAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Stored as the row's tag, so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public TextView tv_question;
			public TextView tv_answer;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to recycle; otherwise its holder is
			// taken back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listview_question, null);
				viewHolder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
				viewHolder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The casts hold because every value put in the map came from optString.
			viewHolder.tv_question.setText((String) data.get(position).get("title"));
			viewHolder.tv_answer.setText((String) data.get(position).get("noticecontent"));
			return convertView;
		}
	}

}
