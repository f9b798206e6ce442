/*
 * Drives the profile editor the way a user does and checks each change against the cached user and
 * a fresh load. The setup signs in, plants a stale cached name and rebuilds the editor, and every
 * test runs on that state. Nickname edits go through a second screen whose result is handed back
 * by hand. Sex and birthday are picked in dialogs. After a save the editor is rebuilt to see what
 * the server kept. The second test covers the birthday range, saving with nothing changed and the
 * unsaved-changes prompt on back.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit the profile (hy_info.php, then a multipart hy_xg.php). */
public class EditUserInfoTest extends AppTestCase {
	private EditUserInfoActivity edit;

	@Before
	public void open() {
		// The image loader is set up before the activity is built, because setup() takes the
		// activity through create, start and resume at once.
		AppContext.getInstance().initImageLoader();
		signIn();
		// Writing "stale" into the cached name lets the wait below notice when the loaded profile
		// has replaced it on screen.
		DataCore.saveString("user_name", "stale");
		edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		waitFor(() -> !"stale".equals(text(R.id.name)));
	}

	/**
	 * Reads the shown text of a TextView in the current editor, so it follows whichever editor
	 * open() built last.
	 */
	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/**
	 * The month is zero-based, as in DatePickerDialog, so pickDate(1990, 4, 1) chooses May and
	 * shows as "1990-5-1". The positive button must be clicked for the editor to receive the date.
	 */
	private void pickDate(int year, int month, int day) {
		edit.findViewById(R.id.birthday).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	@Test
	public void editAndSaveReachesServer() {
		String name = "昵称" + System.nanoTime();
		// Once the load is done, the name on screen and the cached username agree, so the load
		// also rewrote the cache.
		assertEquals(text(R.id.name), DataCore.getUserInfoFromSharedPref().username);
		edit.findViewById(R.id.nickname).performClick();
		EditNickNameActivity nick = next(edit);
		((EditText) nick.findViewById(R.id.edittext)).setText(name);
		nick.findViewById(R.id.right_action).performClick();
		assertTrue(nick.isFinishing());
		// Hands the nickname screen's result code and intent back to the editor, as the system
		// would on return.
		shadowOf(edit).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(),
				shadowOf(nick).getResultIntent());
		assertEquals(name, text(R.id.name));

		edit.findViewById(R.id.sex).performClick();
		// List item 0 shows as "男" and is stored as sex 2 after the save below, so list positions
		// and stored values differ.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("男", text(R.id.tv_sex));

		pickDate(1990, 4, 1);
		assertEquals("1990-5-1", text(R.id.tv_birthday));
		assertEquals(R.drawable.jingn, shadowOf(((ImageView) edit.findViewById(R.id.constellation_pic))
				.getDrawable()).getCreatedFromResId());

		edit.findViewById(R.id.btn_save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		UserInfo user = DataCore.getUserInfoFromSharedPref();
		assertEquals(name, user.username);
		assertEquals(2, user.sex);
		open();
		assertEquals(name, text(R.id.name));
		// After reloading, the same birthday comes back zero-padded, "1990-05-01", not as the
		// picker's "1990-5-1".
		assertEquals("1990-05-01", text(R.id.tv_birthday));
		edit.findViewById(R.id.sex).performClick();
		// The stored sex 2 maps back to list item 0, the same item that was clicked before saving.
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void savesOnlyChangesAndAsksOnBack() {
		long birthday = DataCore.getUserInfoFromSharedPref().birthday;
		// Both 1900-12-31 and 2038-01-01 fall outside 1901 to 2037 and are rejected with the range
		// toast. The birthday stays unchanged, so the save below has nothing to send.
		pickDate(1900, 11, 31);
		assertEquals("最小1901年，最大2037年", ShadowToast.getTextOfLatestToast());
		pickDate(2038, 0, 1);
		assertEquals("最小1901年，最大2037年", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals("没有修改内容", ShadowToast.getTextOfLatestToast());

		pickDate(2037, 11, 31);
		assertEquals("2037-12-31", text(R.id.tv_birthday));
		// With a changed birthday, back does not finish at once. It shows the "dialog" fragment,
		// and its negative button leaves without saving.
		edit.onBackPressed();
		idleFor(0);
		assertFalse(edit.isFinishing());
		android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) edit
				.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("是否保存用户信息？", d.getArguments().getString("message"));
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		assertTrue(edit.isFinishing());
		assertEquals(birthday, DataCore.getUserInfoFromSharedPref().birthday);

		// A save keeps what the server sent for the fields left alone, not the cache's "stale".
		open();
		// The name shown here comes from the load that replaced "stale". After changing only sex
		// and saving, the cache must still hold this name.
		String name = text(R.id.name);
		edit.findViewById(R.id.sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals(name, DataCore.getUserInfoFromSharedPref().username);
	}
}
