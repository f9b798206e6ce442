/*
 * Lets the user pick photos from the media library or take one with the camera, and returns the
 * choice according to the show type in the launching intent. onCreate wires the photo grid and
 * album list, then asks PhotoSelectorDomain for recent photos and albums, which come back through
 * two listeners that fill the adapters. The recent-photo listener puts a camera tile at grid index
 * 0. Checkbox taps return from PhotoSelectorAdapter through onCheckedChanged, which keeps the
 * selected list and mSize in step. Type 1 goes to CropActivity, type 2 returns the selection
 * through ok(), and type 3 returns one path.
 */
package com.norvefen.xysj.android.photoselector.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.photoselector.domain.AlbumModel;
import com.norvefen.xysj.android.photoselector.domain.PhotoModel;
import com.norvefen.xysj.android.photoselector.domain.PhotoSelectorDomain;
import com.norvefen.xysj.android.ui.CropActivity;
import com.norvefen.xysj.android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面
 */
public class PhotoSelectorActivity extends Activity implements PhotoSelectorAdapter.onPhotoItemCheckedListener, AdapterView.OnItemClickListener, View.OnClickListener {

    // 选择图片界面：显示状态码
    public final static int SHOW_TYPE_EDIT_USER = 1; // 资料编辑：选择头像

    public final static int SHOW_TYPE_PUB_WEIBO = 2; // 发表微博：选择一组图片

    public final static int SHOW_TYPE_POST_ENTRIES = 3; // 投稿发表：选择一张图片

    public static final int SINGLE_IMAGE = 1;// 单选
    // 键值 最多选择数量
    public final static String KEY_MAX = "key_max";
    /**
     * Limit used when the intent carries no key_max extra.
     */
    public static final int DEFAULT_MAX = 9;
    private static final int REQUEST_CAMERA = 1; // 请求码：相机

    public static final int REQUEST_PHOTO = 0;
    /**
     * Album name that onItemClick treats as the recent-photos list rather than a named album.
     */
    public static final String RECCENT_PHOTO = "最近照片";

    private int mShowType; // 编辑资料(1), 发表微博(2), 发表投稿(3)
    private int mMax; // 最多选择图片的数量


    private ListView lvAblum;
    private TextView btnOk;
    private TextView tvPreview; // 预览按钮
    private TextView tvAlbum; // 相册目录按钮
    private TextView tvNumber; // 当前选择图片数量
    private GridView gvPhotos;
    private RelativeLayout layoutAlbum;

    private ArrayList<PhotoModel> selected; // 存储选择图片地址列表
    /**
     * Starts from the intent's size extra, or 0 if it is absent, so photos chosen before this
     * screen count toward mMax; each accepted check adds one and each uncheck takes one away.
     */
    private int mSize; // 需要上传的图片数量
    private AlbumAdapter albumAdapter;
    private PhotoSelectorAdapter photoAdapter;
    private PhotoSelectorDomain photoSelectorDomain; // 手机图片获取Domain


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photoselector);
        // Without a show_type extra the screen runs in the multi-select weibo mode.
        mShowType = getIntent().getIntExtra("show_type", SHOW_TYPE_PUB_WEIBO);
        mMax = getIntent().getIntExtra(KEY_MAX, DEFAULT_MAX);
        mSize = getIntent().getIntExtra("size", 0);

        if (savedInstanceState != null) {
            // The restored count replaces the intent's "size"; the selection and the camera's
            // output Uri are restored with it.
            mSize = savedInstanceState.getInt("data_size");
            mPhotoUri = savedInstanceState.getParcelable("photo_uri");
        }

        photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
        // On recreation the earlier selection comes back from the bundle written in
        // onSaveInstanceState.
        selected = savedInstanceState == null ? new ArrayList<PhotoModel>()
                : savedInstanceState.<PhotoModel>getParcelableArrayList("selected");

        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
        lvAblum = (ListView) findViewById(R.id.lv_ablum_ar);
        btnOk = (TextView) findViewById(R.id.btn_right_lh);
        tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
        tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
        layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvNumber.setText("(" + mSize + ")");
        View line = findViewById(R.id.tv_line_ar);

        btnOk.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvPreview.setOnClickListener(this);

        // The grid starts empty and is filled by reccentListener once the domain has loaded
        // photos.
        photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), R.layout.layout_photoitem, AppContext.getInstance()
                .getScreenWidth(), mShowType, this);
        gvPhotos.setAdapter(photoAdapter);

        // 判断显示模式
        if (mShowType == SHOW_TYPE_PUB_WEIBO) {
            // Only the multi-select mode shows the done button, the count and preview; the other
            // modes finish on the first tap of a photo.
            btnOk.setVisibility(View.VISIBLE);
            tvNumber.setVisibility(View.VISIBLE);
            tvPreview.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            //如果是单张类型，不显示以下内容
            btnOk.setVisibility(View.GONE);
            tvPreview.setVisibility(View.GONE);
            tvNumber.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        gvPhotos.setOnItemClickListener(girdOnItemClick);
        // Image loading is paused both while the grid scrolls and while it flings.
        gvPhotos.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
        lvAblum.setAdapter(albumAdapter);
        lvAblum.setOnItemClickListener(this);

        findViewById(R.id.bv_back_lh).setOnClickListener(this);
        // 获取最近照片
        photoSelectorDomain.getReccent(reccentListener);

        // Recent photos reach the grid through reccentListener, and albums reach the list through
        // albumListener.
        photoSelectorDomain.updateAlbum(albumListener);
    }

    private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {
        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            albumAdapter.update(albums);
        }
    };
    /**
     * Receives the photos both for the recent list and for any chosen album, since onItemClick
     * passes this same listener in both cases.
     */
    private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
        @Override
        public void onPhotoLoaded(List<PhotoModel> photos) {
            // Photos already in the selection are marked checked again, so a selection carries
            // over when switching albums; the match relies on PhotoModel equality through
            // contains.
            for (PhotoModel media : photos) {
                if (selected.contains(media)) {
                    media.setChecked(true);
                }
            }
            // The camera tile is a resource image (show mode 1) at index 0, which is why grid
            // position 0 launches the camera and preview positions are shifted by one.
            PhotoModel photo = new PhotoModel();
            photo.setShowMode(1); // 资源图片
            photo.setChecked(false);
            photo.setOriginalPath("drawable://" + R.drawable.ic_camera);
            photos.add(0, photo); // 添加首张为相机
            photoAdapter.refreshData(photos);
            gvPhotos.smoothScrollToPosition(0);
        }
    };

    /**
     * 相册列表回调
     */
    public interface OnLocalAlbumListener {
        public void onAlbumLoaded(List<AlbumModel> albums);
    }

    /**
     * 最近图片回调
     */
    public interface OnLocalReccentListener {
        public void onPhotoLoaded(List<PhotoModel> photos);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_lh) {// 完成
            ok();
        } else if (v.getId() == R.id.tv_album_ar) {// 相册切换
            album();
        } else if (v.getId() == R.id.tv_preview_ar) {// 预览
            priview();
        } else if (v.getId() == R.id.bv_back_lh) {// 返回
            finish();
        }
    }

    /**
     * Grid taps: position 0 is the camera tile; any other position acts on that photo according to
     * the show type.
     */
    private AdapterView.OnItemClickListener girdOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) { // 启动相机
                catchPicture();
            } else {// 打开图片
                PhotoModel model = (PhotoModel) parent.getAdapter().getItem(position);
                if (mShowType == SHOW_TYPE_PUB_WEIBO) {
                    Bundle bundle = new Bundle();
                    // The preview index skips the camera tile, so grid position 3 becomes preview
                    // position 2; the current album title is sent with it.
                    bundle.putInt("position", (position - 1));
                    bundle.putString("album", tvAlbum.getText().toString());
                    CommonUtil.startActivity(PhotoSelectorActivity.this, PhotoPreviewActivity.class, bundle);
                } else if (mShowType == SHOW_TYPE_EDIT_USER) {
                    if (model != null) {
                        Intent i = new Intent(PhotoSelectorActivity.this, CropActivity.class);
                        // FORWARD_RESULT makes CropActivity's result go to whoever started this
                        // screen, which then finishes at once.
                        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        i.putExtra("url", "file://" + model.getOriginalPath());
                        startActivity(i);
                        finish();
                    }
                } else if (mShowType == SHOW_TYPE_POST_ENTRIES) {
                    Intent intent = new Intent();
                    // Post-entries mode returns the tapped photo's original path under photo_path
                    // and closes.
                    intent.putExtra("photo_path", model.getOriginalPath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    /**
     * 捕获照片
     */
    private void catchPicture() {
        // Runs the camera app with a fresh media-library Uri as its output, named after the
        // current time in milliseconds; the Uri is kept in mPhotoUri for onActivityResult and for
        // the saved state.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String filename = String.valueOf(System.currentTimeMillis());
        mPhotoUri = createImageUri(filename);
        // 直接使用，没有缩小
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private Uri mPhotoUri;

    /**
     * 在媒体库中新建一条图片记录，返回其Uri
     */
    public Uri createImageUri(String filename) {
        // Inserts an empty image row into the external media library, with the file name as its
        // title, Picasa id, display name and description, and returns the new row's Uri, which the
        // camera is given as its output.
        ContentResolver cr = this.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.PICASA_ID, filename);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DESCRIPTION, filename);
        Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(photoUri, proj, null, null, null);
        cursor.moveToFirst();
        cursor.close();
        return photoUri;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The count, the selection and the pending camera Uri are kept so they survive recreation,
        // for instance while the camera app is in front.
        super.onSaveInstanceState(outState);
        outState.putInt("data_size", mSize);
        outState.putParcelableArrayList("selected", selected);
        outState.putParcelable("photo_uri", mPhotoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is acted on here; other request codes are ignored.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Uri uri;
            // Some camera apps return no data Intent, or one without a Uri, when EXTRA_OUTPUT was
            // given. In that case the Uri created before launch is used.
            if (data == null || data.getData() == null) {
                uri = mPhotoUri;
            } else {
                uri = data.getData();
            }

            if (uri != null) {
                // CommonUtil.query turns the content Uri into a file path, which each mode then
                // uses.
                String path = CommonUtil.query(getApplicationContext(), uri);
                PhotoModel photoModel = new PhotoModel(path);
                if (photoModel != null) {
                    switch (mShowType) {
                        case SHOW_TYPE_EDIT_USER:// 个人设置
                            Intent i = new Intent(this, CropActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            i.putExtra("url", "file://" + photoModel.getOriginalPath());
                            startActivity(i);
                            finish();
                            break;
                        case SHOW_TYPE_PUB_WEIBO:// 微博发表
                            // In weibo mode a new photo is added to the current selection while
                            // under the limit, and everything is returned at once through ok().
                            if (!maxImage()) {
                                // The camera photo joins the selection only while mSize is below
                                // mMax; either way ok() returns the selection and closes.
                                selected.add(photoModel);
                            }
                            ok();
                            break;
                        case SHOW_TYPE_POST_ENTRIES:// 投稿发表
                            Intent intent = new Intent();
                            intent.putExtra("photo_path", photoModel.getOriginalPath());
                            // resultCode is RESULT_OK in this branch, so the caller receives the
                            // path as a success.
                            setResult(resultCode, intent);
                            finish();
                            break;
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA && mPhotoUri != null) {
            // The camera was cancelled: the empty row made for it goes.
            getContentResolver().delete(mPhotoUri, null, null);
        }
    }

    /**
     * True once the count reaches the limit, for example mSize 9 with mMax 9; since mSize includes
     * the intent's size extra, the limit also covers photos chosen before this screen.
     */
    public boolean maxImage() {

        return mSize >= mMax;
    }

    /**
     * 完成，返回
     */
    private void ok() {
        // An empty selection finishes with RESULT_CANCELED and no data; otherwise the photos go
        // back as a parcelable array under photos. The screen closes in both cases.
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            PhotoModel[] datas = selected.toArray(new PhotoModel[selected.size()]);
            bundle.putParcelableArray("photos", datas);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * 预览
     */
    private void priview() {
        Bundle bundle = new Bundle();
        // The preview receives the whole selected list, not the current album's photos.
        bundle.putSerializable("photos", selected);
        CommonUtil.startActivity(this, PhotoPreviewActivity.class, bundle);
    }

    /**
     * 相册列表
     */
    private void album() {
        // Toggles the album list: shown if hidden, hidden otherwise.
        if (layoutAlbum.getVisibility() == View.GONE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    /**
     * 弹出相册列表
     */
    private void popAlbum() {
        layoutAlbum.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏相册列表
     */
    private void hideAlbum() {
        layoutAlbum.setVisibility(View.GONE);
    }

    /**
     * 重置已选数量
     */
    private void reset() {
        selected.clear();
        tvNumber.setText("(0)");
        tvPreview.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(PhotoModel photo, int position, boolean isChecked) {
        // The adapter reports an adapter position, but getChildAt takes an index among the visible
        // children, so the first visible position is subtracted: position 10 with first visible 6
        // gives child 4.
        int firstIndex = gvPhotos.getFirstVisiblePosition();

        position -= firstIndex;
        // 取该位置对应的可见item
        ViewGroup container = (ViewGroup) gvPhotos.getChildAt(position);
        // If the item is not on screen, nothing changes: not the selection, the count or the
        // photo's checked flag.
        if (container != null) {
            ViewHolder viewHolder = (ViewHolder) container.getTag();
            ImageView ivPhoto = viewHolder.getView(R.id.iv_photo_lpsi);
            ImageView cbPhoto = viewHolder.getView(R.id.cb_photo_lpsi);

            if (isChecked) {
                // A photo already in the list is not added twice, and a new one is refused once
                // the limit is reached, leaving the tile as it was. With mSize 8 and mMax 9 the
                // photo is added and mSize becomes 9, after which further new checks return here.
                if (!selected.contains(photo)) {
                    if (maxImage()) {
                        return;
                    }
                    selected.add(photo);
                    mSize++;
                }
                tvPreview.setEnabled(true);
            } else {
                selected.remove(photo);
                mSize--;
            }
            // Styling matches PhotoSelectorAdapter.setSelected: checked photos are tinted gray and
            // the checkbox view is marked selected.
            if (isChecked) {
                setDrawingable(ivPhoto);
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                ivPhoto.clearColorFilter();
            }
            cbPhoto.setSelected(isChecked);
            // The model's flag is set too, so the tile keeps its state when the adapter binds it
            // again.
            photo.setChecked(isChecked);

            // 设置选择数量
            tvNumber.setText("(" + mSize + ")");
            // With nothing left selected the preview button is disabled and its label reset.
            if (selected.isEmpty()) {// 如果未有选择任何图片
                tvPreview.setEnabled(false);
                tvPreview.setText("预览");
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album list; only when that list is hidden does it leave the
        // screen.
        if (layoutAlbum.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumModel model = (AlbumModel) parent.getItemAtPosition(position);
        // Exactly one album, the tapped one, is flagged as checked before the list is redrawn and
        // hidden.
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel album = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                album.setCheck(true);
            } else {
                album.setCheck(false);
            }
        }
        albumAdapter.notifyDataSetChanged();
        hideAlbum();
        tvAlbum.setText(model.getName());
        // The recent-photos entry is matched by its display name; any other name loads that album.
        // Both results go through reccentListener, which adds the camera tile again.
        if (model.getName().equals(RECCENT_PHOTO)) {
            // 获取最近照片
            photoSelectorDomain.getReccent(reccentListener);
        } else {
            photoSelectorDomain.getAlbum(model.getName(), reccentListener);// 按相册分类获取
        }
    }

    /**
     * 开启图片的绘制缓存
     */
    private void setDrawingable(ImageView ivPhoto) {
        // Turns on and builds the view's drawing cache before the gray tint is applied.
        ivPhoto.setDrawingCacheEnabled(true);
        ivPhoto.buildDrawingCache();
    }
}
