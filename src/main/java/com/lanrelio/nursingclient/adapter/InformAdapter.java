/*
 * Lists notice titles in the inform layout and marks each unread notice with a circle indicator. A
 * notice counts as read when its noticeid appears in the con list given to the constructor;
 * getView checks every entry on each bind. Rows reuse recycled views through a ViewHolder in the
 * tag, and the first and last positions get extra top and bottom lines.
 */
package com.lanrelio.nursingclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelio.nursingclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformAdapter extends BaseAdapter {
    private Context context;
    private ViewHolder holder;
    private File sd;
	private Object path;
	private List<JSONObject> list;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Ids of notices already read, matched against each row's noticeid by string equality.
	 */
	private  ArrayList<String> con ;
    public InformAdapter(Context context, List<JSONObject> list, 
    		ArrayList<String> con ,ListView listView) {
        this.context = context;
        this.list = list;
        this.con = con ;
        this.listView = listView ;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The read indicator and the top and bottom lines are set on every bind, so a recycled
        // row takes the state of its new position.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.inform, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.item1);
            holder.ivAlbum = (ImageView) convertView.findViewById(R.id.circle);
    
            holder.mInformItemTopLine = convertView.findViewById(R.id.mInformItemTopLine);
            holder.mInformItemBottomLine = convertView.findViewById(R.id.mInformItemBottomLine);
            holder.inform_line = convertView.findViewById(R.id.inform_line);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shown first and then hidden on any match, so a recycled row never keeps the hidden state
        // of the notice it showed before.
        holder.ivAlbum.setVisibility(View.VISIBLE);
        for(int i=0;i<con.size();i++){
			try {
				// A row without noticeid throws on each pass and stays marked unread; a duplicate
				// id in con just hides the indicator again.
				if(con.get(i).equals(list.get(position).getString("noticeid"))){
					holder.ivAlbum.setVisibility(View.GONE);
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		}
        holder.mInformItemTopLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // With three rows, position 2 gets the bottom line and drops the divider, while positions
        // 0 and 1 keep the divider.
        boolean last = (getCount() > 0) && (position == getCount() - 1);
        holder.mInformItemBottomLine.setVisibility(last ? View.VISIBLE : View.GONE);
        holder.inform_line.setVisibility(last ? View.GONE : View.VISIBLE);
        try {
            // A missing title throws and leaves the recycled row's previous title in place.
            String inform = list.get(position).getString("title");
            holder.tvName.setText(inform);
            Log.i("inform", inform +"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    class ViewHolder {
        TextView tvName;
        ImageView  ivAlbum;
        View mInformItemTopLine,mInformItemBottomLine,inform_line;
    }
}
