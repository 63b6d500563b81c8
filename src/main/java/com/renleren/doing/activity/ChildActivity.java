/*
 * Plain Activity with two public methods, onScreen and goneScreen, whose bodies are empty.
 */
package com.renleren.doing.activity;

import android.app.Activity;

public class ChildActivity extends Activity {
	
	public void onScreen(){
		
	}
	
	public void goneScreen(){
		
	}
}
