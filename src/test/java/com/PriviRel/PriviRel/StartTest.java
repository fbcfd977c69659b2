/*
 * Builds whatever activity the manifest names as launcher, checks that it is MainActivity with its
 * email, password and submit views on screen, and prints the visible text of that first screen by
 * walking its view tree with describe.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PriviRel.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the manifest's launcher, as the phone would, and prints what its first screen holds.
 */
public class StartTest extends JobTest {

    @Test
    public void theLauncherIsTheLoginScreen() throws Exception {
        // Resolved from the manifest's launcher entry, so a change of launcher fails the test even
        // when MainActivity is unchanged.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its layout is attached
        // and isShown can be true.
        Activity first = Robolectric.buildActivity(screen, launch).setup().get();
        assertEquals(MainActivity.class, first.getClass());

        StringBuilder shown = new StringBuilder("First screen: " + first.getTitle() + "\n");
        describe(first.getWindow().getDecorView(), shown);
        System.out.println(shown);
        assertTrue(first.findViewById(R.id.login_email).isShown());
        assertTrue(first.findViewById(R.id.login_password).isShown());
        assertTrue(first.findViewById(R.id.login_submit).isShown());
    }

    private static void describe(View view, StringBuilder out) {
        // Returning here also drops every child, since a hidden parent hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead of nothing.
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            // Buttons and edit boxes are TextView subclasses, so this recursion lists them along
            // with plain labels.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
