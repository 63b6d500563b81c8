/*
 * Presents a full-screen prompt that shows update notes from a ResultVersionEntity and asks
 * whether to update. The constructor stores the anchor and entity, and findView inflates the
 * layout, fills in the notes, loads the animations and builds the window. show displays the prompt
 * centered and fades in the text and exit areas. Tapping update or cancel reports true or false to
 * the optional UpdateListener and then closes the window. The window reference is null afterwards,
 * so each instance is shown once.
 */
package com.renleren.doing.view;

import android.content.Context;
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
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.resultentity.ResultVersionEntity;
import com.renleren.doing.util.StringUtils;

public class PopWindowVersion implements View.OnClickListener {
    private Context context;
    private ResultVersionEntity entity;
    private UpdateListener updateListener = null;

    private Button update, cancel;


    private TextView tv_info;
    private PopupWindow window;
    private View contentView;
    private View v;
    private LinearLayout content;
    private RelativeLayout exit;

    private Animation bottom_in;
    private Animation bottom_out;
    private Animation close_alpha;
    private Animation show_alpha;


    /**
     * 版本升级提示框
     *
     * @param context
     * @param v
     * @param entity
     */
    public PopWindowVersion(Context context, View v, ResultVersionEntity entity) {
        this.context = context;
        this.v = v;

        this.entity = entity;

        // findView runs inside the constructor, so entity has to be assigned first and must not be
        // null.
        findView();
    }

    private void findView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                R.layout.popwindow_version, null);
        update = (Button) contentView.findViewById(R.id.update);
        update.setOnClickListener(this);
        cancel = (Button) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        content = (LinearLayout) contentView.findViewById(R.id.txtLayout);
        tv_info = (TextView) contentView.findViewById(R.id.tv_info);
        // The text shown is entity.getContent() after StringUtils.decode64String, not the raw
        // value.
        tv_info.setText(StringUtils.decode64String(entity.getContent()));
        exit = (RelativeLayout) contentView.findViewById(R.id.exit);

        bottom_in = AnimationUtils.loadAnimation(context,
                R.anim.bottom_in);

        bottom_out = AnimationUtils.loadAnimation(context,
                R.anim.bottom_out);

        close_alpha = AnimationUtils.loadAnimation(context,
                R.anim.close_alpha);
        show_alpha = AnimationUtils.loadAnimation(context,
                R.anim.show_alpha);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The window is full screen and focusable so it receives key events, which lets the key
        // listener below catch the back key.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setFocusable(true); // 设置此参数获得焦点，否则无法点击
        window.setTouchable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the prompt without calling the UpdateListener, so neither true nor
                // false is reported.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWindow();
                    window = null;
                    return true;
                }
                return false;
            }
        });
    }

    public void show() {
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        content.startAnimation(show_alpha);
        exit.startAnimation(show_alpha);
        exit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The listener is optional and is told the choice before closeWindow runs, while
                // the prompt is still showing.
                if (updateListener != null) {
                    updateListener.isUpdate(false);
                }
                closeWindow();
                break;
            case R.id.update:
                if (updateListener != null) {
                    updateListener.isUpdate(true);
                }
                closeWindow();
                break;
            default:
                break;
        }
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Dismisses and drops the window. It expects a live window, so it can run only once per
     * instance.
     */
    private void closeWindow() {
        window.dismiss();
        window = null;
    }

    /**
     * isUpdate receives true from the update button and false from cancel; the back key reports
     * nothing.
     */
    public interface UpdateListener {
        public void isUpdate(Boolean isUpdate);
    }
}
