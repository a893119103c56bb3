package kankan.wheel.widget;

/**
 * Items shown by a WheelView or WheelView2.
 */
public interface WheelAdapter {
	/** Number of items. */
	int getItemsCount();

	/** Text of the item at index, or null if there is none. */
	String getItem(int index);
}
