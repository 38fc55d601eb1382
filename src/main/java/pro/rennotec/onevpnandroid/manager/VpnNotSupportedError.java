/*
 * Shows a dialog that can't be cancelled, with a fixed title and a message resource chosen by the
 * caller. The message id goes through the fragment arguments, so a recreated dialog can read it
 * again.
 */
package pro.rennotec.onevpnandroid.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.app.o;

import com.drarilia.barandovpn.R;

public class VpnNotSupportedError extends o {
	private static final String DIALOG_TAG = "Dialog";
	/**
	 * Key under which showWithMessage stores the message resource id that onCreateDialog reads
	 * back.
	 */
	static final String ERROR_MESSAGE_ID = "org.strongswan.android.VpnNotSupportedError.MessageId";

	public static void showWithMessage(e activity, int messageId) {
		Bundle bundle = new Bundle();
		bundle.putInt(ERROR_MESSAGE_ID, messageId);
		VpnNotSupportedError dialog = new VpnNotSupportedError();
		dialog.setArguments(bundle);
		dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The id is read only from arguments that showWithMessage sets, so instances need to be
		// created through it.
		int messageId = getArguments().getInt(ERROR_MESSAGE_ID);

		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.vpn_not_supported_title)
			.setMessage(messageId)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.create();
	}
}
