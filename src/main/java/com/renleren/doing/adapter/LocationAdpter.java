/*
 * Lists nearby places from LocationData.Businesses with a title, an address and a check mark,
 * reusing rows through ViewHolder. The check mark appears only on the first row, and only when
 * that row's state is "1".
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.bean.LocationData;

import java.util.ArrayList;

public class LocationAdpter extends BaseAdapter {

	private ArrayList<LocationData.Businesses> data;
	private LayoutInflater inflater;
	private Context context;
	
	public LocationAdpter(Context context,ArrayList<LocationData.Businesses> data){
		this.context=context;
		this.data=data;
		inflater=LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_location, null);
			viewHolder.nearUserName = (TextView) convertView
					.findViewById(R.id.near_user_Name);
			viewHolder.nearUserAddress = (TextView) convertView
					.findViewById(R.id.near_user_address);
			viewHolder.locationchoose = (ImageView) convertView
					.findViewById(R.id.location_choose);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		 // Splits the name at each "(". For example, "Cafe(Main St)" gives ["Cafe", "Main St)"],
		 // so the title becomes "Cafe". A name with no "(" or ending in one yields a single part,
		 // so the branch name is used instead.
		 String nameParts[]=data.get(position).getName().split("\\(");
		 	
		// Reset to GONE first because a recycled row may still show the mark from position 0.
		viewHolder.locationchoose.setVisibility(View.GONE);
		if(position==0&&"1".equals(data.get(position).getState())) viewHolder.locationchoose.setVisibility(View.VISIBLE);
		if(nameParts.length>1) {
			// A name starting with "(" yields an empty first part, so the title is blank.
			viewHolder.nearUserName.setText(nameParts[0]);
		}else{
			viewHolder.nearUserName
			.setText(data.get(position).getBranch_name());
		}
		viewHolder.nearUserAddress.setText(data.get(position).getAddress());
		return convertView;
	}
	
	class ViewHolder {
		TextView nearUserName, nearUserAddress;
		ImageView locationchoose;
	}

}
