/*
 * Shows each entry of list2 as a rental row with name, subtotal and quantity, with buttons to
 * delete the entry or change its quantity. The quantities are stored as a JSON array string under
 * the same GlobalBuffer "EqArray" key that the equipment adapter uses. Each handler parses the
 * string, edits the entry whose "deviceid" matches the row, stores the array again and calls
 * RentActivity.setView() to rebuild the screen. Row objects need "deviceid", "devicename",
 * "price", "count" and "numperorder".
 */
package com.lanrelio.nursingclient.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;
import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.controller.RentActivity;
import com.lanrelio.nursingclient.util.UIHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentExpendableAdapter extends BaseAdapter {
	private RentActivity context;
	/**
	 * Passed in and kept but never read: getCount, getItem and the handlers all use list2.
	 */
	private List<JSONObject> list;
	/**
	 * Source of the rows; the delete handler also removes entries from it.
	 */
	private List<JSONObject> list2;

	private ListView expendable;

	// 布局装载器对象
	private LayoutInflater inflater;

	/**
	 * Reassigned on every getView call, so it refers to the views of the row bound last.
	 */
	private ViewHolder holder;

	// 适配器的构造函数，把上下文对象和要绑定的数据传递进来
	public RentExpendableAdapter(RentActivity context, List<JSONObject> list, List<JSONObject> list2,
			ListView expendable) {
		Log.i("111","111");
		this.context = context;
		this.list = list;
		this.list2 = list2;
		this.expendable = expendable;

		this.inflater = LayoutInflater.from(context);
	}

	// 必须重写的方法，获取集合的长度，即要显示的item数量
	@Override
	public int getCount() {
		return list2.size();
	}

	// 必须重写的方法，根据集合中的位置获取该位置的对象
	@Override
	public Object getItem(int position) {
		return list2.get(position);
	}

	// 必须重写的方法，获取当前项的id，这里使用position作为该项的唯一标识
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 必须重写的方法，获取每一项要显示的视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断是否是第一次加载布局，如果是第一次加载，就创建ViewHolder对象来存放item里面的元素
		if (convertView == null) {
			// 得到一个填充器来填充布局
			convertView = inflater.inflate(R.layout.expendable_rent, null);
			// 创建ViewHolder对象
			holder = new ViewHolder();

			// 初始化布局中的对象
			holder.expendable_name = (TextView) convertView
					.findViewById(R.id.expendable_name);

			holder.expendablePrice= (TextView) convertView
					.findViewById(R.id.expendablePrice);

			holder.expendableMoneyUnitIcon = (TextView) convertView
					.findViewById(R.id.expendablePriceMoneyUnitIcon);

			holder.expendable_choose_count = (TextView) convertView
					.findViewById(R.id.expendable_choose_count);

			holder.expendable_reduce= (ImageButton) convertView
					.findViewById(R.id.expendable_reduce);

			holder.expendable_add = (ImageButton) convertView
					.findViewById(R.id.expendable_add);

			holder.delete = (ImageButton) convertView.findViewById(R.id.delete);

			holder.tou_line = convertView.findViewById(R.id.tou_line);

			holder.di_line = convertView.findViewById(R.id.diline);

			holder.line = convertView.findViewById(R.id.line);

			// The divider lines are set only when a view is inflated: the first row shows the top
			// line, and the last row shows the bottom line without the inner separator. Recycled
			// views keep these settings.
			if (position == 0) {
				holder.tou_line.setVisibility(View.VISIBLE);
				Log.i("第一条线","第一条线");
			}
			if (position == list2.size() - 1) {
				holder.di_line.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
			}

			// 设置标识，方便以后重用
			convertView.setTag(holder);
		} else {
			// 已经加载过了的，从缓存中获取ViewHolder来初始化视图
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured by the three listeners, which are attached again on each bind because a
		// recycled view may show a new position.
		final int deletePosition = position;
		// delete
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				try {
					System.out.println("---------能删除哈1");
					JSONArray json = new JSONArray(
							GlobalBuffer.mInstance.getProperty("EqArray"));

					JSONArray newArray = new JSONArray();
					// The id is read before the loop, so entries can be compared while the loop
					// removes from list2.
					String deleteId = list2.get(deletePosition).getString(
							"deviceid");
					// 获得总JSON
					for (int i = 0; i < json.length(); i++) {
						System.out.println("---------能删除哈2");
						JSONObject eq = (JSONObject) json.opt(i);
						String id = eq.optString("deviceid");

						// 每个device核对
						if (id.equals(deleteId)) {
							System.out.println("---------能删除哈3");
							list2.remove(deletePosition);
						} else {
							// Only entries with a different deviceid are copied, so the stored
							// array loses the deleted device when it is written back below.
							newArray.put(eq);
						}

					}
					GlobalBuffer.mInstance.setProperty("EqArray",
							newArray.toString());
					context.setView();
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		});

		// 最多设备数量
		holder.expendable_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {

					JSONArray json = new JSONArray(
							GlobalBuffer.mInstance.getProperty("EqArray"));
					for (int i = 0; i < json.length(); i++) {
						JSONObject eq = (JSONObject) json.opt(i);
						String id = eq.optString("deviceid");
						// Every entry's count is parsed before its id is checked, so a non-integer
						// count in any entry throws a NumberFormatException that is not caught
						// here.
						int count = Integer.parseInt(eq.optString("count"));
						// count
						if (id.equals(list2.get(deletePosition).get("deviceid"))) {
							// The row's "numperorder" caps the quantity. With count 4 and
							// numperorder 5, the count becomes 5, is saved as a string and is
							// redrawn. At 5 a toast appears instead.
							if (count < Integer
									.valueOf(
											list2.get(deletePosition)
													.getString("numperorder")
													.toString()).intValue()) {
								count = count + 1;
								eq.remove("count");
								eq.put("count", String.valueOf(count));
								GlobalBuffer.mInstance.setProperty("EqArray",
										json.toString());
								context.setView();
							} else {
								UIHelper.showMyToast(context, "不能大于最大值");
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		// 最少设备数量
		holder.expendable_reduce.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// 获取List
					JSONArray json = new JSONArray(
							GlobalBuffer.mInstance.getProperty("EqArray"));

					// 遍历

					for (int i = 0; i < json.length(); i++) {
						// The row's own "count" in list2 decides the lower limit. At "1" the count
						// view is only made unclickable. Any other value lowers the matching
						// stored entry by one, for example "2" to "1".
						JSONObject eq = (JSONObject) json.opt(i);
						String id = eq.optString("deviceid");
						// count
						if (list2.get(deletePosition).getString("count").equals("1")){
							//不能调用该方法
							holder.expendable_choose_count.setClickable(false);
						}
						else if (id.equals(list2.get(deletePosition).get("deviceid"))) {
							System.out.println("-------------获得的数量"+eq.optString("count"));
							int count = Integer.parseInt(eq.optString("count"));
							count = count - 1;
							eq.remove("count");
							eq.put("count", String.valueOf(count));
							GlobalBuffer.mInstance.setProperty("EqArray",
									json.toString());
							context.setView();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		try {
			// 设置标题
			String expendable_name = list2.get(position).getString("devicename");
			holder.expendable_name.setText("" + expendable_name);
			String expendable_choose_count = list2.get(position).getString("count");
			String expendablePrice= list2.get(position).getString("price");
			// The subtotal is price times count, for example "30" times "3" shows 90. Non-integer
			// strings throw a NumberFormatException outside the JSONException catch.
			int money = Integer.valueOf(expendablePrice).intValue()*Integer.valueOf(expendable_choose_count).intValue();
			holder.expendablePrice.setText(String.valueOf(money));

			holder.expendable_choose_count.setText(expendable_choose_count);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Keeps a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {


		// 设备名称
		TextView expendable_name;
		// 设备价格：元
		TextView expendablePrice;
		// 设备钱的单位
		TextView expendableMoneyUnitIcon;
		// 器材数量
		TextView expendable_choose_count;
		//减商品的器材
		ImageButton expendable_reduce;
		//加器材
		ImageButton expendable_add;
		//删除
		ImageButton delete;
		// 分割线
		View tou_line;
		View di_line;
		View line;
	}

}
