/*
 * animateText resets the state and posts characterAdder, which reposts itself after each delay
 * until the whole text is shown, then appends the end text.
 */
package com.quarelia.sqlitemasterpro2.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that types its text one character per delay, then appends the end text.
 */
public class Typewriter extends TextView {

	private CharSequence mText = "";
	private int mIndex;
	private long mDelay = 50;
	private String mEndtext = "";
	private Handler mHandler = new Handler();

	public Typewriter(Context context) {
		super(context);
	}

	public Typewriter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// Shows mIndex characters, then counts up: for "ab" three steps show "", "a" and "ab",
			// and the last also appends mEndtext.
			setText(mText.subSequence(0, mIndex++));
			if (mIndex <= mText.length())
				mHandler.postDelayed(characterAdder, mDelay);
			else
				append(mEndtext);
		}
	};

	public void animateText(CharSequence text) {
		mText = text;
		mIndex = 0;
		setText("");
		// Drops a pending step from an earlier call, so an earlier animation does not keep typing
		// into this one.
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, mDelay);
	}

	public void setCharacterDelay(long ms) {
		mDelay = ms;
	}

	public void setEndtext(String s) {
		mEndtext = s;
	}
}
