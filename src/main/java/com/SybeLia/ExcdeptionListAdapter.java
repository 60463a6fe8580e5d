/*
 * Binds a list of alarm records to rows showing the alarm type name, device name, formatted
 * creation date and user name. Row views are recycled through a tag-held holder, and
 * updateListView swaps in a new list and asks the list view to redraw.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Peltera_Car_Machine_Model.ExcdeptionListModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.List;

/**
 * 报警列表的数据适配器
 */
public class ExcdeptionListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ExcdeptionListModel> list = null;

	public ExcdeptionListAdapter(Context context, List<ExcdeptionListModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * 刷新数据列表
	 * 
	 * @param newList
	 */
	public void updateListView(List<ExcdeptionListModel> newList) {
		// The new list is used by reference, so later changes made to it by the caller show up on
		// the next redraw.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// The layout is inflated only for new rows; recycled rows reuse the cached holder and are
		// fully rebound below.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.excdeptionlist_item_view, null);
			itemView.Excdeption_Type = (MyTextViw) convertView
					.findViewById(R.id.Excdeption_Type);
			itemView.Excdeption_DeviceName = (MyTextViw) convertView
					.findViewById(R.id.Excdeption_DeviceName);
			itemView.Excdeption_Date = (MyTextViw) convertView
					.findViewById(R.id.Excdeption_Date);
			itemView.Excdeption_UserName = (MyTextViw) convertView
					.findViewById(R.id.Excdeption_UserName);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.Excdeption_Type
				.setText(list.get(position).ExceptionName);
		itemView.Excdeption_DeviceName.setText(list.get(position).DeviceName);
		// CreateDate goes through ToolsClass.getStringToCal on a new instance for every bound row
		// before display.
		itemView.Excdeption_Date.setText(new ToolsClass().getStringToCal(list.get(position).CreateDate));
		itemView.Excdeption_UserName.setText(list.get(position).UserName);
		return convertView;
	}

	static final class ItemView {
		MyTextViw Excdeption_Type;
		MyTextViw Excdeption_DeviceName;
		MyTextViw Excdeption_Date;
		MyTextViw Excdeption_UserName;
	}
}
