/*
 * Replacement written for this project of android-spinnerwheel's OnWheelChangedListener, which
 * no registry serves. Told each time the wheel's current item changes.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
