/*
 * Custom view that reads four integers from its layout's Myinfotext styled attributes and draws
 * the attack value as labelled text near its top-left corner.
 */
package com.pelridex.newsapp.test;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelridex.newsapp.R;

public class Myinfotext extends View {

	  Paint paint;
	  
	  int attack;
	  int defind;
	  int hp;
	  int level;
	  
	public Myinfotext(Context context) {
		super(context);
	}
	
	public Myinfotext(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each index is a position in the R.styleable.Myinfotext array, and an attribute missing
		// from the XML reads as 0.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.Myinfotext);
		attack = typedArray.getInteger(0,0);
		defind = typedArray.getInteger(1,0);
		hp = typedArray.getInteger(2,0);
		level = typedArray.getInteger(3,0);
		// Recycle returns the array to a shared pool, so it must come after the last read.
		typedArray.recycle();
		
	}


	public Myinfotext(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    Paint paint = new Paint();
	    paint.setTextSize(30f);  
	    // With text size 30, a baseline at y=30 puts the top of the text close to the view's top
	    // edge.
	    canvas.drawText("攻击:"+attack,30,30,paint); 
	}

}
