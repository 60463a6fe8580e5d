/*
 * Shows the alarm types from a ReturnExceptionTypeModel as rows with a name and a checkbox. Each
 * checkbox writes its state straight into the matching item's IsCheck, so the model itself records
 * the user's selection. The row label is chosen by the device language, and updateListView
 * replaces the whole model and triggers a redraw.
 */
package com.SybeLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.Peltera_Car_Machine_Model.ReturnExceptionTypeModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.peltera.NewGps2013_Google_OBD.R;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Locale;

/**
 * 获取用户所拥有的报警种类
 */
public class ExceptionTypeListAdapter extends BaseAdapter {

	private Context mContext;
	private ReturnExceptionTypeModel returnExceptionTypeModel;
	private Gson gson;

	public ExceptionTypeListAdapter(Context context, ReturnExceptionTypeModel obj) {
		this.mContext = context;
		this.returnExceptionTypeModel = obj;
		// The Gson instance writes java.sql.Date values through SQLDateSerializer and uses the
		// long date style for other dates.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
		       .setDateFormat(DateFormat.LONG).create();
	}

	/**
	 * 刷新数据列表
	 * 
	 * @param obj
	 */
	public void updateListView(ReturnExceptionTypeModel obj) {
		this.returnExceptionTypeModel = obj;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return returnExceptionTypeModel.Items.size();
	}

	@Override
	public Object getItem(int position) {
		return returnExceptionTypeModel.Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.exceptiontypelist_item_view, null);
			itemView.ExteptionTypeName = (MyTextViw) convertView
					.findViewById(R.id.ExteptionTypeName);
			itemView.ExteptionType_CheckBox = (CheckBox) convertView
					.findViewById(R.id.ExteptionType_CheckBox);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
        
		// The listener is replaced before setChecked below. If the order were swapped, a recycled
		// row's old listener would copy this row's state into the item at its previous position.
		// Here setChecked only writes back the value the item already holds.
		itemView.ExteptionType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				returnExceptionTypeModel.Items.get(position).IsCheck = isChecked;
			}
		});
		
		Locale locale = mContext.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Chinese locales (language "zh") show Name, and all others show EN_Name.
		if(language.endsWith("zh")){
			itemView.ExteptionTypeName.setText(returnExceptionTypeModel.Items
					.get(position).Name);
		}else{
			itemView.ExteptionTypeName.setText(returnExceptionTypeModel.Items
					.get(position).EN_Name);
		}
		itemView.ExteptionType_CheckBox.setChecked(returnExceptionTypeModel.Items
				.get(position).IsCheck);
		return convertView;
	}

	static final class ItemView {
		MyTextViw ExteptionTypeName;
		CheckBox ExteptionType_CheckBox;
	}
	
	/**
	 * Writes a java.sql.Date as its toString form, which is yyyy-mm-dd.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date>{

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}	
	}
}
