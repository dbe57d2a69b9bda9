/*
 * Compound numeric spinner made of a title, a value field, and plus and minus buttons inflated
 * from ctrl_number_spin. A tap steps the value by one. A long press steps it repeatedly through a
 * Handler until the touch is released or cancelled, or an Enter or centre key is seen. Every step
 * passes through _changeCurrent, which wraps the value around the configured range and refreshes
 * the field. Each tap, or each long press as a whole, reports one change to the OnChangedListener,
 * giving the value from before it began and the value after.
 */
package com.privaren.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaren.scenetimer.R;

public class NumberSpin extends LinearLayout implements 
	View.OnClickListener, 
	View.OnLongClickListener, 
	View.OnKeyListener, 
	View.OnTouchListener {
	
	public interface OnChangedListener {
		void onNumberSpinChanged(NumberSpin spinner, int oldValue, int newValue);
	}
	
	/**
	 * Set while the matching button's long press is repeating; read by mRunnable and cleared by
	 * _cancelLongpress.
	 */
	private boolean	mPlus = false;
	private boolean	mMinus = false;
	private final Handler		mHandler = new Handler();
	// Repeats the step every 100 ms while a button is long-pressed
	private final Runnable		mRunnable = new Runnable() {
		public void run() {
			if (mPlus) {
				_changeCurrent(mCurrent + 1);
				mHandler.postDelayed(this, 100);
			} else if (mMinus) {
				_changeCurrent(mCurrent - 1);
				mHandler.postDelayed(this, 100);
			}
		}
	};
	/**
	 * Range bounds for the value; an mEnd of -1 means there is no upper bound. mPrevious holds the
	 * value at the start of a change, for the listener.
	 */
	private int				mStart = 0;
	private int				mEnd = -1;
	private int				mCurrent = 0;
	private int				mPrevious = 0;
	private OnChangedListener	mListener = null;

	TextView		mtvTitle = null;
	EditText		medtValue = null;
	ImageButton		mbtnPlus = null;
	ImageButton		mbtnMinus = null;
	
	// default constructor
	// 1. this(context)
	// 2. -> default this(context, null)
	// 3. -> manual defined NumberSPin(context, attrs) --> this point!!
	// 4. -> super(context, attrs)
	public NumberSpin(Context context) {
		this(context, null);
	}

	// manual define
	public NumberSpin(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		
		/* Set view */
		LayoutInflater inflater = 
			(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the layout's views directly inside this LinearLayout, which is
		// why findViewById on this works below.
		inflater.inflate(R.layout.ctrl_number_spin, this, true);

		mtvTitle = (TextView)findViewById(R.id.tv_title);
		medtValue = (EditText) findViewById(R.id.ed_value);

		mbtnPlus = (ImageButton) findViewById(R.id.btn_plus);
		mbtnPlus.setOnClickListener(this);
		mbtnPlus.setOnLongClickListener(this);

		mbtnPlus.setOnKeyListener(this);
		mbtnPlus.setOnTouchListener(this);

		mbtnMinus = (ImageButton) findViewById(R.id.btn_minus);
		mbtnMinus.setOnClickListener(this);
		mbtnMinus.setOnLongClickListener(this);
		mbtnMinus.setOnKeyListener(this);
		mbtnMinus.setOnTouchListener(this);

		// Re-applies a disabled state that came from XML through this class's setEnabled, so the
		// children are disabled and the buttons hidden as well.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for(int i=0; i<getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}

		// A disabled spinner shows only its title and value; the buttons leave the layout instead
		// of being greyed out.
		mbtnPlus.setVisibility(enabled ? VISIBLE : GONE);
		mbtnMinus.setVisibility(enabled ? VISIBLE : GONE);
	}

	// View.OnClickListener
	public void onClick(View v) {
		int nNewCurrent = mCurrent;
		
		switch (v.getId()) {
		case R.id.btn_plus:
			nNewCurrent = mCurrent + 1;
			break;
		case R.id.btn_minus:
			nNewCurrent = mCurrent - 1;
			break;
		}

		// A click from any other view leaves the value unchanged and reports nothing.
		if (nNewCurrent != mCurrent) {
			_beginChange();
			_changeCurrent(nNewCurrent);
			_endChange();
		}
	}

	// View.OnLongClickListener
	public boolean onLongClick(View v) {
		
		ImageButton	btnChange = null;

		switch (v.getId()) {
		case R.id.btn_plus:
			btnChange = mbtnPlus;
			mPlus = true;
			break;
		case R.id.btn_minus:
			btnChange = mbtnMinus;
			mMinus = true;
			break;
		}
		if (btnChange != null) {
			_beginChange();
			// The first step runs as soon as the Handler processes this post; after that,
			// mRunnable re-posts itself every 100 ms.
			mHandler.post(mRunnable);
		}
		
		// Consumed, so the release does not also click and step once more.
		return btnChange != null;
	}

	// View.OnKeyListener
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
			|| keyCode == KeyEvent.KEYCODE_ENTER) {
			_cancelLongpress(v);
		}
		// Returning false leaves normal key handling to the button.
		return false;
	}

	// View.OnTouchListener
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL
			|| event.getAction() == MotionEvent.ACTION_UP) {
			_cancelLongpress(v);
		}
		// Returning false keeps the button's own click and long-click detection working.
		return false;
	}
	
	private void _updateValueView() {
		medtValue.setText(String.valueOf(mCurrent));
	}
	
	private void _beginChange() {
		mPrevious = mCurrent;
	}
	
	private void _endChange() {
		if (mListener != null) {
			mListener.onNumberSpinChanged(this, mPrevious, mCurrent);
		}
	}
	
	// Wraps around the range; an end of -1 means no upper bound
	private void _changeCurrent(int current) {
		// Example with range 0..9: 10 wraps to 0 and -1 wraps to 9. With mEnd at -1, a value of -1
		// is clamped to 0 and any higher value is kept.
		if (-1 != mEnd && current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = (-1 == mEnd) 
						? mStart 
						: mEnd;
		}
		mCurrent = current;
		_updateValueView();
	}
	
	private void _cancelLongpress(View v) {
		boolean bRepeating = false;
		switch (v.getId()) {
		case R.id.btn_plus:
			bRepeating = mPlus;
			mPlus = false;
			break;
		case R.id.btn_minus:
			bRepeating = mMinus;
			mMinus = false;
			break;
		}
		// Only a long press that was repeating reports; a plain tap reports from onClick.
		if (bRepeating) {
			_endChange();
		}
	}

	/**
	 * Moves the value to start and shows it without telling the listener.
	 */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		mCurrent = start;
		_updateValueView();
	}

	/**
	 * Stores the value as given, without checking it against the range and without notifying the
	 * listener.
	 */
	public void setValue(int value) {
		mCurrent = value;
		_updateValueView();
	}

	public int getValue() {
		return mCurrent;
	}

	public void setTitle(String title) {
		mtvTitle.setText(title);
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

}
