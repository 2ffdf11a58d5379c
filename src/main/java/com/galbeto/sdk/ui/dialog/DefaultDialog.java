/*
 * A configurable dialog fragment that can show a title, a message, a text field, a list and up to
 * three buttons. The static factories put the title and message into the arguments bundle and mark
 * which buttons to show. The setters write further options into the same bundle, and onCreate
 * copies every option into fields, so the setters only take effect if they are called before the
 * fragment is created. onCreateView reveals only the views that have data. Each shown button
 * dismisses the dialog and then calls the optional DialogContract; the positive callback also
 * receives the text field's contents.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.WidgetUtil;

public class DefaultDialog extends DialogFragment {
	
	/**
	 * Keys into the arguments bundle; the title and message keys are protected so subclasses can
	 * read or write them too.
	 */
	protected static final String ARG_TITLE = "title";
	protected static final String ARG_MESSAGE = "message";
	private static final String ARG_SHOW_EDIT_TEXT = "showEditText";
	private static final String ARG_SHOW_LIST_VIEW = "showListView";
	private static final String ARG_INPUT_TEXT = "inputText";
	private static final String ARG_NEGATIVE_BUTTON_TEXT = "negativeButtonText";
	private static final String ARG_NEUTRAL_BUTTON_TEXT = "neutralButtonText";
	private static final String ARG_POSITIVE_BUTTON_TEXT = "positiveButtonText";
	
	/**
	 * Key under which buttonsToShow is written to the saved instance state and read back in
	 * onCreateView.
	 */
	private final String KEY_EXTRAS_BUTTONS = "buttons";
	
	/**
	 * One flag per ButtonType, indexed by ordinal, so the length follows the enum. An all-false
	 * array shows no buttons.
	 */
	protected boolean[] buttonsToShow = new boolean[ButtonType.values().length];

	private String title;
	private String message;
	private String inputText;
	private boolean showEditText;
	private boolean showListView;
	private String negativeButtonText;
	private String neutralButtonText;
	private String positiveButtonText;
	/**
	 * Callbacks for the buttons; while null, a click only dismisses. The adapter and item listener
	 * live only in fields, not in the arguments bundle.
	 */
	private DialogContract dialogContract;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Both shorter factories end in the three-argument form with POSITIVE only. For example,
	 * newInstance("Saved") gives a message, no title and a single positive button.
	 */
	public static DefaultDialog newInstance(){
		return newInstance(null, null);
	}
	
	public static DefaultDialog newInstance(String message){
		return newInstance(null, message);
	}

	public static DefaultDialog newInstance(String title, String message) {
		return newInstance(title, message, ButtonType.POSITIVE);
	}

	/**
	 * A null title or message is stored as null, and onCreateView then leaves that view untouched.
	 * Button choices go straight into buttonsToShow, not the bundle, so passing no buttons shows
	 * none.
	 */
	public static DefaultDialog newInstance(String title, String message, ButtonType ...buttons) {
		DefaultDialog dialog = new DefaultDialog();
		Bundle args = new Bundle();
		
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		
		dialog.setArguments(args);
		dialog.setButtons(buttons);
		
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBooleanArray(KEY_EXTRAS_BUTTONS, buttonsToShow);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Only ever sets flags and never clears them: calling with NEGATIVE and then with POSITIVE
	 * shows both. Repeating a button has no extra effect.
	 */
	protected void setButtons(ButtonType... buttons) {
		for (ButtonType button : buttons) {
			buttonsToShow[button.ordinal()] = true;
		}
	}

	public enum ButtonType {
		NEGATIVE, NEUTRAL, POSITIVE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needs an arguments bundle, which newInstance always supplies. Keys that were never set
		// read back as null strings or false booleans.
		title = getArguments().getString(ARG_TITLE);
		message = getArguments().getString(ARG_MESSAGE);
		showEditText = getArguments().getBoolean(ARG_SHOW_EDIT_TEXT);
		showListView = getArguments().getBoolean(ARG_SHOW_LIST_VIEW);
		inputText = getArguments().getString(ARG_INPUT_TEXT);
		negativeButtonText = getArguments().getString(ARG_NEGATIVE_BUTTON_TEXT);
		neutralButtonText = getArguments().getString(ARG_NEUTRAL_BUTTON_TEXT);
		positiveButtonText = getArguments().getString(ARG_POSITIVE_BUTTON_TEXT);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Default);
		// The retained instance keeps the contract, adapter and listener fields across
		// configuration changes, since those are not in the bundle.
		setRetainInstance(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A saved array replaces the flags set by the factory, so the restored choice wins after
		// recreation.
		if (savedInstanceState != null) {
			buttonsToShow = savedInstanceState.getBooleanArray(KEY_EXTRAS_BUTTONS);
		}
		
		View root = inflater.inflate(R.layout.dialog_default, container, false);

		// The title and message views are made visible only when text exists; otherwise they keep
		// the layout's own visibility.
		if (title != null) {
			TextView title = (TextView) root.findViewById(R.id.dialog_title);
			title.setText(this.title);
			title.setVisibility(View.VISIBLE);
		}

		if (message != null) {
			TextView message = (TextView) root.findViewById(R.id.dialog_message);
			message.setText(this.message);
			message.setVisibility(View.VISIBLE);
		}
		
		// Final so the positive listener can read it later. It is looked up even when it stays
		// hidden, so the positive callback still gets whatever text it holds.
		final EditText editView = (EditText) root.findViewById(R.id.dialog_edit_text);
		
		// Either a preset text or the showEditText flag is enough to reveal the field.
		if (inputText != null || showEditText) {
			editView.setText(inputText);
			editView.setVisibility(View.VISIBLE);
		}
		
		ListView listView = (ListView) root.findViewById(R.id.dialog_list);
		
		// The null check lets a layout without the list still work; the list needs both the view
		// and the flag.
		if (listView != null && showListView) {
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(itemClickListener);
		}

		// Walks the flags in ordinal order (NEGATIVE, NEUTRAL, POSITIVE) and skips unset ones, so
		// only marked buttons are revealed and wired.
		for (int i = 0; i < buttonsToShow.length; i++) {
			boolean enabled = buttonsToShow[i];
			if (!enabled) continue;

            ButtonType button = ButtonType.values()[i];

			switch (button) {
                case NEGATIVE: {
                    Button negativeButton = (Button) root.findViewById(R.id.dialog_negative_button);
        
                    // Without custom text the button keeps the label from the layout.
                    if (negativeButtonText != null) {
                        negativeButton.setText(negativeButtonText);
                    }
        
                    negativeButton.setVisibility(View.VISIBLE);
        
                    negativeButton.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					// The dialog is dismissed before the contract runs, so the callback
        					// sees an already closing dialog.
        					dismiss();
        					if (dialogContract != null) {
        						dialogContract.onNegativeButtonClicked();
        					}
        				}
        			});
                    break;
                }
 
                case NEUTRAL: {
                    Button neutralButton = (Button) root.findViewById(R.id.dialog_neutral_button);
        
                    if (neutralButtonText != null) {
                        neutralButton.setText(neutralButtonText);
                    }
        
                    neutralButton.setVisibility(View.VISIBLE);
        
                    neutralButton.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					dismiss();
                            if (dialogContract != null) {
                            	dialogContract.onNeutralButtonClicked();
                            }
        				}
        			});
                    break;
                }
                
                case POSITIVE: {
                    Button positiveButton = (Button) root.findViewById(R.id.dialog_positive_button);
        
                    if (positiveButtonText != null) {
                        positiveButton.setText(positiveButtonText);
                    }
        
                    positiveButton.setVisibility(View.VISIBLE);
        
                    positiveButton.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					dismiss();
                            if (dialogContract != null) {
                            	// The text is read only when a contract exists to receive it.
                            	String inputText = editView.getText().toString();
                            	dialogContract.onPositiveButtonClicked(inputText);
                            }
        				}
        			});
                    break;
                }
            }
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here because by this point getDialog() returns the created dialog whose content is
		// being centred.
		WidgetUtil.centerDialogContent(this.getDialog());
	}

	public void setContract(DialogContract dialogContract) {
		this.dialogContract = dialogContract;
	}

	public void setTitle(String title) {
		// Like every setter below, this writes into the arguments, so it must come before
		// onCreate; the value then persists with the arguments.
		getArguments().putString(ARG_TITLE, title);
	}

	public void setMessage(String message) {
		getArguments().putString(ARG_MESSAGE, message);
	}
	
	public void setInputText(String inputText) {
		getArguments().putString(ARG_INPUT_TEXT, inputText);
	}
	
	public void showEditText(boolean show) {
		getArguments().putBoolean(ARG_SHOW_EDIT_TEXT, show);
	}

	public void setNegativeButtonText(String text) {
		getArguments().putString(ARG_NEGATIVE_BUTTON_TEXT, text);
	}

	public void setNeutralButtonText(String text) {
		getArguments().putString(ARG_NEUTRAL_BUTTON_TEXT, text);
	}

	public void setPositiveButtonText(String text) {
		getArguments().putString(ARG_POSITIVE_BUTTON_TEXT, text);
	}
	
	public void showListView(boolean show) {
		getArguments().putBoolean(ARG_SHOW_LIST_VIEW, show);
	}
	
	/**
	 * Returns this for chaining. The adapter is used only when showListView(true) was also set.
	 */
	public DefaultDialog setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		this.adapter = adapter;
		this.itemClickListener = listener;
		
		return this;
	}

	/**
	 * Callbacks fired after the dialog is dismissed, one per button; the positive one carries the
	 * text field's contents.
	 */
	public static interface DialogContract {
		public void onNegativeButtonClicked();

		public void onNeutralButtonClicked();

		public void onPositiveButtonClicked(String inputText);
	}
	
	/**
	 * A no-op base, so callers can override only the callbacks they need.
	 */
	public static class DefaultDialogContract implements DialogContract {

		@Override
		public void onNegativeButtonClicked() {
			// Simple empty implementation
		}

		@Override
		public void onNeutralButtonClicked() {
			// Simple empty implementation
		}

		@Override
		public void onPositiveButtonClicked(String inputText) {
			// Simple empty implementation
		}
		
	}
}
