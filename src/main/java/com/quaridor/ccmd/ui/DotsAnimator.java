/*
 * Shows a looping loading animation that adds one, two or three dots to a fixed preview text. It
 * re-posts itself on a Handler once per second until the shared flag is set, and sends each text
 * update to the UI thread.
 */
package com.quaridor.ccmd.ui;

import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

class DotsAnimator implements Runnable {
	/**
	 * Goes 0 to 3. It is raised before use, so runs show 1, 2, 3 dots in turn, then it resets
	 * after 3.
	 */
	int dotCount;
	final LinkedTextPage page;
	/**
	 * Shared with LinkedTextPage.showText, which sets it to true to stop further frames.
	 */
	final AtomicBoolean dotsAnimated;
	final SpannableString text;
	final TextView textView;
	final Handler handler;


	DotsAnimator(LinkedTextPage page, AtomicBoolean dotsAnimated, SpannableString text, TextView textView, Handler handler) {
		this.page = page;
		this.dotsAnimated = dotsAnimated;
		this.text = text;
		this.textView = textView;
		dotCount = 0;
		this.handler = handler;
	}

	private void setDotsText(TextView textView, StringBuilder stringBuilder) {
		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(new SpannableString(stringBuilder.toString()));
			textView.setGravity(page.horizontalGravity | page.verticalGravity);
		}
	}

	@Override
	public void run() {
		// Once the flag is true a run neither updates the view nor reposts, which ends the loop.
		if (!dotsAnimated.get()) {
			dotCount += 1;
			StringBuilder stringBuilder = new StringBuilder(text.toString());
			switch (dotCount) {
				case 1:
					stringBuilder.append(".");
					break;
				case 2:
					stringBuilder.append("..");
					break;
				case 3:
					stringBuilder.append("...");
					break;
				default:
					break;
			}
			if (dotCount == 3)
				dotCount = 0;

			page.getActivity().runOnUiThread(() -> setDotsText(textView, stringBuilder));
			// Schedules the next frame; removing this callback from the same handler also stops
			// the loop.
			handler.postDelayed(this, 1000);
		}
	}


}
