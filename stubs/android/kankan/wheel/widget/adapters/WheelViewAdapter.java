// Replacement (does the real work) for the wheel widget library kankan.wheel: the items a WheelView shows.
package kankan.wheel.widget.adapters;

/**
 * Items are text here; the library's adapter supplies views.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
