/*
 * Drop-down menu popup, 100dp wide, that lists MenuItem rows collected through addMenuItem. show()
 * sizes the window to the item count, builds a new adapter with the given click listener and
 * anchors the popup below a view. Items must be added before show(), since the height and adapter
 * are computed there.
 */
package com.renleren.doing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renleren.doing.R;
import com.renleren.doing.adapter.MenuItemAdapter;
import com.renleren.doing.bean.MenuItem;
import com.renleren.doing.util.DrawUtil;

import java.util.ArrayList;

public class PopWindowMenu extends PopupWindow {
    private Context context;
    private ArrayList<MenuItem> menuItems;
    private ListView listView;

    public PopWindowMenu(Context context) {
        super(context);
        init(context);
    }

    public PopWindowMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PopWindowMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PopWindowMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // A transparent background drawable lets outside touches close the popup while showing no
        // frame.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setWidth(DrawUtil.dp2px(context, 100));

        menuItems = new ArrayList<MenuItem>();

        View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        listView = (ListView) view.findViewById(R.id.listView);
        setContentView(view);
    }

    public void addMenuItem(int index, MenuItem item) {

        // An index at or past the end appends rather than inserting at that index. With two items,
        // addMenuItem(5, x) puts x at index 2; a smaller index replaces the existing item.
        if (menuItems.size() <= index) {
            menuItems.add(item);
        } else {
            menuItems.set(index, item);
        }
    }

    public void show(View view, final OnMenuItemClickListener listener) {
        // Each row takes 46dp plus 8dp of padding. With three items at density 2 this gives
        // 3×92+16 = 308 px.
        int height = DrawUtil.dp2px(context, 46) * menuItems.size() + DrawUtil.dp2px(context, 8);

        setHeight(height);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(DrawUtil.dp2px(context, 100), height);
        // The 10 is in pixels, not dp, so the top gap shrinks in relative size on denser screens.
        lps.setMargins(0, 10, 0, 0);

        listView.setLayoutParams(lps);
        // A new adapter is built on every show, so a changed item list or listener takes effect on
        // the next call.
        listView.setAdapter(new MenuItemAdapter(context, menuItems, listener));

        // The popup is shifted 65 px right of the anchor's left edge, a fixed pixel offset.
        showAsDropDown(view, 65, 0);
    }


    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }
}
