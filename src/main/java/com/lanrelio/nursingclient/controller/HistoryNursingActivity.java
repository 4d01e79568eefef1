/*
 * Shows a nurse's service history as a paged list, loading pages of ten rows in the LoadData task
 * and adding them to one shared list. A load starts when scrolling goes idle, when the footer is
 * tapped, on pull-down refresh (which resets to page 0 and replaces the rows), or from the error
 * screen's refresh button. mMoreProcessing lets only one scroll, footer or pull-down load run at a
 * time and is cleared in onPostExecute. Rows reach the list on the UI thread in onProgressUpdate,
 * and onPostExecute creates the adapter once and adds or removes the footer according to isEnd.
 */
package com.lanrelio.nursingclient.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrelio.nursingclient.BaseActivity;
import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.adapter.NursingHistoryAdapter;
import com.lanrelio.nursingclient.util.HpToast;
import com.lanrelio.nursingclient.util.HttpGetPost;
import com.lanrelio.nursingclient.util.Res;
import com.lanrelio.nursingclient.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryNursingActivity extends BaseActivity implements View.OnClickListener{
	
	private MyListView nursing_list;
	/**
	 * After updatelistView, the adapter holds this same list object, so rows added here appear
	 * once notifyDataSetChanged runs.
	 */
	private List<JSONObject> list;
	private View nur_footer;
	private TextView nur_foot_more;
	private ProgressBar nur_foot_progress;
	private NursingHistoryAdapter adapter;
	private LinearLayout progressLoad,llNetError,ll_load_empty;
	private String nurseid;
	/**
	 * hadFooterView tracks whether nur_footer is attached, so it is never added twice; isPullDown
	 * marks a refresh that restarts at page 0.
	 */
	private boolean hadFooterView = false,isPullDown=false;
	private LinearLayout nur_linearLayout_more;
	private LinearLayout back;
	//返回状态所用到的变量
	private boolean mMoreProcessing;
	/**
	 * nurpage is the zero-based page index sent as pageIndex, and NURCOUNT is the page size of 10.
	 */
	private int nurpage=0,NURCOUNT=10;
	private Button btn_refresh;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this,HistoryNursingActivity.class);
		setContentView(R.layout.history_nursing);
		context=this;
		setView();
		setListener();
	}
	/**
	 * Reset from each reply's isEnd value before the success check.
	 */
	private boolean isEnd;// 是否为最后一页
	
	private void setListener(){
		// 为listview添加滑动监听器
		nursing_list.setOnScrollListener(new NextNurOnScrollListener(mImplContext));
		nursing_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					isPullDown = true;
					new LoadData().execute();
				} else {
					// A load is already running, so this task only waits one second and ends the
					// pull-down animation without fetching anything.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
						protected void onPostExecute(Void result) {
							isPullDown = false;
							nursing_list.onRefreshComplete();
						}
					}.execute();
				}
			}
		});
	    nur_linearLayout_more.setOnClickListener(new View.OnClickListener() {    //下一页，为ListView加载监听器
	    	
	    	@Override
			public void onClick(View v) {
				if (!mMoreProcessing) {
					mMoreProcessing = true;
					// The page is advanced here and rolled back in onProgressUpdate if the fetch
					// fails.
					nurpage++;
					new LoadData().execute();
				}
			}
	    });
	}
	/**
	 * 实例化视图获取值方法
	 */
	private void setView() {
		tvTitle=(TextView) findViewById(R.id.main_head_title);
		tvTitle.setText("服务历史");
		back=(LinearLayout) findViewById(R.id.backLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		list = new ArrayList<JSONObject>();
		nursing_list=(MyListView) findViewById(R.id.nursing_list);
		progressLoad = (LinearLayout) findViewById(R.id.progress_load);
		progressLoad.setVisibility(View.VISIBLE);
		llNetError = (LinearLayout) findViewById(R.id.ll_neterror);
		ll_load_empty=(LinearLayout) findViewById(R.id.ll_load_empty);
		btn_refresh=(Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads whatever page nurpage holds and does not set mMoreProcessing.
				new LoadData().execute();
			}
		});
		nurseid=getIntent().getStringExtra("nurseid");
		System.out.println("--------------nurseid"+nurseid);
		nur_footer = HistoryNursingActivity.this.getLayoutInflater().inflate(R.layout.listview_footer, null);
        nur_linearLayout_more = (LinearLayout) nur_footer.findViewById(R.id.linearLayout_more);

        nur_foot_more   = (TextView) nur_footer.findViewById(R.id.listview_foot_more);
        nur_foot_progress= (ProgressBar) nur_footer.findViewById(R.id.listview_foot_progress);
        nur_footer.setClickable(false);
        // The footer is attached before the first load so that the "more" row exists;
        // onPostExecute removes it once the last page is reached.
        nursing_list.addFooterView(nur_footer);
        hadFooterView = true;
      //异步加载数据
  		new LoadData().execute();
	}
	/**
	 * 填充listview
	 * @param list
	 */
	private void updatelistView(List<JSONObject> list) {
		// onPostExecute passes the list field itself, so the adapter and the activity share one
		// list.
		this.list=list;
		adapter = new NursingHistoryAdapter(HistoryNursingActivity.this,this.list,nursing_list);
		nursing_list.setAdapter(adapter);
	}
	/**
	 * listview的触摸监听
	 */
	class NextNurOnScrollListener extends MyListView {
		public NextNurOnScrollListener(Context context) {
			super(context);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			System.out.println("-----------------走到这里1");
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				System.out.println("-----------------走到这里2");
				// When scrolling goes idle, the next page loads unless the last page was reached
				// or a load is running; on the last page the footer is removed instead.
				if (!isEnd) {
					System.out.println("-----------------走到这里3");
					if (!mMoreProcessing) {
						System.out.println("-----------------走到这里4");
						mMoreProcessing = true;
						nurpage++;
						new LoadData().execute();
					}
				} else {
					nursing_list.removeFooterView(nur_footer);
				}
			}
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backLayout:
				finish();
				break;
		
		}		
	}
	/**
	 * 加载数据的异步方法
	 */
	public class LoadData extends AsyncTask<String,Integer,String>{

		public  String returnResult="";
		private JSONArray jsonArray;
		// 解析出的一页，在UI线程放入list
		private List<JSONObject> rows;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			if(llNetError.getVisibility()==View.VISIBLE){
				llNetError.setVisibility(View.GONE);
			}
			
			// A pull-down resets to page 0 and shows neither loader; later pages show the spinner
			// in the footer, and the first page uses the full-screen loader.
			if (isPullDown) {
				nurpage=0;
			}else{
				if(nurpage>0){
					nur_foot_more.setText(R.string.load_ing);
					nur_foot_progress.setVisibility(View.VISIBLE);
				}else{
					progressLoad.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		protected String doInBackground(String... input) {
			// Codes used here: 1 for success, -1 for no data or another server failure, and -3 for
			// a connection error, a failure marker, or any exception, including bad JSON.
			int resultcode=-3;
			//获取json数据
			try{
				HttpGetPost httpgetpost=new HttpGetPost(mImplContext);
				// The page is chosen by pageIndex and pageSize, for example
				// pageIndex=2&pageSize=10 for the third page.
				returnResult=httpgetpost.getContent("http://203.0.113.10:8081/NBBT/rest/client/nurses/findNurseInfoHistory.action?"+ "nurseId="+nurseid+"&pageIndex="+nurpage+"&pageSize="+NURCOUNT,1);
				System.out.println("列表       returnResult:"+returnResult);
				if(returnResult.equals("connectionerror")){
					resultcode=-3;
					//成功并有返回值
				}else if( !returnResult.contains("\"result\":\"failure\"")){
					System.out.println("成功了1");
					JSONObject jo=new JSONObject(returnResult);
					// optInt defaults to 1, so {"isEnd":0} gives false, while a reply without the
					// field counts as the last page.
					isEnd=!(jo.optInt("isEnd", 1)==0);
					if(Res.isSuccess(jo)){
						resultcode=1;
						String jsons=jo.optString("response");
						System.out.println(jsons);
						System.out.println(jo.getString("status"));
						// Rows are parsed only when status is "1"; otherwise rows stays null and
						// the list is left unchanged, although the code is still 1.
						if (jo.getString("status").equals("1")) {
							jsonArray = new JSONArray(jsons);
							rows = new ArrayList<JSONObject>();
							System.out.println("---------------list开始"+rows.toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								rows.add((JSONObject) jsonArray.get(i));
							}
							System.out.println("---------------list结束"+rows.toString());
						}
						//无数据
					}else if(Res.isNoData(jo)){
						resultcode=-1;
						//其他
					}else{
						resultcode=-1;
						
					}
				}else{
					resultcode=-3;
				}
			}catch(Exception e){
				resultcode=-3;
			}
			// Rows are handed to the UI thread through onProgressUpdate, so list and adapter are
			// only changed there.
			publishProgress(resultcode);

			return returnResult;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			System.out.println("-----------------一切正常吗");
			nur_foot_more.setText(R.string.load_more);
			nur_foot_progress.setVisibility(View.GONE);
			progressLoad.setVisibility(View.GONE);
			// For example, if page 3 fails, nurpage drops to 2, and the next scroll raises it back
			// to 3.
			if (values[0] < 0 && nurpage > 0) {
				// 后续页失败：保留已显示的行，下次重新请求同一页
				nurpage--;
				return;
			}
		
			if(values[0]==1){
				if (rows != null) {
					// A refresh replaces the rows; any other page appends to them.
					if (isPullDown)
						list.clear();
					list.addAll(rows);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				System.out.println("---------------可以显示");
				System.out.println(list.toString());
				if(list.isEmpty()){
					System.out.println("--------------这里呢");
					// Because this runs on the UI thread, it posts a second update with -1 that
					// runs after this one, so the list made visible below is then hidden behind
					// the empty view.
					publishProgress(-1);
				}
				nursing_list.setVisibility(View.VISIBLE);
				
			}else if(values[0]==-1){
				nursing_list.setVisibility(View.GONE);
				ll_load_empty.setVisibility(View.VISIBLE);
				HpToast.showMessageBottom(context,"无数据");
			}else if(values[0]==-2){
				nursing_list.setVisibility(View.GONE);
				HpToast.showMessageBottom(context,"解析错误");
			}else if(values[0]==-3){
				nursing_list.setVisibility(View.GONE);
				llNetError.setVisibility(View.VISIBLE);
			}else if(values[0]==-43){
				nursing_list.setVisibility(View.GONE);
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no rows, the adapter and footer are left alone, keeping the empty or error view
			// set in onProgressUpdate.
			if (list != null && list.size() > 0) {
				// The adapter is created on the first non-empty load; later loads rely on
				// notifyDataSetChanged.
				if (adapter == null){
					updatelistView(list);
				}
				if (isEnd) {
					nursing_list.removeFooterView(nur_footer);
					hadFooterView=false;
				} else {
					if (!hadFooterView) {
						nursing_list.addFooterView(nur_footer);
						hadFooterView = true;
					}
				}
				adapter.notifyDataSetChanged();
			}
			if (isPullDown) {
				isPullDown = false;
				nursing_list.onRefreshComplete();
			}
			// Cleared last, so a new load can start only after the footer and refresh state have
			// been updated.
			mMoreProcessing = false;
		}
	}
	
}
