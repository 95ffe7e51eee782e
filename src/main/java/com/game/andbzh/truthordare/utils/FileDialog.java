/*
 * Lists the files in the public Downloads directory whose names end with the given suffix and
 * shows them in a dialog that hands the chosen one to a listener as a File. createFileDialog
 * reloads the list on every call before it builds the dialog.
 */
package com.game.andbzh.truthordare.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

public class FileDialog {
	private static final int DIALOG_LOAD_FILE = 1000;
	private String mFileType = ".jso";

	public static interface IFileDialogChoose {
		public void onFileChoosen(File f);
	}

	private String[] mFileList;
	private File mPath = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	private String mChosenFile;

	public FileDialog(String aFileType) {
		mFileType = aFileType;
	}

	public Dialog createFileDialog(Context aContext,
			final IFileDialogChoose aListener) {
		Dialog dialog = null;
		loadFileList();

		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
		builder.setTitle("Choose your file");
		// File.list returns null when the directory cannot be read; then a dialog with no items is
		// created and returned without being shown, unlike the normal path.
		if (mFileList == null) {
			dialog = builder.create();
			return dialog;
		}
		builder.setItems(mFileList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mChosenFile = mFileList[which];
				aListener.onFileChoosen(new File(mPath.getAbsolutePath()
						+ File.separator + mChosenFile));
			}
		});
		dialog = builder.show();
		return dialog;
	}

	private void loadFileList() {
		if (mPath.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(mFileType);
				}
			};
			mFileList = mPath.list(filter);
		} else
			mFileList = new String[0];
	}
}
