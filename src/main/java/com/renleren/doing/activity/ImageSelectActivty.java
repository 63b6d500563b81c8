/*
 * Lets the user pick images from the device's image list in a grid, or take a new photo, and hands
 * the chosen file paths back to the opener. It works in two modes: when the intent has a "one"
 * extra, the first selection (or a captured photo) is broadcast and the screen closes; otherwise
 * the path list goes back through setResult with RESULTCODE. ImageSelectAdapter owns the selection
 * and reports each change through its listener, which replaces selectedPaths here. The camera flow
 * keeps imageName and file between OnCamera and onActivityResult, and onSaveInstanceState
 * preserves them if the activity is recreated.
 */
package com.renleren.doing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.adapter.ImageSelectAdapter;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectActivty extends Activity {

	private GridView imageSelectGridView;
	private RelativeLayout goBack;
	private TextView showNum;
	public final static int RESULTCODE = 100;
	private ImageSelectAdapter adapter;
	private ArrayList<String> selectedPaths;

	private String imageName;
	private File file;
	/**
	 * True when the opener passed a "one" extra; its value is ignored, only its presence counts.
	 */
	private boolean isOne=false;
	/**
	 * Snapshot of the incoming selection, returned unchanged when the user backs out with the
	 * hardware back key.
	 */
	private ArrayList<String> oldPaths=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoingApp.getInstance().addActiivty(this);
		setContentView(R.layout.activity_imageselect);
		
		//是否选择一个就返回finish
		if(getIntent().hasExtra("one")){
			isOne=true;
		}
		if (getIntent().hasExtra("selectedPaths")) {
			selectedPaths = getIntent().getStringArrayListExtra("selectedPaths");
			// The incoming list is expected to end with one extra entry that is not a real path;
			// it is dropped here, so an empty list would throw.
			selectedPaths.remove(selectedPaths.size()-1);
			for(int i=0;i<selectedPaths.size();i++){
				selectedPaths.set(i, selectedPaths.get(i).replace("file://", ""));
			}
		} else {
			selectedPaths = new ArrayList<String>();
		}
		
		oldPaths.addAll(selectedPaths);
		// A saved imageName means a camera capture was in progress, so the saved selection wins
		// over the intent's, and file is rebuilt so onActivityResult can add the photo.
		if (savedInstanceState != null && savedInstanceState.getString("imageName") != null) {
			selectedPaths = savedInstanceState.getStringArrayList("selectedPaths");
			imageName = savedInstanceState.getString("imageName");
			file = ImageUtils.getPath(imageName);
		}

		imageSelectGridView = (GridView) findViewById(R.id.imageSelectGridView);
		showNum = (TextView) findViewById(R.id.showNum);
		showNum.setText("确定");
		
		showNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		goBack = (RelativeLayout) findViewById(R.id.goBack);
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}

		});

		ArrayList<String> paths = ImageUtils.getSdCardImageList(this);
		adapter = new ImageSelectAdapter(this, paths, imageSelectGridView,
				selectedPaths, new ImageSelectAdapter.OnSelectChangeListener() {

					@Override
					public void onSelectChange(ArrayList<String> selectedPaths) {
						ImageSelectActivty.this.selectedPaths = selectedPaths;
						// In single mode, the first selection closes the screen at once.
						if(isOne&&ImageSelectActivty.this.selectedPaths.size()>0){
							back();
						}
						showNum.setText("确定");
					}

				});
		
		adapter.setOnCameraListener(new ImageSelectAdapter.OnCameraListener() {/// 开启照相
					
					@Override
					public void OnCamera() {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The name is the current time in milliseconds plus "_doing.jpg", which
						// keeps successive captures from overwriting one another.
						imageName=System.currentTimeMillis()+"_doing.jpg";
						file = ImageUtils
								.getPath(imageName);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						// Request code 6 is the only code onActivityResult handles.
						startActivityForResult(intent, 6);
					}
				});
		imageSelectGridView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel counts as a capture; the new photo is added to the
		// selection and the screen closes right away.
		if(resultCode!=Activity.RESULT_CANCELED){
			switch (requestCode) {
			case 6 :
				ImageUtils.saveImageToGallery(this,imageName);
				selectedPaths.add(file.getAbsolutePath());
				back();
				break;
			}
		}
	}

	
	private void back(){
		if(isOne){
			if(!selectedPaths.isEmpty()){
				Intent castIntent=new Intent();
				castIntent.setAction("action_createtopic_img");
				castIntent.putExtra("data",selectedPaths.get(0));
				// Single mode sets no activity result; the receiver of this broadcast gets only
				// the first selected path.
				castIntent.putExtra("img", true);
				sendBroadcast(castIntent);
			}
		}else{
			Intent intent = new Intent();
			intent.putStringArrayListExtra("data", selectedPaths);
			setResult(ImageSelectActivty.RESULTCODE, intent);
		}
		// Both modes finish, including single mode with nothing selected.
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("selectedPaths", selectedPaths);
		// imageName may be null when no capture was started; onCreate then skips the restore.
		outState.putString("imageName", imageName);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event sets the original selection as the result, so changes made here
		// are discarded; super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("data", oldPaths);
			setResult(ImageSelectActivty.RESULTCODE, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
