/*
 * Replaces the spinner's own drop-down with a multi-choice dialog built from the item list and the
 * shared selected array. setItems must run first, because it sizes selected to the list and resets
 * every choice. While the dialog is open, each tick writes straight into selected. Either way of
 * closing (OK, which cancels, or a back press or outside touch) runs onCancel. onCancel joins the
 * ticked items into the one-item adapter and hands the same array to the listener.
 */
package com.PriviRel.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that opens a multi-choice list. It shows the chosen items, or its title when none is
 * chosen, and reports the choice to its listener whenever the list closes.
 */
public class MultiSpinner extends Spinner implements
		DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected, String defaultText);
	}

	private List<String> items = new ArrayList<String>();
	private boolean[] selected = new boolean[0];
	private String defaultText = "";
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItems(List<String> items, String defaultText, MultiSpinnerListener listener) {
		this.items = items != null ? items : new ArrayList<String>();
		this.defaultText = defaultText;
		this.listener = listener;
		// Starts all false with one slot per item. onClick indexes it by the item's position, so
		// its length must match items.
		selected = new boolean[this.items.size()];
		showText(defaultText);
	}

	private void showText(String text) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] { text });
		setAdapter(adapter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item's position in items, because the dialog lists them in the same order.
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				if (text.length() > 0) {
					// With items A, B, C and only A and C ticked, the shown text becomes "A, C".
					text.append(", ");
				}
				text.append(items.get(i));
			}
		}
		// When nothing is ticked, the title stands in as the shown text.
		showText(text.length() > 0 ? text.toString() : defaultText);
		if (listener != null) {
			listener.onItemsSelected(selected, defaultText);
		}
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setTitle(defaultText)
				.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling instead of dismissing routes OK through onCancel, so both
						// ways of closing report the choice.
						dialog.cancel();
					}
				})
				.setOnCancelListener(this)
				.show();
		// Returning true marks the click as handled, so the Spinner's own pop-up never opens.
		return true;
	}
}
