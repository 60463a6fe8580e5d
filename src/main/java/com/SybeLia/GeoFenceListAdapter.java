/*
 * Backs a geofence list by reading straight from the list passed in; nothing here copies or
 * replaces it, so changes to that list appear only after notifyDataSetChanged is called on this
 * adapter.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Peltera_Car_Machine_Model.GeoFenceModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.List;

/**
 * 电子围栏列表的数据适配器：名称、地址、半径
 */
public class GeoFenceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GeoFenceModel> list;

	public GeoFenceListAdapter(Context context, List<GeoFenceModel> list) {
		this.mContext = context;
		this.list = list;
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
		// Row ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// The first use of a row inflates it and caches its three text views in the tag; recycled
		// rows read them back instead of searching the layout again.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.geofencelist_item_view, null);
			itemView.GeoFence_Name = (MyTextViw) convertView
					.findViewById(R.id.GeoFence_Name);
			itemView.GeoFence_Address = (MyTextViw) convertView
					.findViewById(R.id.GeoFence_Address);
			itemView.GeoFence_Radius = (MyTextViw) convertView
					.findViewById(R.id.GeoFence_Radius);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		GeoFenceModel geoFenceModel = list.get(position);
		itemView.GeoFence_Name.setText(geoFenceModel.FenceName);
		itemView.GeoFence_Address.setText(geoFenceModel.Address);
		// The radius number is joined directly to the localized metre unit, so 500 shows as 500
		// followed by that string.
		itemView.GeoFence_Radius.setText(geoFenceModel.Radius
				+ mContext.getResources().getString(R.string.Geofence_Meter));
		return convertView;
	}

	static final class ItemView {
		MyTextViw GeoFence_Name;
		MyTextViw GeoFence_Address;
		MyTextViw GeoFence_Radius;
	}
}
