// Replacement (does the real work) for the pull-to-refresh library com.handmark.pulltorefresh: the labels of the loading rows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Shown under the loading text of the header and footer rows. */
	void setLastUpdatedLabel(CharSequence label);
}
