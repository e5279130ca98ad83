/*
 * A LinearLayout that carries a UxTestConfig. Each constructor only passes through to
 * LinearLayout, so uxTestConfig stays null until assigned.
 */
package com.privotix.android.devoa.userexperience;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UxTestBlock extends LinearLayout {

	public UxTestConfig uxTestConfig;
	
	public UxTestBlock(Context context) {
		super(context);
		
	}
	
	public UxTestBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public UxTestBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	
	
}
