/*
 * Checks a comment before it is sent and, on the first rule it breaks, puts that rule's message on
 * the field and moves focus there; true means the comment passed.
 */
package com.PriviRel.other;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.PriviRel.PriviRel.R;

/**
 * The rules a comment must keep: not empty, at most 1000 characters, and only letters, digits,
 * ( ) _ : &amp; + / - . ' , space and new lines.
 */
public class CommentValidation {

    public boolean isValidate(Context context, String comment, EditText field) {
        String error = null;
        if (TextUtils.isEmpty(comment)) {
            error = "Enter Comment";
        } else if (comment.length() > 1000) {
            error = "Max 1000 Characters are allowed";
        } else if (Validation.HasSpecialCharacter(comment) && !allowedCharacters(comment)) {
            error = context.getResources().getString(R.string.comments_sp_char);
        }
        if (error != null) {
            field.setError(error);
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Walks every character and stops at the first one outside the allowed set; for "a@b" it
     * returns false at '@'.
     */
    private boolean allowedCharacters(String comment) {
        for (int i = 0; i < comment.length(); i++) {
            char ch = comment.charAt(i);
            // Character.isLetterOrDigit accepts letters and digits of any script, not only ASCII;
            // tab and carriage return are outside the list, so "a\r\nb" fails.
            if (!Character.isLetterOrDigit(ch) && "()_:&+/-.', \n".indexOf(ch) < 0) {
                return false;
            }
        }
        return true;
    }
}
