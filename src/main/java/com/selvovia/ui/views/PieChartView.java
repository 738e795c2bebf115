/*
 * Draws a pie chart of gradient-filled wedges with a percentage label on each wedge. setValues
 * stores the values and turns each into a share of 360 degrees, and onMeasure fits a square bounds
 * inside the view. onDraw first draws the wedges from those angles and then places the labels at
 * the middle of each wedge's arc. onMeasure must run before any draw, because both drawing steps
 * read bounds and boundMin. colors and colors2 need at least as many entries as degrees.
 */
package com.selvovia.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

@SuppressLint("DrawAllocation")
public class PieChartView extends View {

		
	private int ORANGE = Color.rgb(255, 165, 0);
	private int YELLOW = Color.rgb(255, 225, 0);
	private int BLUE = Color.rgb(0, 0, 171);
	private int RED = Color.rgb(187, 0, 0);
	private int GREEN = Color.rgb(7, 205, 7);
	
	private int DORANGE = Color.rgb(238, 165, 0);
	private int DYELLOW = Color.rgb(238, 225, 0);
	private int DBLUE = Color.rgb(0, 0, 153);
	private int DRED = Color.rgb(170, 0, 0);
	private int DGREEN = Color.rgb(7, 187, 7);

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Each default angle is its value times 3.6, that is, its share of valuesTotal = 100.
	 */
	private float[] values = { 19.0f, 29f, 4f, 19f, 25f }; 
	private float[] degrees = {68.4f, 104.4f, 14.4f, 68.4f, 90.0f}; 
	private int[] colors = {ORANGE, GREEN, BLUE, RED, YELLOW};
	private int[] colors2 = {DORANGE, DGREEN, DBLUE, DRED, DYELLOW};
	
	private RectF bounds;
	
	private int width;
	private int height;
	private int centerX;
	private int centerY;
	private int margin;
	int boundMin;
	
	float valuesTotal = 100.0f;


	public PieChartView(Context context) {
		super(context);
	}
	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int[] c){
		colors=c;
	}
	public void setColors2(int[] c){
		colors2=c;
	}
	public void setValues(float[] v) {
		// For example, {1, 3} gives a total of 4 and angles {90, 270}. A total of zero sets every
		// angle to 0 rather than dividing by it.
		values = v;
		degrees = new float[v.length];
		valuesTotal = 0;
		
		for(int i = 0; i < v.length; i++){
			valuesTotal += v[i];
			Log.v("Value", "Value: " + values[i]);
		}
		if(valuesTotal != 0){
			for(int i = 0; i < v.length; i++){
				degrees[i] = (v[i]/valuesTotal) * 360;
			}	
		}else{
			for(int i = 0; i < v.length; i++){
				degrees[i] = 0;
			}	
		}
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSections(canvas);
		drawText(canvas);
	}

	private void drawText(Canvas canvas) {
		float ksi;
		float degsum = 0f;
		Paint whitepaint;
		Paint blackpaint;
		double cost;
		double sint;
		int x;
		int y;
		int percent;
		for (int i = 0; i < degrees.length; i++) {
			// Label sits in the middle of the section's arc
			ksi = degsum + (degrees[i]/2);
			// The cast truncates: with values {19, 29, 4, 19, 25} and total 95, 19 gives 20% and
			// 29 gives 30.5, shown as 30%.
			percent = (int) ((values[i]/valuesTotal)*100.0);
			if(values[i] != 0){
				whitepaint = new Paint();
				whitepaint.setColor(Color.WHITE);
				whitepaint.setTextSize(20);
	
				blackpaint = new Paint();
				blackpaint.setColor(Color.BLACK);
				blackpaint.setTextSize(20);
	
				cost = Math.cos(Math.toRadians(ksi));
				sint = Math.sin(Math.toRadians(ksi));
				// boundMin is the pie's diameter, so 0.4 of it places the label at 80% of the
				// radius. Angle 0 points right and increases clockwise, the same way as drawArc,
				// because screen y grows downward.
				x = (int) ((cost * boundMin * 0.4) + bounds.centerX());
				y = (int) ((sint * boundMin * 0.4) + bounds.centerY());
	
				blackpaint.setTextAlign(Paint.Align.CENTER);
				whitepaint.setTextAlign(Paint.Align.CENTER);
	
				// The black copy, offset by one pixel, acts as a shadow under the white text.
				canvas.drawText(percent + "%", x + 1, y + 1, blackpaint);
				canvas.drawText(percent + "%", x, y, whitepaint);
				
				degsum += degrees[i];
			}
		}
		
	}

	private void drawSections(Canvas canvas) {
		float start = 0.0f;
		
		for (int i = 0; i < degrees.length; i++) {
			// The gradient runs from top to bottom of the whole pie, so wedge i fades from
			// colors[i] to colors2[i].
			Shader gradient=new LinearGradient(bounds.centerX(),bounds.top,bounds.centerX(),bounds.bottom,colors[i],colors2[i],Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			canvas.drawArc(bounds, start, degrees[i], true, paint);
			start += degrees[i];
		}
	}

	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	    int desiredWidth = widthSize;
	    int desiredHeight =heightSize;
	    
	    // Calculate width and height with measure specifications
	    width = desiredWidth;
	    height = desiredHeight;
	    centerX = width/2;
	    centerY = height/2;
	    margin = 10;
	    // For a 400x300 view, boundMin is 300 - 20 = 280, and the bounds run from (60, 10) to
	    // (340, 290), centred at (200, 150).
	    boundMin = Math.min(width, height);

	    boundMin -= margin * 2;
	    int boundX = centerX - (boundMin / 2), boundY = centerY
				- (boundMin / 2);
	    bounds = new RectF(boundX, boundY, boundX + boundMin,
				boundY + boundMin);
	    setMeasuredDimension(desiredWidth, desiredHeight);

			
		
	}



}
