/*
 * Backs a photo picker grid in which position 0 is a fixed camera tile and every later position is
 * a local image path with a check box, capped at nine selections. Selection state lives in
 * selectedPaths, which is the caller's own list when one is passed, so the caller sees additions
 * and removals directly and is also told through OnSelectChangeListener. Tapping the camera tile
 * calls OnCameraListener if one is set. Once the caller attaches onScrollListener to the grid, it
 * locks the SyncImageLoader while the grid moves and calls loadImage when scrolling stops.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.SyncImageLoader;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;

public class ImageSelectAdapter extends BaseAdapter {

	private ArrayList<String> list, selectedPaths;
	private LayoutInflater inflater;
	private OnSelectChangeListener onSelectChangeListener;
	private RelativeLayout.LayoutParams layoutParams;
	private Context context;
	private SyncImageLoader syncImageLoader;
	private GridView gv;
	private float w = 0;
	private OnCameraListener cameraListener = null;

	public ImageSelectAdapter(Context context, ArrayList<String> paths,
			GridView gv, ArrayList<String> selectedPaths,
			OnSelectChangeListener onSelectChangeListener) {
		this.context = context;
		this.list = new ArrayList<String>();
		// The "camena" sentinel shifts every real path one position to the right, so position p
		// holds paths.get(p - 1).
		list.add("camena");
		list.addAll(paths);
		this.onSelectChangeListener = onSelectChangeListener;
		this.gv = gv;
		inflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		if (selectedPaths == null) {
			this.selectedPaths = new ArrayList<String>();
		} else {
			this.selectedPaths = selectedPaths;
		}
		// Each cell is a quarter of the first value from DrawUtil.getScreenSize; for example, 1080
		// gives 270 by 270.
		w = DrawUtil.getScreenSize(context)[0] / 4;
		layoutParams = new RelativeLayout.LayoutParams((int) w, (int) w);
	}

	public void loadImage() {
		int start = gv.getFirstVisiblePosition();
		int end = gv.getLastVisiblePosition();
		// The last visible position can exceed the data range, so it is clamped to the final index
		// before the loader is limited to start..end and released.
		if (end >= getCount())
			end = getCount() - 1;
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_selectimage, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.imageSelectImageView);
		iv.setLayoutParams(layoutParams);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.imageSelectCheckBox);
		final String path = list.get(position);
		if (path.equals("camena")) {
			checkBox.setVisibility(View.GONE);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageResource(R.drawable.first_add);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cameraListener != null) {
						cameraListener.OnCamera();
					}
				}
			});
		} else {
			iv.setTag(position);
			Utils.setImage("file://" + list.get(position), iv);
			// A tap on the image toggles the check box, and the check-box listener below does the
			// bookkeeping. With nine already selected, a toast is shown and nothing changes.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
					} else {
						if (selectedPaths.size() == 9) {
							Utils.makeToast(context, "最多选择9张照片", checkBox);
						} else {
							checkBox.setChecked(true);
						}
					}

				}
			});
			// Checked state is restored before the listener is attached, so this setChecked
			// neither adds the path a second time nor fires onSelectChange.
			if (selectedPaths.contains(path)) {
				checkBox.setChecked(true);
			}
			checkBox.setTag(path);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String p = (String) buttonView.getTag();
					if (isChecked) {
						// At 9 selected the path is not added and the box is unchecked again.
						if (selectedPaths.size() == 9) {
							Utils.makeToast(context, "最多选择9张照片", checkBox);
							// Unchecking here fires this listener again with isChecked false,
							// which calls remove on a path that is not in the list and notifies
							// the listener with the unchanged selection.
							buttonView.setChecked(false);
						} else {
							selectedPaths.add(p);
							if (onSelectChangeListener != null) {
								onSelectChangeListener
										.onSelectChange(selectedPaths);
							}
						}
					} else {
						selectedPaths.remove(p);
						if (onSelectChangeListener != null) {
							onSelectChangeListener.onSelectChange(selectedPaths);
						}

					}

				}
			});
		}
		return view;
	}

	public void setOnCameraListener(OnCameraListener cameraListener) {
		this.cameraListener = cameraListener;
	}

	/**
	 * Implemented by the host to react when the camera tile at position 0 is tapped.
	 */
	public interface OnCameraListener {
		public void OnCamera();
	}

	public interface OnSelectChangeListener {
		public void onSelectChange(ArrayList<String> list);
	}
}
