/*
 * Shows a bottom sheet of share buttons for one link, title and text, and hands the chosen target
 * to the Weibo or WeChat helper. getInstance packs the three strings into the fragment arguments,
 * and onCreate reads them back into fields. The parent dialog class then calls getContentView to
 * inflate the buttons and wire them to onClick. Every click, including the cancel button, ends by
 * dismissing the dialog.
 */
package com.norvefen.xysj.android.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.share.WeiXinHelper;

@SuppressLint("ValidFragment")
public class ShareDialogFragment extends SlideDialogFragment implements
		View.OnClickListener {
	private Button mBtnSina;
	private Button mFriend;
	private Button mAllShare;
	private Button mCancel;

    private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;

	/**
	 * Starts empty, but onCreate overwrites it with the argument value, which is null when the key
	 * is absent.
	 */
	private String mShareTitle = "";
	private String mSourceLink;
	private String content;

	private SsoHandler mSsoHandler;

	public static final String SHARE_TITLE = "share_title";
	public static final String SHARE_LINK = "share_link";
	public static final String SHARE_CONTENT = "share_content";

	public static ShareDialogFragment getInstance(String shareLink,
			String shareTitle, String content) {
		ShareDialogFragment fragment = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putString(SHARE_LINK, shareLink);
		args.putString(SHARE_TITLE, shareTitle);
		args.putString(SHARE_CONTENT, content);
		fragment.setArguments(args);
		return fragment;
	}

	private ShareDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, all three share fields keep their defaults: an empty title and a null
		// link and content.
		if (getArguments() != null) {
			mShareTitle = getArguments().getString(SHARE_TITLE);
			mSourceLink = getArguments().getString(SHARE_LINK);
			content = getArguments().getString(SHARE_CONTENT);
		}
	}

	@Override
	public View getContentView(Bundle savedInstanceState) {
		// Inflated with no parent root, so the view is attached only later by the dialog's
		// setContentView in createDialog.
		View parent = LayoutInflater.from(getActivity()).inflate(
				R.layout.share_layout, null);
		initView(parent);
		return parent;
	}

	private void initView(View parent) {
		mBtnSina = (Button) parent.findViewById(R.id.btn_sina_share);
		mFriend = (Button) parent.findViewById(R.id.btn_friend_share);
		mAllShare = (Button) parent.findViewById(R.id.btn_all_share);
		mCancel = (Button) parent.findViewById(R.id.cancel);
		mBtnSina.setOnClickListener(this);
		mFriend.setOnClickListener(this);
		mAllShare.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The cancel button matches no case and only reaches the dismiss call below.
		switch (v.getId()) {
		case R.id.btn_sina_share:
            // The launcher icon is decoded again on each Weibo click and passed as the share
            // thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            SinaWeiboHelper.getInstance().sendMultiMessage(getActivity(),mSourceLink,mShareTitle,content,thumb,null);

			break;
		case R.id.btn_friend_share:
            WeiXinHelper.getInstance().sendWXWebpageMessage(getActivity(),mSourceLink,mShareTitle,content,false);
			break;
		// Same call as the friend button except that the final flag is true.
		case R.id.btn_all_share:
            WeiXinHelper.getInstance().sendWXWebpageMessage(getActivity(),mSourceLink,mShareTitle,content,true);
			break;
		}
		dismiss();
	}
}
