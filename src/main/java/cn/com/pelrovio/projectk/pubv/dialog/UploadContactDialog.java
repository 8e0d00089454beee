/*
 * Builds the prompt with the widget library dialog and records the outcome through
 * Cakecontrol.setContactCount: the number of phone rows on OK, 0 on cancel. countPhoneContacts
 * counts the rows of the phone data table and asks only for the id column.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.example.androidwidgetlibrary.R;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import cn.com.pelrovio.projectk.act.contacts.PhoneContactActivity;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;

/**
 * 询问是否上传手机通讯录。确定：记下手机里联系人的个数，打开手机通讯录页面；
 * 取消：记为 0（首页不再问，通讯录页还会问）。
 */
public class UploadContactDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		M_Dialog dialog = new M_Dialog(getActivity());
		dialog.setTitle(R.string.prompt);
		dialog.setMessage(getString(cn.com.pelrovio.projectk.act.R.string.upload_contact_tip));
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				Context context = getActivity();
				// Counted before dismiss, while getActivity still gives the activity; rows are
				// phone numbers, so a contact with two numbers counts twice.
				Cakecontrol.setContactCount(context, countPhoneContacts(context));
				dismiss();
				// Runs after dismiss, with the context read before it.
				startActivity(new Intent(context, PhoneContactActivity.class));
			}
		});
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				Cakecontrol.setContactCount(getActivity(), 0);
				dismiss();
			}
		});
		return dialog;
	}

	private static int countPhoneContacts(Context context) {
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID },
				null, null, null);
		// A null cursor counts as 0, the same value cancel stores.
		if (cursor == null) {
			return 0;
		}
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
