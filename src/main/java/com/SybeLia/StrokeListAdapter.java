/*
 * Shows trips as rows of start and end time and address. updateListView swaps in a new list
 * reference and redraws; otherwise the adapter keeps reading the list it was given.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Peltera_Car_Machine_Model.ObdTravelListModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.List;

/**
 * 行程列表的数据适配器：开始、结束时间及地址
 */
public class StrokeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ObdTravelListModel> list;

	public StrokeListAdapter(Context context, List<ObdTravelListModel> list) {
		this.mContext = context;
		this.list = list;
	}

	public void updateListView(List<ObdTravelListModel> newList) {
		// The new list is used as is, not copied.
		this.list = newList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// A new row is inflated once and its four text views are cached in the tag; recycled rows
		// reuse them without another findViewById.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.strokelist_item_view, null);
			itemView.Stroke_StartTime = (MyTextViw) convertView.findViewById(R.id.Stroke_StartTime);
			itemView.Stroke_StartAddress = (MyTextViw) convertView.findViewById(R.id.Stroke_StartAddress);
			itemView.Stroke_EndTime = (MyTextViw) convertView.findViewById(R.id.Stroke_EndTime);
			itemView.Stroke_EndAddress = (MyTextViw) convertView.findViewById(R.id.Stroke_EndAddress);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		ObdTravelListModel travel = list.get(position);
		// Server times are converted from UTC to the device's zone; a null time shows as empty and
		// an unparseable one exactly as received.
		itemView.Stroke_StartTime.setText(new ToolsClass().getStringToCal(travel.StartTime));
		itemView.Stroke_StartAddress.setText(travel.StartAddress);
		itemView.Stroke_EndTime.setText(new ToolsClass().getStringToCal(travel.EndTime));
		itemView.Stroke_EndAddress.setText(travel.EndAddress);
		return convertView;
	}

	static final class ItemView {
		MyTextViw Stroke_StartTime;
		MyTextViw Stroke_StartAddress;
		MyTextViw Stroke_EndTime;
		MyTextViw Stroke_EndAddress;
	}
}
