package com.renleren.doing.view.wheel;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /**
     * return the number of the items
     * @return the number of the items
     */
    public int getItemsCount();
    
    /**
     * return the item items
     * @param index
     * @return the item items
     */
    public String getItem(int index);
    
    /**
     * return the maximum length of the item
     * @return the maximum length of the item
     */
    public int getMaximumLength();
}
