/*
 * Full-screen popup that lists reply choices from MenuItem titles and reports the chosen text to a
 * ByWhatListener. Picks can come from the adapter's own callback, from a row click or from the
 * settings row, which reports an empty string. Every path closes the window afterwards. show()
 * displays the window and slides the content in with an animation loaded once in the constructor.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renleren.doing.R;
import com.renleren.doing.activity.MessageActivity;
import com.renleren.doing.adapter.PopSelectReplyAdapter;
import com.renleren.doing.bean.MenuItem;

import java.util.ArrayList;

public class PopWindowSelectReply {

    private Context context;
    private View view;
    private ListView listView;
    private View v;
    private LinearLayout llAnimation;
    private LinearLayout linearLayout;
    private ArrayList<MenuItem> menuItems;
    private PopSelectReplyAdapter adapter;
    private Animation bottom_in;
    private PopupWindow window;

    MessageActivity activity;
    /**
     * The listener is required here because every pick calls it without a null check. menuItems is
     * shared with the adapter, so changes to it appear in the list.
     */
    public PopWindowSelectReply(final Context contexts, View view, final ArrayList<MenuItem> menuItems, final PopWindowSelectReply.ByWhatListener listeners) {
        this.v = view;
        this.listener = listeners;
        LayoutInflater inflater = (LayoutInflater) contexts
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.popwindow_select_reply, null);
        this.view.setFocusable(true);
        this.view.setFocusableInTouchMode(true);
        this.llAnimation = (LinearLayout) this.view.findViewById(R.id.ll_Animation);
        listView = (ListView) this.view.findViewById(R.id.lv_pop_reply);
        linearLayout = (LinearLayout) this.view.findViewById(R.id.ll_pop_reply_settings);
        this.context = contexts;
        this.menuItems = menuItems;
        adapter = new PopSelectReplyAdapter(contexts, menuItems);
        // The adapter reports a title directly, and the listener field is read at call time, so a
        // later setByWhatListener also applies here.
        adapter.setByListener(new PopSelectReplyAdapter.ByListener() {

            @Override
            public void onByWhat(String title) {
                listener.onByWhat(title);
                closeWindow();
            }
        });
        listView.setAdapter(adapter);
        // 利用动画加载器给动画赋值
        bottom_in = AnimationUtils.loadAnimation(contexts, R.anim.activity_in);
        // 创建一个PopuWidow对象
        // 1 2 - 设置宽高
        window = new PopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置可以获得焦点
        window.setFocusable(true);
        // 设置可以触摸
        window.setTouchable(true);
        this.view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWindow();
                    // Clearing window means this instance cannot be shown or closed again after a
                    // back press; a new popup must be built.
                    window = null;
                    return true;
                }
                return false;
            }
        });

        // Row positions map directly to menuItems indexes because this plain ListView has no
        // header rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                listener.onByWhat(menuItems.get(position).getTitle()
                        .toString());
                closeWindow();
            }
        });
        // The settings row reports an empty string, which callers can tell apart from any real
        // title.
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onByWhat("");
                closeWindow();
            }
        });
    }

    public void show() {
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        // The animation starts after the window is shown, so the slide-in is visible each time
        // show() is called.
        llAnimation.startAnimation(bottom_in);
    }

    public interface ByWhatListener {
        void onByWhat(String what);
    }

    private ByWhatListener listener = null;

    /**
     * Replaces the listener given to the constructor. All three pick paths read this field, so the
     * new one is used from then on.
     */
    public void setByWhatListener(ByWhatListener listeners) {
        this.listener = listeners;
    }

    //关闭window
    public void closeWindow() {
        window.dismiss();
    }
}
