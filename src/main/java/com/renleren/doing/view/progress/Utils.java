package com.renleren.doing.view.progress;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * Helpers for converting dp and for measuring a view's position by adding up parent offsets.
 */
public class Utils {

    /**
     * Dp to px
     * 
     * @param dp
     *            Density independent pixels
     * @param resources
     *            The application's resources.
     * @return An integer value representing the dimension in pixels
     */
    public static int dpToPx(float dp, Resources resources) {
        // The (int) cast truncates: 10.3dp at density 1.5 is 15.45px, returned as 15.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Get the relative top
     * 
     * @param myView
     *            View
     * @return the relative top
     */
    public static int getRelativeTop(View myView) {
    	// The view must sit inside the view with id android.R.id.content. The sum includes that
    	// view's own top.
    	return myView.getId() == android.R.id.content ? myView.getTop() :
    		myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Get the relative left
     * 
     * @param myView
     *            View
     * @return the relative left
     */
    public static int getRelativeLeft(View myView) {
    	return myView.getId() == android.R.id.content ? myView.getLeft() :
    		myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

}
