/*
 * Shows a titled list of the entries in the CodeDare string array and reports the tapped entry,
 * cut down to a prefix, to the hosting activity. onAttach must run before any tap, because it
 * stores the activity as the listener that the click handler calls.
 */
package com.game.andbzh.truthordare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.game.andbzh.truthordare.R;

public class InsertCodeDialogFragment extends DialogFragment {

	public interface InsertCodeDialogListener {
		void onDialogItemClick(DialogFragment dialog, String aCode);
	}

	InsertCodeDialogListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (InsertCodeDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement InsertCodeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.btInsertCode).setItems(R.array.CodeDare, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String click = getResources().getStringArray(R.array.CodeDare)[which];
				// Keeps everything up to and including the last '#', so "ab#cd" yields "ab#"; with
				// no '#', lastIndexOf gives -1 and the code becomes an empty string.
				String code = click.substring(0, click.lastIndexOf("#") + 1);
				mListener.onDialogItemClick(InsertCodeDialogFragment.this, code);
			}
		});
		return builder.create();
	}

}
