/*
 * Waits for the first pre-draw of the TextView, stores its measured height and width as page
 * parameters, then sets the page text.
 */
package com.quaridor.ccmd.ui;

import android.view.ViewTreeObserver;
import android.widget.TextView;

class PreDrawSizeListener implements ViewTreeObserver.OnPreDrawListener {


	final LinkedTextPage page;
	final TextView textView;

	PreDrawSizeListener(LinkedTextPage page, TextView textView) {
		this.page = page;
		this.textView = textView;
	}

	@Override
	public boolean onPreDraw() {
		// Removed first so this runs only once; returning true lets the draw proceed.
		textView.getViewTreeObserver().removeOnPreDrawListener(this);
		page.putParameter("height", String.valueOf(textView.getMeasuredHeight()));
		page.putParameter("width", String.valueOf(textView.getMeasuredWidth()));
		page.setLinkText(page.value, textView);
		return true;
	}


}
