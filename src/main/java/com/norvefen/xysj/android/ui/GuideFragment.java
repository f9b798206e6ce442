/*
 * Shows one guide image whose drawable id arrives in the arguments bundle. Only the guide_myself
 * page shows a button, which opens BannerActivity and closes the host activity.
 */
package com.norvefen.xysj.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.utils.CommonUtil;

@SuppressLint("ValidFragment")
public class GuideFragment extends Fragment {

	private ImageView mIvPic;
	private ImageButton mGO;
	private int mRid;

	public GuideFragment() {
	}

	/**
	 * The id is stored under "rid" in the arguments, which survive fragment recreation; onCreate
	 * reads it back.
	 */
	public static GuideFragment newInstance(int rid) {
		GuideFragment fragment = new GuideFragment();
		Bundle b = new Bundle();
		b.putInt("rid", rid);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRid = getArguments().getInt("rid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's layout attributes are not resolved
		// against the container.
		return inflater.inflate(R.layout.fragment_guide, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIvPic = (ImageView) view.findViewById(R.id.pic);
		mGO = (ImageButton) view.findViewById(R.id.go);
		if (mRid == R.drawable.guide_myself) {
			mGO.setVisibility(View.VISIBLE);
		} else {
			mGO.setVisibility(View.GONE);
		}
		mIvPic.setImageResource(mRid);
		mGO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBannderActivity();
			}
		});
	}

	/**
	 * The whole arguments bundle, including "rid", is passed on to BannerActivity. The host is
	 * then finished, so back does not return to the guide.
	 */
	private void goBannderActivity() {
		Bundle b = getArguments();
		CommonUtil.startActivity(getActivity(), BannerActivity.class, b);
		getActivity().finish();
	}
}
