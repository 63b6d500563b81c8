/*
 * Shows a full-screen popup that asks the user to confirm deleting a chat, and reports the choice
 * through DeleteListener. The constructor inflates the layout and sends clicks from the ok, cancel
 * and exit views to this class's onClick. It then loads the animations and builds a focusable
 * PopupWindow with a back-key handler. show slides the content panel in from the bottom while the
 * exit backdrop fades in. Every click path and the back key end in closeWindow, after which the
 * instance cannot be shown again.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renleren.doing.R;

public class PopWindowDeleteChat implements OnClickListener{
   private Context context;
   private PopupWindow window;
   private View v;
   private View contentView;
   private Button delect;
   private  Button dimiss;
   private RelativeLayout content;
   private RelativeLayout exit;
   private Animation bottom_in;
   private Animation bottom_out;
   private Animation close_alpha;
   private Animation show_alpha;
   
   public PopWindowDeleteChat(Context c,View view){ 
	   context = c;
	   v = view;
	   contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_delect_chat, null);   
	   delect = (Button) contentView.findViewById(R.id.ok);
	   delect.setOnClickListener(this) ;
	   dimiss = (Button) contentView.findViewById(R.id.cancel);
	   dimiss.setOnClickListener(this) ;
	   content = (RelativeLayout) contentView.findViewById(R.id.content);
	   exit = (RelativeLayout) contentView.findViewById(R.id.exit);
	   exit.setOnClickListener(this);
	   bottom_in = AnimationUtils.loadAnimation(context ,R.anim.bottom_in);
	   bottom_out = AnimationUtils.loadAnimation(context ,R.anim.bottom_out);
	   close_alpha = AnimationUtils.loadAnimation(context ,R.anim.close_alpha);
       show_alpha = AnimationUtils.loadAnimation(context ,R.anim.show_alpha);
	   
	   
	   // Focus on the content view lets its key listener see the back key.
	   contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// PopupWindow
		window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setFocusable(true);
		window.setTouchable(true);

		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes without calling the listener and consumes the event.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					window = null;
					return true;
				}
				return false;
			}
		});
   }
   
   public void show(){
	    window.showAtLocation(v, Gravity.CENTER, 0, 0);  
		content.startAnimation(bottom_in);
		exit.startAnimation(show_alpha);
		exit.setVisibility(View.VISIBLE);
   }
   
   public void onClick(View v) {
	   switch (v.getId()) {
	   // Cancel reports false and ok reports true. A tap on the exit backdrop only closes, so the
	   // listener hears nothing in that case.
	   case R.id.cancel:
		   if(deleteListener != null){
			   deleteListener.onDelect(false);
		   }
		   closeWindow();
		break;
        case R.id.ok:
        	if(deleteListener != null){
				   deleteListener.onDelect(true);
			   }
        	closeWindow();
		break;
        case R.id.exit:
        	closeWindow();
		break;
	}
}
   
   
   
   
   
   
   
       
   //接口定义
   private DeleteListener deleteListener = null;
   public void setDeleteListener(DeleteListener listener){
	   deleteListener = listener;
   }
   
   /**
    * Dismisses the window and clears the field, so show must not follow on the same instance.
    */
   private void closeWindow(){
	   window.dismiss();
	   window = null;
   }
   
   public interface DeleteListener{
	   /**
	    * isDele is a boxed Boolean, but onClick only ever passes true or false.
	    */
	   public void onDelect(Boolean isDele);
   }
   
   
}
