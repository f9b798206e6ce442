package com.norvefen.xysj.android.ui;

/**
 * 主界面
 */
public class MainFragment extends BaseFragment {

}
