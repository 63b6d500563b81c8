/*
 * Shows a full-screen popup that lets the user crop a given bitmap to a square, and reports the
 * result through OnCropImageListener. The constructor inflates the crop layout. findViews then
 * wires the crop view, both buttons, the PopupWindow and the back-key handler, so show can be
 * called right after construction. Every exit path ends in closeWindow, which dismisses the window
 * and drops the reference, so an instance is shown once.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.Utils;

public class PopWindowCropImg {
	private Context context;
	private PopupWindow window;
	private CropImageView cropImageView;
	private Bitmap bitmap;
	private View v;
	private TextView cancle,crop;
	private View contentView;
	
	public PopWindowCropImg(Context c,View view,Bitmap bitmap){
		this.context = c;
		this.bitmap = bitmap;
		this.v = view;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_cropimage, null);
		// The content view must be focusable so that its key listener receives the back key while
		// the popup is up.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		findViews();
	}
	private void findViews() {
		cropImageView = (CropImageView) contentView.findViewById(R.id.cropImageView);
		cropImageView.setImageBitmap(bitmap);
		cropImageView.setFixedAspectRatio(true);
		int[] screenSize = DrawUtil.getScreenSize(context);
		// Passing the screen width for both ratio terms gives 1:1 (for example 1080 and 1080), so
		// with the fixed-ratio flag set the crop frame stays square.
		cropImageView.setAspectRatio(screenSize[0], screenSize[0]);
		cropImageView.setGuidelines(2);
		
		
		cancle =  (TextView) contentView.findViewById(R.id.cancle);
		cancle.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				if(onCropImageListener != null){
					// Cancel reports isOk false, no bitmap and canceled true, so the listener can
					// tell a user cancel apart from a failed crop.
					onCropImageListener.onCropImage(false, null, true);
				}
				closeWindow();
			}
		});
		crop = (TextView) contentView.findViewById(R.id.crop);
		crop.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				if(onCropImageListener != null){
					// A null crop result is reported as isOk false with canceled false, and a
					// non-null one is passed on with isOk true.
					Bitmap b = cropImageView.getCroppedImage();
					if(b == null){
						onCropImageListener.onCropImage(false, null, false);
					}else{
						onCropImageListener.onCropImage(true, b, false);
					}
				}
				closeWindow();
			}
		});
		window = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		window.setFocusable(true);
		window.setTouchable(true);

		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key closes the popup and consumes the event. Other keys return false
				// and pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					return true;
				}
				return false;
			}
		});
	}
	
	
	
	//接口定义
	private OnCropImageListener onCropImageListener = null;
	public void setOnCropImageListener(OnCropImageListener listener){
		onCropImageListener = listener;
	}
	public void show(){
		Utils.LogE("show()");
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	public void closeWindow(){
		window.dismiss();
		// After this the field is null, so show or closeWindow cannot be called again on this
		// instance.
		window = null;
	}
	
	
	
	/***
	 * 
	 *   定义捕获图片完毕的接口
	 *
	 */
	public interface OnCropImageListener{
		void onCropImage(boolean isOk,Bitmap bitmap,boolean canceled);
	}
}
