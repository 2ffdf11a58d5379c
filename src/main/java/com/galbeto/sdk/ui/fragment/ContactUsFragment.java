/*
 * Feedback screen that asks the server for contact categories on each start and fills a section
 * spinner plus a subject spinner that depends on the chosen section. It then sends the typed text
 * together with the ids of the chosen category and subject. Server replies arrive in the two
 * onServerAction overloads while the fragment is registered between onStart and onStop. During
 * each request the event bus shows a progress overlay with a disabled UI, and it is hidden when
 * the reply comes. Spinner positions survive recreation through the saved state and are reapplied
 * after the data loads.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.model.GATracking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.actions.ContactUsGetAction;
import tn.phoenix.api.actions.ContactUsSendAction;
import tn.phoenix.api.data.ContactUsCategoryData;
import tn.phoenix.api.data.ContactUsData;
import tn.phoenix.api.data.ContactUsSendStatus;
import tn.phoenix.api.data.ContactUsSubjectData;

public class ContactUsFragment extends BaseContentFragment {
    public static final String TAG = ContactUsFragment.class.getSimpleName();
    /**
     * Bundle keys for the spinner positions, written in onSaveInstanceState and read in onCreate.
     */
    private final String KEY_STATE_SELECTED_SECTION = "KEY_STATE_SELECTED_SECTION";
    private final String KEY_STATE_SELECTED_SUBJECT = "KEY_STATE_SELECTED_SUBJECT";

    private ContactUsData contactUsData;

    private Spinner section;
    private Spinner subject;
    private EditText feedBackText;
    private Button feedSendButton;
    private TrackingManager trackingManager;
    private NetworkManager networkManager;
    private List<String> sections;
    private List<List<String>> subjects;
    /**
     * True only when recreated from saved state; initUI then restores the saved positions instead
     * of the server's preselected category.
     */
    private boolean wasRestored;
    private int savedSectionPosition;
    private int savedSubjectPosition;
    /**
     * Set in initUI when restoring and cleared by the first section selection event, so the saved
     * subject is applied at most once.
     */
    private boolean subjectRestorePending;

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            wasRestored = savedInstanceState != null;
            // getInt yields 0 when a key is absent, for example when state was saved before the
            // data loaded.
            savedSectionPosition = savedInstanceState.getInt(KEY_STATE_SELECTED_SECTION);
            savedSubjectPosition = savedInstanceState.getInt(KEY_STATE_SELECTED_SUBJECT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        trackingManager = getApplication().getTrackingManager();
        networkManager = getApplication().getNetworkManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_navigation_feedback);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    private void onServerAction(final ContactUsGetAction action) {
        setInProgress(false);
        if (action.isSuccess()) {
            // The lists must be rebuilt before initUI, because its section adapter reads sections
            // and the selection listener reads subjects.
            contactUsData = action.getResponse().getData();
            initStringResources();
            initUI();
        } else {
            getApplication().getDialogHelper().showDefaultError();
        }
    }

    private void onServerAction(final ContactUsSendAction action) {
        setInProgress(false);
        // A successful call is not enough: the response status must also be SEND, and anything
        // else shows the default error.
        if (action.isSuccess() && action.getResponse().getData().getStatus() == ContactUsSendStatus.Status.SEND) {
            Toast.makeText(ContactUsFragment.this.getActivity(), R.string.settings_contact_us_send_success, Toast.LENGTH_SHORT).show();
            clear();
            // The text is cleared before leaving, so a later visit starts empty.
            getApplication().getFragmentMediator().showHome();
        } else {
            getApplication().getDialogHelper().showDefaultError();
        }
    }

    private void clear() {
        feedBackText.setText("");
    }

    private void setInProgress(final boolean isInProgress) {
        BusEventChangeProgressVisibility event;
        if (isInProgress) {
            event = BusEventChangeProgressVisibility.getEventShowProgressDisabledUI();
        } else {
            event = BusEventChangeProgressVisibility.getEventHideProgress();
        }
        getApplication().getEventBus().post(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackingManager.trackPageView(GATracking.Pages.FEEDBACK_PAGE);
        getFragmentMediator().hideBottomMenu();
        // Registration comes before the request so the reply has a handler. The request repeats on
        // every start, so the spinners are rebuilt each time.
        networkManager.registerServerAction(this, ContactUsGetAction.class, ContactUsSendAction.class);
        networkManager.executePhoenixAction(new ContactUsGetAction());
        setInProgress(true);
    }

    @Override
    public void onStop() {
        // Unregistering first stops replies from reaching a stopped fragment.
        networkManager.unregisterServerActions(this);
        super.onStop();
    }

    protected void initUI() {

        // spinners
        section = (Spinner) getView().findViewById(R.id.contact_us_section);
        section.setPrompt(getString(R.string.settings_contact_us_section_prompt));
        section.setOnItemSelectedListener(sectionSelectedListener);
        ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                sections);
        sectionAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down);
        section.setAdapter(sectionAdapter);

        subject = (Spinner) getView().findViewById(R.id.contact_us_subject);
        subject.setPrompt(getString(R.string.settings_contact_us_subject_prompt));

        feedBackText = (EditText) getView().findViewById(R.id.contact_us_edit_block);

        feedSendButton = (Button) getView().findViewById(R.id.send_feedback);
        feedSendButton.setOnClickListener(sendClickListener);

        // init spinners
        section.setClickable(true);
        subject.setClickable(true);

        // Example: restored with section 2 and subject 1. The section is set to 2, the listener
        // then fires with position 2, installs that section's subjects and selects subject 1.
        if (wasRestored) {
            section.setSelection(savedSectionPosition);
            // The subject position is applied once the section listener has installed its adapter.
            subjectRestorePending = true;
        } else {
            trySelectCategoryItem();
        }
    }

    private void trySelectCategoryItem() {
        // Maps the server's preselected category id to its title, then to a spinner position
        // through the first matching title.
        String selectedCategoryId = contactUsData.getSelectedCategoryId();
        if (selectedCategoryId != null) {
            ContactUsCategoryData category = contactUsData.getCategories().get(selectedCategoryId);
            if (category != null) {
                String categoryName = category.getTitle();
                int categoryIndex = sections.indexOf(categoryName);
                // Position 0 is skipped because the spinner already shows its first item.
                if (categoryIndex != 0) {
                    section.setSelection(categoryIndex);
                }
            }
        }
    }

    private void initStringResources() {
        sections = new ArrayList<String>();
        subjects = new ArrayList<List<String>>();
        // Both lists follow the iteration order of the categories map. The send handler finds ids
        // by iterating the same map, so positions and ids line up only while that order is stable.
        for (ContactUsCategoryData category : contactUsData.getCategories().values()) {
            sections.add(category.getTitle());
            List<String> subjectsList = new ArrayList<String>();
            // A category with null or no subjects still gets an empty list, which later hides the
            // subject spinner.
            if (category.getSubjects() != null && category.getSubjects().size() > 0) {
                for (ContactUsSubjectData subject : category.getSubjects().values()) {
                    subjectsList.add(subject.getTitle());
                }
            }
            // one entry per section, so subject lists stay aligned with section positions
            subjects.add(subjectsList);
        }
    }

    private AdapterView.OnItemSelectedListener sectionSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
            trackingManager.trackEvent(GATracking.Category.FEEDBACK, GATracking.Action.SELECT, GATracking.Label.CONTACT_US_ITEM);
            // The bound check covers a position beyond the built lists. An empty subject list
            // hides the subject spinner instead of showing an empty one.
            if (position <= subjects.size() - 1 && subjects.get(position).size() > 0) {
                subject.setVisibility(View.VISIBLE);
                ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        subjects.get(position));
                subjectAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down);
                subject.setAdapter(subjectAdapter);
                // The saved subject is reapplied only if the selection that fired is the restored
                // section; any other selection leaves the new adapter on its first item.
                if (subjectRestorePending && position == savedSectionPosition) {
                    subject.setSelection(savedSubjectPosition);
                }
            } else {
                subject.setVisibility(View.GONE);
            }
            // Cleared on every call, so after the first event, later user choices never restore
            // the saved subject.
            subjectRestorePending = false;
        }

        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            String body = feedBackText.getText().toString();
            // An empty body sends nothing and shows a toast instead.
            if (!TextUtils.isEmpty(body)) {
                trackingManager.trackEvent(GATracking.Category.FEEDBACK, GATracking.Action.CLICK, GATracking.Label.CONTACT_US_ITEM);
                String sectionVal = section.getSelectedItem().toString();
                Object selectedSubject = subject.getSelectedItem();
                // Empty string when the subject spinner has no selection.
                String subjectVal = selectedSubject != null ? selectedSubject.toString() : "";
                String categoryId = "";
                String subjectId = "";
                // Ids are found by matching titles: the first category whose title equals the
                // chosen section gives categoryId, and within it the first subject with the chosen
                // title gives subjectId. When the subject matches, the labeled break ends both
                // loops. Otherwise the plain break still stops after that category, leaving
                // subjectId empty.
                categoryLoop:
                for (Map.Entry<String, ContactUsCategoryData> entry : contactUsData.getCategories().entrySet()) {
                    if (entry.getValue().getTitle().equals(sectionVal)) {
                        categoryId = entry.getKey();
                        if (entry.getValue().getSubjects() != null) {
                            for (Map.Entry<String, ContactUsSubjectData> subjectData : entry.getValue().getSubjects().entrySet()) {
                                if (subjectData.getValue().getTitle().equals(subjectVal)) {
                                    subjectId = subjectData.getKey();
                                    break categoryLoop;
                                }
                            }
                        }
                        break;
                    }
                }
                // Both ids stay empty strings when no title matched.
                networkManager.executePhoenixAction(new ContactUsSendAction(categoryId, subjectId, body));
                setInProgress(true);
            } else {
                Toast toast = Toast.makeText(getActivity(), R.string.settings_contact_us_empty_body, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lists exist only after the categories have loaded, which is also when the spinners
        // were found; before that, no positions are saved.
        if (sections != null && subjects != null) {
            outState.putInt(KEY_STATE_SELECTED_SECTION, section.getSelectedItemPosition());
            outState.putInt(KEY_STATE_SELECTED_SUBJECT, subject.getSelectedItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTagForFragment() {
        return TAG;
    }

    @Override
    public void onDetach() {
        // Drops the server registration, then restores the bottom menu that onStart hid.
        networkManager.unregisterServerActions(this);
        super.onDetach();
        getFragmentMediator().showBottomMenu();
    }

}
