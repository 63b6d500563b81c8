/*
 * Shows a small popup beside an anchor view offering share and review actions, and reports the
 * choice through OnDoListener. The constructor inflates the layout, and findViews wires the two
 * buttons, sizes the window by whether forwarding is allowed and installs a back-key handler. The
 * caller then sets the listener and calls show. Tapping either action reports it and then closes
 * the window, after which show cannot be used again because the window reference is dropped.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;

/**
 * 转发、评论轮窗口
 */
public class PopWindowShareReview {
    private Context context;
    private PopupWindow window = null;
    private View contentView;
    /**
     * Becomes true in show and is not cleared by closeWindow.
     */
    private boolean isShow = false;
    private LinearLayout con, share, review;
    private View v, line;
    private int position;
    private String canForward = "1";// 是否允许转发

    public boolean isShowing() {
        return isShow;
    }

    public interface OnDoListener {
        public void onDo(int which);
    }

    /**
     * The content view must be inflated before findViews runs, because findViews looks up its
     * children and builds the window around it.
     */
    public PopWindowShareReview(Context context, View v, String canForward) {
        this.context = context;
        this.v = v;
        this.position = position;
        this.canForward = canForward;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_share_review, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        findViews();
    }

    private void findViews() {
        con = (LinearLayout) contentView.findViewById(R.id.con);
        share = (LinearLayout) contentView.findViewById(R.id.share);
        line = contentView.findViewById(R.id.line);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before the popup is tapped, because both handlers call it
                // without a null check. 1 means share and 2 means review, and the window closes
                // only after the listener returns.
                onDoListener.onDo(1);
                closeWindow();
            }
        });
        review = (LinearLayout) contentView.findViewById(R.id.review);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoListener.onDo(2);
                closeWindow();
            }
        });

        // canForward must be non-null here. Only the exact string "0" hides the share item and its
        // divider and halves the width from 150 to 75, both passed through DrawUtil.dp2px. Any
        // other value keeps both items.
        if (this.canForward.equals("0")) {
            share.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            window = new PopupWindow(contentView,
                    DrawUtil.dp2px(context, 75),
                    DrawUtil.dp2px(context, 30), true);
        } else {
            window = new PopupWindow(contentView,
                    DrawUtil.dp2px(context, 150),
                    DrawUtil.dp2px(context, 30), true);
        }


        window.setFocusable(false);
        // A background drawable is set alongside setOutsideTouchable so that a touch outside the
        // popup dismisses it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.input_anim_style);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes the popup and is consumed, while every other key returns
                // false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWindow();
                    return true;
                }
                return false;
            }
        });
    }

    private OnDoListener onDoListener = null;

    public void setOnDoListener(OnDoListener onDoListener) {
        this.onDoListener = onDoListener;
    }

    public void show() {
        isShow = true;
        int[] location = new int[2];
        location[0] -= DrawUtil.dp2px(context, 13);
        // getLocationOnScreen overwrites both entries with the anchor's top-left screen
        // coordinates. For example, an anchor at x 500 px with a popup width of 300 px gives a
        // left edge of 200, so the popup's right edge meets the anchor; y is raised by 8 dp.
        v.getLocationOnScreen(location);
        // 显示在锚点视图的左侧，略高于锚点
        window.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - window.getWidth(), location[1] - DrawUtil.dp2px(context, 8));
    }

    public void closeWindow() {
        // The null check lets closeWindow run more than once, for example a tap followed by the
        // back key. Nulling the field means show must not be called afterwards.
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

}
