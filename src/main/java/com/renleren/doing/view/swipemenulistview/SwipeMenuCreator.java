package com.renleren.doing.view.swipemenulistview;

/**
 * Define the width/height/icons of menu items Listener used to fill the swipe
 * menu
 * 
 */
public interface SwipeMenuCreator {

    /**
     * Called to fill the given menu with its items.
     */
    void create(SwipeMenu menu);
}
