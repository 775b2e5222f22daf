// Replacement (does the real work) for the wheel widget library kankan.wheel: wheel items from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range throws; the library returns null.
		return String.valueOf(mItems[index]);
	}
}
