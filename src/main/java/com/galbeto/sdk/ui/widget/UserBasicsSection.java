/*
 * A RelativeLayout that shows a user's name, age, location, description and platform icon, filled
 * from the user's VCard. The constructors first read the XML attributes into fields and then
 * inflate the child layout into this view. onFinishInflate looks up the children and applies the
 * stored description style and platform visibility. setDescriptionType, showPlatform, bindData and
 * clearData all dereference the child view fields, so they work only after onFinishInflate has
 * run.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

public class UserBasicsSection extends RelativeLayout {

    public enum TextSizeFactor {
        TINY(0.5f), SMALL(0.75f), NORMAL(1f), LARGE(1.25f);

        /**
         * Multiplier held by each size step; readAttrs stores the chosen step in textSizeFactor.
         */
        private final float factorValue;

        TextSizeFactor(float factorValue) {
            this.factorValue = factorValue;
        }
    }

    public enum DescriptionType {
        NONE, SIMPLE, ADVANCED;
    }

    private TextView      nameView;
    private TextView      ageView;
    private TextView      descriptionView;
    private TextView      locationView;
    private ImageView     platformView;
    private DescriptionType descriptionType;
    private boolean         showPlatfrom;
    private int             maxNameLength;
    private int             maxLocationLength;
    private TextSizeFactor textSizeFactor;

    public UserBasicsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        initUI(context);
    }

    public UserBasicsSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttrs(context, attrs);
        initUI(context);
    }
			
	private void readAttrs(Context context, AttributeSet attrs) {
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.UserBasics);
		try {
			// XML integers are used as enum ordinals, so the attribute order must match the enum
			// order. A value outside 0..2 here, or outside 0..3 for the size factor, throws
			// ArrayIndexOutOfBoundsException. The defaults are a SIMPLE description, the platform
			// shown, NORMAL size and 100-character limits.
			int descriptionIndex = attrsArray.getInt(R.styleable.UserBasics_description, DescriptionType.SIMPLE.ordinal());
			descriptionType = DescriptionType.values()[descriptionIndex];
			showPlatfrom = attrsArray.getBoolean(R.styleable.UserBasics_usePlatform, true);
			textSizeFactor = TextSizeFactor.values()[attrsArray.getInt(R.styleable.UserBasics_textSizeFactor, TextSizeFactor.NORMAL.ordinal())];
			maxNameLength = attrsArray.getInt(R.styleable.UserBasics_maxNameLength, 100);
			maxLocationLength = attrsArray.getInt(R.styleable.UserBasics_maxLocationLength, 100);
		} finally {
			// Recycling in finally returns the TypedArray even when an index lookup above throws.
			attrsArray.recycle();
		}
	}
	
	private void initUI(Context context) {
		inflate(context, R.layout.section_user_basics, this);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.user_basics_name);
        ageView = (TextView) findViewById(R.id.user_basics_age);
        locationView = (TextView) findViewById(R.id.user_basics_location);
        descriptionView = (TextView) findViewById(R.id.user_basics_description);
        // The description style is applied here rather than in readAttrs because it needs both
        // descriptionView and nameView to exist.
        setDescriptionType(descriptionType);
        platformView = (ImageView) findViewById(R.id.user_basics_platform);
        showPlatform(showPlatfrom);

        descriptionView.setMovementMethod(new ScrollingMovementMethod());

    }

    public void setDescriptionType(DescriptionType descriptionType) {
        switch (descriptionType) {
            case NONE:
                descriptionView.setVisibility(GONE);
                break;
            case ADVANCED:
                descriptionView.setVisibility(VISIBLE);
                descriptionView.setBackgroundResource(R.drawable.bg_user_description);
                break;
            case SIMPLE:
                descriptionView.setVisibility(VISIBLE);
                // SIMPLE drops the framed background and lines the text up with the name by
                // copying nameView's left padding; the other sides become zero.
                descriptionView.setBackgroundDrawable(null);
                descriptionView.setPadding(nameView.getPaddingLeft(), 0, 0, 0);
                break;
        }
    }

    public void showPlatform(boolean showPlatform) {
        if (showPlatform) {
            platformView.setVisibility(VISIBLE);
        } else {
            platformView.setVisibility(GONE);
        }
    }

    public void bindData(User data) {
        // Names longer than maxNameLength are cut and get an ellipsis, so the shown text can run
        // up to three characters past the limit. With a limit of 5, "abcdefgh" becomes "abcde...".
        String username = data.getVCard().getScreenName();

        if (username.length() > maxNameLength) {
            username = username.substring(0, maxNameLength) + "...";
        }
        nameView.setText(username);
        ageView.setText(String.format(getResources().getString(R.string.user_profile_age), data.getVCard().getAge()));

        String city = data.getVCard().getCity();
        String country = data.getVCard().getCountry();

        // The location row is hidden only when both parts are null; empty strings still show it.
        // Country comes first, so "France" and "Paris" give "France, Paris". With
        // maxLocationLength 8, everything from index 8 on is replaced, giving "France, ...".
        if (city == null && country == null) {
            locationView.setVisibility(GONE);
        } else {
            // Set back to VISIBLE because an earlier bind may have hidden the row.
            locationView.setVisibility(VISIBLE);
            StringBuilder location = new StringBuilder(country != null ? country : "");
            if (country != null && city != null) {
                location.append(", ");
            }
            if (city != null) {
                location.append(city);
            }
            if (location.length() > maxLocationLength) {
                location.replace(maxLocationLength, location.length(), "...");
            }
            locationView.setText(location.toString());
        }

        String description = data.getVCard().getDescription();
        if (description != null) {
            description = description.trim();
        }
        // Because the text is trimmed first, a whitespace-only description clears the view just as
        // a null one does.
        if(description != null && description.length() != 0) {
            descriptionView.setText(description);
        } else {
            descriptionView.setText(null);
        }

        // A platform without a case here leaves whatever icon the previous bind set; WAP and
        // ANDROID share one icon.
        switch (data.getVCard().getOnlinePlatform()) {
            case WEB:
                platformView.setImageResource(R.drawable.ic_computer);
                break;
            case WAP:
                platformView.setImageResource(R.drawable.ic_android);
                break;
            case ANDROID:
                platformView.setImageResource(R.drawable.ic_android);
                break;
            case IOS:
                platformView.setImageResource(R.drawable.ic_iphone);
                break;
            case FACEBOOK:
                platformView.setImageResource(R.drawable.ic_iphone);
                break;
		}
	}

	/**
	 * Blanks the text and icon but leaves each view's visibility as the last bind or style set it.
	 */
	public void clearData() {
		nameView.setText("");
		ageView.setText("");
		locationView.setText("");
		descriptionView.setText("");
		platformView.setImageDrawable(null);
	}
	
}
