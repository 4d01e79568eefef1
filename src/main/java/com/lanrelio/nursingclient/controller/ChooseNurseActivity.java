/*
 * Lists the nurses available for a booking. It parses the "obj" extra, copies its "response" array
 * into a list of JSON objects, and hands that list with the ListView to ChoosePeopleAdapter, which
 * handles the choice.
 */
package com.lanrelio.nursingclient.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.ChoosePeopleAdapter;
import com.lanrelio.nursingclient.util.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择家护师: lists the nurses free for the booking ("obj" = the nurseOrder.action answer);
 * ChoosePeopleAdapter returns the chosen one as "nurseid"/"nurseName" (result 7).
 */
public class ChooseNurseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, ChooseNurseActivity.class);
		setContentView(R.layout.activity_choose_nurse);
		btnBack = (LinearLayout) findViewById(R.id.backLayout);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("选择家护师");
		// Stays empty, or only partly filled, when "obj" cannot be parsed or lacks the "response"
		// array. The error is only logged, so the screen then shows fewer rows or none.
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONArray nurses = new JSONObject(getIntent().getStringExtra("obj")).getJSONArray("response");
			for (int i = 0; i < nurses.length(); i++) {
				list.add(nurses.getJSONObject(i));
			}
		} catch (JSONException e) {
			Trace.e("ChooseNurseActivity  " + e);
		}
		ListView people_list = (ListView) findViewById(R.id.people_list);
		people_list.setAdapter(new ChoosePeopleAdapter(this, list, people_list));
	}
}
