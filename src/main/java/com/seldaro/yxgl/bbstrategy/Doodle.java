/*
 * Transparent touch layer for drawing an arrow. A drag longer than the threshold shows a live
 * arrow from the down point to the finger. On release the arrow is redrawn into its own bitmap and
 * handed to the container with the drag box's top-left corner. doDraw and rotateVec do the
 * geometry for both the live arrow and the bitmap arrow.
 */
package com.seldaro.yxgl.bbstrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class Doodle extends View {
	/**
	 * 手指第一次触摸到屏幕的坐标
	 */
	private int mDownX = 0;
	private int mDownY = 0;
	/**
	 * 触摸点的最新坐标
	 */
	private int mTouchX = 0;
	private int mTouchY = 0;
	/**
	 * 是否是画线
	 */
	private boolean mIsDrawing = false;
	/**
	 * 涂鸦的线的颜色
	 */
	private int mLineColor = 0xccf93737;

	/**
	 * 保存画线的画布到本地最小的尺寸
	 */
	private int mPathMinSize;
	
	/**
	 * 开始画线的最小移动距离
	 */
	private final int MIN_DRAW_MOVE;
	
	/**
	 * 画笔宽度
	 */
	private final int mLineWidth;
	
	/**
	 * 画笔
	 */
	private final Paint mPaint;
	
	/**
	 * 箭头的高度（沿起点和终点的连接线）
	 */
	private double mArrowHeight;
	/**
	 * 箭头的宽度
	 */
	private double mArrowWidth;
	
	/**
	 * 父容器
	 */
	private final DoodleView mContainer;

	public Doodle(Context context, DoodleView container) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		mContainer = container;
		mPathMinSize = UtilsCommon.dip2px(context, 50);
		MIN_DRAW_MOVE = 	UtilsCommon.dip2px(context, 10);
		mLineWidth = UtilsCommon.dip2px(context, 5);
		// The head scales with the stroke: with a 15 px line the head is 60 px long and 30 px
		// wide.
		mArrowHeight = mLineWidth * 4;
		mArrowWidth = mLineWidth * 2;
		setFocusable(true);
	    // Being clickable makes the base onTouchEvent consume ACTION_DOWN, so the later MOVE and
	    // UP events reach this view.
	    setClickable(true);
		mPaint = new Paint();
		mPaint.setStrokeWidth(mLineWidth);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(mLineColor);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void init() {
		setBackgroundColor(Color.TRANSPARENT);
		invalidate();
	}

	public boolean onTouchEvent(MotionEvent e) {
		boolean retval;

		// View-local coordinates: the arrow is drawn on this view's canvas, and the container
		// places nodes by margins from its own top-left corner, which this layer fills.
		mTouchX = (int) e.getX();
		mTouchY = (int) e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mTouchX;
			mDownY = mTouchY;
			mIsDrawing = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// The larger of the x and y distances must exceed MIN_DRAW_MOVE; shorter drags and
			// taps never draw, which also keeps the arrow's shaft nonzero.
			if (!mIsDrawing && Math.max(Math.abs(mTouchX - mDownX), Math.abs(mTouchY - mDownY)) > MIN_DRAW_MOVE) {
				mIsDrawing = true;
			}
			if (mIsDrawing) {
				invalidate();
			}
			// Returning true here consumes the release without passing it to the base class.
			if (e.getAction() == MotionEvent.ACTION_UP && mIsDrawing) {
				// The bitmap is placed at the top-left corner of the drag box.
				mContainer.onDrawPathOver(getBitmap(), Math.min(mDownX, mTouchX), Math.min(mDownY, mTouchY));
				mIsDrawing = false;
				return true;
			}
			break;
		}
		retval = super.onTouchEvent(e);
		return retval;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mIsDrawing) {
			doDraw(canvas, mDownX, mDownY, mTouchX, mTouchY);
		}

		super.draw(canvas);
	}
	
	/**
	 * The canvas is the drag box widened to at least mPathMinSize each way, with the arrow
	 * centred. Example with a 150 px minimum: down (100,200) and up (40,230) give a 60×30 box and
	 * a 150×150 canvas, so origin becomes (60,0)+(45,60) = (105,60) and dest becomes
	 * (0,30)+(45,60) = (45,90).
	 */
	private Bitmap getBitmap() {
		int width = Math.abs(mTouchX - mDownX);
		int height= Math.abs(mTouchY - mDownY);
		int canvasWidth = Math.max(width, mPathMinSize);
		int canvasHeight = Math.max(height, mPathMinSize);
		Bitmap bmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);  
		bmp.eraseColor(Color.TRANSPARENT); 
		Canvas canvas = new Canvas(bmp);
		//坐标系下X坐标，Y坐标都大于0
		int originX = (mDownX > mTouchX) ? width : 0;
		int originY = (mDownY > mTouchY) ? height : 0;
		int destX = (mDownX > mTouchX) ? 0 : width;
		int destY = (mDownY > mTouchY) ? 0 : height;
		//开始位置，结束位置都在中间
		originX += (canvasWidth - width) / 2;
		destX += (canvasWidth - width) / 2;
		originY += (canvasHeight - height) / 2;
		destY += (canvasHeight - height) / 2;
		doDraw(canvas, originX, originY, destX, destY);
		return bmp;
		
	}
	public void doDraw(Canvas canvas, int originX, int originY, int destX, int destY) {
		Log.e("doDraw", "originX="+originX + ", originY="+originY +", destX="+destX + ", =destY"+destY);
		// 箭头
		double awrad = Math.atan(mArrowWidth / mArrowHeight); // 箭头角度
		double arraow_len = Math.sqrt(mArrowWidth * mArrowWidth + mArrowHeight * mArrowHeight); // 箭头的长度
		// Rotating the shaft by ±awrad, scaling it to the head's slant length and subtracting it
		// from the tip gives the head's two back corners; with a 20×10 head they lie 20 px back
		// along the shaft and 10 px to each side.
		double[] arrXY_1 = rotateVec(destX - originX, destY - originY, awrad, true, arraow_len);
		double[] arrXY_2 = rotateVec(destX - originX, destY - originY, -awrad, true, arraow_len);
		double x_3 = destX - arrXY_1[0]; // (x3,y3)是第一端点
		double y_3 = destY - arrXY_1[1];
		double x_4 = destX - arrXY_2[0]; // (x4,y4)是第二端点
		double y_4 = destY - arrXY_2[1];
		Double X3 = new Double(x_3);
		int x3 = X3.intValue();
		Double Y3 = new Double(y_3);
		int y3 = Y3.intValue();
		Double X4 = new Double(x_4);
		int x4 = X4.intValue();
		Double Y4 = new Double(y_4);
		int y4 = Y4.intValue();
		// 画线
		float endX = (float) ((x_3 + x_4)/2);
		float endY = (float) ((y_3 + y_4)/2);
		canvas.drawLine(originX, originY, endX, endY, mPaint);
		// 画箭头的三边
		Path triangle = new Path();
		triangle.moveTo(destX, destY);
		triangle.lineTo(x3, y3);
		triangle.lineTo(x4, y4);
		triangle.close();
		canvas.drawPath(triangle, mPaint);
	}

	/**
	 * Rotates (px,py) by ang radians and, when asked, rescales it to newLen; d is the rotated
	 * length, which equals the shaft length and is nonzero on the paths above.
	 */
	private double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {

		double mathstr[] = new double[2];
		// 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;
			vy = vy / d * newLen;
			
			mathstr[0] = vx;
			mathstr[1] = vy;
		}
		
		return mathstr;

	}
}
