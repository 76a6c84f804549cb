/*
 * Movable item on the doodle container, showing either a drawn bitmap or a fixed item image.
 * Touching it asks the container to select it. A drag beyond MIN_NODE_MOVE moves it by shifting
 * its margins and, on release, reports a move action with the start and end margins. Selection
 * adds a frame, padding and a delete icon and shifts the margins so the image stays in place; the
 * delete icon asks the container to remove the node.
 */
package com.seldaro.yxgl.bbstrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;

public class DoodleNode extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {

	/**
	 * 组件类型：涂鸦
	 */
	public static final int TYPE_PATH = 1;
	/**
	 * 组件类型：大血瓶
	 */
	public static final int TYPE_HP= 2;
	/**
	 * 组件类型：大恢复瓶
	 */
	public static final int TYPE_DGHJP = 3;
	/**
	 * 组件类型：移动符
	 */
	public static final int TYPE_YDD = 4;
	/**
	 * 组件类型：重拨
	 */
	public static final int TYPE_ZBD = 5;
	/**
	 * 组件类型：隐藏
	 */
	public static final int TYPE_YYB = 6;
	/**
	 * 组件类型：远望
	 */
	public static final int TYPE_YWD = 7;
	/**
	 * 组件类型：文本
	 */
	public static final int TYPE_TEXT = 8;
	/**
	 * 是否正在拖拉节点
	 */
	private boolean mIsMoving = false;
	/**
	 * 手指第一次触摸到屏幕的横坐标
	 */
	private int mDownX = 0;
	/**
	 * 手指第一次触摸到屏幕的纵坐标
	 */
	private int mDownY = 0;
	/**
	 * 手指触摸移动时的横坐标
	 */
	private int mLastX = 0;
	/**
	 * 手指触摸移动时的纵坐标
	 */
	private int mLastY = 0;
	/**
	 * 开始移动节点时的横坐标(仅开始移动时赋值)
	 */
	private int mOriginX = 0;
	/**
	 * 开始移动节点时的纵坐标(仅开始移动时赋值)
	 */
	private int mOriginY = 0;
	/**
	 * 开始移动的最小距离
	 */
	private final int MIN_NODE_MOVE;
	private RelativeLayout rlItem;
	private ImageView ivItem;
	private ImageView ivDelete;
	private final DoodleView mContainer;
	/**
	 * 选中时内边距比渐变板内边距多出的宽度
	 */
	private int mDeltaWidth;
	/**
	 * 选中时内边距比渐变板内边距多出的高度
	 */
	private int mDeltaHeight;
	
	/**
	 * 图片选中后内边距
	 */
	private final int ITEM_SELECTED_PADDING;
	private int mSelectedWidth;
	
	public DoodleNode(Context context, DoodleView container) {
		super(context);
		mContainer = container;
		// Both 10 dp values are converted to pixels once, for the current density.
		MIN_NODE_MOVE = UtilsCommon.dip2px(context, 10);
		ITEM_SELECTED_PADDING = UtilsCommon.dip2px(context, 10);
		inflate(context, R.layout.node_item, this);
		rlItem = (RelativeLayout) findViewById(R.id.rlItem);
		ivItem = (ImageView) findViewById(R.id.ivItem);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivDelete.setOnClickListener(this);
		rlItem.setOnTouchListener(this);
		rlItem.setOnClickListener(this);
	}
	
	/**
	 * Path and text nodes take the given bitmap and no background, and the other known types use a
	 * fixed drawable on the diagram background. An unknown type keeps its current image but still
	 * gets that background.
	 */
	public void initNode(int type, Bitmap bm) {
		switch (type) {
		case TYPE_PATH:
			ivItem.setImageBitmap(bm);
			break;
		case TYPE_HP:
			ivItem.setImageResource(R.drawable.hp);
			break;
		case TYPE_DGHJP:
			ivItem.setImageResource(R.drawable.dghjp);
			break;
		case TYPE_YDD:
			ivItem.setImageResource(R.drawable.ydd);
			break;
		case TYPE_ZBD:
			ivItem.setImageResource(R.drawable.zbd);
			break;
		case TYPE_YYB:
			ivItem.setImageResource(R.drawable.yyb);
			break;
		case TYPE_YWD:
			ivItem.setImageResource(R.drawable.ywd);
			break;
		case TYPE_TEXT:
			ivItem.setImageBitmap(bm);
			break;
		default:
			break;
		}
		
		if (type == TYPE_PATH || type == TYPE_TEXT) {
			ivItem.setBackgroundDrawable(null);
		} else {
			ivItem.setBackgroundResource(R.drawable.diagram_bg);
		}
	}
	
	/**
	 * 以下函数与触摸、点击事件相关
	*/
	
	@SuppressWarnings("deprecation")
	@Override
	public void setSelected(boolean is) {
		// Runs only on a real change, because the margin shift below is relative and would repeat
		// on each call.
		if (this.isSelected() != is) {
			ivDelete.setVisibility(is ? VISIBLE : GONE);
			RelativeLayout.LayoutParams lp = (LayoutParams) rlItem.getLayoutParams();
			// measure(0,0) measures with unspecified specs, giving the natural size after the
			// padding change.
			ivItem.measure(0,0);
			if (is) {
				rlItem.setBackgroundResource(R.drawable.item_frame_selected);
				rlItem.setPadding(ITEM_SELECTED_PADDING, ITEM_SELECTED_PADDING,
						ITEM_SELECTED_PADDING, ITEM_SELECTED_PADDING);
				lp.topMargin = UtilsCommon.dip2px(getContext(), 8);
				lp.rightMargin = UtilsCommon.dip2px(getContext(), 8);
			} else {
				rlItem.setBackgroundDrawable(null);
				rlItem.setPadding(0, 0, 0, 0);
				lp.topMargin = 0;
				lp.rightMargin = 0;
			}
			
			rlItem.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)getLayoutParams();
			measure(0, 0);
			if (is) {
				// Half the extra size added by the frame, padding and icon. For example, a node
				// 120 px wide around an 80 px image gives 20, so a leftMargin of 300 becomes 280
				// and the image keeps its place. Deselecting adds the stored values back.
				mDeltaWidth = (getMeasuredWidth() - ivItem.getMeasuredWidth())/2;
				mDeltaHeight = (getMeasuredHeight() - ivItem.getMeasuredHeight())/2;
				lp2.leftMargin -= mDeltaWidth;
				lp2.topMargin -= mDeltaHeight;
			} else {
				lp2.leftMargin += mDeltaWidth;
				lp2.topMargin += mDeltaHeight;
			}
			setLayoutParams(lp2);
			
			// Called last, because the guard above compares against the old state.
			super.setSelected(is);
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHandled = true;
		// Raw screen coordinates are used because the view moves under the finger, which would
		// skew view-local deltas.
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mIsMoving = false;
			mContainer.setNodeSelected(DoodleNode.this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// 移动参考值为未使用前的top,left、bottom、right
			int dx = x - mLastX;
			int dy = y - mLastY;
			// The start margins are captured once, when the drag first crosses the threshold.
			if(!mIsMoving && Math.max(Math.abs(x - mDownX), Math.abs(y - mDownY)) > MIN_NODE_MOVE) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
	            mOriginX = lp.leftMargin;
	            mOriginY = lp.topMargin;
				mIsMoving = true;
			}
			if (mIsMoving) {
				RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
				// Each event moves the node by the change since the previous event, tracked in
				// mLastX and mLastY.
				lp.leftMargin = lp.leftMargin+dx;
				lp.topMargin = lp.topMargin+dy;
				setLayoutParams(lp);
			}
			
			// Returning true here means a finished drag is not also handled as a click.
			if (event.getAction() == MotionEvent.ACTION_UP && mIsMoving) {
				DoodleAction da = new DoodleAction(DoodleAction.ACTION_MOVE, this);
				da.setOriginLocation(mOriginX, mOriginY);
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
	            da.setDestLocation(lp.leftMargin, lp.topMargin);
	            mContainer.addAction(da);
				mIsMoving = false;
				return isHandled;
			}
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
		// Returns false unless dragging, so the item's own click handling still sees taps.
		isHandled = mIsMoving;
		return isHandled;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivDelete) {
			mContainer.deleteItem(this, true);
		}
	}
}
