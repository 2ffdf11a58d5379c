package com.galbeto.sdk.util;

import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * {@link android.text.method.LinkMovementMethod} that reports any exception thrown while processing a link touch to
 * a {@link LinkProcessingErrorListener} instead of letting it propagate.
 */
public class LinkMovementMethod extends android.text.method.LinkMovementMethod {

	private LinkProcessingErrorListener linkProcessingErrorListener;

	public LinkMovementMethod(LinkProcessingErrorListener linkProcessingErrorListener) {
		if (linkProcessingErrorListener == null) {
			throw new IllegalArgumentException("Link processing error listener can not be null");
		}

		this.linkProcessingErrorListener = linkProcessingErrorListener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		try {
			return super.onTouchEvent(widget, buffer, event);
		} catch (Exception e) {
			linkProcessingErrorListener.onLinkProcessingError();
			return true;
		}
	}

	public interface LinkProcessingErrorListener {

		void onLinkProcessingError();
	}
}
