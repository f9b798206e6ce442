/*
 * Builds the profile tab: a header showing either the stored user or a login prompt, entries that
 * open other screens, a cache-size label and a logout button. setUserInfo and setFileSize redraw
 * the header and the size label. They run on each onResume and each time the fragment is shown
 * again after being hidden. Clearing the cache goes through a confirm dialog, then a
 * DeleteDirectoryTask that reports back through preExecute, onSuccess and onFail. The avatar
 * arrives asynchronously from the image loader, which calls onLoadingComplete on this fragment.
 */
package com.norvefen.xysj.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.DeleteDirectoryTask;
import com.norvefen.xysj.android.common.DeleteDirectoryTask.OnTaskCallback;
import com.norvefen.xysj.android.common.UmengEventWraper;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.model.UserInfo;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;

public class MyselfFragment extends BaseFragment implements OnClickListener,
		OnTaskCallback, ImageLoadingListener {
	/**
	 * These view handles are set once in onCreateView, and every refresh method reads them, so no
	 * refresh may run before the view exists.
	 */
	private View loginContainer;
	private TextView fileSize;

	private ImageView avatar;
	private TextView name;
	private TextView fromType;
	private View aboutUs;
	private View feedBack;
	private View clearCache;
	private View myCollect;
	private Button mLogout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myself, null);

		loginContainer = rootView.findViewById(R.id.login_container);
		aboutUs = rootView.findViewById(R.id.about);
		myCollect = rootView.findViewById(R.id.my_collect);
		clearCache = rootView.findViewById(R.id.clearcache);
		feedBack = rootView.findViewById(R.id.feedback);
		fileSize = (TextView) rootView.findViewById(R.id.size);

		avatar = (ImageView) rootView.findViewById(R.id.avatar);
		name = (TextView) rootView.findViewById(R.id.name);
		fromType = (TextView) rootView.findViewById(R.id.desc);
		mLogout = (Button) rootView.findViewById(R.id.btn_logout);
		// This fragment is the one listener for all six views, and onClick tells them apart by id.
		aboutUs.setOnClickListener(this);
		myCollect.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		loginContainer.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.post(new Runnable() {
			@Override
			public void run() {
				PreferencesUtil.getBoolean(AppContext.getInstance(),
						"start_myself");
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Show and hide transactions do not call onResume, so the header and the size label are
		// also refreshed here when the fragment becomes visible.
		if (!hidden) {
			setUserInfo();
			setFileSize();
		}
	}

	public void setFileSize() {
		// Only two named children of the cache root are counted. File.length gives 0 for a missing
		// child, so that child adds nothing. Without a cache root the label is hidden.
		File rootDir = new File(AppContext.CACHE_PAGE_2);
		if (rootDir.exists()) {
			File file1 = new File(rootDir, "wenzhang");
			long fileLen = file1.length();
			File file2 = new File(rootDir, "haiyou");
			long fileLen2 = file2.length();
			fileSize.setText(formetFileSize(fileLen + fileLen2));
			fileSize.setVisibility(View.VISIBLE);
		} else {
			fileSize.setText(null);
			fileSize.setVisibility(View.GONE);
		}
	}

	/**
	 * 转换文件大小
	 */
	public String formetFileSize(long fileS) { // 将文件大小转化为 B,K,M,G格式
		// "#.00" keeps two decimals and requires no integer digit, so a value below one prints
		// with no leading zero: 0 bytes gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Each threshold is a power of 1024 (2^10, 2^20, 2^30). For example, 1536 bytes is below
		// 1048576, so it becomes 1536 / 1024 = 1.5, printed "1.50K".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	@Override
	public void onResume() {
		super.onResume();
		setUserInfo();
		setFileSize();
	}

	private void setUserInfo() {
		// A null user means nobody is logged in, so logout and the collection entry are hidden and
		// the header shows a prompt with the default avatar.
		UserInfo user = DataCore.getUserInfoFromSharedPref();
		if (user == null) {
			mLogout.setVisibility(View.GONE);
			name.setText("点此登录");
			fromType.setText("登录后可收藏喜爱的内容哦！");
			avatar.setImageResource(R.drawable.mrtx);
			myCollect.setVisibility(View.GONE);
		} else {
			mLogout.setVisibility(View.VISIBLE);
			String type;
			// loginType 1 and 2 select two fixed labels, and any other value falls through to the
			// third.
			if (user.loginType == 1) {
				type = "微信";
			} else if (user.loginType == 2) {
				type = "微博";
			} else {
				type = "QQ";
			}
			fromType.setText("此账号通过" + type + "登录");
			name.setText(user.username);
			myCollect.setVisibility(View.VISIBLE);
			// Only onLoadingComplete puts the fetched image into the avatar, so a failed or
			// cancelled load leaves the image that was shown before.
			ImageLoader.getInstance().loadImage(user.avatar, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_container: {
			// The header opens profile editing when logged in and the login screen otherwise. A
			// login-button event is recorded only in the second case.
			if (CommonUtil.isAppLogin()) {
				Intent intent = new Intent(getActivity(),
						EditUserInfoActivity.class);
				startActivity(intent);
			} else {
				UmengEventWraper.onEvent(getActivity(), "login_btn");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

		}
			break;
		case R.id.my_collect: {
			Intent intent = new Intent(getActivity(), MyCollectActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.feedback: {
			Intent intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.clearcache: {
			AlertDialogFragment2 clearDialog = AlertDialogFragment2
					.newInstance("是否清理缓存？");
			clearDialog.show(getChildFragmentManager(), "dialog");
			clearDialog
					.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
							// The task gets this fragment as its callback, so preExecute,
							// onSuccess and onFail below drive the progress dialog, the toast and
							// the size refresh.
							DeleteDirectoryTask task = new DeleteDirectoryTask(
									MyselfFragment.this);
							task.execute(AppContext.CACHE_PAGE_2);
						}

						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
						}
					});
		}
			break;
		case R.id.about: {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_logout: {
			AlertDialogFragment2 dialog = AlertDialogFragment2
					.newInstance("是否退出登录？");
			dialog
					.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
							// Clears the stored user and the helper's state, then redraws the
							// header from what is stored now.
							DataCore.clearUserInfo();
							SinaWeiboHelper.getInstance().clear();
							setUserInfo();
						}

						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
						}
					});
			dialog.show(getChildFragmentManager(), "logout");
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		avatar.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * Closes the dialog opened in preExecute and measures again, so the label shows the new size
	 * or is hidden if the cache root is gone.
	 */
	@Override
	public void onSuccess(boolean result) {
		closeProgressDialog();
		ToastUtil.showText(AppContext.getInstance(), "清除缓存成功");
		setFileSize();
	}

	@Override
	public void onFail() {
		// Closes the dialog without measuring again, so the size label keeps its old value.
		closeProgressDialog();
		ToastUtil.showText(AppContext.getInstance(), "清除缓存失败");
	}

	@Override
	public void preExecute() {
		showProgressDialog();
	}
}
