/*
 * Turns a two-button radio group into a gender picker: the gender field follows the checked button
 * and is reported to up to two listeners. Construction reads optional XML attributes, inflates the
 * buttons, sizes them, then checks the button for the starting gender. That check passes through
 * onCheckedChanged, which updates the field and notifies any listeners.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;

public class GenderSelector extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

	
	public interface GenderSelectorListener {
		void onGenderSelected(Gender gender);
	}
	

	protected View maleButton;
	protected View femaleButton;
	
	/**
	 * Default for the one-argument constructor, and the XML fallback when the gender attribute is
	 * absent.
	 */
	protected Gender gender = Gender.MALE;
	/**
	 * Stays null when built without attributes and is 0 from XML when the attribute is missing; in
	 * both cases the buttons keep their layout widths.
	 */
	protected Integer size;
	
	private GenderSelectorListener genderSelectorListener;

	private OnCheckedChangeListener externalCheckedListener;
	

	public GenderSelector(Context context) {
		super(context);
		init(context);
	}

	public GenderSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before init, because init uses gender and size.
		readAttrs(attrs);
		init(context);
	}

	
	protected void readAttrs(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GenderSelector);
		
		gender = Gender.valueOfIndex(a.getInt(R.styleable.GenderSelector_gender, Gender.MALE.getIndex()));
		size = a.getDimensionPixelOffset(R.styleable.GenderSelector_size, 0);
		
		a.recycle();
	}


	protected int getLayoutId() {
		return R.layout.section_gender_selector;
	}	
	
	
	
	protected void init(Context context) {
		inflate(context, getLayoutId(), this);
		
		maleButton = findViewById(R.id.gender_selector_male);
		femaleButton = findViewById(R.id.gender_selector_female);
		if (size != null && size > 0) {
			maleButton.getLayoutParams().width = size;
			femaleButton.getLayoutParams().width = size;
		}
		
		if (!isInEditMode()) {
			// The listener is registered before setGender so that the initial check already
			// updates the gender field through onCheckedChanged.
			setOnCheckedChangeListener(this);
			setGender(gender);
		}
		
		if (!isInEditMode()) {
			setOnCheckedChangeListener(this);
			setGender(gender);
		}
	}

	
	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// Only a GenderSelector goes to the RadioGroup itself; any other listener is stored and
		// called from onCheckedChanged, so outside code cannot replace the internal gender
		// tracking.
		if (listener instanceof GenderSelector) {
			super.setOnCheckedChangeListener(listener);
		} else {
			externalCheckedListener = listener;
		}
	}
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		CompoundButton reportedButton = (CompoundButton) group.findViewById(checkedId);
		// Only a newly checked button is acted on; a checked id other than the two buttons leaves
		// gender unchanged but still notifies both listeners.
		if (reportedButton.isChecked()) {
			if (checkedId == R.id.gender_selector_male) {
				gender = Gender.MALE;
			} else if (checkedId == R.id.gender_selector_female) {
				gender = Gender.FEMALE;
			}
			
			if (externalCheckedListener != null) {
				externalCheckedListener.onCheckedChanged(group, checkedId);
			}
			
			if (genderSelectorListener != null) {
				genderSelectorListener.onGenderSelected(gender);
			}
		}
	}
	
	public Gender getGender() {
		return gender;
	}
	
	public void setGender(Gender gender) {
		switch (gender) {
			case MALE:
				check(R.id.gender_selector_male);
				break;
			case FEMALE:
				check(R.id.gender_selector_female);
				break;
		}
	}
	
	@Override
	public void setClickable(boolean clickable) {
		maleButton.setClickable(clickable);
		femaleButton.setClickable(clickable);
	}
	
}
