package com.obdario.utils.widget;

/**
 * Told by MeachilViewFlipper which page a fling moved to: 0 back, 2 forward.
 */
public interface ChangeTabListener {
	void onTabChanged(int index);
}
