/*
 * Shows a yes/no confirmation dialog about managing My World keywords under the favorites title;
 * the one listener passed in handles both buttons and tells them apart by the button argument it
 * receives.
 */
package ee.fenrenix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ee.fenrenix.R;

public class MyWorldModifyKeywordsAlert {

	Context context;
	DialogInterface.OnClickListener callback;

	public MyWorldModifyKeywordsAlert(Context context, DialogInterface.OnClickListener callback) {
		this.context = context;
		this.callback = callback;
	}

	public void show() {
		new AlertDialog.Builder(context)
			.setTitle(R.string.my_world_favorites)
			.setMessage(R.string.my_world_manage_keywords_alert_message)
			.setPositiveButton(R.string.yes, callback)
			.setNegativeButton(R.string.no, callback)
			.create()
			.show();
	}

}
