package com.almero.app.vegacamera.beautification;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Blocking spinner shown while the enhanced picture is saved. It cannot be cancelled, since the
 * save runs to its end anyway; the enhancer dismisses it when the save loader finishes.
 */
public class LoadingFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		setCancelable(false);
		return dialog;
	}
}
