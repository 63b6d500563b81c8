/*
 * Displays a list of image addresses full screen in a swipeable pager, with a row of dot
 * indicators and, in edit mode, a delete button. The constructor builds one dot per address,
 * attaches the pager adapter and selects the starting page. Only after that does it attach the
 * page-change listener that moves the focused dot. The adapter inflates pages lazily, loads remote
 * or local images with a progress ring and closes the popup on a tap. Deleting closes the popup
 * and passes the current page index to OnBigPicPopwindowListener.
 */
package com.renleren.doing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.renleren.doing.R;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PopWindowShowBigPic {
    private Context context;
    private PopupWindow window;
    /**
     * Dot views in page order: index i is the indicator for arrayUrl index i, which
     * MyPageChangeListener relies on.
     */
    private List<View> mViewList = null;
    private View contentView;
    private ViewPager viewPager;
    private LinearLayout mCustomSpace;
    private MyPagerAdapter adapter;
    private List<String> arrayUrl = new ArrayList<String>();
    private View v;
    private int pos;
    private ImageView delect;
    private boolean isEdit;
    private OnBigPicPopwindowListener bigPicPopwindowListener = null;

    /**
     * pos must be a valid index into arrayUrl, since it selects the focused dot and seeds the
     * page-change listener. isEdit must not be null, because it is unboxed into a boolean field.
     */
    public PopWindowShowBigPic(Context context, View v, List<String> arrayUrl,
                               int pos, Boolean isEdit) {
        this.context = context;
        this.isEdit = isEdit;
        this.v = v;
        this.arrayUrl = arrayUrl;
        this.pos = pos;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_show_big_image, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        mViewList = new ArrayList<View>();

        mCustomSpace = (LinearLayout) contentView.findViewById(R.id.custom_space);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        delect = (ImageView) contentView.findViewById(R.id.delectPic);
        // Only edit mode makes the delete button visible here; otherwise it keeps the visibility
        // from the layout.
        if (this.isEdit) {
            delect.setVisibility(View.VISIBLE);
        }
        delect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener hears of the deletion. A listener
                // must be set before this button is tapped, as it is called without a null check.
                // The reported index is the page on screen at the moment of the tap.
                window.dismiss();
                bigPicPopwindowListener.onDelectPic(viewPager.getCurrentItem());
            }
        });
        addView();
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        // The page is selected before the listener is attached, so this initial move does not
        // reach onPageSelected; addView has already focused the matching dot.
        viewPager.setCurrentItem(pos);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setAnimationStyle(R.style.popwin_anim_style);
        window.setFocusable(true); // 设置此参数获得焦点，否则无法点击
        window.setTouchable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Each dot is a 7 by 7 square with margins of 4 on the left and right, all passed through
     * DrawUtil.dp2px, and the dot at pos starts focused. In edit mode the dots are hidden but
     * still created, so the page-change listener can keep updating them.
     */
    private void addView() {
        for (int i = 0; i < arrayUrl.size(); i++) {
            View v = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DrawUtil.dp2px(
                    context, 7), DrawUtil.dp2px(context, 7));
            params.setMargins(DrawUtil.dp2px(context, 4), 0,
                    DrawUtil.dp2px(context, 4), 0);
            v.setLayoutParams(params);
            if (i == pos) {
                v.setBackgroundResource(R.drawable.dot_focused);
            } else {
                v.setBackgroundResource(R.drawable.dot_normal);
            }
            if (isEdit) {
                v.setVisibility(View.GONE);
            }
            mViewList.add(v);
            mCustomSpace.addView(v);
        }
    }

    public void show() {
        Utils.LogE("show()");
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void setBigPicPopwindowListener(
            OnBigPicPopwindowListener bigPicPopwindowListener) {
        this.bigPicPopwindowListener = bigPicPopwindowListener;
    }

    public interface OnBigPicPopwindowListener {
        public void onDelectPic(int position);
    }

    /**
     * Pages are created on demand and removed when the pager discards them. Each page object is
     * the page view itself, which is why isViewFromObject compares by identity.
     */
    private final class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return arrayUrl.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.item_big_show, container, false);

            final DonutProgress donutProgress = (DonutProgress) v.findViewById(R.id.donutProgress);
            PhotoView photoView = (PhotoView) v.findViewById(R.id.temp);
            photoView.setBackgroundColor(Color.BLACK);
            photoView.setMinScale(1);
            if (arrayUrl.get(position).startsWith("http")) {
                ImageLoader.getInstance().displayImage(arrayUrl.get(position), photoView, DoingApp.getInstance().photo_options, null, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // While data is still arriving, the ring shows a percentage rounded down:
                        // 512 of 2048 gives 512*100/2048 = 25. Once current equals total the ring
                        // hides, so a zero total with zero current never reaches the division.
                        if (current != total) {
                            donutProgress.setVisibility(View.VISIBLE);
                            donutProgress
                                    .setProgress((current * 100) / total);
                        } else {
                            donutProgress.setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                String path;
                if (arrayUrl.get(position).startsWith("file://")) {
                    path = arrayUrl.get(position);
                } else {
                    path = "file://" + arrayUrl.get(position);
                }
                ImageLoader.getInstance().displayImage(path, photoView, DoingApp.getInstance().photo_options
                        , null, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        if (current != total) {
                            donutProgress.setVisibility(View.VISIBLE);
                            donutProgress
                                    .setProgress((current * 100) / total);
                        } else {
                            donutProgress.setVisibility(View.GONE);
                        }
                    }
                });

            }

            // Photo taps, view taps and plain clicks all dismiss the whole popup, so a single tap
            // on the page closes the viewer.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    window.dismiss();
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    window.dismiss();
                }
            });
            // Returning true consumes the long press, so it does nothing and is not followed by a
            // click.
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // The page must be added to the container before it is returned, and this same view is
            // the object later handed to destroyItem.
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Reads pos when the listener is constructed, which happens after the constructor has
         * stored it.
         */
        private int historyPosition = pos;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Unfocuses the previous dot and then focuses the new one, so one dot stays focused.
            // With pos 0 and a swipe to page 2, dot 0 turns normal, dot 2 turns focused and
            // historyPosition becomes 2.
            mViewList.get(historyPosition).setBackgroundResource(
                    R.drawable.dot_normal);
            mViewList.get(position).setBackgroundResource(R.drawable.dot_focused);
            historyPosition = position;
        }

    }

}
