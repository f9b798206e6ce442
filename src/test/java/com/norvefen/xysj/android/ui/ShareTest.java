package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.dialog.ShareDialogFragment;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.wxapi.WXEntryActivity;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Share an article through the share dialog to Weibo and WeChat (the stand-in SDKs). */
public class ShareTest extends AppTestCase {

	@Test
	public void sharesTheArticleLinkWhenTheAppIsInstalled() throws Exception {
		ActivityController<MainActivity> c = ArticleTabTest.start(1);
		ArticleFragment f = (ArticleFragment) c.get().getFragment("article");

		ShareDialogFragment dialog = open(f);
		assertEquals("清晨的码头--雾散以后，船就开了", dialog.getArguments().getString(ShareDialogFragment.SHARE_TITLE));
		Uri link = Uri.parse(dialog.getArguments().getString(ShareDialogFragment.SHARE_LINK));
		assertTrue(link.toString().startsWith(SinaWeiboHelper.SHARE_URL + "?"));
		assertEquals("wap share 101 0 2 1", link.getQueryParameter("m") + " " + link.getQueryParameter("a") + " "
				+ link.getQueryParameter("id") + " " + link.getQueryParameter("ktype") + " "
				+ link.getQueryParameter("type") + " " + link.getQueryParameter("oid"));

		// Without the apps the user is told to install them.
		dialog.getDialog().findViewById(R.id.btn_sina_share).performClick();
		assertEquals("请安装微博", ShadowToast.getTextOfLatestToast());
		open(f).getDialog().findViewById(R.id.btn_friend_share).performClick();
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

		install("com.sina.weibo");
		install("com.tencent.mm");
		// Weibo answers the main screen, which shows the answer.
		ShadowToast.reset();
		open(f).getDialog().findViewById(R.id.btn_sina_share).performClick();
		idleFor(100);
		c.newIntent(shadowOf(c.get()).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		// WeChat answers at WXEntryActivity.
		open(f).getDialog().findViewById(R.id.btn_all_share).performClick();
		WXEntryActivity entry = next(c.get());
		assertEquals(entry.getString(R.string.msg_errcode_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(entry.isFinishing());
	}

	private static ShareDialogFragment open(ArticleFragment f) {
		f.getView().findViewById(R.id.fx).performClick();
		idleFor(100);
		return (ShareDialogFragment) f.getChildFragmentManager().findFragmentByTag("share_dialog");
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(com.norvefen.xysj.android.AppContext.getInstance().getPackageManager()).installPackage(info);
	}
}
