/*
 * Adds a non-selectable footer with a spinner to a ListView and requests pages as the list
 * scrolls. Each onScroll checks that the state is INIT, more data remains, a listener exists and
 * reachBottom holds. It then switches to LOADING before calling onLoad, so repeated scroll
 * callbacks cannot request twice. The host ends a page with finishLoading or ends paging with
 * finishAllLoading, which removes the footer; InitFooterView puts it back. canPullDown lets a
 * PullToRefreshLayout start a refresh from the top.
 */
package com.tech.custom.pullableview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalia.R;

/**
 * ListView的加载下一页的View
 */
public class PullableLoadMoreListView extends ListView implements Pullable {
	
	public static final int INIT = 0;
	public static final int LOADING = 1;
	
	//当前状态
	private int state = INIT;
	//是否加载完所有数据
	private boolean bFinishAllLoading = false;
	//底部视图、加载视图、状态文本
	private View m_LoadMoreView;
	private RelativeLayout mLoadingLayout;
	private ImageView m_ivLoadingView;
	private TextView mStateTextView;
	private AnimationDrawable m_animLoad;
	
	private OnLoadListener mOnLoadListener;
	//加载监听接口
	public interface OnLoadListener{
		public void onLoad(PullableLoadMoreListView listView);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}
	public PullableLoadMoreListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Because the root is null, the footer root's own layout_ attributes are not applied.
		m_LoadMoreView = LayoutInflater.from(context).inflate(
				R.layout.pullable_load_more, null);
		mLoadingLayout = (RelativeLayout)m_LoadMoreView.findViewById(R.id.rl_loading_more);
		m_ivLoadingView = (ImageView)m_LoadMoreView.findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable)m_ivLoadingView.getBackground();
		mStateTextView = (TextView) m_LoadMoreView.findViewById(R.id.loadstate_tv);
		
		// The footer counts toward getCount, so while it is attached the last position is the
		// footer.
		addFooterView(m_LoadMoreView, null, false);
		// Each layout or scroll that shows the footer (the end of the list) asks for the next page.
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (state == INIT && !bFinishAllLoading && mOnLoadListener != null && reachBottom()) {
					changeState(LOADING);
					mOnLoadListener.onLoad(PullableLoadMoreListView.this);
				}
			}
		});
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()){
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void changeState(int toState) {
		// Values other than INIT and LOADING are stored but change nothing on screen.
		if (state != toState) {
			state = toState;
			
			switch (state) {
			case INIT:
				m_animLoad.stop();
				mLoadingLayout.setVisibility(View.GONE);
				m_ivLoadingView.setVisibility(View.INVISIBLE);
				mStateTextView.setText("");
				break;
			case LOADING:
				mLoadingLayout.setVisibility(View.VISIBLE);
				m_ivLoadingView.setVisibility(View.VISIBLE);
				m_animLoad.start();
				mStateTextView.setText(R.string.pullable_loading);
				break;
			}

		}
	}

	/**
	 * 完成一页的加载
	 */
	public void finishLoading() {
		changeState(INIT);
	}

	/**
	 * 全部加载完毕
	 */
	public void finishAllLoading() {
		// Once this is set, onScroll never requests again until InitFooterView clears it.
		bFinishAllLoading = true;
		changeState(INIT);
		removeFooterView(m_LoadMoreView);
	}
	
	public void InitFooterView(){
		if(bFinishAllLoading){
			bFinishAllLoading = false;
			addFooterView(m_LoadMoreView, null, false);
			// Goes straight to LOADING without calling onLoad; onScroll requests nothing until
			// finishLoading returns the state to INIT.
			changeState(LOADING);
		}
	}

	/**
	 * 下拉起作用
	 */
	@Override
	public boolean canPullDown() {
		// An empty list can always be pulled. Otherwise the first row must be fully in view: a
		// first child top of -5 px means the list is scrolled, so the result is false.
		if (getCount() == 0) {
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0) {
			// 滑到ListView的顶部了
			return true;
		} else
			return false;
	}

	/**
	 * 上拉起作用
	 */
	@Override
	public boolean canPullUp() {
		// True when the last row's bottom lies within the view's height.
		if (getCount() == 0) {
			// 没有item的时候也可以上拉加载
			return true;
		} else if (getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition()) != null
				&& getChildAt(
						getLastVisiblePosition() - getFirstVisiblePosition())
						.getBottom() <= getMeasuredHeight())
			// 滑到底部了
			return true;
		return false;
	}
	
	/**
	 * Unlike canPullUp, this compares the last row's top, so it is true as soon as that row starts
	 * to appear: with a height of 800 and a footer top of 790, it returns true.
	 */
	public boolean reachBottom(){
		boolean ret = false;
		if(getCount() == 0){
			ret = true;
		}else if(getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
				&& getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop() < getMeasuredHeight()){
			ret = true;
		}
		return ret;
	}

}
