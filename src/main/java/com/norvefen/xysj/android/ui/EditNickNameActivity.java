/*
 * Lets the user type a new nickname and returns it to the caller.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvefen.xysj.android.R;

public class EditNickNameActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改昵称");
		setContentView(R.layout.activity_edit_nickname);
		rightAction.setText("保存");
		rightAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read when Save is pressed and returned as "name" with RESULT_OK;
				// empty input is returned unchanged.
				Intent data = new Intent();
				data.putExtra("name", editText.getText().toString());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		// Assigned after the listener is set, but before any click can run it, because clicks are
		// handled only after onCreate returns.
		editText = (EditText) findViewById(R.id.edittext);
	}
}
