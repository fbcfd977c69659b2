/*
 * A dialog that asks for a new group name and, once the name passes validation, opens
 * ScanTenderMemberDialog with a Bundle holding that name and the scanned content. Each of the
 * three constructors fills the same layout and differs only in what goes into the Bundle.
 * Validation trims the text and writes it back. It then checks, stopping at the first failure, for
 * emptiness, a length of 3 to 25, disallowed characters and a name already in the database,
 * putting the matching error on the field.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.ScanTenderBean;

import java.util.ArrayList;

public class ScanTenderCreateGroupDialog extends Dialog {

    private Activity activity;

    /**
     * Carries an image string under "image64key" and its fileName.
     */
    public ScanTenderCreateGroupDialog(final Activity activity, final String imageString, final String fileName){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_creation_alert);
        this.activity = activity;
        // Declared final so the click listener can read it when the button is pressed.
        final EditText groupName = (EditText)findViewById(R.id.group_name);
        ImageView next = (ImageView)findViewById(R.id.create_group);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkValidationGroupName(groupName)){
                    //crating bundle object to pass data from one dailog to another
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupName.getText().toString());
                    bundle.putString("image64key", imageString);
                    bundle.putString("fileName", fileName);

                    ScanTenderMemberDialog scanTenderMemberDialog = new ScanTenderMemberDialog(activity, bundle);
                    scanTenderMemberDialog.show();
                    // Dismissed only after the member dialog is shown, and only on a valid name;
                    // on failure this dialog stays open with the error on the field.
                    dismiss();
                }
            }
        });
    }

    /**
     * Passes the image resource id as a string under "imageId"; no fileName is sent.
     */
    public ScanTenderCreateGroupDialog(final Activity activity, final int resId, final String fileName){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_creation_alert);
        this.activity = activity;
        final EditText groupName = (EditText)findViewById(R.id.group_name);
        ImageView next = (ImageView)findViewById(R.id.create_group);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkValidationGroupName(groupName)){
                    //crating bundle object to pass data from one dailog to another
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupName.getText().toString());
                    bundle.putString("imageId", String.valueOf(resId));

                    ScanTenderMemberDialog scanTenderMemberDialog = new ScanTenderMemberDialog(activity, bundle);
                    scanTenderMemberDialog.show();
                    dismiss();
                }
            }
        });
    }

    /**
     * Passes the whole list as a Serializable under "ScanTenderList".
     */
    public ScanTenderCreateGroupDialog(final Activity activity, final ArrayList<ScanTenderBean> list){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_creation_alert);
        this.activity = activity;
        final EditText groupName = (EditText)findViewById(R.id.group_name);
        ImageView next = (ImageView)findViewById(R.id.create_group);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkValidationGroupName(groupName)){
                    //crating bundle object to pass data from one dailog to another
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupName.getText().toString());
                    bundle.putSerializable("ScanTenderList", list);

                    ScanTenderMemberDialog scanTenderMemberDialog = new ScanTenderMemberDialog(activity, bundle);
                    scanTenderMemberDialog.show();
                    dismiss();
                }
            }
        });
    }

    //chacking validation
    private boolean checkValidationGroupName(EditText editText){
        //getting text from editetxet and trim and set into editetxet
        String groupName = editText.getText().toString();
        groupName = groupName.trim();
        // Writing the trimmed text back means the user sees exactly the name that is checked and
        // passed on; e.g. " ab " becomes "ab", which then fails the length rule with 2 characters.
        editText.setText(groupName);
        //clear previous error
        editText.setError(null);
        boolean bool = true;

        //if length is 0 then show error
        if(TextUtils.isEmpty(groupName)){

            bool = false;
            // Error strings come from the activity's resources, so activity must be set, as each
            // constructor does before wiring the button.
            editText.setError(activity.getResources().getString(R.string.group_name_empty));
            editText.requestFocus();

            //length should be between 3 and 25
        } else if(groupName.length()< 3 || groupName.length() > 25){

            bool = false;
            editText.setError(activity.getResources().getString(R.string.group_name_length));
            editText.requestFocus();

        } else if(!chkSearchVal(groupName, editText)){
            bool = false;
        } else {

            //checking from database group name is exits or not
            DBGroupOperation dbGroupOperation = new DBGroupOperation();
            // A false result is treated as the name already existing and blocks the step.
            boolean isbool = dbGroupOperation.getGroupNameValidation(activity.getApplicationContext(), groupName);

            //name is exits
            if(!isbool){
                bool = false;
                editText.setError(activity.getResources().getString(R.string.group_name_exits));
                editText.requestFocus();
            }
        }

        return bool;
    }

    /**
     * Only when Validation.HasSpecialCharacter reports true is each character checked; otherwise
     * the name passes this step.
     */
    private boolean chkSearchVal(String searchVal, EditText editText) {
        boolean bool = true;
        //checking special character
        if (Validation.HasSpecialCharacter(searchVal)) {
            // A name can therefore contain characters HasSpecialCharacter flags and still pass, as
            // long as each is on the allowed list below.
            if (!specCharVal(searchVal)) {
                bool = false;
                editText.setError(activity.getResources().getString(R.string.group_name_sp_char));
                editText.requestFocus();
            }
        }

        return bool;
    }


    //if string contains special character
    private boolean specCharVal(String searchVal) {
        boolean bool = true;
        for (int i = 0; i < searchVal.length(); i++) {
            char isFlag = searchVal.charAt(i);
            if (!Character.isLetterOrDigit(isFlag)) {
                // Besides letters and digits only hyphen, dot, ampersand, parentheses and space
                // are allowed; "A&B (2)" passes while "A_B" fails at the underscore, ending the
                // scan early.
                if (isFlag != '-' && isFlag != '.' && isFlag != '&' && isFlag != '(' && isFlag != ')' && isFlag != ' ') {
                    bool = false;
                    return bool;
                }
            }
        }
        return bool;
    }

}
