/*
 * Small UI helpers: one shared loading dialog, opened with showDialog and closed with closeDialog,
 * a confirm dialog with a callback, JPEG-to-Base64 encoding, dialing, the app version and a
 * storage check.
 */
package com.selnolin.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Tools {

	/** The one loading dialog; a new one replaces the old. */
	private static ProgressDialog dialog;

	public static void showDialog(Context context, String msg) {
		// Any dialog still showing is dismissed first, so two loading dialogs are never stacked
		// and the field never loses track of a shown one.
		closeDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
		} catch (Exception e) {
			// The dialog's screen is already gone.
		}
		// The field is cleared even when dismiss throws, so a later closeDialog does nothing.
		dialog = null;
	}

	/** Asks to confirm msg; callBack runs on 确定. */
	public static void showDialog(Context context, String msg, final MsgCallBack callBack) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// The dialog is closed before callBack runs, so the callback may open a
						// dialog of its own; 取消 has no listener and only closes the dialog.
						d.dismiss();
						callBack.doTask();
					}
				}).setNegativeButton("取消", null).show();
	}

	public interface MsgCallBack {
		void doTask();
	}

	/** The picture file as a JPEG in Base64; null when it cannot be read. */
	public static String bitmapToBase64(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Whatever format the file holds is re-encoded as JPEG at quality 80; NO_WRAP keeps the
		// Base64 on one line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Opens the dialer with the number. */
	public static void startCall(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static String getVersion(Context context) {
		try {
			// Returns the versionName from the package info, or "" when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
