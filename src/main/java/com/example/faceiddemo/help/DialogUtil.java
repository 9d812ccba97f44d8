/*
 * Shows a one-button message dialog that closes its activity when it is dismissed. onDestory
 * dismisses any dialog still open, and because of the dismiss listener that also finishes the
 * activity.
 */
package com.example.faceiddemo.help;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

	private Activity activity;
	private AlertDialog dialog;

	public DialogUtil(Activity activity) {
		this.activity = activity;
	}

	public void showDialog(String message) {
		dialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		// Any dismissal finishes the activity: the OK button, back, or onDestory.
		dialog.setOnDismissListener(d -> activity.finish());
		dialog.show();
	}

	public void onDestory() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
