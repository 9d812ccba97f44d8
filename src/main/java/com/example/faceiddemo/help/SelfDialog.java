/*
 * A dialog that cannot be cancelled, with a title, a message and two buttons, built from the
 * "mo_self_dialog" layout. Its views are found by resource name through UZResourcesIDFinder.
 * Callers set the text and click handler of each button through the two setters, whose listener
 * interfaces are declared at the end. Without a handler a button does nothing, and the dialog
 * closes only when a handler dismisses it.
 */
package com.example.faceiddemo.help;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class SelfDialog extends Dialog {

	private TextView titleTv;
	private TextView messageTv;
	private Button yes;
	private Button no;

	public SelfDialog(Context context) {
		super(context);
		setContentView(UZResourcesIDFinder.getResLayoutID("mo_self_dialog"));
		// With cancelable false, back and outside touches do nothing, so a button handler has to
		// dismiss the dialog.
		setCancelable(false);
		// Each view is looked up by its id name in the layout. A name missing from the layout
		// leaves the field null, and the setters below then throw.
		titleTv = findViewById(UZResourcesIDFinder.getResIdID("self_dialog_title"));
		messageTv = findViewById(UZResourcesIDFinder.getResIdID("self_dialog_message"));
		yes = findViewById(UZResourcesIDFinder.getResIdID("self_dialog_yes"));
		no = findViewById(UZResourcesIDFinder.getResIdID("self_dialog_no"));
	}

	@Override
	public void setTitle(CharSequence title) {
		// This replaces Dialog's window title and writes into the layout's own title view.
		titleTv.setText(title);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
		yes.setText(text);
		// The button does not dismiss the dialog itself; the listener decides what happens.
		yes.setOnClickListener(v -> listener.onYesClick());
	}

	public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
		no.setText(text);
		no.setOnClickListener(v -> listener.onNoClick());
	}

	public interface onYesOnclickListener {
		void onYesClick();
	}

	public interface onNoOnclickListener {
		void onNoClick();
	}
}
