/*
 * A fixed 50 by 50 pixel view that draws up to four 25-pixel squares, one per quadrant, each
 * chosen by one of the four flags set through setSexe. The paints are shared by every instance and
 * configured once in the static block.
 */
package com.game.andbzh.truthordare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyCompSexe extends View {
	boolean menHetero;
	boolean menGay;
	boolean womenHetero;
	boolean womenGay;
	private static Paint pHHBlue = new Paint();
	private static Paint pHGBlueClaire = new Paint();
	private static Paint pFHRed = new Paint();
	private static Paint pFGRose = new Paint();
	private static Paint pBlack = new Paint();
	static {

		pHHBlue.setColor(Color.argb(251, 91, 180, 210));
		pHGBlueClaire.setColor(Color.argb(255, 200, 247, 255));
		pFHRed.setColor(Color.argb(251, 255, 61, 174));
		pFGRose.setColor(Color.argb(251, 251, 203, 248));
		pBlack.setColor(Color.BLACK);
		pBlack.setStyle(Paint.Style.STROKE);
		pBlack.setStrokeWidth(10);
	}

	public MyCompSexe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so layout width and height attributes never change
		// the view's size.
		setMeasuredDimension(50, 50);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (menHetero) {
			canvas.drawRect(0, 0, 25, 25, pHHBlue);
		}
		if (menGay) {
			canvas.drawRect(0, 25, 25, 50, pHGBlueClaire);
		}
		if (womenHetero) {
			canvas.drawRect(25, 0, 50, 25, pFHRed);
		}
		if (womenGay) {
			canvas.drawRect(25, 25, 50, 50, pFGRose);
		}

	}

	/**
	 * Only stores the flags and does not call invalidate, so the new squares appear on the next
	 * redraw.
	 */
	public void setSexe(boolean menHetero, boolean menGay,
			boolean womenHetero, boolean womenGay) {
		this.menHetero = menHetero;
		this.menGay = menGay;
		this.womenHetero = womenHetero;
		this.womenGay = womenGay;
	}
}
