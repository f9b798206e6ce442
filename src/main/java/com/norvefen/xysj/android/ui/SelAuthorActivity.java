/*
 * Start screen where the user chooses one of two authors by swiping across the center image. A
 * swipe left picks OID_LT and a swipe right picks OID_DDZ. Either choice opens MainActivity with
 * the chosen id and this screen's own extras, then finishes. On create the screen also requests
 * the two author texts from the server and fills the labels when the reply parses as a success.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.data.parse.SelAuthorParse;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.SelAuthor;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.utils.CommonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择作者的页面
 *
 */
public class SelAuthorActivity extends Activity {
	public static final int OID_LT = 1;
	public static final int OID_DDZ = 2;
	/**
	 * Swipe direction of the current gesture: 0 for none, 1 for left, 2 for right.
	 */
	private int mode = 0;

	private TextView mDDz;
	private TextView mLt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootVIew = LayoutInflater.from(this).inflate(
				R.layout.activity_sel_author, null);
		setContentView(rootVIew);
		mDDz = (TextView) findViewById(R.id.ddz_txt);
		mLt = (TextView) findViewById(R.id.lt_txt);
		ImageView centerIV = (ImageView) findViewById(R.id.centerpic);
		centerIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mode = 0;
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// 水平滑动超过 20 像素时记录方向
					float mx = event.getX();
					// The direction stays as last set until the finger passes 20 px the other way.
					// For example, a touch down at x 100 that moves to 70 gives 30 > 20, so mode
					// becomes 1 and release picks OID_LT.
					if (x - mx > 20) {
						mode = 1;
					} else if (mx - x > 20) {
						mode = 2;
					}
					break;
				case MotionEvent.ACTION_UP:
					DLog.d("sela", "onTouch mode:" + mode);
					if (mode == 1) {
						goHomeActivity(OID_LT);
					} else if (mode == 2) {
						goHomeActivity(OID_DDZ);
					}
					mode = 0;
					break;
				default:
					break;
				}
				// Returning true consumes every event, so this view keeps receiving the gesture
				// through ACTION_UP.
				return true;
			}
		});
		executeRequest();
	}

	/**
	 * Not calling super makes back do nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private void executeRequest() {
		String url = "http://app-server.example/api.php";
		Response response = new Response(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				response);
		AppClient.getInstance().addRequest(request);
	}

	float x = 0;
	float y = 0;

	public void goHomeActivity(int id) {
		Bundle b = getIntent().getExtras();
		// Without extras, a fresh bundle carries only the author id.
		if (b == null) {
			b = new Bundle();
		}
		b.putInt("author_id", id);
		CommonUtil.startActivity(this, MainActivity.class, b);
		finish();
	}

	private void updateView(List<SelAuthor> data) {
		// The list must hold at least two entries: the first labels one author and the second
		// labels the other.
		mDDz.setText(data.get(0).content);
		mLt.setText(data.get(1).content);
	}

	static class Response extends SimpleJSOResponse {

		public Response(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception error) {
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			SelAuthorActivity activity = (SelAuthorActivity) getActivity();
			SelAuthorParse parse = new SelAuthorParse(response);
			if (parse.isSuccess()) {
				activity.updateView(parse.getDatas());
			}
		}

	}

}
