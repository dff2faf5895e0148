// Stand-in for the zxing Android app class of the same name (the app classes are not served by any
// registry; zxing core is). Both the OK button and cancelling the dialog finish the activity.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
