/*
 * Adds multi-row selection, a fading highlight and row hiding to a cursor adapter. Selections and
 * running highlight animators are kept by list position, while hidden rows are kept by a hash of
 * each row's item. getView swaps a hidden row for an empty placeholder, and otherwise binds it and
 * paints its selection background. Removing the selected rows records their hashes, clears the
 * selection and redraws. Changing the cursor resets all this state first, because positions and
 * hashes refer to the old rows.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator.AnimatorListener;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.util.AnimUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectedChoiceAdapter extends SimpleCursorAdapter {

	private SparseBooleanArray selectedItems;
	private SparseArray <ValueAnimator> animatedItems;
	private ArrayList <Object> removedItems;
	/**
	 * Kept so that a recycled placeholder can be replaced by a fresh row of the normal layout.
	 */
	private int layout;

	public SelectedChoiceAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.layout = layout;
		selectedItems = new SparseBooleanArray();
		animatedItems = new SparseArray <>();
		removedItems = new ArrayList <>();
	}

	/**
	 * With highlight, a fade starts that ends by clearing the row's selection; without it, the
	 * list just redraws.
	 */
	public void toggleSelection(int position, boolean highlight) {
		boolean selected = selectedItems.get(position);
		if (!selected) {
			setSelection(position);
		} else {
			removeSelection(position);
		}
		if (highlight) {
			ValueAnimator animator = getRowAnimator(position);
			animator.start();
		} else {
			notifyDataSetChanged();
		}
	}

	protected void setSelection(int position) {
		selectedItems.put(position, true);
	}

	private void removeSelection(int position) {
		selectedItems.delete(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (isRemoved(position)) {
			view = bindEmptyView(convertView, parent);
		} else {
			view = bindView(position, convertView, parent);
		}
		return view;
	}

	protected View bindView(int position, View convertView, ViewGroup parent) {
		// A placeholder view cannot hold row data, so it is not passed on for reuse and a new row
		// is inflated instead.
		View view = super.getView(
				position,
				convertView != null && convertView.getId() == R.id.empty_container 
				? getLayoutInflater().inflate(layout, parent, false) 
						: convertView, parent);
		bindSelectionBackground(position, view);
		return view;
	}

	private View bindEmptyView(View convertView, ViewGroup parent) {
		View emptyView = convertView;
		if (emptyView == null || emptyView.getId() != R.id.empty_container) {
			// Each removed row gets its own empty view, as a list cannot show one view twice.
			emptyView = getLayoutInflater().inflate(R.layout.list_item_empty, parent, false);
		}
		return emptyView;
	}

	private LayoutInflater getLayoutInflater() {
		return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCountActual() {
		// Counts the hidden rows, as rows sharing one hash are all hidden; the removed items are
		// reset when the cursor changes.
		int count = getCount();
		for (int i = 0; i < getCount(); i++) {
			if (isRemoved(i)) {
				count--;
			}
		}
		return count;
	}

	public List<Object> removeSelected() {
		List<Object> removed = new ArrayList <>();
		// The loop runs over a copy, so the positions stay put while rows are processed.
		SparseBooleanArray selected = getSelectedItems();
		int count = selected.size();
		for (int i = 0; i < count; i++) {
			int position = selected.keyAt(i);
			// The item is read before the hook runs, and the same object goes into the returned
			// list.
			Object itemId = getItem(position);
			removeItemInternal(position, itemId);
			removed.add(itemId);
			Object removedItemsHash = getRemovedItemsHash(position);
			// Each hash is stored once; for selected positions 2 and 5, both items are returned
			// and both hashes recorded.
			if (!removedItems.contains(removedItemsHash)) {
				removedItems.add(removedItemsHash);
			}
		}
		removeSelection();
		return removed;
	}

	protected Object getRemovedItemsHash(int position) {
		Object item = getItem(position);
		// A plain cursor adapter's item is its one cursor for every row, so the row id stands in.
		return item instanceof Cursor ? getItemId(position) : item.hashCode();
	}
	
	/**
	 * Hook for subclasses, called for each removed row before its hash is recorded; it does
	 * nothing here.
	 */
	protected void removeItemInternal(int position, Object item) {}
	
	public List<Object> removeAll() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Selecting every position first lets removeSelected hide and return all rows.
			setSelection(i);
		}
		return removeSelected();
	}
	
	public void removeSelection() {
		SparseBooleanArray items = getSelectedItems();
		// The keys come from a snapshot taken first, so deleting entries does not shift them.
		int count = getCountSelected();
		for (int i = 0; i < count; i++) {
			int position = items.keyAt(i);
			removeSelection(position);
		}
		notifyDataSetChanged();
	}

	protected boolean isRemoved(int position) {
		// This is a linear search over the stored hashes, run for each row drawn.
		return removedItems.contains(getRemovedItemsHash(position));
	}
	
	protected SparseBooleanArray getSelectedItems() {
		// Callers get a copy, so changing it leaves the adapter's selection unchanged.
		return clone(selectedItems);
	}
	
	public int[] getSelectedPositions() {
		SparseBooleanArray selectedItems = getSelectedItems();
		int size = selectedItems.size();
		int [] result = new int [size];
		for (int i = 0; i < size; i++) {
			// Keys of a SparseBooleanArray are sorted, so positions come out in ascending order.
			result [i] = selectedItems.keyAt(i);
		}
		return result;
	}
	
	protected void reset() {
		// Running fades are cancelled first, so their end callbacks cannot clear the new selections.
		for (int i = animatedItems.size() - 1; i >= 0; i--) {
			animatedItems.valueAt(i).cancel();
		}
		selectedItems = new SparseBooleanArray();
		animatedItems = new SparseArray <>();
		removedItems.clear();
	}

	private void bindSelectionBackground(int position, View view) {
		if (isSelected(position)) {
			// While a fade runs, the row takes the animator's current color, so each frame's
			// redraw shows the next step.
			if (isAnimated(position)) {
				ValueAnimator animator = getRowAnimator(position);
				view.setBackgroundColor((Integer) animator.getAnimatedValue());
			} else {
				view.setBackgroundResource(R.color.holo_light_orange_selected);
			}
		} else {
			// Unselected rows are reset to transparent because recycled views may carry a
			// highlight.
			view.setBackgroundResource(R.color.transparent);
		}
	}

	private SparseBooleanArray clone(SparseBooleanArray original) {
		SparseBooleanArray clone = new SparseBooleanArray();
		int count = original.size();
		for (int i = 0; i < count; i++) {
			int key = original.keyAt(i);
			boolean value = original.valueAt(i);
			clone.put(key, value);
		}
		return clone;
	}

	public int getCountSelected() {
		return selectedItems.size();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// State is cleared before the swap, as its positions and hashes belong to the old cursor.
		reset();
		super.changeCursor(cursor);
	}

	protected boolean isSelected(int position) {
		return selectedItems.get(position);
	}

	private boolean isAnimated(int position) {
		// indexOfKey is used because a stored animator, not a flag, marks the row as animated.
		return animatedItems.indexOfKey(position) >= 0;
	}

	private ValueAnimator getRowAnimator(int position) {
		ValueAnimator animator = animatedItems.get(position);
		// An existing animator is reused, so a second toggle on a fading row restarts the same
		// fade.
		if (animator == null) {
			animator = createRowAnimator(position);
			animatedItems.put(position, animator);
		}
		return animator;
	}

	private ValueAnimator createRowAnimator(final int position) {
		// fades the row highlight from the selection color to transparent
		Resources resources = DSApplication.getAppResources();
		Integer colorFrom = resources.getColor(R.color.holo_light_orange_selected);
		Integer colorTo = resources.getColor(R.color.transparent);
		final ValueAnimator colorAnimation = AnimUtils.createArgbAnimator(colorFrom, colorTo);
		colorAnimation.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// Every frame redraws the list; once the cursor is gone, the fade is cancelled
				// instead of redrawing.
				if (mCursor != null && !mCursor.isClosed()) {
					notifyDataSetChanged();
				} else {
					colorAnimation.cancel();
				}
			}
		});
		colorAnimation.setDuration(2000);
		colorAnimation.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end both entries go, so the row is drawn transparent and a later
				// highlight builds a new animator.
				selectedItems.delete(position);
				animatedItems.delete(position);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel drops only the selection; the animator stays stored until reset
				// replaces the map.
				selectedItems.delete(position);
			}
		});
		return colorAnimation;
	}
}
