// Stand-in for the PullToRefreshListView library (eu.erikw): a ListView whose first row is a
// header that shows "正在刷新..." while refreshing and is collapsed otherwise. Pulling down at the
// top of the list (press, move down far enough, release) starts a refresh; onRefreshComplete()
// ends it. Item clicks reach the listener with positions that skip the header; the context menu's
// position (AdapterContextMenuInfo) still counts it.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far, in dp, a pull must go down to start a refresh. */
	private static final int PULL_DP = 60;

	private final TextView refreshingText;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text sits in a wrapper so that hiding it collapses the header row to no height.
		LinearLayout header = new LinearLayout(context);
		refreshingText = new TextView(context);
		refreshingText.setText("正在刷新...");
		refreshingText.setGravity(Gravity.CENTER);
		refreshingText.setPadding(0, 20, 0, 20);
		refreshingText.setVisibility(View.GONE);
		header.addView(refreshingText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshingText.setVisibility(View.GONE);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= getHeaderViewsCount()) {
					listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY >= pull && !refreshing) {
				refreshing = true;
				refreshingText.setVisibility(View.VISIBLE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
