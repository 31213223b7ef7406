package com.obbeto.tnguide.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbeto.tnguide.adapters.StickyListHeadersAdapter;

/**
 * A ListView showing the header of a {@link StickyListHeadersAdapter} above the first row of
 * each header id, and the header of the topmost section pinned at the top while scrolling.
 * Every row is wrapped together with its header, so positions stay the adapter's own positions.
 */
public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, boolean currentlySticky);
	}

	private StickyListHeadersAdapter adapter;
	private OnHeaderClickListener onHeaderClickListener;
	private View stickyHeader;
	private String stickyId;
	private int stickyPosition;
	/**
	 * Bottom edge of the drawn sticky header, 0 while none is drawn.
	 */
	private int stickyBottom;
	private boolean stickyTouched;
	private float downY;
	private final int touchSlop;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		onHeaderClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		stickyHeader = null;
		if (listAdapter instanceof StickyListHeadersAdapter) {
			adapter = (StickyListHeadersAdapter) listAdapter;
			super.setAdapter(new WrapperAdapter());
		} else {
			adapter = null;
			super.setAdapter(listAdapter);
		}
	}

	private boolean isSectionStart(int position) {
		return position == 0 || !TextUtils.equals(adapter.getHeaderId(position), adapter.getHeaderId(position - 1));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		stickyBottom = 0;
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0 || first >= adapter.getCount())
			return;
		// The first row shows its own header while it is not scrolled under the top edge.
		if (isSectionStart(first) && getChildAt(0).getTop() >= getPaddingTop())
			return;
		String id = adapter.getHeaderId(first);
		if (stickyHeader == null || !TextUtils.equals(id, stickyId)) {
			stickyId = id;
			stickyPosition = first;
			stickyHeader = adapter.getHeaderView(first, null, this);
			if (stickyHeader == null)
				return;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
		}
		if (stickyHeader.getVisibility() == View.GONE)
			return;
		int height = stickyHeader.getHeight();
		int top = getPaddingTop();
		// The next section's header pushes the sticky one out upwards.
		for (int i = 1; i < getChildCount(); i++) {
			if (isSectionStart(first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		stickyHeader.draw(canvas);
		canvas.restore();
		stickyBottom = top + height;
	}

	/**
	 * A tap on the sticky header goes to the OnHeaderClickListener instead of the row below it;
	 * a drag starting there still scrolls the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			stickyTouched = ev.getY() < stickyBottom;
			downY = ev.getY();
		} else if (stickyTouched && action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
			stickyTouched = false;
		} else if (stickyTouched && action == MotionEvent.ACTION_UP) {
			stickyTouched = false;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			if (onHeaderClickListener != null)
				onHeaderClickListener.onHeaderClick(this, stickyHeader, stickyPosition, true);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Same positions, ids and view types as the wrapped adapter; each row is a vertical
	 * container of the header (first row of a header id only) and the adapter's row view.
	 */
	private class WrapperAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter inner = adapter;

		WrapperAdapter() {
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					stickyHeader = null;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					stickyHeader = null;
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			}
			// The row view is kept in the tag so it is handed back to the adapter for recycling.
			View oldItem = (View) row.getTag();
			row.removeAllViews();
			View item = inner.getView(position, oldItem, row);
			row.setTag(item);
			if (isSectionStart(position)) {
				final View header = inner.getHeaderView(position, null, row);
				if (header != null) {
					header.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onHeaderClickListener != null)
								onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, position, false);
						}
					});
					row.addView(header);
				}
			}
			row.addView(item);
			return row;
		}
	}
}
