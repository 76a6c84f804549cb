/*
 * Shows one anchor's photo album in a grid. When the logged-in user is that anchor, it also lets
 * them add photos from the gallery or camera and delete photos by long press. The anchor ids
 * arrive through setArguments, which also sends the first list request while the adapter is empty.
 * Requests go through HttpHelper with mHandler, and replies reach handleHttpResponse keyed by
 * msg.arg1: a list reply replaces the grid and count, an upload reply appends one album, and a
 * delete reply sends a fresh list request. Picked or captured images are resolved to a file path
 * in onActivityResult before upload.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Album;
import com.seldaro.yxgllib.model.AlbumInfo;
import com.seldaro.yxgllib.ui.adapter.AnchorAlbumAdapter;
import com.seldaro.yxgllib.ui.widget.BottomDialog;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.AlbumListResult;
import com.seldaro.yxgllib.ysxresult.AlbumUploadResult;
import com.seldaro.yxgllib.ysxresult.SimpleResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnchorAlbumFragment extends BaseFragment implements
        View.OnClickListener, BottomDialog.OnClickCallBack {
    /**
     * Bundle keys read by setArguments; the anchor id is sent with every album request, and the
     * uid is compared with the logged-in user id.
     */
    private static final String EXTRA_ANCHOR_ID = "anchor_id";
    private static final String EXTRA_ANCHOR_UID = "anchor_uid";

    private GridView mGvAlbum;
    private Button mBtnAddAlbum;
    private AnchorAlbumAdapter mAdapter;
    private String mAnchorId;
    private TextView mTvAlbumNum;
    private String mAnchorUId;
    private BottomDialog mDialog;
    /**
     * Request codes for startActivityForResult; onActivityResult accepts only these two and
     * handles both the same way.
     */
    private static final int ANCHOR_PAGE_TO_ALBUM = 1;
    private static final int ANCHOR_PAGE_TO_CAMERA = 2;

    /**
     * MediaStore entry created for the camera shot; it is the image source when the camera returns
     * no result intent.
     */
    private Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_anchor_album, container,
                false);
        init(mRoot);
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * Can run before onCreateView, when mBtnAddAlbum is still null, which is why init also decides
     * button visibility. A list request is sent only while the adapter is missing or empty, so
     * setting arguments again after photos are loaded does not refetch.
     */
    @Override
    public void setArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_ANCHOR_ID)) {
                mAnchorId = arguments.getString(EXTRA_ANCHOR_ID);
            }
            if (arguments.containsKey(EXTRA_ANCHOR_UID)) {
                mAnchorUId = arguments.getString(EXTRA_ANCHOR_UID);
                // 主播本人才可以添加照片
                if (mBtnAddAlbum != null) {
                    // Visible only when the logged-in user id, turned into a string, equals the
                    // anchor uid; for example, id 1024 matches uid "1024".
                    mBtnAddAlbum.setVisibility(String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId()).equals(mAnchorUId) ? View.VISIBLE : View.GONE);
                }
            }
            if (mAdapter == null ||mAdapter.getCount() ==0) {
                getAnchorAlbumList();
            }
        }
    }

    /**
     * Finds the views and creates the adapter, so it must run before any response arrives, because
     * handleHttpResponse writes to mAdapter and mTvAlbumNum without null checks.
     */
    private void init(View view) {
        mTvAlbumNum = (TextView) view.findViewById(R.id.tv_anchor_albtm_num);
        mBtnAddAlbum = (Button) view.findViewById(R.id.btn_add_album);
        mBtnAddAlbum.setOnClickListener(this);
        mGvAlbum = (GridView) view.findViewById(R.id.gv_anchor_album);
        mAdapter = new AnchorAlbumAdapter(getContext());
        mGvAlbum.setAdapter(mAdapter);

        // Tapping a photo opens the large photo viewer
        mGvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets every non-empty image URL. The tapped one is looked up by grid
                // position in the full album list, because skipping empty URLs can shift indexes
                // in urls.
                ArrayList<String> urls = new ArrayList<String>();
                List<Album> albums = mAdapter.getAlbums();
                if (albums != null && albums.size() > 0) {
                    for (int i = 0; i < albums.size();i++) {
                        String image_url = albums.get(i).getImage_url();
                        if (!TextUtils.isEmpty(image_url))
                            urls.add(image_url);
                    }
                    String currentImageUrl = albums.get(position).getImage_url();
                    IntentForwardUtils.gotoLargePhotoActivity(getContext(), currentImageUrl, urls);
                }
            }
        });

        // Long press asks whether to delete the photo
        mGvAlbum.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item shows a toast and returns false, so the long press is not consumed.
                Album album = mAdapter.getItem(position);
                if (album == null) {
                    YSXUtils.showToast(getContext(), R.string.album_is_deleted, Toast.LENGTH_SHORT);
                    return false;
                }

                // Captured as final for the dialog callback; the confirm button sends the delete
                // request, and a successful reply reloads the whole list.
                final String albumId = album.getAlbum_id();
                DialogUtils.show2BtnDialog(getContext(), R.string.sure_for_delete, R.string.delete_title,
                        R.string.publish_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpHelper.deleteAnchorAlbum(mHandler, getContext(), albumId, mAnchorId);
                    }
                });

                return true;
            }
        });

        // Only the anchor viewing their own album may add photos
        String loginUid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        // Both strings must be non-empty and equal for the button to show; mAnchorUId is set at
        // this point only when setArguments ran before onCreateView.
        if (!TextUtils.isEmpty(mAnchorUId) && !TextUtils.isEmpty(loginUid)
                && mAnchorUId.equals(loginUid)) {
            mBtnAddAlbum.setVisibility(View.VISIBLE);
        } else {
            mBtnAddAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Gson parses msg.obj as the JSON body. A null result or one whose isSuccess is false is
        // only logged, except a failed delete, which also shows a toast.
        String resultJson = (String) msg.obj;
        Gson gson = new Gson();
        switch (msg.arg1) {
            case 100019: // album list
                AlbumListResult albumListResult =  gson.fromJson(resultJson, AlbumListResult.class);
                if (albumListResult != null && albumListResult.isSuccess()) {
                    AlbumInfo albumInfo = albumListResult.getAlbumInfo();
                    // refreshUI takes the count label from the server's count field, not from the
                    // list size.
                    refreshUI(albumInfo);
                    if (albumInfo != null) {
                        mAdapter.setData(albumInfo.getResult());
                    }
                } else {
                    WLog.d("get album list failed");
                }
                break;
            case 100020: // album upload
                AlbumUploadResult albumUploadResult = gson.fromJson(resultJson, AlbumUploadResult.class);
                if (albumUploadResult != null && albumUploadResult.isSuccess()) {
                    Album album = albumUploadResult.getResult_data();
                    // After the new album is added, the count label shows the adapter's item count
                    // rather than a server value.
                    mAdapter.addAlbum(album);
                    int size = mAdapter.getCount();
                    mTvAlbumNum.setText(String.valueOf(size));
                } else {
                    WLog.d("get album list failed");
                }
                break;
            case 100022: // album delete
                SimpleResult simpleResult = gson.fromJson(resultJson,
                        SimpleResult.class);
                if (simpleResult != null && simpleResult.isSuccess()) {
                    // A successful delete fetches the list again instead of removing the item
                    // locally, so the grid and count follow the server.
                    getAnchorAlbumList();
                } else {
                    WLog.d("delete anchor album failed");
                    YSXUtils.showToast(getContext(), R.string.album_delete_failed, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Does nothing when info is null, leaving the grid and count unchanged.
     */
    private void refreshUI(AlbumInfo info) {
        if (info != null) {
            mTvAlbumNum.setText(""+ info.getCount());
            mAdapter.setData(info.getResult());
        }
    }

    private void getAnchorAlbumList() {
        HttpHelper.getAlbumList(mHandler, getContext(), mAnchorId);
    }

    private void uploadAnchorAlbum(File file) {
        HttpHelper.uploadAnchorAlbum(mHandler, getContext(), mAnchorId, file);
    }

    private void deleteAnchorAlbum(String albumID) {
        HttpHelper.deleteAnchorAlbum(mHandler, getContext(), "0", mAnchorId);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnAddAlbum) {
            // The add is refused with a toast only when the adapter holds exactly 15 albums;
            // otherwise the source dialog opens.
            if (mAdapter.getCount() == 15) {
                YSXUtils.showToast(getContext(),
                        "\u4eb2\uff0c\u6700\u591a\u53ea\u80fd\u4e0a\u4f2015\u5f20\u7167\u7247\u54e6", Toast.LENGTH_SHORT);
                return;
            }
            showBottomDialog();
        }
    }

    // Shows the dialog to choose between gallery and camera
    private void showBottomDialog() {
        // A new dialog is created on each tap and kept in mDialog so both the pick and capture
        // paths can dismiss it.
        mDialog = new BottomDialog(getContext());
        mDialog.setCallback(this);
        mDialog.setButtonText(getString(R.string.add_photo_from_album),
                getString(R.string.add_photo_from_camera));
        mDialog.show();
    }

    @Override
    public void topButtonClick() {
        getPhotoFromAlbum();
    }

    @Override
    public void middleBottonClick(int position) {

    }

    @Override
    public void bottomButtonClick() {
        getPhotoFromCarema();
    }

    // Takes a photo with the camera
    public void getPhotoFromCarema(){
        // The shot is written to a fresh MediaStore entry titled with the current time in
        // yyyy_MM_dd_HH_mm_ss form. Its URI is kept in photoUri and passed as EXTRA_OUTPUT so the
        // camera saves there.
        Intent getImageByCamera = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");
        String fileName = timeStampFormat.format(new Date());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        photoUri = getContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(getImageByCamera, ANCHOR_PAGE_TO_CAMERA);
        hideBottomDialog();
    }

    // Picks a photo from the gallery
    public void getPhotoFromAlbum() {
        // ACTION_PICK with an image MIME type lets the user choose an existing picture, whose
        // content URI comes back in the result intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, ANCHOR_PAGE_TO_ALBUM);
        hideBottomDialog();
    }

    private void hideBottomDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        getActivity();
        // Any result other than RESULT_OK, such as a cancelled pick or shot, is ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == ANCHOR_PAGE_TO_ALBUM ||
                requestCode == ANCHOR_PAGE_TO_CAMERA)) {
            Uri uri = null;
            // A non-null result intent supplies the URI; otherwise photoUri from the camera is
            // used. An intent that carries no data leaves uri null, and nothing is uploaded.
            if(intent != null){
                uri = intent.getData();
            }else{
                uri = photoUri;
            }
            WLog.w("onActivityResult uri == " + uri);
            if (uri != null) {
                // The URI is resolved to a file path through the DATA column of the first row. Any
                // exception, such as a missing column, leaves the path null and skips the upload,
                // and the cursor is closed in every case.
                String[] proj = { MediaStore.Images.Media.DATA };
                String img_path = null;
                Cursor cursor = getContext().getContentResolver().query(uri, proj, null, null, null);
                try {
                    if (cursor != null) {
                        int actual_image_column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        img_path = cursor.getString(actual_image_column_index);
                    }
                } catch (Exception e) {
                    img_path = null;
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                // Upload happens only for a non-empty path whose file has a positive length;
                // File.length() returns 0 for a missing file, so absent files are skipped too.
                if (!TextUtils.isEmpty(img_path)) {
                    String img_url = Uri.fromFile(new File(img_path)).toString();
                    File file = new File(img_path);
                    if (file != null && file.length() > 0) {
                        uploadAnchorAlbum(file);
                    }
                }
            }
        }
    }
}
