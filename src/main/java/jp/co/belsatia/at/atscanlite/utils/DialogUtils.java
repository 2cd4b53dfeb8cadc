/*
 * Builds three kinds of dialog without showing them, so the caller must call show(). The progress
 * and voice input dialogs are plain Dialogs with styled layouts whose text views are filled from
 * string resource ids. The setting text dialog goes through AlertDialog.Builder, and its shorter
 * overloads feed into the seven-argument form. The progress and setting dialogs ignore the back
 * key and outside touches, while the voice input dialog keeps the Dialog defaults.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import jp.co.belsatia.at.atscanlite.R;

public class DialogUtils {
	
	/**
	 * Both ids must name string resources, because getText looks them up; the layout must contain
	 * the two TextView ids, or findViewById returns null.
	 */
	public static Dialog createProgressDialog(Activity activity, int titileResourceId, int messageResourceId) {
		Dialog progressDialog = new Dialog(activity, R.style.ProgressDialog);
		progressDialog.setContentView(R.layout.dialog_progress);
		
		TextView title = (TextView) progressDialog.findViewById(R.id.textView_dialog_title);
		title.setText(activity.getText(titileResourceId));
		
		TextView message = (TextView) progressDialog.findViewById(R.id.textView_dialog_message);
		message.setText(activity.getText(messageResourceId));
		
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		return progressDialog;
	}

	public static Dialog createVoiceInputDialog(Activity activity, int messageResourceId) {
		Dialog voiceInputDialog = new Dialog(activity, R.style.VoiceInputDialog);
		voiceInputDialog.setContentView(R.layout.dialog_voice_input);
		
		TextView message = (TextView)voiceInputDialog.findViewById(R.id.textView_dialog_message);
		message.setText(activity.getText(messageResourceId));
		
		return voiceInputDialog;
	}
	
	public static Dialog createSettingTextDailog(Activity activity,
													   String title,
													   String message) {
		// With a null listener, the Close button only dismisses the dialog, as AlertDialog buttons
		// do after any click.
		return DialogUtils.createSettingTextDailog(activity, title, message, null);
	}
	
	public static Dialog createSettingTextDailog(Activity activity,
													   String title,
													   String message,
													   DialogInterface.OnClickListener closeListener) {
		// Only a negative button is added, labelled with the setting_dialog_close string; the
		// positive slot is left empty by passing a null label.
		return DialogUtils.createSettingTextDailog(activity,
												   title, message,
												   null, null,
												   activity.getString(R.string.setting_dialog_close),
												   closeListener);
	}
	
	public static Dialog createSettingTextDailog(Activity activity,
			   										   String title,
			   										   String message,
			   										   String positiveButton,
			   										   DialogInterface.OnClickListener positiveListener,
			   										   String nageativeButton,
			   										   DialogInterface.OnClickListener negativeListener) {
		// The view is inflated with no parent because the AlertDialog supplies its container
		// through setView.
		View settingTextLayout = activity.getLayoutInflater().inflate(R.layout.dailog_setting_text, null);
		TextView details = (TextView) settingTextLayout.findViewById(R.id.dialog_setting_text);
		details.setText(message);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setView(settingTextLayout);
		// A null label leaves that button out; a non-null label with a null listener still adds a
		// button that just dismisses.
		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, positiveListener);
		}
		if (nageativeButton != null) {
			builder.setNegativeButton(nageativeButton, negativeListener);
		}
		
		Dialog dialog = builder.create();
		// The dialog cannot be cancelled, so it closes only through a button or a dismiss call in
		// code; if both labels are null it has no buttons at all.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
