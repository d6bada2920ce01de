/*
 * Callback that receives an integer code when a view changes.
 */
package com.simple.eatbang;

public interface OnViewChangeListener {
	public void onViewChange(int MSG);
}
