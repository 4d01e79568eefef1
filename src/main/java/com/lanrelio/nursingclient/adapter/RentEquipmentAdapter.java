/*
 * Shows each entry of the passed-in list as a rental row with name, quantity and subtotal, with
 * buttons to delete the entry or change its quantity. The quantities are stored as a JSON array
 * string under the "EqArray" key of GlobalBuffer. Each button handler parses that string, finds
 * the entry by "deviceid", writes the whole array back and calls RentActivity.setView() so the
 * screen is rebuilt. Every row object needs "deviceid", "devicename", "price", "count" and
 * "numperorder".
 */
package com.lanrelio.nursingclient.adapter;

import android.annotation.SuppressLint;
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

public class RentEquipmentAdapter extends BaseAdapter {
	/**
	 * Activity whose setView() is called after every change; it also supplies the inflater and the
	 * toast context.
	 */
	private RentActivity context;
	/**
	 * Row data: getCount, getItem and getView all index into this list, and the delete handler
	 * removes from it.
	 */
	private List<JSONObject> list;
	private List<JSONObject> list2;

	private ListView qicai;

	// 布局装载器对象
	private LayoutInflater inflater;

	/**
	 * Holds the views of whichever row getView bound last, because it is reassigned on every call.
	 */
	private ViewHolder holder;

	// 适配器的构造函数，把上下文对象和要绑定的数据传递进来
	public RentEquipmentAdapter(RentActivity context, List<JSONObject> list, List<JSONObject> list2,
			ListView qicai) {
		this.context = context;
		this.list = list;
		this.list2 = list2;
		this.qicai = qicai;

		this.inflater = LayoutInflater.from(context);
	}

	// 必须重写的方法，获取集合的长度，即要显示的item数量
	@Override
	public int getCount() {
		return list.size();
	}

	// 必须重写的方法，根据集合中的位置获取该位置的对象
	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.equipment_rent, null);
			// 创建ViewHolder对象
			holder = new ViewHolder();

			// 初始化布局中的对象
			holder.qicai_name = (TextView) convertView
					.findViewById(R.id.qicai_name);

			holder.mEquipmentSignalPriceMoneyUnitIcon = (TextView) convertView
					.findViewById(R.id.mEquipmentSignalPriceMoneyUnitIcon);

			holder.mEquipmentSignalPrice = (TextView) convertView
					.findViewById(R.id.mEquipmentSignalPrice);

			holder.mEquipmentSignalPriceMoneyUnit = (TextView) convertView
					.findViewById(R.id.mEquipmentSignalPriceMoneyUnit);

			holder.equipment_choose_count = (TextView) convertView
					.findViewById(R.id.equipment_choose_count);

			holder.equipment_reduce = (ImageButton) convertView
					.findViewById(R.id.equipment_reduce);

			holder.equipment_add = (ImageButton) convertView
					.findViewById(R.id.equipment_add);

			holder.delete = (ImageButton) convertView.findViewById(R.id.delete);

			holder.tou_line = convertView.findViewById(R.id.tou_line);

			holder.di_line = convertView.findViewById(R.id.diline);

			holder.line = convertView.findViewById(R.id.line);

			// These lines are set only when a row view is first inflated: the first row shows the
			// top line, and the last row shows the bottom line and hides the inner separator. A
			// recycled view keeps the visibility it got when it was inflated.
			if (position == 0) {
				holder.tou_line.setVisibility(View.VISIBLE);
			}
			if (position == list.size() - 1) {
				holder.di_line.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
			}

			// 设置标识，方便以后重用
			convertView.setTag(holder);
		} else {
			// 已经加载过了的，从缓存中获取ViewHolder来初始化视图
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copy of the position so the listeners can capture it. The listeners are attached
		// again on every call because a recycled view may now show another position.
		final int deletePosition = position;
		// delete
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				try {
					// The stored array is parsed again on each click, so the edit works on the
					// current quantities.
					JSONArray json = new JSONArray(
							GlobalBuffer.mInstance.getProperty("EqArray"));
					JSONArray newArray = new JSONArray();
					String deleteId = list.get(deletePosition).getString(
							"deviceid");
					// 获得总json
					for (int i = 0; i < json.length(); i++) {
						JSONObject eq = (JSONObject) json.opt(i);
						String id = eq.optString("deviceid");

						// 每一个device
						if (id.equals(deleteId)) {
							// 在list 删除
							list.remove(deletePosition);
						} else {
							// Every entry with another deviceid is copied to the new array, so the
							// matching entry drops out of storage. When an entry matches, the row
							// at this position is also removed from the list.
							newArray.put(eq);
						}
					}

					GlobalBuffer.mInstance.setProperty("EqArray",
							newArray.toString());
					// 刷新

					context.setView();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

		// 最多设备数量
		holder.equipment_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {

					JSONArray json = new JSONArray(
							GlobalBuffer.mInstance.getProperty("EqArray"));
					for (int i = 0; i < json.length(); i++) {
						JSONObject eq = (JSONObject) json.opt(i);
						String id = eq.optString("deviceid");
						// Each entry's count is parsed before its id is compared, so every entry
						// needs an integer "count" string. A NumberFormatException is not caught
						// by the JSONException handler.
						int count = Integer.parseInt(eq.optString("count"));
						// count
						if (id.equals(list.get(deletePosition).get("deviceid"))) {
							// This row's "numperorder" is the upper limit. With count 2 and
							// numperorder 3, the count becomes 3 and is saved. A further click at
							// 3 only shows the "cannot exceed maximum" toast.
							if (count < Integer
									.valueOf(
											list.get(deletePosition).getString(
													"numperorder").toString())
									.intValue()) {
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
		holder.equipment_reduce.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// 获取List
					JSONArray json = new JSONArray(
							GlobalBuffer.mInstance.getProperty("EqArray"));

					// 遍历

					for (int i = 0; i < json.length(); i++) {
						// The lower limit is read from this row's "count" in the list, not from
						// the stored array. When it is "1", the count view is made unclickable and
						// nothing changes. Otherwise the stored entry with the same deviceid drops
						// by one, for example "3" to "2", and is saved and redrawn.
						JSONObject eq = (JSONObject) json.opt(i);
						String id = eq.optString("deviceid");

						// count
						if (list
								.get(deletePosition)
								.getString("count").equals("1")){
							holder.equipment_choose_count.setClickable(false);
						}
						else if (id.equals(list.get(deletePosition).get(
								"deviceid"))) {
							System.out.println("-------------获得的数量"+eq.optString("count"));
							int count = Integer.parseInt(eq.optString("count"));
							count = count - 1;
							eq.remove("count");
							eq.put("count", String.valueOf(count));
							GlobalBuffer.mInstance.setProperty("EqArray",
									json.toString());

							context.setView();

							System.out.println("---------------写入"
									+ list.get(deletePosition).get("devicename")
									+ eq.optString(
											"count"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		try {
			// 设置标题
			String qicai_name = list.get(position).getString("devicename");
			holder.qicai_name.setText(qicai_name);

			// 设置价格
			String mEquipmentSignalPrice = list.get(position).getString(
					"price");
			String equipment_choose_count = list.get(position).getString(
					"count");
			holder.equipment_choose_count.setText(equipment_choose_count);
			// The subtotal is unit price times count, so price "50" with count "2" shows 100. Both
			// values must be integer strings, since the catch below handles only JSONException.
			int money = Integer.valueOf(mEquipmentSignalPrice).intValue()
					* Integer.valueOf(equipment_choose_count).intValue();
			holder.mEquipmentSignalPrice.setText(String.valueOf(money));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {

		// 设备名称
		TextView qicai_name;

		// 设备价格：￥
		TextView mEquipmentSignalPriceMoneyUnitIcon;

		// 设备价格：数量
		TextView mEquipmentSignalPrice;

		// 设备价格：x台
		TextView mEquipmentSignalPriceMoneyUnit;

		// 减少器材
		ImageButton equipment_reduce;
		// 器材数量
		TextView equipment_choose_count;
		// 添加器材
		ImageButton equipment_add;
		// 删除
		ImageButton delete;
		// 分割线
		View tou_line;
		View di_line;
		View line;
	}
}
