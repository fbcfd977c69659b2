/*
 * Starts group creation: it asks for a group name and, once the name passes validation, replaces
 * the group_layout container with GroupMemberFragment. The tender list received in the arguments
 * under "TenderList" is passed on unchanged, next to the trimmed name under "groupName". The
 * keyboard's Done/Enter action and the create button run the same validation and the same fragment
 * transaction. The hide button asks the hosting HomeActivity to toggle its tab.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.SoftKeybord;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

public class GroupCreationFragment extends Fragment implements View.OnClickListener {
    private EditText groupName;
    private ImageView createGroup, hideTab;
    /**
     * Stays null when the arguments carry no "TenderList"; in that case null is passed on to
     * GroupMemberFragment.
     */
    private ArrayList<TenderBean> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_creation_fragment, container, false);
        Bundle bundle = getArguments();
        if ((bundle != null) && (bundle.getSerializable("TenderList") != null)) {
            // Unchecked cast: the caller must store an ArrayList of TenderBean under this key.
            arrayList = (ArrayList<TenderBean>)bundle.getSerializable("TenderList");
        }
        new SoftKeybord().setupUI(view, getActivity());
        createGroup = (ImageView)view.findViewById(R.id.create_group);
        hideTab = (ImageView)view.findViewById(R.id.hide_tab);
        groupName = (EditText)view.findViewById(R.id.group_name);
        groupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only on a validation failure consumes the action, so the keyboard
                // stays open on the field showing its error.
                boolean handled = false;

                // If triggered by an enter key, this is the event; otherwise,
                // this is null.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (checkValidationGroupName()) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0);

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("groupName", groupName.getText().toString());
                        bundle.putSerializable("TenderList", arrayList);
                        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
                        groupMemberFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.group_layout, groupMemberFragment, "GroupMember");
                        fragmentTransaction.commit();
                    } else {
                        handled = true;
                    }
                }
                return handled;
            }
        });

        groupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The hint is cleared while the field has focus and put back when focus
                    // leaves.
                    groupName.setHint(getString(R.string.group_name));
                } else {
                    groupName.setHint("");
                }
            }
        });
        createGroup.setOnClickListener(this);
        hideTab.setOnClickListener(this);
        return view;
    }

    /**
     * Trims the name and writes it back into the field before checking, so the name passed forward
     * is the trimmed one. Checks stop at the first failure: empty, length outside 3 to 25
     * inclusive, disallowed characters, then a database lookup. Example: "  ab  " becomes "ab"
     * (length 2) and gets the group_name_length error.
     */
    private boolean checkValidationGroupName() {
        boolean status = true;
        String stringName = groupName.getText().toString();
        stringName = stringName.trim();
        groupName.setText(stringName);
        groupName.setError(null);
        if (TextUtils.isEmpty(stringName)) {
            status = false;
            groupName.setError(getActivity().getResources().getString(R.string.group_name_empty));
            groupName.requestFocus();
        } else {
            if ((stringName.length() >= 3) && (stringName.length() <= 25)) {
                boolean chkSP = chkSearchVal(stringName);
                if (!chkSP) {
                    status = false;
                } else {
                    DBGroupOperation dbGroup = new DBGroupOperation();
                    // A false result from getGroupNameValidation is reported with the
                    // group_name_exits error.
                    boolean chkGroupName = dbGroup.getGroupNameValidation(getActivity().getApplicationContext(), stringName);
                    if (!chkGroupName) {
                        status = false;
                        groupName.setError(getActivity().getResources().getString(R.string.group_name_exits));
                        groupName.requestFocus();
                    }
                }
            } else {
                status = false;
                groupName.setError(getActivity().getResources().getString(R.string.group_name_length));
                groupName.requestFocus();
            }
        }
        return status;
    }

    /**
     * The per-character check runs only when Validation.HasSpecialCharacter reports a match; a
     * failure sets the group_name_sp_char error here.
     */
    private boolean chkSearchVal(String strVal) {
        boolean flag = true;
        if (Validation.HasSpecialCharacter(strVal)) {
            boolean chkSpChar = specCharVal(strVal);
            if (chkSpChar) {
                // continue
            } else {
                flag = false;
                groupName.setError(getResources().getString(R.string.group_name_sp_char));
                groupName.requestFocus();
            }
        }
        return flag;
    }

    /**
     * Allows letters, digits, space and - . & ( ) only. For example, "Team A&B" passes and
     * "Team_A" fails on '_'.
     */
    private boolean specCharVal(String strSearch) {
        for (int i = 0; i < strSearch.length(); i++) {
            char ch = strSearch.charAt(i);
            if (!Character.isLetterOrDigit(ch) && !(ch == '-') && !(ch == '.') && !(ch == '&') && !(ch == '(') && !(ch == ')') && !(ch == ' ')) {

                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_group:
                if (checkValidationGroupName()) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupName.getText().toString());
                    bundle.putSerializable("TenderList",arrayList);
                    GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
                    groupMemberFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.group_layout, groupMemberFragment, "GroupMember");
                    // replace() swaps whatever sits in group_layout for the member step; the
                    // transaction is not added to the back stack.
                    fragmentTransaction.commit();
                }
                break;
            case R.id.hide_tab:

                // The host must be a HomeActivity or this cast throws; the null check covers a
                // fragment that is no longer attached.
                HomeActivity homeActivity = (HomeActivity)getActivity();
                if (homeActivity != null) {
                    homeActivity.showHideTab();
                }
                break;
            default:
                break;
        }
    }
}
