/*
 * Full-screen popup that lets the user choose one of two groups and toggle a privacy lock, then
 * report the choice. Clicks on the two group rows change stClass and highlight the chosen row
 * through setTextColor. The lock row flips loct and its icon. OK reports stClass and loct through
 * ByWhatListener, while cancel either closes silently or reports an empty group, depending on the
 * state set by setState.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleren.doing.R;

public class PopWindowSelectClass implements View.OnClickListener {

    private View contentView;
    private PopupWindow window;
    private View v;
    private LinearLayout popLlConcern, pop_lock_ll, popLlWechat;
    private ImageView popLock;
    private Button cancel, ok;
    private RelativeLayout exit;
    /**
     * Lock flag sent to the listener: 1 when on, 0 when off; starts off.
     */
    private int loct = 0;
    /**
     * Chosen group: "0" for the concern row, "1" for the WeChat row, or whatever value setState
     * passed in.
     */
    private String stClass = "";
    /**
     * Mode from setState; "2" makes cancel a plain close, any other value makes it report an empty
     * group.
     */
    private String state = "0";
    private TextView text_wechat, text_concern;
    private ImageView imageWechat,imageConcern;

    public PopWindowSelectClass(Context context, View view) {
        this.v = view;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_add_class, null);
        popLock = (ImageView) contentView.findViewById(R.id.pop_lock);
        popLlConcern = (LinearLayout) contentView
                .findViewById(R.id.pop_ll_Concern);
        popLlWechat = (LinearLayout) contentView
                .findViewById(R.id.pop_ll_Wechat);
        pop_lock_ll = (LinearLayout) contentView
                .findViewById(R.id.pop_lock_ll);
        imageWechat = (ImageView)contentView.findViewById(R.id.image_wechat);
        imageConcern = (ImageView)contentView.findViewById(R.id.image_concern);
        cancel = (Button) contentView.findViewById(R.id.cancel);
        ok = (Button) contentView.findViewById(R.id.ok);
        exit = (RelativeLayout) contentView.findViewById(R.id.exit);
        text_wechat = (TextView) contentView.findViewById(R.id.pop_text_wechat);
        text_concern = (TextView) contentView
                .findViewById(R.id.pop_text_concern);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        pop_lock_ll.setOnClickListener(this);
        popLlConcern.setOnClickListener(this);
        popLlWechat.setOnClickListener(this);
        exit.setOnClickListener(this);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 创建一个PopuWidow对象
        // 1 2 - 设置宽高
        window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置可以获得焦点
        window.setFocusable(true);
        // 设置可以触摸
        window.setTouchable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWindow();
                    return true;
                }
                return false;
            }
        });
        // The concern row starts selected, matching stClass "0".
        stClass = "0";
        setTextColor(0);
    }

    /**
     * Should be called before show(). Any value other than "2" is also taken as the selected group
     * and passed to Integer.parseInt, so it must be numeric: "0" highlights concern, any other
     * number highlights WeChat.
     */
    public void setState(String states) {
        this.state = states;
        if (states.equals("2")) {
        	cancel.setText("取消");
        } else {
        	cancel.setText("取消关注");
            stClass = states;
            setTextColor(Integer.parseInt(states));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // In mode "2" cancel only closes. Otherwise the empty group string tells the
                // listener to remove the follow, together with the current lock flag.
                if (state.equals("2")) {
                    closeWindow();
                } else {
                    if (listener != null) {
                        listener.onByWhat("", loct);
                    }
                    closeWindow();
                }
                break;
            case R.id.ok:
                if (listener != null) {
                    // Reports the selection even when no row was tapped, using the default "0" or
                    // the value from setState.
                    listener.onByWhat(stClass, loct);
                }
                closeWindow();
                break;
            case R.id.exit:
                closeWindow();
                break;
            case R.id.pop_lock_ll:
                // Each tap flips between 0 and 1 and updates the icon to match.
                if (loct == 1) {
                    loct = 0;
                    setImageLock(false);
                } else {
                    loct = 1;
                    setImageLock(true);
                }
                break;
            case R.id.pop_ll_Concern:
                stClass = "0";
                setTextColor(0);
                break;
            case R.id.pop_ll_Wechat:
                stClass = "1";
                setTextColor(1);
                break;
        }
    }

    /**
     * 设置私密状态图标
     *
     * @param isOn true  设置private_true  false 设置private_false
     */
    public void setImageLock(boolean isOn) {
        if (isOn) {
            popLock.setImageResource(R.drawable.private_true);
        } else {
            popLock.setImageResource(R.drawable.private_false);
        }
    }


    /**
     * 设置被点击的文字颜色
     *
     * @param state 0:选中关注项 其他: 选中微信项
     */
    public void setTextColor(int state) {
        // Only 0 selects the concern row; 1, 2 or any other number selects the WeChat row.
        if (state == 0) {
            text_concern.setTextColor(Color.BLACK);
            imageConcern.setVisibility(View.VISIBLE);
            imageWechat.setVisibility(View.INVISIBLE);
            text_wechat.setTextColor(Color.parseColor("#c9caca"));
        } else {
            text_concern.setTextColor(Color.parseColor("#c9caca"));
            imageConcern.setVisibility(View.INVISIBLE);
            imageWechat.setVisibility(View.VISIBLE);
            text_wechat.setTextColor(Color.BLACK);
        }
    }

    public void show() {
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void getData() {

    }

    public interface ByWhatListener {
        /**
         * @param stClass：选中的分组
         * @param loct：1：开启，0：关闭
         */
        void onByWhat(String stClass, int loct);
    }

    private ByWhatListener listener = null;

    public void setByWhatListener(ByWhatListener listener) {
        this.listener = listener;
    }

    //   关闭window
    private void closeWindow() {
        window.dismiss();
    }
}
