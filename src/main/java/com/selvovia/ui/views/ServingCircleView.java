/*
 * Fills either a half or a full disc with a vertical gradient from colors[0] to colors[1].
 * onMeasure replaces rectf with a rectangle inset 10 pixels from the measured edges, and onDraw
 * draws into that rectangle.
 */
package com.selvovia.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ServingCircleView extends View {


	/**
	 * onDraw reads only the first two entries, so any array passed to setColors needs at least
	 * two.
	 */
	public int colors[] = {Color.GREEN, Color.BLACK};
	
	RectF rectf = new RectF(10,10,200,200);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float serving = .50f;


	public ServingCircleView(Context context) {
		super(context);
	}
	public ServingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setServing(float s){
		serving = s;
	}
	public void setColors(int[] c){
		colors=c;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only y matters for a vertical gradient: for a 220-pixel-tall view, rectf spans y 10 to
		// 210, but the colour ramp covers y 0 to 200.
		Shader gradient=new LinearGradient(rectf.width()/2,0,rectf.width()/2,rectf.height(),colors[0],colors[1],Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		// Half a serving draws a half circle, anything else a full circle
		if(serving==.5){
			// Sweeping 180 degrees clockwise from 90 (straight down) fills the left half.
			canvas.drawArc(rectf, 90, 180, true, paint);
		}else{
			canvas.drawArc(rectf, 0, 360, true, paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	    int desiredWidth = widthSize;
	    int desiredHeight =heightSize;
	    
	    // A view narrower or shorter than 20 pixels gives a rectangle with negative width or
	    // height.
	    rectf = new RectF(10,10,desiredWidth-10,desiredHeight-10);
	    setMeasuredDimension(desiredWidth, desiredHeight);

	}

}
