/*
 * Runs the home screen: a custom action-bar title with two author buttons sits above three bottom
 * tabs, and TabManager swaps each tab's fragment into one container. onCreate reads the author id
 * from the launch intent and builds the title bar before the content view. setAuthor comes last
 * because it needs the tabs layout and mGroupManager, which initView creates. A tab tap reaches
 * onSelectedItem, which changes the fragment, the underline and the title layout. An author tap
 * stores the id in the static mAuthorId and in preferences, then calls setOid on the article and
 * haiyou fragments.
 */
package com.norvefen.xysj.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.ButtonGroupManager;
import com.norvefen.xysj.android.common.TabManager;
import com.norvefen.xysj.android.common.UmengEventWraper;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements
		 ButtonGroupManager.OnSelectedListener,IWeiboHandler.Response {
	private static final String TAG = "MainActivity";
	private ButtonGroupManager<View> mGroupManager;
	/**
	 * Index into views: 0 is myself, 1 is wenzhang, 2 is haiyou. It starts on wenzhang and is
	 * overwritten by the saved "tab" value when the activity is recreated.
	 */
	private int mCurrentPosition = 1;
	private View[] views = new View[3];// 底边按钮－－三个
    /**
     * Starts at 0, so the first back press always yields a gap far above 1500 ms and only shows
     * the toast.
     */
    private long firstBackTime;
    private TabManager mTabManager;
    /**
     * Static, so it is shared by every instance in the process. onCreate sets it from the intent,
     * and the author buttons change it.
     */
    public static int mAuthorId ;
    private LinearLayout tabs;
    private View mTitlebar;
    private TextView mCenterTxt;
    private ImageButton ib1;
    private ImageButton ib2;
    private ImageView mIcon;
    private ImageView line1;
    private ImageView line2;
    public  static  interface  TitleClickListener {
        public  void  onTitleClick(View  v);
    }

    /**
     * Static, so it outlives any one activity instance until onDestroy clears it. add keeps
     * duplicates, so a listener registered twice is called twice per tap.
     */
    private  static  List<TitleClickListener>  titleClickListeners  =  new ArrayList<TitleClickListener>();
    private View mRootView;

    public static void registerClickListener(TitleClickListener listener) {
       titleClickListeners.add(listener);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to OID_DDZ when the launching intent has no "author_id" extra.
		mAuthorId = getIntent().getIntExtra("author_id", SelAuthorActivity.OID_DDZ);
		// initTitalbar reads mAuthorId to pick the highlighted button, so the id must be read
		// first.
		initTitalbar(savedInstanceState);
		initView(savedInstanceState);
		setAuthor(mAuthorId);
		// 设置推送消息的监听
		setPushMsg();
		UmengEventWraper.updateOnlineConfig(this);
		mRootView.post(new Runnable() {

			@Override
			public void run() {
				PreferencesUtil.getBoolean(AppContext.getInstance(), "start_main");
			}
		});
		// A non-null bundle means the activity is being recreated, so the current intent is handed
		// to the Weibo helper again.
		if(null != savedInstanceState) {
			 SinaWeiboHelper.getInstance().onNewIntent(getIntent(), this);
		}
	}

	private void setPushMsg() {
		final String id = getIntent().getStringExtra("id");
		int type = getIntent().getIntExtra("type", 0);
		// A push needs both a non-zero type and a non-empty id. A plain launch has neither and
		// falls through.
		if (type != 0 && !TextUtils.isEmpty(id)) {
			// Type 2 opens an article and type 3 opens a haiyou detail. Any other type is ignored.
			if (type == 2) {
				Intent wenz = new Intent(this, ArticleDetailActivity.class);
				wenz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				wenz.putExtra("id", id);
				startActivity(wenz);
			} else if (type == 3) {
				Intent haiy = new Intent(this, HaiyouDetailActivity.class);
				haiy.putExtra("id", id);
				haiy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(haiy);
			}
		}
	}
	
    private void initTitalbar(Bundle savedInstanceState) {
          mTitlebar = LayoutInflater.from(this).inflate(R.layout.titlebar_home,  null);
          
          mIcon = (ImageView)mTitlebar.findViewById(R.id.title_icon);
          ib1 = (ImageButton) mTitlebar.findViewById(R.id.author1);
          ib2 = (ImageButton) mTitlebar.findViewById(R.id.author2);
          mCenterTxt = (TextView) mTitlebar.findViewById(R.id.tv_center);
          // Only OID_DDZ highlights ib2. Every other id, including OID_LT, highlights ib1.
          if ( mAuthorId == SelAuthorActivity.OID_DDZ) {
        	  ib2.setSelected(true);
          } else {
        	  ib1.setSelected(true);
          }
        
          getSupportActionBar().setDisplayShowCustomEnabled(true);
          getSupportActionBar().setCustomView(mTitlebar);
          getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titalbar_bg));
          setupActionBar();
          
          // One listener serves both buttons: author1 selects LT and anything else selects DDZ.
          // Analytics are sent only on tabs 1 and 2, but the fragments are refreshed on every tap.
          View.OnClickListener listener = new View.OnClickListener() {

              @Override
              public void onClick(View v) {
            	  if (v.getId() == R.id.author1) {
            		  setAuthorOfLT();
            		  if (getCurrentPosition() == 1) {
            			  UmengEventWraper.onEvent(MainActivity.this, "lt_article_btn_click");
            		  } else if (getCurrentPosition() == 2) {
            			  UmengEventWraper.onEvent(MainActivity.this, "lt_haiyou_btn_click");
            		  }
            	  } else {
            		  setAuthorOfDDZ();
            		  if (getCurrentPosition() == 1) {
            			  UmengEventWraper.onEvent(MainActivity.this, "ddz_article_btn_click");
            		  } else if (getCurrentPosition() == 2) {
            			  UmengEventWraper.onEvent(MainActivity.this, "ddz_haiyou_btn_click");
            		  }
            	  }
            	  updateAllFragmentPagerView();
            	  
              }
          };
          
          // Fans each tap on the title bar out to all registered listeners, in the order they
          // registered.
          mTitlebar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // titleClickListeners is static, so every registered listener gets title taps until
                // onDestroy clears the list.
                for(TitleClickListener  listener : titleClickListeners){
                    listener.onTitleClick(v);
                }
				
			}
		});
          ib1.setOnClickListener(listener);
          ib2.setOnClickListener(listener);

    }
    
    @Override
    protected  void  onNewIntent(Intent  intent)  {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest extras.
        this.setIntent(intent);
        SinaWeiboHelper.getInstance().onNewIntent(intent, this);
    }

	/**
	 * 初始化主界面
	 */
	private void initView(Bundle savedInstanceState) {
		mRootView = View.inflate(this, R.layout.activity_main2, null);
		setContentView(mRootView);
		// TabManager must exist before initTabs, which hands it the tabs layout.
		mTabManager = new TabManager(this, getSupportFragmentManager(), R.id.realtabcontent);
		initTabs();
		views[0] = findViewById(R.id.myself);
		views[1] = findViewById(R.id.wenzhang);
		views[2] = findViewById(R.id.haiyou);
		line1 = (ImageView) findViewById(R.id.tab_line1);
		line2 = (ImageView) findViewById(R.id.tab_line2);
		// The group starts with mCurrentPosition (1) selected. On restore it is moved to the saved
		// tab.
		mGroupManager = new ButtonGroupManager<View>(views, mCurrentPosition, this);
		if (savedInstanceState != null) {
			handleViewStateRestored(savedInstanceState);
		} else {
			setDefaultFragment(mCurrentPosition);
		}
	}
	
	private LinearLayout initTabs() {
		tabs = (LinearLayout) findViewById(R.id.tabs);
		mTabManager.initTabs(tabs);
		return tabs;
	}
	/**
	 * 设置默认的Fragment 
	 * @param position
	 */
	private void setDefaultFragment(int position) {
		// The transaction is committed only when a new fragment is created. If the tag is already
		// present, as after a restore, nothing is replaced and the last tab info is left as it
		// was.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		String tag = mTabManager.getFragmentTagByIndex(position);
		// 尝试去查找
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		if (f == null) {
			TabManager.TabInfo tabInfo = mTabManager.getTabInfo(tag);
			if (tabInfo != null) {
				f = Fragment.instantiate(this, tabInfo.clss.getName(), tabInfo.args);
				tabInfo.fragment = f;
				// 用新建的Fragment替换容器内容, 这里使用允许状态丢失的commit方式
				ft.replace(R.id.realtabcontent, f, tag).commitAllowingStateLoss();
			}
			// 保存mLastTabInfo
			mTabManager.setLastTabInfo(tabInfo);
		}
	}

	public boolean isInitFragment(int index) {
		return getSupportFragmentManager().findFragmentByTag(mTabManager.getFragmentTagByIndex(index)) != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded to the Weibo helper. Cancelled or failed results
		// stop here.
		if( resultCode == RESULT_OK ) {
			SinaWeiboHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public Fragment getFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}
	
	 public int getCurrentPosition()  {
	        return mGroupManager.getSelPosition();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DLog.d(TAG, "onDestroy Main界面销毁了");
		mTabManager.handleDestroyView();
        // Clears the static listener list so registrations from this instance do not reach a later
        // one.
        titleClickListeners.clear();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under "tab" and read back by handleViewStateRestored.
		outState.putInt("tab", mGroupManager.getSelPosition());
	}

	public void handleViewStateRestored(Bundle savedInstanceState) {
		// getInt returns 0 when "tab" is absent, which would select the myself tab.
		mCurrentPosition = savedInstanceState.getInt("tab");
		mGroupManager.setCurrentTabByPosi(mCurrentPosition);
		String currentTab = mTabManager.getFragmentTagByIndex(mCurrentPosition);
		mTabManager.handleViewStateRestored(currentTab);
	}

	/**
	 * 1.5秒内连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms stores 10000. A second press at 11200 gives 1200 < 1500
			// and exits, while one at 11600 gives 1600, shows the toast again and restarts the
			// window.
			if (System.currentTimeMillis() - firstBackTime <  1500L) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				handled = true;
			} else {
				ToastUtil.showText(AppContext.getInstance(), "退出程序");
				firstBackTime = System.currentTimeMillis();
			}
		} else {
			// Keys other than back keep their default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onSelectedItem(int position, Object obj) {
		// Only tabs 1 and 2 log an analytics event. Tab 0 switches silently.
		if (position == 1) {
			UmengEventWraper.onEvent(this, "article_btn_click");
 		} else if (position == 2) {
 			UmengEventWraper.onEvent(this, "haiyou_btn_click");
		}
		setFragmentTabByPosition(position);
		setBottomDrawable(position);
		// Tab 0 shows the centered text title, and tabs 1 and 2 show the icon and author buttons.
		if ( position == 0 ) {
			showMyselfTitlebar();
		} else {
			showWenzhangTitlebar();
		}
		
	}
	private int getDrawableid() {
		return R.drawable.neirong_28;
	}

	/**
	 * 设置底边
	 * @param position
	 */
	private void setBottomDrawable(int position) {

		// Exactly one underline shows for tabs 1 and 2, and neither shows for tab 0.
		if (position == 1) {
			showTabLine(line1, getDrawableid());
			line2.setVisibility(View.INVISIBLE);
		} else if (position == 2) {
			showTabLine(line2, getDrawableid());
			line1.setVisibility(View.INVISIBLE);
		} else {
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 设置选中
	 * @param position
	 */
	private void setFragmentTabByPosition(int position) {
		FragmentTransaction ft= mTabManager.doTabChanged(position, null);
		// doTabChanged can return null, and only a non-null transaction is committed.
		if (ft != null) {
			ft.commit();
		}
	}

	/**
	 * 提供给外部调用
	 * @param index
	 */
	public void setMainActivitySelection(int index) {
		// Moves the button group and then switches the fragment, for callers outside this class.
		mGroupManager.setCurrentTabByPosi(index);
		setFragmentTabByPosition(index);
	}

	private void showMyselfTitlebar() {
		mIcon.setVisibility(View.GONE);
		ib1.setVisibility(View.GONE);
		ib2.setVisibility(View.GONE);
		mCenterTxt.setVisibility(View.VISIBLE);
	}

	private void showWenzhangTitlebar() {
		mIcon.setVisibility(View.VISIBLE);
		ib1.setVisibility(View.VISIBLE);
		ib2.setVisibility(View.VISIBLE);
		mCenterTxt.setVisibility(View.GONE);
	}
	/**
	 * 作者2模式
	 */
	public void setAuthorOfDDZ() {
		ib1.setSelected(false);
		ib2.setSelected(true);
		mAuthorId = SelAuthorActivity.OID_DDZ;
		// Persisted under the same "author_id" key that onCreate reads from the intent extra.
		PreferencesUtil.putInt(getApplication(), "author_id", mAuthorId);
		setAuthor(mAuthorId);
	}
	
	public void updateAllFragmentPagerView() {
		// Looked up by tag. A fragment that does not exist yet fails the instanceof check and is
		// skipped.
		Fragment af = getFragment("article");
		Fragment hf = getFragment("haiyou");
		if (af instanceof ArticleFragment) {
			ArticleFragment articleFragment = (ArticleFragment) af;
			articleFragment.setOid();
		}
		if (hf instanceof HaiyouFragment) {
			HaiyouFragment haiyouFragment = (HaiyouFragment) hf;
			haiyouFragment.setOid();
		}
	}

	/**
	 * 作者1模式
	 */
	public void setAuthorOfLT() {
		ib1.setSelected(true);
		ib2.setSelected(false);
		mAuthorId = SelAuthorActivity.OID_LT;
		PreferencesUtil.putInt(getApplication(), "author_id", mAuthorId);
		setAuthor(mAuthorId);
	}
	
	private void setupActionBar()  {
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

	}
	
    protected void onResume() {
    	super.onResume();
        JPushInterface.onResume(this);     
        UmengEventWraper.onResume(this);
    }
 
    @Override
    protected void onPause() {
    	super.onPause();
        JPushInterface.onPause(this);   
        UmengEventWraper.onPause(this);
    }
    /**
     * 设置模式
     */
    private void setAuthor(int authorId) {
    	 // The two authors differ only in the action-bar and tab backgrounds, and the icon is the
    	 // same drawable in both branches.
    	 if ( authorId == SelAuthorActivity.OID_LT) {
    		 mIcon.setImageResource(R.drawable.lg);
    		 getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titalbar_bg2));
    		 tabs.setBackgroundResource(R.drawable.titalbar_bg2);
    	 } else {
    		 mIcon.setImageResource(R.drawable.lg);
    		 getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titalbar_bg));
    		 tabs.setBackgroundResource(R.drawable.titalbar_bg);

    	 }
    	 
    	 // Redraws the underline for the selected tab when it is 1 or 2. For 0 the lines are left
    	 // as they are.
    	 int selBtn = mGroupManager.getSelPosition();
    	 if (  selBtn > 0 && selBtn < views.length) {
    		 if ( selBtn == 1 ) {
    			 showTabLine(line1, getDrawableid());
    		 } else if (selBtn == 2) {
    			 showTabLine(line2,getDrawableid());
    		 }
    	 }

    }

    /**
     * 设置图标
     * @param  imageView
     * @param  drawableId
     */
    private void  showTabLine(ImageView imageView, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

	@Override
	public void onResponse(BaseResponse response) {
		// Shows the Weibo response's errMsg as a toast, whatever the outcome.
		ToastUtil.showText(AppContext.getInstance(), response.errMsg);
	}
}
