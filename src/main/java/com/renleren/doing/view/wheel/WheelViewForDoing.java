/*
 * Shows a list of strings as a seven-row scrolling wheel, with a label that shows the row in the
 * centre. setArray pads the list with three blank rows at each end, and the inner adapter feeds
 * that padded list to the ListView. The ListView's scroll callbacks keep currentItem and isUp up
 * to date while it moves. When scrolling stops, they snap the list to a whole row, set the label
 * and tell the StopListener. setArray has to be called before setCurrentItem, because
 * setCurrentItem reads the padded list.
 */
package com.renleren.doing.view.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

public class WheelViewForDoing extends LinearLayout {

    private ListView listview;
    WheelAdapter adapter;
    private LinkedList<String> array;
    private Context context;
    private TextView lable;
    /**
     * Set in onScroll: true when the first visible index has just dropped below the last value
     * seen.
     */
    private boolean isUp = false;
    /**
     * Index of the first visible row in the padded list, which is also the index of the centred
     * real item.
     */
    private int currentItem;
    private int lable_height;
    private View view;
    private int firstDown = 0;
	private StopListener onStopListener = null;

    public WheelViewForDoing(Context context) {
        super(context);
        this.context = context;
        findView();
    }

    public WheelViewForDoing(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        findView();
    }

    public WheelViewForDoing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        findView();
    }

    private void findView() {
        // The list is exactly seven rows tall, so the centre row is always the fourth visible one,
        // at padded index first + 3.
        lable_height = DrawUtil.dp2px(context, 30);
        view = LayoutInflater.from(context)
                .inflate(R.layout.view_wheel, null);
        listview = (ListView) view.findViewById(R.id.listview);
        lable = (TextView) view.findViewById(R.id.lable);
        lable.setHeight(lable_height);
        Log.e("data", lable.getHeight() + "");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,lable_height * 7);
        listview.setLayoutParams(params);
        // Inside this class, WheelAdapter means the inner BaseAdapter below, not the package
        // interface.
        adapter = new WheelAdapter();
        array = new LinkedList<String>();
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int stateScroll) {
                // Once scrolling stops, snap to a whole row; after an upward move the snap goes
                // one row further, so choice is currentItem + 1.
                if (stateScroll == SCROLL_STATE_IDLE) {
                    int choice = 0;
                    Utils.LogE(""+isUp);
                    if (isUp) {
                        choice = currentItem + 1;
                        listview.setSelection(currentItem + 1);
                    } else {
                        listview.setSelection(currentItem);
                        choice = currentItem;
                    }
                    // choice is a real-item index, so + 3 skips the leading blanks; for example,
                    // choice 2 reads padded index 5, the centre row when first is 2.
                    lable.setText(array.get(choice + 3));
                    if (onStopListener != null) {
        				onStopListener.onStop(choice,lable.getText().toString());
        			}
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int first, int visible, int totle) {
	                // Compares against the previous first index before overwriting it, so that
	                // onScrollStateChanged can read the direction of the last move.
	                isUp = currentItem > first?true:false;
	                currentItem = first;
	                if (isUp) {
	                    // The size checks stop reads past the end of the padded list, for example
	                    // while it is still empty.
	                    if (array.size() > first + 4) {
	                        lable.setText(array.get(first + 4));
	                    }
	                } else {
	                    if (array.size() > first + 3) {
	                        lable.setText(array.get(first + 3));
	                    }
	                }
            }
        });
        addView(view);
    }

    class DateHolder {
        public TextView text;
    }

    /**
     * Reads the padded list directly, so its count includes the six blank rows.
     */
    class WheelAdapter extends BaseAdapter {
        public WheelAdapter() {
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            DateHolder holder;
            // Reuses recycled rows through the DateHolder tag, and gives each row the label height
            // so the seven-row window lines up.
            if (convertView == null) {
                holder = new DateHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.whell_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.item_lable);
                holder.text.setHeight(lable_height);
                convertView.setTag(holder);
            } else
                holder = (DateHolder) convertView.getTag();
            holder.text.setText(array.get(position));
            return convertView;
        }
    }

    /**
     * For ["a","b"], the padded list is three blanks, a, b, three blanks, so it has size 8 and
     * real item k sits at index k + 3.
     */
    public void setArray(ArrayList<String> array) {
        this.array.clear();
        // Three blank rows on each side let the first and last items reach the centre label
        this.array.add("");
        this.array.add("");
        this.array.add("");
        this.array.addAll(array);
        this.array.add("");
        this.array.add("");
        this.array.add("");

		adapter.notifyDataSetChanged();
	}

	/**
	 * Selecting padded index position puts it in the top row, which centres real item position;
	 * the list must already be filled, or get throws.
	 */
	public void setCurrentItem(int position) {
		currentItem = position;
		lable.setText(array.get(position+3));
		listview.setSelection(position);
	}
	
	public int getCurrentItem() {
		return currentItem;
	}

	public void addStopListener(StopListener onStopListener) {
		this.onStopListener = onStopListener;
	}
	
	/**
	 * Called once the wheel comes to rest, with the real-item index and the label's text.
	 */
	public interface StopListener{
		public void onStop(int selected,String selectedContent);
	}
}
