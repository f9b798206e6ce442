/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday and the constellation
 * derived from it) and collects edits so they can be sent together in one multipart request.
 * onCreate fills the screen first from the user cached in shared preferences, then refreshes it
 * from the server through GetUserResponse. Each edit handler updates the views, the in-memory user
 * and either params or fileparams. Those two maps are the only record of unsaved changes, so the
 * save button, clickback and the back key all check them before saving or leaving.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.data.parse.UserInfoParse;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.UserInfo;
import com.norvefen.xysj.android.net.toolbox.MultiPartRequest;
import com.norvefen.xysj.android.photoselector.ui.PhotoSelectorActivity;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.TimeUtil;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener, ImageLoadingListener {

	private View avatarView;
	private View nameView;
	private View birthdayView;
	private View constellationView;
	private View sexView;
	private ImageView ivPic;
	private ImageView ivConstellation;
	private TextView tvName, tvSex, tvBirthday;
	private Button btnSave;
	private UserInfo user;
	/**
	 * Pending text fields for the save request, keyed by server field name: "user" for the
	 * nickname, "status" for the sex code and "add_time" for the birthday in seconds; empty
	 * together with fileparams means nothing to save.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Pending file parts; a picked avatar goes under "file".
	 */
	private Map<String, File> fileparams = new HashMap<String, File>();
	private Dialog sexDialog;
	private DatePickerDialog dialog;
	/**
	 * Answers the save prompt shown when leaving with pending edits: positive sends the save
	 * request, negative leaves without saving.
	 */
	AlertDialogFragment2.OnButtonClickListener buttonClickListener = new AlertDialogFragment2.OnButtonClickListener() {

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			executeSaveRequest();
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			finish();
		}
	};

	// 12个星座的图片
	public static final int[] constellationArr = { R.drawable.shueip,
			R.drawable.shuangyu, R.drawable.baiy, R.drawable.jingn,
			R.drawable.shuangzi, R.drawable.juxie, R.drawable.shiz,
			R.drawable.chun, R.drawable.tianp, R.drawable.tianxie,
			R.drawable.shes, R.drawable.mojie };

	// 每月的星座分界日：天数小于此，则属于上一个星座；天数大于等于此，则属于当前月对应的星座
	public static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22,
			23, 23, 23, 23, 22, 22 };

	/**
	 * 根据日期获得星座
	 * 
	 * @param time
	 * @return 星座图片的资源id
	 */
	public static int date2Constellation(Calendar time) {
		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so it indexes both tables directly. For 10 January, month
		// 0 and 10 < 20, so month becomes -1 and falls to the last entry; for 25 February, month 1
		// and 25 >= 19, so constellationArr[1] is returned.
		if (day < constellationEdgeDay[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			return constellationArr[month];
		}
		// default to return 魔羯
		return constellationArr[constellationArr.length - 1];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("个人资料");
		setContentView(R.layout.activity_edit_userinfo);
		leftAction.setImageResource(R.drawable.fh);
		rightAction.setVisibility(View.GONE);
		avatarView = findViewById(R.id.avatar);
		nameView = findViewById(R.id.nickname);
		birthdayView = findViewById(R.id.birthday);
		constellationView = findViewById(R.id.constellation);
		sexView = findViewById(R.id.sex);
		birthdayView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		ivPic = (ImageView) findViewById(R.id.pic);
		ivConstellation = (ImageView) findViewById(R.id.constellation_pic);
		tvName = (TextView) findViewById(R.id.name);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		// The cached profile is shown at once; the server reply later replaces it.
		user = DataCore.getUserInfoFromSharedPref();
		if (user != null) {
			setUserInfo(user);
		}
		executeUserInfoRequest();

	}

	/**
	 * Fills the views without touching the pending maps. Sex code 2 shows "男" and any other code
	 * "女". birthday holds seconds, so 86400 becomes 86,400,000 ms; 0 means unset, and today's date
	 * and constellation are shown instead. The avatar reaches ivPic through onLoadingComplete.
	 */
	private void setUserInfo(UserInfo user) {
		tvName.setText(user.username);
		tvSex.setText(user.sex == 2 ? "男" : "女");
		long timemillis;
		if (user.birthday == 0) {
			timemillis = System.currentTimeMillis();
		} else {
			timemillis = user.birthday * 1000L;
		}
		tvBirthday.setText(TimeUtil.formatTime(timemillis, "yyyy-MM-dd"));
		ImageLoader.getInstance().loadImage(user.avatar, this);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timemillis);
		int rid = date2Constellation(c);
		ivConstellation.setImageResource(rid);
	}

	// 网络请求获取个人信息
	private void executeUserInfoRequest() {
		// The stored session_token is added to the URL through CommonUtil and the request is
		// queued on AppClient; GetUserResponse handles the reply.
		String url = "http://app.example/hy_info.php";
		String token = PreferencesUtil.getString(AppContext.getInstance(),
				"session_token");
		url = CommonUtil.convertReqParamToGetMethodUrl(url, "session_token", token);
		GetUserResponse response = new GetUserResponse(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				response);
		AppClient.getInstance().addRequest(request);
	}

	@Override
	public void onClick(View v) {
		// Avatar and nickname are edited in other activities whose results return to
		// onActivityResult under request codes 1000 and 1001; birthday and sex are edited in
		// dialogs here.
		switch (v.getId()) {
		case R.id.avatar:
			Bundle arguments = new Bundle();
			arguments.putInt("show_type", PhotoSelectorActivity.SHOW_TYPE_EDIT_USER);
			CommonUtil.startActivityForResult(this,PhotoSelectorActivity.class,arguments,1000);
			break;
		case R.id.nickname:
		     CommonUtil.startActivityForResult(this, EditNickNameActivity.class, null, 1001);
			break;
		case R.id.birthday:
			showDateDialog();
			break;
		case R.id.sex:
			showSexDialog();
			break;
		case R.id.btn_save:
			if (params.isEmpty() && fileparams.isEmpty()) {
				ToastUtil.showText(AppContext.getInstance(), "没有修改内容");
				return;
			}
			executeSaveRequest();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void clickback() {
		// Leaves at once when nothing is pending; otherwise asks whether to save, and
		// buttonClickListener either saves or finishes.
		if(fileparams.isEmpty() && params.isEmpty()){
			super.clickback();
			return;
		}
		
		AlertDialogFragment2 dialog = AlertDialogFragment2
				.newInstance("是否保存用户信息？");
		dialog.setOnButtonClickListener(buttonClickListener);
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onBackPressed() {
		// Same rule for the back key as clickback.
		if(fileparams.isEmpty() && params.isEmpty()){
			super.onBackPressed();
			return;
		}
		AlertDialogFragment2 dialog = AlertDialogFragment2
				.newInstance("是否保存用户信息？");
		dialog.setOnButtonClickListener(buttonClickListener);
		dialog.show(getSupportFragmentManager(), "dialog");
		
	}

	/**
	 * Sends all pending fields and files in one MultiPartRequest. The progress dialog opened here
	 * is closed by Response on failure and on any reply. Response captures the current user object
	 * so that exactly this profile is stored once the server accepts it.
	 */
	private void executeSaveRequest() {
		showProgressDialog();
		String url = "http://app.example/hy_xg.php";
		String token = PreferencesUtil.getString(AppContext.getInstance(),
				"session_token");
		
		url = CommonUtil.convertReqParamToGetMethodUrl(url, "session_token",
				token);
		Response response = new Response(this,user);
		MultiPartRequest request = new MultiPartRequest(url,fileparams,params,response,response);
		AppClient.getInstance().addRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				String filePath = data.getStringExtra("photo_path");
				if (filePath == null) {
					return;
				}
				File f = new File(filePath);
				if (!f.exists()) {
					ToastUtil.showText(this, "文件不存在");
				}
				fileparams.put("file", f);
				user.avatar = "file://" + filePath;
				ImageLoader.getInstance().loadImage("file://" + filePath, this);
				break;
			case 1001:
				String name = data.getStringExtra("name");
					params.put("user", name);
					tvName.setText(name);
					user.username = name;
				break;
			}
		}
	}

	/**
	 * Index 0 maps to sex code 2 and index 1 to code 1, matching the display rule in setUserInfo.
	 */
	private String[] sexarray = { "男", "女" };

	private void showSexDialog() {
		// Built once and reused, so the initially checked item comes from user.sex at first
		// opening (code 2 checks index 0). Picking an item applies the change immediately; the
		// positive button only closes the dialog.
		if (sexDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择性别");
			builder.setSingleChoiceItems(sexarray, user.sex == 2 ? 0 : 1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String sex = sexarray[which];
							tvSex.setText(sex);
							int sexCode = sex.equals("男")?2:1;
							params.put("status", sexCode+"");
							user.sex = sexCode;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			sexDialog = builder.create();
		}
		if (!sexDialog.isShowing()) {
			sexDialog.show();
		}

	}

	private void closeSexDialog() {
		if (sexDialog != null && sexDialog.isShowing()) {
			sexDialog.dismiss();
		}
	}

	private void showDateDialog() {
		final Calendar c = Calendar.getInstance();
		// Built once with today's date as the starting selection, then reused.
		if (dialog == null) {
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Years outside 1901–2037 are refused with a toast, and nothing
							// changes.
							if (year <= 2037 && year >= 1901) {
								// The picker's month is zero-based, hence +1. The text is
								// unpadded, so 5 January 2000 shows as 2000-1-5.
								tvBirthday.setText(year + "-" + (month + 1)
										+ "-" + dayOfMonth);
								// Only the date fields are set, so the current time of day is
								// kept: picking 2000-01-10 at 14:30 stores the seconds for
								// 2000-01-10 14:30 in the device time zone.
								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, month);
								calendar.set(Calendar.DATE, dayOfMonth);
								int rid = date2Constellation(calendar);
								ivConstellation.setImageResource(rid);
								long time = calendar.getTimeInMillis()/1000;
								params.put("add_time", time+"");
								user.birthday = time;
							}else{
								ToastUtil.showText(AppContext.getInstance(), "最小1901年，最大2037年");
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

		}

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	private void closeDateDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * On a successful parse it refreshes the views, stores avatar, name, sex and birthday in
	 * preferences, and then reloads the activity's user from preferences. Its failure handler does
	 * nothing itself.
	 */
	static class GetUserResponse extends SimpleJSOResponse {

		public GetUserResponse(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception e) {
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			EditUserInfoActivity activity = (EditUserInfoActivity) getActivity();
			UserInfoParse parse = new UserInfoParse(response);
			if (parse.isSuccess()) {
				UserInfo user = parse.getUserInfo();
				activity.setUserInfo(user);
				DataCore.saveString("avatar", user.avatar);
				DataCore.saveString("user_name",
						user.username);
				DataCore.saveInt("sex", user.sex);
				DataCore.saveLong("birthday",
						user.birthday);
				// Edits go on from the saved user, which keeps its id and login type.
				activity.user = DataCore.getUserInfoFromSharedPref();
			}
		}
	}

	/**
	 * Every parsed reply and every failure close the progress dialog. Success stores the user
	 * captured at send time and finishes the activity. A server error shows the parsed message and
	 * leaves the pending edits in place.
	 */
	static class Response extends SimpleJSOResponse {
		UserInfo user;
		public Response(Activity activity,UserInfo user) {
			super(activity);
			this.user = user;
		}

		@Override
		public boolean onFailResponse(Exception e) {
			EditUserInfoActivity activity = (EditUserInfoActivity) getActivity();
			activity.closeProgressDialog();
			ToastUtil.showText(activity, "保存失败");
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			EditUserInfoActivity activity = (EditUserInfoActivity) getActivity();
			SimpleParse parse = new SimpleParse(response);
			if (parse.isSuccess()) {
				DataCore.saveUserInfo2SharedPref(user);
				ToastUtil.showText(activity, "保存成功");
				activity.finish();
			} else {
				ToastUtil.showText(activity, parse.getErrMessage());
			}
			activity.closeProgressDialog();
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * Both the server avatar and a picked local photo arrive here, so whichever load finishes last
	 * ends up in ivPic.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		ivPic.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
