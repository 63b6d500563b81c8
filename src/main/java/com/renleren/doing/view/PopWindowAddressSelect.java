/*
 * Full-screen popup with two wheels for choosing a province and a city, read from the SQLite file
 * db_weather.db kept under the public Pictures directory. The constructor copies that file from
 * assets when it is absent. It then fills prosetArray and the cities of province 0, and only then
 * calls findViews, which hands those lists to the wheels and builds the PopupWindow. Stopping the
 * province wheel reloads cityArray and resets the city choice to 0. OK passes the names at
 * choicePro and choiceCity to AddressSelectListener. Every close path runs the slide-out animation
 * and dismisses the window when it ends.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renleren.doing.R;
import com.renleren.doing.util.FileOperationUtil;
import com.renleren.doing.view.wheel.WheelViewForDoing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PopWindowAddressSelect implements View.OnClickListener {
	
	private WheelViewForDoing proset, city;
	
	private PopupWindow window;
	
	private View v;
	
	private Context context;
	
	private RelativeLayout exit;
	
	private Button cancel, ok;
	
	private View contentView;

	private LinearLayout content;
	
	private File dbFile;
	
	private Animation bottom_in, bottom_out, close_alpha, show_alpha;
	
	private ArrayList<String> prosetArray = new ArrayList<String>();
	
	private ArrayList<String> cityArray = new ArrayList<String>();
	
	/**
	 * Current wheel indices. They index prosetArray and cityArray directly, and they are what OK
	 * reports.
	 */
	private int choicePro = 0;
	private int choiceCity = 0;

	private String prosetTxt, cityTxt;
	
	private AddressSelectListener selectListener = null;
	
	public PopWindowAddressSelect(Context context, View v) {
		this.v = v;
		this.context = context;
		// The database file is copied from the asset db_weather.db; dbFile must name the same file as
		// path plus "db_weather.db" below.
		dbFile = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				+ "ourDoing/db_weather.db");
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwin_address_select, null);
		
		final String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				+ "ourDoing/";
		// The file is copied only when missing, so an existing copy is reused and is not refreshed
		// from assets here.
		final boolean exist = FileOperationUtil.isFileExist(path+"db_weather.db");
		if (!exist) {
			// The folder is created first because the copy writes into it.
			boolean isFileExist = FileOperationUtil.isFileExist(path);
			if(!isFileExist){
				FileOperationUtil.mkdir(path);
			}
			FileOperationUtil.copyFileFromAssets(context, "db_weather.db", dbFile);
		}
		// Order matters: findViews passes prosetArray and cityArray to the wheels, so both must be
		// loaded first. getCitSet also reads prosetArray, so provinces load before cities.
		getProSet();
		getCitSet(0);
		findViews();
	}

	private void findViews(){
		
		bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		
		close_alpha = AnimationUtils.loadAnimation(context, R.anim.close_alpha);
		show_alpha = AnimationUtils.loadAnimation(context, R.anim.show_alpha);
		
		exit = (RelativeLayout)contentView.findViewById(R.id.exit);
		exit.setOnClickListener(this);
		proset = (WheelViewForDoing)contentView.findViewById(R.id.proset);
		proset.setArray(prosetArray);
		proset.setCurrentItem(choicePro);
		// Runs when the province wheel stops. It uses city, which is assigned below but is set by
		// the time a stop event can arrive.
		proset.addStopListener(new WheelViewForDoing.StopListener() {

			@Override
			public void onStop(int current, String currentStr) {
				
				choicePro = current;
				getCitSet(choicePro);
				city.setArray(cityArray);
				// The old city index may not exist in the new list, so the choice goes back to the
				// first city.
				city.setCurrentItem(0);
				choiceCity = 0;
			}
		});
		
		city = (WheelViewForDoing)contentView.findViewById(R.id.city);
		city.addStopListener(new WheelViewForDoing.StopListener() {
			
			@Override
			public void onStop(int current, String currentStr) {
				choiceCity = current;
			}
		});
		
		city.setArray(cityArray);
		city.setCurrentItem(choiceCity);
		
		
		content = (LinearLayout)contentView.findViewById(R.id.content);
		cancel = (Button)contentView.findViewById(R.id.cancel);
		ok = (Button)contentView.findViewById(R.id.ok);
		
		content.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		// Focus lets the content view receive the back key that the key listener below handles.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setFocusable(true);
		window.setTouchable(true);
		// 返回键关闭弹出框
		contentView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back closes with the same animation as Cancel, and flag true marks the key
					// as handled.
					closeWindow();
					flag = true;
				}
				return flag;
			}
		});

	}
	
	/**
	 * 设置弹出框显示默认地址
	 * @param pro
	 * @param cityStr
	 */
	public void setOldAdd(String pro, String cityStr){
		// If no name matches, choicePro keeps its earlier value, and the city list below is
		// reloaded for that province.
		int proLen = prosetArray.size();
		for(int i = 0; i < proLen; i++){
			if(prosetArray.get(i).equals(pro)){
				choicePro = i;
				proset.setCurrentItem(choicePro);
				break;
			}
		}
		
		getCitSet(choicePro);
		city.setArray(cityArray);
		int cityLen = cityArray.size();
		// The same applies to the city: an unknown name leaves choiceCity as it was.
		for(int i = 0; i < cityLen; i++){
			if(cityArray.get(i).equals(cityStr)){
				choiceCity = i;
				city.setCurrentItem(choiceCity);
				break;
			}
		}
	}
	
	public List<String> getProSet() {
		List<String> pl = new ArrayList<String>();
		// Opens and closes the database on each call. Rows are added in query order, and that
		// order becomes the wheel order.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		
		Cursor cursor = db.query("provinces", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {

			String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			pl.add(pro);
		}
		cursor.close();
		db.close();
		prosetArray.clear();
		prosetArray.addAll(pl);
		return pl;
	}

	public List<String> getCitSet(int pro_id) {
		List<String> cl = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

		// The wheel index pro_id is used both as the province_id filter and as the index into
		// prosetArray, so city rows follow the province at that list position.
		Cursor cursor = db.query("citys", null, "province_id=" + pro_id, null,
				null, null, null);
		while (cursor.moveToNext()) {

			String cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			String province = prosetArray.get(pro_id);
			// For these four names the province prefix and dot are stripped, e.g. "北京.海淀" becomes
			// "海淀". For any other province, names containing a dot are dropped and the rest are
			// kept as they are.
			if (province.equals("北京") || province.equals("重庆") || province.equals("上海")
					|| province.equals("天津")) {
				cl.add(cityName.replace(province + ".", ""));
			} else {
				if(!cityName.contains(".")){
					cl.add(cityName);
				}
			}
		}
		cursor.close();
		db.close();
		cityArray.clear();
		cityArray.addAll(cl);
		return cl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			closeWindow();
			break;
		case R.id.ok:
			// Without a listener, OK only closes the window.
			if(selectListener != null){
				// Names are read by index at press time, so they match the positions the wheels
				// last reported through their stop listeners or that setOldAdd set.
				prosetTxt = prosetArray.get(choicePro);
				cityTxt = cityArray.get(choiceCity);
				selectListener.onSelect(prosetTxt, cityTxt);
			}
			closeWindow();
			break;
		case R.id.exit:
			closeWindow();
			break;
		default:
			break;
		}
	}
	
	public void show() {
		// Shown centred in the window of the anchor view v passed to the constructor. The slide-in
		// and fade-in start together.
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		content.startAnimation(bottom_in);
		exit.startAnimation(show_alpha);
		exit.setVisibility(View.VISIBLE);
	}
	
	private void closeWindow() {
		content.startAnimation(bottom_out);
		exit.startAnimation(close_alpha);
		// The listener sits on bottom_out, so window.dismiss runs only after the slide-out ends
		// and the animation is not cut off.
		bottom_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				window.dismiss();
			}
		});
	}
	
	public void setAddressSelectListener(AddressSelectListener selectListener){
		this.selectListener = selectListener;
	}
	
	public static interface AddressSelectListener{
		void onSelect(String pro, String city);
	}
}
