/*
 * Shows a reporting screen for one user: a list of report reasons, a free-text field for the other
 * reason, and a continue button that sends the report. The user, the reason list and an optional
 * already-chosen reason id come from the fragment arguments. With that id, the reason is
 * preselected and the request changes the existing report instead of filing a new one. Setup waits
 * until the network manager reports a login, either at activity creation or on the login event.
 * The server's ReportUserAction reply closes the screen and shows a success or error dialog.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.adapter.ReportReasonsAdapter;
import com.galbeto.sdk.ui.widget.SquareUserPhotoSection;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;

import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.Property;

public class ReportUserFragment extends BaseContentFragment {
    public static String USER_PROFILE_FRAGMENT_TAG = "report_profile_fragment_tag";
    /**
     * Argument key for the id of a reason already reported; its presence switches the continue
     * button from reporting to changing the reason.
     */
    public static String CURRENT_REASON_ID = "current_reason_id";


    protected Button reportButton;
    protected ReportReasonsAdapter adapter;
    protected TextView explanationText;
    private TextView otherReasonView;
    protected ListView reasonsListView;

    protected User user;
    protected VCard vCard;
    private final String EXTRAS_KEY_USER = "extras_user";
    /**
     * Reason id that reveals the free-text footer and, when chosen, requires non-empty text before
     * the request is sent.
     */
    private final String ITEM_OTHER_ID = "7";
    private ArrayList<Property> reportReasons;
    private DatingApplication application;
    private NetworkManager networkManager;
    /**
     * Null unless passed in the arguments; init checks it for preselection, and the continue
     * listener uses it to choose between the two network calls.
     */
    private String currentReasonId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_user, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        application = (DatingApplication) getActivity().getApplication();
        networkManager = application.getNetworkManager();
        ((MainActivity) getActivity()).setCurrentContentFragment(this);

        processSavedState(savedInstanceState);

        // When not logged in yet, setup is deferred to onEvent(BusEventLogin), which calls init.
        if (networkManager.isLoggedIn()) {
            init();
        }
    }

    /**
     * Restores the user written by onSaveInstanceState.
     */
    private void processSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRAS_KEY_USER)) {
                user = savedInstanceState.getParcelable(EXTRAS_KEY_USER);
            }
        }
    }

    /**
     * Arguments must contain a User under the User class name, otherwise user.getId() throws. A
     * copy held by the user manager with the same id replaces the parceled one, which is kept only
     * when none is found.
     */
    protected void processExtras() {
        Bundle extras = getArguments();
        user = (User) extras.getParcelable(User.class.getName());
        User foundUser = getApplication().getUserManager().findUserById(user.getId());
        if (foundUser != null) {
            user = foundUser;
        }

        reportReasons = extras.getParcelableArrayList(Property.class.getName());
        currentReasonId = extras.getString(ReportUserFragment.CURRENT_REASON_ID);
    }

    protected void init() {
        processExtras();

        vCard = user.getVCard();

        reportButton = (Button) getView().findViewById(R.id.button_continue);
        explanationText = (TextView) getView().findViewById(R.id.report_reasons_prompt);
        reasonsListView = (ListView) getView().findViewById(R.id.reason_list);
        SquareUserPhotoSection image = (SquareUserPhotoSection) getView().findViewById(R.id.user_avatar);
        TextView title = (TextView) getView().findViewById(R.id.user_screenname);
        TextView value = (TextView) getView().findViewById(R.id.user_location);
        String explanationString = getString(R.string.report_user_explanation);

        // init can run more than once (at creation and after a login event), so the footer with
        // the other-reason field is added only when the list has none. The text field starts
        // hidden until the other reason is selected.
        if (reasonsListView.getFooterViewsCount() == 0) {
            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_report_user, null);
            otherReasonView = (TextView) footer.findViewById(R.id.report_other_edit_text);
            otherReasonView.setVisibility(View.GONE);
            reasonsListView.addFooterView(footer);
        }

        // The adapter is built from reportReasons, so list positions map one to one onto that
        // list, with the footer placed after the last reason.
        adapter =  (ReportReasonsAdapter) createInfoAdapter();
        reasonsListView.setAdapter(adapter);
        reportButton.setOnClickListener(getContinueButtonClickListener());
        reasonsListView.setOnItemClickListener(getReasonItemClickListener());

        image.bindData(user);
        title.setText(vCard.getScreenName()+", "+vCard.getAge());
        value.setText(vCard.getCity() + ", "+ vCard.getCountry());
        explanationText.setText(String.format(explanationString, user.getVCard().getScreenName()));

        if(currentReasonId != null) {
            selectReason(currentReasonId);
        }

        fragmentMediator.hideBottomMenu();
    }

    /**
     * Linear search for the reason id; indexOf returns the index of the first matching element,
     * which equals its list position. For reasons with ids 1, 3 and 7 and reasonId "7", position 2
     * is checked; an unknown id leaves nothing selected.
     */
    private void selectReason(String reasonId){
        int reasonPosition = -1;
        for (Property reasonProperty: reportReasons) {
            if(reasonProperty.getId().equals(reasonId)) {
                reasonPosition = reportReasons.indexOf(reasonProperty);
                break;
            }
        }
        if(reasonPosition != -1){
            selectReasonItemByPosition(reasonPosition);
        }
    }

    protected View.OnClickListener getContinueButtonClickListener() {
        return continueClickListener;
    }

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The text is read even when another reason is chosen and is sent as typed. isEmpty
            // does not trim, so whitespace alone passes the other-reason check.
            String otherText = otherReasonView.getText().toString();
            Property selectedProperty = reportReasons.get(reasonsListView.getCheckedItemPosition());
            if (ITEM_OTHER_ID.equals(selectedProperty.getId())  &&  TextUtils.isEmpty(otherText)) {
                getDialogHelper().showDefaultError(getString(R.string.cs_cancel_confirm_request_enter_custom_reason));
            } else {
                Debug.logD(USER_PROFILE_FRAGMENT_TAG,reportReasons.get(reasonsListView.getCheckedItemPosition()).getId());
                showActionBarProgress(true);
                // No preset reason means a new report; otherwise the existing report's reason is
                // changed.
                if(currentReasonId == null) {
                    networkManager.reportUser(user.getId(), selectedProperty.getId(), otherText);
                } else {
                    networkManager.changeReportUserReason(user.getId(), selectedProperty.getId(), otherText);
                }
            }
        }
    };

    /**
     * The back stack pop and progress hide happen before the dialog, for success and failure
     * alike.
     */
    public void onServerAction(ReportUserAction action) {
        tryFinish();
        if (action.isSuccess()) {
            getDialogHelper().showDefaultDialog(null, null,
                    getResources().getString(R.string.report_user_dialog_success_title),
                    getResources().getString(R.string.report_user_dialog_success_text));
        } else {
            getDialogHelper().showDefaultError();
        }
    }

    private AdapterView.OnItemClickListener getReasonItemClickListener() {
        return itemClickListener;
    }

    private AdapterView.OnItemClickListener itemClickListener = new  AdapterView.OnItemClickListener()  {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectReasonItemByPosition(position);
        }
    };

    /**
     * Used both by taps and by preselection; position indexes both the ListView and reportReasons.
     */
    protected void selectReasonItemByPosition(int position) {
        // enable button
        reportButton.setEnabled(true);

        reasonsListView.setItemChecked(position, true);
        String selectedProperty = reportReasons.get(position).getId();

        boolean isOtherReasonSelected = ITEM_OTHER_ID.equals(selectedProperty);

        int visibility = isOtherReasonSelected ? View.VISIBLE : View.GONE;
        otherReasonView.setVisibility(visibility);

        // Scrolling to adapter.getCount() targets the first position after the reasons, where the
        // footer sits, so the newly shown text field comes into view before it takes focus. With 7
        // reasons this scrolls to position 7.
        if (isOtherReasonSelected) {
            reasonsListView.smoothScrollToPosition(adapter.getCount());
            otherReasonView.requestFocus();
        }
    }

    protected BaseAdapter createInfoAdapter() {
        return new ReportReasonsAdapter(getActivity(), reportReasons);
    }

    @Override
    public String getTagForFragment() {
        return USER_PROFILE_FRAGMENT_TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, which limits onServerAction to the resumed
        // state.
        networkManager.registerServerAction(this, ReportUserAction.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        networkManager.unregisterServerAction(this, ReportUserAction.class);
    }

    @Override
    public void onEvent(BusEventSomethingWentWrong busEvent){
        getDialogHelper().showDefaultError();
    }

    private void tryFinish() {
        hideActionBarProgress();
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.report);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    @Override
    public void onEvent(BusEventLogin eventLogin) {
        super.onEvent(eventLogin);
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by processSavedState when the fragment is recreated.
        outState.putParcelable(EXTRAS_KEY_USER, user);
    }
}
