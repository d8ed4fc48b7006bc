/*
 * Renders a text component whose value may be formatted, parsed as Markdown, styled and
 * underlined, then placed in a TextView inside a horizontal percent layout. render picks the path:
 * text with markup waits for a pre-draw pass so the measured size is stored first, while other
 * text is set at once. Values over 500 characters are built on a worker thread while a dots
 * animation shows their start; shorter values are built on the calling thread. Either way the view
 * is updated on the UI thread with the configured gravity.
 */
package com.quaridor.ccmd.ui;

import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.crypto.ColoredUnderlineSpan;
import app.crypto.SpanStyler;
import app.data.JsonData;
import com.quaridor.ccmd.core.tools.Format;
import markdown.MarkdownParser;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LinkedTextPage extends BaseComponent {
	/**
	 * Gravity flags read from textAlignH and textAlignV, combined with | each time text is set.
	 */
	protected int horizontalGravity;
	protected int verticalGravity;
	protected boolean underline;
	/**
	 * Set in render from whether the value contains markup; decides whether linkifyText runs the
	 * Markdown parser.
	 */
	protected boolean linkify;


	public LinkedTextPage(JsonData data, BaseComponent parent) {
		super(data, parent);
		loadStyleConfig();
	}

	/**
	 * Applies Markdown parsing when linkify is enabled.
	 */
	private SpannableString linkifyText(SpannableString spannable, String original) {
		// The parser starts from the original string, so any spans on the given spannable are not
		// carried over.
		return linkify ? MarkdownParser.Companion.toSpannable(original, this) : spannable;
	}

	/**
	 * Applies custom text style spans when configured.
	 */
	private SpannableString applyStyleSpans(SpannableString spannable) {
		return style != null ? SpanStyler.applySpans(spannable, style) : spannable;
	}

	/**
	 * Applies a colored underline when configured.
	 */
	private SpannableString applyUnderline(SpannableString spannable) {
		if (underline) {
			// The span covers the whole text, from 0 to its length, with no flags.
			spannable.setSpan(new ColoredUnderlineSpan(ColorProvider.getThemeColor()), 0, spannable.length(), 0);
		}
		return spannable;
	}

	/**
	 * Applies the optional input formatter.
	 */
	private String formatText(String rawText) {
		Format format = this.format;
		return format != null ? format.apply(rawText) : rawText;
	}

	private void loadStyleConfig() {
		// Both alignments default to MIN when the parameter is absent.
		horizontalGravity = parseHorizontalAlign(getOriginalParameters().getStringOrDefault("textAlignH", "MIN"));
		verticalGravity = parseVerticalAlign(getOriginalParameters().getStringOrDefault("textAlignV", "MIN"));
		underline = getOriginalParameters().getBoolean("underline");

	}

	private void showText(AtomicBoolean dotsAnimated, AtomicReference<Runnable> dotsLoadingAnimation, Handler handler, TextView textView, SpannableString text) {
		// Marks the animation done first, so a DotsAnimator run already under way does not repost,
		// then removes any queued run.
		dotsAnimated.set(true);
		if (dotsLoadingAnimation.get() != null)
			handler.removeCallbacks(dotsLoadingAnimation.get());

		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(text);
			textView.setGravity(horizontalGravity | verticalGravity);
		}
	}

	/**
	 * loads long text step by step.
	 */
	private void loadLongText(String loadedText, AtomicReference<Runnable> dotsLoadingAnimation, AtomicBoolean dotsAnimated, TextView textView, Handler handler) {
		SpannableString partialMarkdownText = new SpannableString(loadedText);
		// Only reached for text longer than 500 characters, so this range is always valid.
		CharSequence firstPart = partialMarkdownText.subSequence(0, 500);
		String firstTextPart = firstPart.toString();
		int endIndex = firstTextPart.length();
		if (firstTextPart.contains(" ")) {
			// Cuts the preview back to the last space so no word is split. For example, a last
			// space at index 480 keeps characters 0 to 479; with no space all 500 are kept.
			endIndex = firstTextPart.lastIndexOf(" ");
		}
		firstTextPart = firstTextPart.substring(0, endIndex);
		SpannableString firstText = new SpannableString(firstTextPart);
		dotsLoadingAnimation.set(new DotsAnimator(this, dotsAnimated, firstText, textView, handler));
		// The first dots frame appears after one second, so parsing that finishes sooner replaces
		// the text before any preview is shown.
		handler.postDelayed(dotsLoadingAnimation.get(), 1000);

		// Parsing and styling run here on the worker thread started by setLinkText.
		SpannableString markdownText = linkifyText(partialMarkdownText, loadedText);
		markdownText = applyStyleSpans(markdownText);
		markdownText = applyUnderline(markdownText);

		SpannableString finalMarkdownText = markdownText;

		// The full text replaces the dots preview and stops the animation, on the UI thread.
		getActivity().runOnUiThread(() -> showText(dotsAnimated, dotsLoadingAnimation, handler, textView, finalMarkdownText));
	}


	private void setTextOnView(TextView textView, SpannableString markdownText) {
		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(markdownText);
			textView.setGravity(horizontalGravity | verticalGravity);

		}
	}

	@Override
	public View createView(CcmdActivity activity, JsonData data) {

		// Set first because the text paths below and in setLinkText call getActivity.
		setActivity(activity);

		PercentLinearLayout layout = new PercentLinearLayout(getActivity(), null);
		PercentLinearLayout.PercentLayoutParams layoutParams = new PercentLinearLayout.PercentLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		final TextView textView = new TextView(activity);
		PercentLinearLayout.PercentLayoutParams layoutParams2 = new PercentLinearLayout.PercentLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(layoutParams2);
		textView.setGravity(horizontalGravity | verticalGravity);
		// render fetches this TextView as child 0 of the layout, so it must stay the first child.
		layout.addView(textView);
		viewHolder = new GestureViewHandler(layout, this);
		refreshView(data);
		return viewHolder.getView();
	}

	public void setLinkText(String value, TextView textView) {

		if (format != null) {
			// Formatting runs before the null check below; a null value, before or after
			// formatting, leaves the view unchanged.
			value = formatText(value);
		}

		if (value != null) {

			int maxTextSize = 500;
			// Long text gets its own stop flag and animation holder, shared by DotsAnimator and
			// showText, and is built on a new thread.
			if (value.length() > maxTextSize) {
				CcmdActivity activity = getActivity();
				Handler handler = activity.getHandler();
				AtomicBoolean dotsAnimated = new AtomicBoolean(false);
				AtomicReference<Runnable> dotsLoadingAnimation = new AtomicReference<>();
				// Effectively final copy for the lambda, since value is reassigned above.
				String fullText = value;
				new Thread(() ->loadLongText(fullText,dotsLoadingAnimation, dotsAnimated,textView,handler)).start();

			} else {
				SpannableString markdownText = new SpannableString(value);

				markdownText = linkifyText(markdownText, value);

				markdownText = applyStyleSpans(markdownText);

				markdownText = applyUnderline(markdownText);

				SpannableString finalMarkdownText = markdownText;
				// Short text is built on the calling thread; only the view update goes to the UI
				// thread.
				getActivity().runOnUiThread(() -> setTextOnView(textView, finalMarkdownText));
			}

		}
	}

	@Override
	public void render() {
		final TextView textView = (TextView) ((PercentLinearLayout) viewHolder.getView()).getChildAt(0);
		linkify = MarkdownParser.Companion.containsMarkup(value);

		// Markup text waits for a pre-draw pass so the TextView's measured size is stored before
		// parsing; plain text is set at once.
		if (linkify)
			textView.getViewTreeObserver().addOnPreDrawListener(new PreDrawSizeListener(this, textView));
		else setLinkText(value, textView);

	}

	@Override
	protected void applyTextSize(int textSize, View view, CcmdActivity activity) {
		if (view instanceof PercentLinearLayout) {
			// Size is applied to the inner TextView, not the wrapping layout; other view types are
			// ignored.
			super.applyTextSize(textSize,(((PercentLinearLayout) view).getChildAt(0)),activity);
		} else if (view instanceof TextView){
			super.applyTextSize(textSize,view,activity);
		}

	}

	@Override
	protected void applyTextStyle(View view, CcmdActivity activity) {
		if (view instanceof PercentLinearLayout) {
			// Same unwrapping as applyTextSize, applied to text style.
			super.applyTextStyle((((PercentLinearLayout) view).getChildAt(0)),activity);
		} else if (view instanceof TextView){
			super.applyTextStyle(view,activity);
		}
	}

}
