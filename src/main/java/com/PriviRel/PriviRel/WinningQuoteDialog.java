/*
 * A dialog without a title that shows a tender's closing date and takes a comment. On submit the
 * comment goes through three checks, empty, too long and disallowed characters. Text that passes
 * is echoed back in a long toast; failing text gets an error message on the field.
 */
package com.PriviRel.PriviRel;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class WinningQuoteDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private EditText comment;
    private Button submit;
    private TextView message1;


    public WinningQuoteDialog(Activity activity, TenderBean tenderBean) {
        super(activity);
        // requestWindowFeature must come before setContentView, and the findViewById calls work
        // only once the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_winning_quote);
        this.activity = activity;
        comment = (EditText) findViewById(R.id.comment);
        submit = (Button) findViewById(R.id.submit);
        message1 = (TextView) findViewById(R.id.message_1);


        // A closing date containing "N.A." hides the message line. Any other value is read as
        // yyyy-MM-dd, rewritten as dd-MMM-yyyy with an English month abbreviation, and appended in
        // bold with a trailing period. The closing date must not be null.
        if (!tenderBean.getClosingDate().contains("N.A.")) {
            final SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            final SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

            try {
                final String abc = sd.format(sd1.parse(tenderBean.getClosingDate()));
                message1.append(Html.fromHtml("<b>" + abc + ". </b>"));
            } catch (final ParseException e) {
                e.printStackTrace();
                message1.append(Html.fromHtml("<b>" + tenderBean.getClosingDate() + ". </b>"));
            }
        } else {
            message1.setVisibility(View.GONE);
        }

        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The toast shows only when isValidate returns true; otherwise the field already
                // shows an error.
                if (isValidate(comment)) {
                    final String stringComments = comment.getText().toString();
                    Toast.makeText(activity, stringComments, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Clears any old error first, then stops at the first failing check: empty text sets jv_empty,
     * more than 1000 characters or a disallowed character sets jv_validation, and any failure also
     * moves focus to the field. Returns true only when all three checks pass.
     */
    private boolean isValidate(EditText comments) {
        boolean flag = true;
        comments.setError(null);
        final String stringComments = comments.getText().toString();
        if (TextUtils.isEmpty(stringComments)) {
            flag = false;
            comments.setError(activity.getString(R.string.jv_empty));
            comments.requestFocus();
        } else if (stringComments.length() > 1000) {
            flag = false;
            comments.setError(activity.getString(R.string.jv_validation));
            comments.requestFocus();
        } else if (!chkSearchVal(stringComments)) {
            flag = false;
            comments.setError(activity.getString(R.string.jv_validation));
            comments.requestFocus();
        }
        return flag;
    }

    /**
     * The per-character scan runs only when Validation.HasSpecialCharacter returns true; otherwise
     * the text is accepted here.
     */
    private boolean chkSearchVal(String search) {
        boolean flag = true;
        if (Validation.HasSpecialCharacter(search)) {
            if (!specCharVal(search)) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Accepts letters, digits and the characters ( ) _ : & + / - . , space and apostrophe,
     * returning false at the first other character, so "a@b" fails at '@'. An empty string returns
     * true.
     */
    private boolean specCharVal(String search) {
        char c;
        for (int i = 0; i < search.length(); i++) {
            c = search.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '(' && c != ')'
                    && c != '_' && c != ':' && c != '&' && c != '+'
                    && c != '/' && c != '-' && c != '.' && c != ','
                    && c != ' ' && c != '\'') {
                return false;
            }
        }

        return true;
    }
}
