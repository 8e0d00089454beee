/*
 * Builds and publishes a new micro-chat post made of text, face codes, @-mentions, an optional
 * location, and either up to nine photos or one audio or video file. Photos live in mUploadFiles,
 * which ends in an empty "add" entry while fewer than nine are chosen and is drawn by the grid
 * adapter; the media file is tracked by mediaPaht and the mediaUploadedfile marker. The send
 * button picks the route: several photos are uploaded one by one on background threads and
 * publish() runs once each has reported back; a media file is uploaded first and publish() runs
 * from its success callback; otherwise publish() posts directly, attaching a single photo as a
 * file. ListenerBlocker is set while uploads run and cleared on the publish reply or an upload
 * failure, and the back key is refused while it is set.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.approvalprocess.ListenerBlocker;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.http.UploadRequest;
import cn.com.pelrovio.projectk.http.UploadService;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.pubv.face.FaceView.FaceSelectLinster;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.M_Dialog.M_DialogClick;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every composer button wired in iniListener, and as the location
 * listener that the shared location client calls back when the location button asks for a fix.
 */
public class Micro_newChat extends BaseActivity implements OnClickListener, BDLocationListener {
    private final String TAG = "zj";
    /**
     * Because this is a constant true, every debug() call writes to the log under TAG.
     */
    private final boolean DEBUG = true;
    private AQuery mAQuery;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; photo
     * results are handled there under the literal code 2 instead.
     */
    public static final int REQUEST_CODE_VEDIO = 17;
    public static final int REQUEST_CODE_AUDIO = 16;
    public static final int REQUEST_CODE_MEMBER_LIST = 9;
    private ImageView mImageView, mImgLocation, mImgProgress;
    private EditText mEditText;
    /**
     * Path of the chosen audio or video file, read from column index 1 of the content query; null
     * or "" means no media, which the camera button checks before it opens the photo grid.
     */
    private String mediaPaht;
    private TextView mTxtLocation, mTxtProgress, mWordLimit;
    private View mLocationWrapper;
    private BaseApplication mApplication;
    private ProgressBar mProgressBar;
    /**
     * Stays null until onReceiveLocation accepts a fix; while null, the location button starts a
     * request and publish() leaves the address fields out.
     */
    private String mAddress;
    private double mLongitude;
    private double mLatitude;
    private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
    /**
     * Set before uploads start and cleared when an upload fails or the publish reply arrives;
     * onKeyDown refuses the back key while it is set.
     */
    private ListenerBlocker LayoutBlocker;
    /**
     * Photo entries in grid order; an entry with null imgPath and bitmap is the "add" slot and
     * sits last whenever fewer than nine photos are chosen. So one entry means no photos, two mean
     * exactly one photo, and more than two mean several.
     */
    private List<UploadFile> mUploadFiles = new ArrayList<UploadFile>();
    private GridView mUploadGrid;
    /**
     * Written only by textWatcher; it stays 0 until the text first changes, and a negative value
     * blocks sending.
     */
    private int remainingWordNum;
    /**
     * Cap on photo entries; addUploadFile stops appending an "add" slot at this size, and the
     * photo chooser is told the same limit.
     */
    private final static int MAX_UPLOAD_SIZE = 9;

    /**
     * Non-null once a media file is picked; its uploadedPath is filled from the media upload reply
     * and then read by publish().
     */
    UploadFile mediaUploadedfile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.micro_chat_new_layout);
        super.onCreate(savedInstanceState);
        setTitle(R.string.new_micro_chat);
        mAQuery = new AQuery(this);
        // initView must run before iniListener, because iniListener attaches listeners to
        // mEditText and mUploadGrid, which initView assigns; in the other order those calls would
        // hit null fields.
        initView();
        iniListener();
        initLocation();
    }

    /**
     * Only caches the application; the location client itself is started on demand from the
     * location button.
     */
    private void initLocation() {
        mApplication = (BaseApplication) getApplication();
    }

    /**
     * Wires the toolbar buttons to onClick, the word counter to the edit text, and the title-bar
     * confirm button and grid taps to their own handlers.
     */
    private void iniListener() {
        LayoutBlocker = (ListenerBlocker) findViewById(R.id.layout_gen_01);
        mAQuery.id(R.id.biaoqing_image).clicked(this);
        mAQuery.id(R.id.micro_chat_new_camer).clicked(this);
        mAQuery.id(R.id.micro_chat_new_location).clicked(this);
        mAQuery.id(R.id.micro_chat_new_photo).clicked(this);
        mAQuery.id(R.id.micro_chat_new_at).clicked(this);
        mAQuery.id(R.id.micro_chat_new_media).clicked(this);
        mAQuery.id(R.id.micro_chat_new_image_wrapper).clicked(this);
        mAQuery.id(mEditText).clicked(this);
        mEditText.addTextChangedListener(textWatcher);
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to send means no text, only the "add" slot in the list (size 1), and no
                // media; a single photo or a media file alone is enough.
                if (mEditText.getText().toString().equals("") && mUploadFiles.size() == 1 && mediaUploadedfile == null) {
                    Toast.makeText(getActivity(), R.string.toast_document_empty, Toast.LENGTH_SHORT).show();
                } else if (remainingWordNum < 0) {
                    Toast.makeText(getActivity(), R.string.toast_document_num, Toast.LENGTH_SHORT).show();
                }
                else if (mUploadFiles.size() > 2) {// 如果是几张图片上传
                    // The blocker is set before any upload starts so the back key is held from the
                    // first byte, and the grid is made visible so the per-cell progress views that
                    // uploadPhoto finds by tag are on screen.
                    LayoutBlocker.setBlock();
                    faceView.setVisiable(View.VISIBLE, mEditText);
                    mUploadGrid.setVisibility(View.VISIBLE);
                    findViewById(R.id.face_layout).setVisibility(View.GONE);

                    // When the list holds MAX_UPLOAD_SIZE items and the last one has a photo,
                    // every slot is a real photo with no placeholder. Otherwise the last slot is
                    // the empty "add" slot and is skipped. For example, 4 entries gives 3 photos,
                    // and 9 filled entries give 9 photos.
                    int max = MAX_UPLOAD_SIZE == mUploadFiles.size() && mUploadFiles.get(MAX_UPLOAD_SIZE - 1).imgPath != null ? mUploadFiles.size() : mUploadFiles.size() - 1;

                    // Every entry still lacking a server path is marked incomplete in its own
                    // pass, before any upload starts, so the completion check in uploadPhoto waits
                    // for all of them; photos already uploaded on an earlier try keep their flag
                    // and path and are not sent again.
                    for (int i = 0; i < max; i++) {
                        if (mUploadFiles.get(i).uploadedPath == null || mUploadFiles.get(i).uploadedPath.equals("")) {
                            mUploadFiles.get(i).isUploadComplete = false;
                        }
                    }

                    // Starts one background upload per pending photo, passing its index so the
                    // callback can update that cell and entry.
                    for (int i = 0; i < max; i++) {
                        if (mUploadFiles.get(i).uploadedPath == null || mUploadFiles.get(i).uploadedPath.equals("")) {
                            uploadPhoto(mUploadFiles.get(i).imgPath, i);
                        }
                    }

                } else {
                    // Reached with no photos or one photo. With no media the post goes out at
                    // once; with media the file is uploaded first and publish() is called from the
                    // upload callback.
                    if (mediaUploadedfile == null) {
                        publish();
                    } else {
                        LayoutBlocker.setBlock();
                        uploadMedia(mediaPaht);
                    }
                }

            }
        });

        // Tapping a filled cell removes that photo at once; tapping the "add" slot opens the image
        // chooser with the nine-photo cap.
        mUploadGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imgPath = mUploadFiles.get(position).imgPath;
                if (imgPath != null && !imgPath.equals("")) {
                    delUploadFile(position);

                } else {
                    SelectImageUtils.showSelectImageDialog(getActivity(), true,MAX_UPLOAD_SIZE);
                }

            }
        });
    }

    /**
     * init
     */
    private void initView() {
        mUploadGrid = (GridView) findViewById(R.id.upload_gridview);
        // The "add" slot is put in before the adapter is attached, so the grid starts with a
        // single add cell.
        mUploadFiles.add(new UploadFile());
        mUploadGrid.setAdapter(mGridviewAdapter);

        mImgProgress = (ImageView) findViewById(R.id.micro_chat_new_img_progress);
        mTxtProgress = (TextView) findViewById(R.id.micro_chat_new_txt_progress);
        mEditText = mAQuery.id(R.id.micro_chat_new_edit).getEditText();
        mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
        mImageView = mAQuery.id(R.id.micro_chat_new_image).getImageView();
        mImgLocation = mAQuery.id(R.id.micro_chat_new_location_img).getImageView();
        mLocationWrapper = mAQuery.id(R.id.micro_chat_new_location_wrapper).getView();
        mProgressBar = mAQuery.id(R.id.progress).getProgressBar();
        mTxtLocation = mAQuery.id(R.id.micro_chat_new_txt_location).getTextView();
        // A chosen face's text code is appended at the end of the text, not at the cursor.
        faceView = new FaceView(this, new FaceSelectLinster() {

            @Override
            public void onSelectItem(String faceDes) {
                mEditText.getEditableText().append(faceDes);
            }
        });
        ((LinearLayout) mAQuery.id(R.id.face_layout).getView()).addView(faceView.getContentView());
    }

    /**
     * Face picker whose content view sits inside face_layout; setVisiable is called with the edit
     * text each time the panel is toggled.
     */
    FaceView faceView;

    @Override
    public void onClick(View v) {
        Basic_Util.getInstance().makeButtonLoseEfficacy(v);
        switch (v.getId()) {

            // Tapping the media preview offers delete or cancel, and only when the preview holds a
            // drawable.
            case R.id.micro_chat_new_image_wrapper:

                if (mImageView.getDrawable() != null) {
                    String[] items_ = new String[] { getString(R.string.delete),
                            getString(R.string.cancel) };
                    listDialog = new ListItemDialog(this);
                    listDialog.setNoTitle();
                    listDialog.setItems(items_, new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the first item in items_, the delete entry; any other
                            // choice just closes the dialog.
                            if (position == 0) {
                                // The path, the media marker and the views are reset here.
                                mediaPaht = "";
                                mediaUploadedfile = null;
                                mImageView.setVisibility(View.GONE);
                                mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.GONE);
                                mAQuery.id(R.id.micro_chat_new_filename).text("");
                                mAQuery.id(R.id.micro_chat_new_txt_progress).text("");

                                // Picking media hid the face button, so it is shown again once the
                                // media is dropped.
                                mAQuery.id(R.id.biaoqing_image).visibility(View.VISIBLE);
                            }

                            listDialog.dismiss();
                        }
                    });

                    listDialog.show();
                }
                break;
            case R.id.biaoqing_image:
                // The face panel's current visibility decides the toggle and the button icon; the
                // photo grid is hidden either way so the two panels never show together.
                if (findViewById(R.id.face_layout).getVisibility() == View.GONE) {
                    ((ImageView) v).setImageResource(R.drawable.pic_face_p);
                    faceView.setVisiable(View.VISIBLE, mEditText);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.pic_face);
                    faceView.setVisiable(View.GONE, mEditText);
                }
                mUploadGrid.setVisibility(View.GONE);
                break;
            case R.id.micro_chat_new_camer:
                // Photos can be added only when no media is attached; otherwise the user is first
                // asked to drop the media, and that dialog then opens the grid.
                if (mediaPaht == null || mediaPaht.equals("")) {
                    showPhotoSelect();
                } else {
                    ISclearSelectMediaData(0);

                }
                break;
            // Tapping into the text closes both the face panel and the photo grid and resets the
            // face icon.
            case R.id.micro_chat_new_edit:
                mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
                faceView.setVisiable(View.GONE, mEditText);
                mUploadGrid.setVisibility(View.GONE);
                break;
            case R.id.micro_chat_new_location:
                // The icon's tag holds the on/off state: it equals the selected drawable id when
                // location is on, and is null or the other id when off. Turning it off hides the
                // wrapper but keeps mAddress, so turning it on again reuses that address without a
                // new request.
                Integer tag = (Integer) mImgLocation.getTag();
                switch (tag == null ? 0 : tag) {
                    case R.drawable.icon_location_p_xml:
                        mImgLocation.setImageResource(R.drawable.icon_location_xml);
                        mImgLocation.setTag(R.drawable.icon_location_xml);
                        mLocationWrapper.setVisibility(View.GONE);
                        break;

                    default:
                        mLocationWrapper.setVisibility(View.VISIBLE);
                        mImgLocation.setImageResource(R.drawable.icon_location_p_xml);
                        mImgLocation.setTag(R.drawable.icon_location_p_xml);
                        // A fix is requested only when no address has been received yet; the
                        // progress bar stays up until onReceiveLocation accepts a fix.
                        if (mAddress == null) {
                            mApplication.mLocationClient.registerLocationListener(this); // 注册监听函数
                            mApplication.mLocationClient.start();
                            if (mApplication.mLocationClient.isStarted()) {
                                mApplication.mLocationClient.requestLocation();
                            }
                            mLocationWrapper
                                    .setBackgroundResource(R.drawable.compose_group_button_background);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case R.id.micro_chat_new_at:
                // Opens the member picker in multi-choice mode; its result arrives under
                // REQUEST_CODE_MEMBER_LIST.
                Intent intent = new Intent(this, ActMemberSelect.class);
                intent.putExtra("isMultiChoice", true);
                startActivityForResult(intent, REQUEST_CODE_MEMBER_LIST);
                break;
            case R.id.micro_chat_new_media:
                // More than one entry means at least one photo is chosen, so the user must agree
                // to clear the photos before media can be picked.
                if (mUploadFiles.size() > 1) {
                    // 清除已选择图片
                    ISclearSelectMediaData(1);
                } else {
                    mUploadGrid.setVisibility(View.GONE);
                    findViewById(R.id.face_layout).setVisibility(View.GONE);
                    showMediaSelect();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Lets any app that offers video content return one item.
     */
    private void startActionVedio() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_VEDIO);
    }

    /**
     * Asks only for content of the audio/x-mpeg type.
     */
    private void startActionAudio() {
        Intent intent = new Intent();
        intent.setType("audio/x-mpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_AUDIO);
    }

    /**
     * Shared by the media chooser and the preview delete dialog; each item listener dismisses
     * through this field, so it always refers to the dialog opened last.
     */
    ListItemDialog listDialog;

    /**
     * Item 0 opens the audio picker and item 1 the video picker; the dialog closes after either
     * choice.
     */
    private void showMediaSelect() {
        listDialog = new ListItemDialog(this);
        listDialog.setNoTitle();
        String[] items = new String[] { getString(R.string.micro_chat_dialog_item_1),
                getString(R.string.micro_chat_dialog_item_2) };
        listDialog.setItems(items, new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActionAudio();
                } else if (position == 1) {
                    startActionVedio();
                }
                listDialog.dismiss();
            }
        });

        listDialog.show();
    }

    private void showPhotoSelect() {
        // Toggles the photo grid; when opening it, face_layout is hidden after the FaceView call,
        // leaving the grid as the visible panel.
        if (mUploadGrid.getVisibility() == View.VISIBLE) {
            mUploadGrid.setVisibility(View.GONE);
        } else {

            faceView.setVisiable(View.VISIBLE, mEditText);
            mUploadGrid.setVisibility(View.VISIBLE);
            findViewById(R.id.face_layout).setVisibility(View.GONE);

        }
    }

    /**
     * mediaType 0 drops the chosen media and then opens the photo grid; mediaType 1 drops every
     * photo, back to a single "add" slot, and then opens the media chooser. Any other value shows
     * a dialog with only a cancel button.
     */
    private void ISclearSelectMediaData(int mediaType) {

        M_Dialog dialog = new M_Dialog(getActivity());

        if (mediaType == 0) {
            dialog.setTitle(getString(R.string.prompt));
            dialog.setMessage(getString(R.string.toast_newchat_prompt_1));
            dialog.setOK(getString(R.string.determine), new M_DialogClick() {

                @Override
                public void click(Dialog dialog, View v) {
                    dialog.dismiss();
                    mediaPaht = "";
                    mediaUploadedfile = null;
                    mImageView.setVisibility(View.GONE);
                    mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.GONE);
                    mAQuery.id(R.id.micro_chat_new_filename).text("");
                    showPhotoSelect();

                }
            });

        } else if (mediaType == 1) {
            dialog.setMessage(getString(R.string.newchat__newchat_title_1));
            dialog.setOK(getString(R.string.determine), new M_DialogClick() {

                @Override
                public void click(Dialog dialog, View v) {
                    dialog.dismiss();
                    mUploadFiles.clear();
                    mUploadFiles.add(new UploadFile());
                    mGridviewAdapter.notifyDataSetChanged();
                    mUploadGrid.setVisibility(View.GONE);
                    findViewById(R.id.face_layout).setVisibility(View.GONE);
                    showMediaSelect();

                }
            });

        }
        dialog.setCancel(getString(R.string.cancel), new M_DialogClick() {

            @Override
            public void click(Dialog dialog, View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so nothing the user has already chosen changes.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case 2:
                    // The photo path comes from SelectImageUtils scaled to the screen width; a
                    // thumbnail is made and the photo is added unless the same path is already in
                    // the list.
                    String FilePath = SelectImageUtils.getCameraImagePath(getActivity(), data,
                            DisplayUtil.getScreenWidth(getActivity()));

                    if (FilePath != null) {
                        Bitmap bitmap = getThumbBitmap(FilePath);
                        addUploadFile(FilePath, bitmap);
                    }
                    break;
                case REQUEST_CODE_VEDIO:

                    uri = data.getData();

                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    mAQuery.id(mImageView).visibility(View.VISIBLE);
                    // The file path is read from column index 1 of the first row of the content
                    // query for the returned URI.
                    mediaPaht = cursor.getString(1);
                    mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.VISIBLE);
                    mAQuery.id(mImageView).image(ImageUtils.createAlbumThumbnail(mediaPaht));
                    mAQuery.id(R.id.micro_chat_new_filename).text(
                            mediaPaht.substring(mediaPaht.lastIndexOf("/") + 1));
                    // Size is shown in whole units by integer division, for example 3,500,000
                    // bytes gives "3M" and 5,000 bytes gives "4kb"; files of 1024 bytes or less
                    // leave the text as it was.
                    long size = new File(mediaPaht).length();
                    if (size > 1024 * 1024) {
                        mTxtProgress.setText(size / 1024 / 1024 + "M");
                    } else if (size > 1024) {
                        mTxtProgress.setText(size / 1024 + "kb");
                    }

                    // A fresh entry marks media as chosen; its uploadedPath stays null until
                    // uploadMedia succeeds.
                    mediaUploadedfile = new UploadFile();

                    // With media attached the face button is hidden and any face codes already
                    // typed are stripped from the text by parseFases.
                    mAQuery.id(R.id.biaoqing_image).visibility(View.GONE);
                    mAQuery.id(mEditText).text(parseFases(mEditText.getText().toString()));

                    break;
                case REQUEST_CODE_AUDIO:

                    uri = data.getData();

                    Cursor cur = getContentResolver().query(uri, null, null, null, null);
                    cur.moveToFirst();
                    // Same steps as the video branch, except that micro_chat_new_image_1 is hidden
                    // instead of shown.
                    mediaPaht = cur.getString(1);
                    mAQuery.id(mImageView).visibility(View.VISIBLE);
                    mAQuery.id(mImageView).image(ImageUtils.createAlbumThumbnail(mediaPaht));
                    mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.GONE);
                    mAQuery.id(R.id.micro_chat_new_filename).text(
                            mediaPaht.substring(mediaPaht.lastIndexOf("/") + 1));
                    File audioFile = new File(mediaPaht);
                    long size1 = audioFile.length();
                    if (size1 > 1024 * 1024) {
                        mTxtProgress.setText(size1 / 1024 / 1024 + "M");
                    } else if (size1 > 1024) {
                        mTxtProgress.setText(size1 / 1024 + "kb");
                    }

                    mediaUploadedfile = new UploadFile();

                    mAQuery.id(R.id.biaoqing_image).visibility(View.GONE);
                    mAQuery.id(mEditText).text(parseFases(mEditText.getText().toString()));
                    break;
                case REQUEST_CODE_MEMBER_LIST:
                    debug("REQUEST_CODE_MEMBER_LIST");
                    if (data == null) {
                        break;
                    }
                    HashSet<SortModel> mMemberData = (HashSet<SortModel>) data.getExtras()
                            .getSerializable("selectMembers");
                    if (mMemberData == null || mMemberData.size() == 0) {
                        break;
                    }
                    // For each member already selected, any new pick of the same type with the
                    // same id (member id for type 0, department id for 1, group id for 2) is
                    // marked not useful. For example, with A already chosen and A and B picked
                    // again, only B is added to mSelectMembers.
                    Iterator<SortModel> it = null;
                    for (SortModel bean : mSelectMembers) {
                        it = mMemberData.iterator();
                        while (it.hasNext()) {
                            SortModel bean_add = it.next();
                            if (bean.getType() == bean_add.getType()) {
                                if (bean.getType() == 0) {
                                    if (bean.getMember_id().equals(bean_add.getMember_id())) {
                                        bean_add.setUserful(false);
                                    }
                                } else if (bean.getType() == 1) {
                                    if (bean.getDepartment_id().equals(bean_add.getDepartment_id())) {
                                        bean_add.setUserful(false);
                                    }
                                } else if (bean.getType() == 2) {
                                    if (bean.getGroup_id().equals(bean_add.getGroup_id())) {
                                        bean_add.setUserful(false);
                                    }
                                }
                            }
                        }
                    }
                    for (SortModel bean_add : mMemberData) {
                        if (bean_add.isUserful()) {
                            mSelectMembers.add(bean_add);
                        }
                    }
                    // A mention is inserted at the cursor for every returned pick, repeats
                    // included; departments and groups get a type suffix after the name.
                    for (SortModel bean : mMemberData) {
                        if (bean.getType() == 0) {
                            mEditText.getText().insert(mEditText.getSelectionStart(), "@" + bean.getMember_name() + " ");
                        } else if (bean.getType() == 1) {
                            mEditText.getText().insert(mEditText.getSelectionStart(), "@" + bean.getDepartment_name() + "(部门) ");
                        } else if (bean.getType() == 2) {
                            mEditText.getText().insert(mEditText.getSelectionStart(), "@" + bean.getGroup_name() + "(群组) ");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gathers the form into request parameters, posts them, and on a zero server code flags
     * Micro_chatAct.IS_HAS_NEWCHART and closes this screen.
     */
    private void publish() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("version", "21");
        String content = mEditText.getText().toString();
        // Empty text is allowed only when a photo or media is attached, and is then replaced by a
        // default string resource.
        if (content.equals("")) {
            content = getString(R.string.micro_chat_content_1);
        }
        params.put("content", content);
        params.put("permission", 0);
        // A selected member, department or group is sent only if "@" plus its name is still in the
        // text, so mentions the user deleted are dropped. Ids are joined with a trailing comma,
        // for example ids 12 and 40 give "12,40,", in the set's iteration order.
        if (mSelectMembers != null && mSelectMembers.size() != 0) {
            Iterator<SortModel> it = mSelectMembers.iterator();
            StringBuilder allmenber = new StringBuilder();
            StringBuilder department = new StringBuilder();
            StringBuilder group = new StringBuilder();
            while (it.hasNext()) {
                SortModel model = it.next();
                if (model.getType() == 0) {
                    if (content.contains("@" + model.getMember_name())) {
                        allmenber.append(model.getMember_id());
                        allmenber.append(",");
                    }
                } else if (model.getType() == 1) {
                    if (content.contains("@" + model.getDepartment_name())) {
                        department.append(model.getDepartment_id());
                        department.append(",");
                    }
                } else if (model.getType() == 2) {
                    if (content.contains("@" + model.getGroup_name())) {
                        group.append(model.getGroup_id());
                        group.append(",");
                    }
                }
            }
            params.put("userlist", allmenber.toString());
            params.put("department_id", department.toString());
            params.put("group_id", group.toString());
        }
        // Location goes out only when the toggle is on and a fix has arrived.
        if (mImgLocation.getTag() != null
                && (Integer) mImgLocation.getTag() == R.drawable.icon_location_p_xml
                && mAddress != null) {
            params.put("address", mAddress);
            params.put("present_latitude", mLatitude);
            params.put("present_longitude", mLongitude);
        }
        // Two entries mean one photo plus the "add" slot, and that photo is sent as a file in this
        // request with no separate upload.
        if (mUploadFiles.size() == 2) {
            params.put("filedata", new File(mUploadFiles.get(0).imgPath));
        } else if (mUploadFiles.size() > 2) {
            // With several photos only their server paths are sent, as a JSON array of objects
            // with a "file_path" key; entries without a path, such as the "add" slot or photos
            // whose upload failed, are skipped and the index stays compact. For example, photos
            // with paths p1 and p3 and a failed second photo give
            // [{"file_path":p1},{"file_path":p3}].
            JSONArray jsonArray = new JSONArray();
            int index = 0;
            for (UploadFile uploadFile : mUploadFiles) {
                if (uploadFile.uploadedPath != null && !uploadFile.equals("")) {
                    JSONObject job = new JSONObject();
                    try {
                        job.put("file_path", uploadFile.uploadedPath);
                        jsonArray.put(index, job);
                        index++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            params.put("imagetmp", jsonArray.toString());
        }
        else if (mediaUploadedfile != null) {
            params.put("video_type", 1);
            params.put("video_src", mediaUploadedfile.uploadedPath);
            params.put("video_title", mediaPaht.substring(mediaPaht.lastIndexOf("/") + 1));
            params.put("video_description", content);
        }
        showProgreessDialog(null);
        mAQuery.ajax(HttpAddress.MICRO_NEWCHAT_PUBLISH, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String result, AjaxStatus status) {
                        // The dialog and the blocker are cleared on every reply, success or not,
                        // so the user can try again after a failure.
                        dismissProgressDialog();
                        LayoutBlocker.cancelBlock();
                        debug("MICRO_NEWCHAT_PUBLISH   result = " + result);
                        if (status.getCode() == 200 && result != null) {
                            // A leading byte-order mark is removed before the reply is parsed as
                            // JSON; a non-zero code is shown through ShowServiceMessage.
                            String s = result.replace("\uFEFF", "");
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.getInt("code") == 0) {
                                    Micro_chatAct.IS_HAS_NEWCHART = true;
                                    finish();
                                } else {
                                    ShowServiceMessage.Show(getActivity(),
                                            jsonObject.getString("code"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity(), R.string.toast_public_connecterror,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Logs at info level under TAG only when DEBUG is set.
     */
    public void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only fixes whose location type equals 161 are taken; any other result leaves the
        // progress bar running and the client started.
        if (location != null) {
            if (location.getLocType() == 161) {
                mLatitude = location.getLatitude(); // 获得纬度
                mLongitude = location.getLongitude();// 获得经度
                mAddress = location.getAddrStr();
                mLocationWrapper.setBackgroundResource(R.drawable.compose_locatebutton_background_succeeded);
                mProgressBar.setVisibility(View.GONE);
                mTxtLocation.setText(mAddress);
                // The client is stopped after the first accepted fix, so later fixes do not
                // overwrite the shown address; the listener stays registered until onDestroy.
                if (mApplication.mLocationClient.isStarted()) {
                    mApplication.mLocationClient.stop();
                }
            }
        }
    }

    /**
     * Point-of-interest results are not used.
     */
    @Override
    public void onReceivePoi(BDLocation location) {
    }

    @Override
    public void onDestroy() {
        // 退出时销毁定位
        if (mApplication.mLocationClient != null) {
            mApplication.mLocationClient.unRegisterLocationListener(this); // 注销掉监听
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While uploads run the back key is refused with a prompt; otherwise an open face panel is
        // closed first, and only then does back behave as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (LayoutBlocker.getIsBlock()) {
                // 若上传未完成，提示
                Toast.makeText(getActivity(), R.string.toast_micro_chat_prompt_8, Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
            // 若有表情正在显示，先隐藏
            if (findViewById(R.id.face_layout).getVisibility() == View.VISIBLE) {
                mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
                mAQuery.id(R.id.face_layout).visibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // 上传录音视频
    private void uploadMedia(String FilePath) {

        // Handle for the progress bar
        UploadRequest.UploadProgressUpdate updateProgress;

        // Progress arrives as a percentage and is mapped onto the drawable level range 0 to 10000,
        // for example 42% gives level 4200.
        updateProgress = new UploadRequest.UploadProgressUpdate() {

            @Override
            public void onProgress(int progress, long bytesDone, long bytesTotal) {

                mImgProgress.getBackground().setLevel(progress * 100);
                mTxtProgress.setText(progress + "%");

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop(int statusCode, String response) {
                // On a zero code the server's "path" is stored in mediaUploadedfile and publish()
                // runs, which clears the blocker when its reply comes; on any failure the blocker
                // is cleared here so the user can retry.
                try {
                    if (statusCode == 200) {
                        String msg = response.replace("\uFEFF", "");
                        JSONObject job = new JSONObject(msg);
                        if (job.getInt("code") == 0) {
                            // 上传成功
                            mTxtProgress.setText(R.string.finished);
                            mediaUploadedfile.uploadedPath = job.getString("path");
                            publish();

                        } else {
                            // 上传失败
                            LayoutBlocker.cancelBlock();
                            mTxtProgress.setText(R.string.upload_failure);
                            ShowServiceMessage.Show(getActivity(), job.getString("code"));
                        }
                    } else {
                        LayoutBlocker.cancelBlock();
                        mTxtProgress.setText(R.string.upload_failure);
                        Toast.makeText(getActivity(), R.string.upload_failure, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Create the request
        UploadRequest request = new UploadRequest(HttpAddress.MICRO_MEDIAUPLOAD, updateProgress);

        // The audio flag comes from the file extension alone: paths ending in "mp3" or "MP3" send
        // "1", anything else, "Mp3" included, sends "0".
        if (FilePath.endsWith("mp3") || FilePath.endsWith("MP3")) {
            request.addParameter("is_audio", "1");
        } else {
            request.addParameter("is_audio", "0");
        }
        // Add the required tokens / parameters
        request.addParameter("token", Login_util.getInstance().getToken(getActivity()));
        request.addParameter("source", "3");
        request.addFileToUpload("filedata", FilePath); // Add the selected file's path to the request
        mImgProgress.setBackgroundResource(R.drawable.weiliao_mediaupload_bg);
        mImgProgress.setVisibility(View.VISIBLE);
        // startUpload is called off the UI thread; an IOException is passed back on the UI thread
        // as onStop with status -1, which takes the failure branch.
        new Thread() {
            public void run() {
                try {
                    UploadService.getInstant().startUpload(request);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateProgress.onStop(-1, null);
                        }
                    });
                }
            }
        }.start();
    }

    // 上传图片
    private void uploadPhoto(String FilePath, final int position) {

        // Handle for the progress bar
        UploadRequest.UploadProgressUpdate updateProgress;

        // 照片上传
        updateProgress = new UploadRequest.UploadProgressUpdate() {

            // The progress views are looked up once, when the callback is made, by the "txt_" and
            // "img_" tags that the adapter's getView sets for this position.
            TextView txtProgress = (TextView) mUploadGrid.findViewWithTag("txt_" + position);

            ImageView imgProgress = (ImageView) mUploadGrid.findViewWithTag("img_" + position);

            @Override
            public void onProgress(int progress, long bytesDone, long bytesTotal) {
                imgProgress.getBackground().setLevel(progress * 100);
                txtProgress.setText(progress + "%");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop(int statusCode, String response) {
                /**
                 * 两个条件，一，每张图片都有一个结果，无论上传成功与否；二，有失败的图片
                 */
                mUploadFiles.get(position).isUploadComplete = true;

                if (statusCode == 200) {
                    try {
                        String msg = response.replace("\uFEFF", "");
                        JSONObject job = new JSONObject(msg);
                        if (job.getInt("code") == 0) {
                            // 上传成功
                            txtProgress.setText(R.string.finished);
                            // Photo uploads return the server path under data.file_path, unlike
                            // the media upload, which returns it under "path".
                            JSONObject jobData = job.getJSONObject("data");
                            mUploadFiles.get(position).uploadedPath = jobData
                                    .getString("file_path");

                        } else {
                            // 上传失败
                            txtProgress.setText(R.string.upload_failure);
                            ShowServiceMessage.Show(getActivity(), job.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    txtProgress.setText(R.string.upload_failure);
                }

                // The scan stops at the first photo not yet reported, so isAllComplete is true
                // only when every photo in range has reported; isAllSuccess turns false if any of
                // them has no server path. For example, three photos with one failed give complete
                // but not successful, which opens the continue-or-pause dialog.
                boolean isAllComplete = false;
                boolean isAllSuccess = true;
                int max = MAX_UPLOAD_SIZE == mUploadFiles.size() && mUploadFiles.get(MAX_UPLOAD_SIZE - 1).imgPath != null ? mUploadFiles.size()
                        : mUploadFiles.size() - 1;
                for (int i = 0; i < max; i++) {
                    UploadFile uploadbean = mUploadFiles.get(i);
                    if (!uploadbean.isUploadComplete) {
                        isAllComplete = false;
                        break;
                    } else {
                        if (uploadbean.uploadedPath == null || uploadbean.uploadedPath.equals("")) {
                            isAllSuccess = false;
                        }
                        isAllComplete = true;
                    }

                }

                // Continue publishes with only the photos that succeeded; pause clears the
                // progress of the unsent cells, and a later send uploads only those again.
                if (isAllComplete && !isAllSuccess) {
                    /**
                     * 如果全部完成，但是有失败的图片，提示继续或者暂停
                     */
                    LayoutBlocker.cancelBlock();
                    M_Dialog mDialog = new M_Dialog(getActivity());
                    mDialog.setMessage(getString(R.string.toast_micro_chat_prompt_9));
                    mDialog.setOK(getString(R.string.dialog_newchat_1), new M_DialogClick() {

                        @Override
                        public void click(Dialog dialog, View v) {
                            dialog.dismiss();
                            publish();
                        }
                    });
                    mDialog.setCancel(getString(R.string.dialog_pause), new M_DialogClick() {

                        @Override
                        public void click(Dialog dialog, View v) {
                            /**
                             * 点击暂停，讲那些进度置为0
                             */

                            for (int i = 0; i < mUploadFiles.size(); i++) {
                                UploadFile uploadfile = mUploadFiles.get(i);
                                if (uploadfile.uploadedPath == null || uploadfile.uploadedPath.equals("")) {
                                    TextView txtProgress = (TextView) mUploadGrid.findViewWithTag("txt_"
                                            + i);
                                    ImageView imgProgress = (ImageView) mUploadGrid.findViewWithTag("img_"
                                            + i);
                                    if (txtProgress != null && imgProgress != null) {
                                        imgProgress.getBackground().setLevel(0);
                                        txtProgress.setText("");
                                    }
                                }

                            }
                            dialog.dismiss();
                        }
                    });
                    mDialog.show();

                } else if (isAllComplete && isAllSuccess) {
                    /**
                     * 如果全部完成，并且全部成功，直接发布微聊
                     */
                    publish();
                }

            }
        };

        // Create the request
        UploadRequest request = new UploadRequest(HttpAddress.MICRO_PHOTOUPLOAD, updateProgress);

        // Add the required tokens / parameters
        request.addParameter("token", Login_util.getInstance().getToken(getActivity()));
        // The photo upload names its file field "Filedata" with a capital F and sends a version,
        // unlike the media upload.
        request.addParameter("version", "21");
        request.addParameter("source", "3");
        request.addFileToUpload("Filedata", FilePath); // Add the selected file's path to the
                                                       // request
        new Thread() {
            public void run() {
                try {
                    UploadService.getInstant().startUpload(request);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateProgress.onStop(-1, null);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Width and height of the thumbnail both come from the same dimension resource.
     */
    private Bitmap getThumbBitmap(String imagePath) {
        Bitmap bitmap = ImageUtils.loadImgThumbnail(imagePath, (int) getResources()
                .getDimension(R.dimen.upload_new_report_image_width), (int) getResources()
                .getDimension(R.dimen.upload_new_report_image_width));
        return bitmap;
    }

    /**
     * 给要上传的图片添加内容
     * 
     * @param imagePath
     * @param bitmap
     */
    private void addUploadFile(String imagePath, Bitmap bitmap) {
        // Returns at once, with no grid refresh, if the path is already in the list; otherwise the
        // new photo fills any entry with no bitmap, normally the trailing "add" slot.
        Iterator<UploadFile> it = mUploadFiles.iterator();

        while (it.hasNext()) {
            UploadFile uploadbean = it.next();
            if (uploadbean.imgPath != null && uploadbean.imgPath.equals(imagePath)) {
                return;
            } else {
                if (uploadbean.bitmap == null) {
                    // 给空的bean赋值
                    uploadbean.imgPath = imagePath;
                    uploadbean.bitmap = bitmap;
                }
            }
        }
        // A new "add" slot is appended only below nine entries. For example, [A, add] picking B
        // gives [A, B, add], while eight photos plus the slot fill to nine photos with no slot.
        if (mUploadFiles.size() < 9) {
            // 跳转到下一个，或者是默认的
            mUploadFiles.add(new UploadFile());
        }
        mGridviewAdapter.notifyDataSetChanged();

    }

    /**
     * One grid entry; a null imgPath marks the "add" slot, and isUploadComplete and uploadedPath
     * drive both the progress cells and the choice of what publish() sends.
     */
    private class UploadFile {
        String imgPath;
        Bitmap bitmap;
        /** 这张图片是否已经上传完毕，只是成功失败不再考虑了 */
        boolean isUploadComplete = false;
        /** 这张图片上传成功后的图片路径 */
        String uploadedPath;
    }

    /**
     * Removes the entry, then appends an "add" slot only if no entry without a bitmap is left. For
     * example, deleting one of nine photos leaves eight photos plus a new slot, while deleting
     * from [A, B, add] leaves [A, add].
     */
    private void delUploadFile(int position) {
        mUploadFiles.remove(position);
        boolean noDefaultIcon = true;
        for (UploadFile file : mUploadFiles) {
            if (file.bitmap == null) {
                noDefaultIcon = false;
                break;
            }
        }
        if (noDefaultIcon) {
            mUploadFiles.add(new UploadFile());
        }
        mGridviewAdapter.notifyDataSetChanged();

    }

    /**
     * Shows one cell per entry; tags are set again on every getView, so "txt_" and "img_" tags
     * always match the current positions after deletions.
     */
    private BaseAdapter mGridviewAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_image,
                        null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
            ImageView imgDel = (ImageView) convertView.findViewById(R.id.img_del);
            final TextView txtProgress = (TextView) convertView.findViewById(R.id.txt_progress);
            final ImageView imgProgress = (ImageView) convertView.findViewById(R.id.img_progress);
            txtProgress.setTag("txt_" + position);
            imgProgress.setTag("img_" + position);

            UploadFile uploadFile = getItem(position);

            // A photo that has reported shows the finished text and a full level of 10000; any
            // other entry resets to an empty label and level 0.
            if (!uploadFile.isUploadComplete) {
                txtProgress.setText("");
                imgProgress.getBackground().setLevel(0);
            } else {
                txtProgress.setText(getString(R.string.finished));
                imgProgress.setVisibility(View.VISIBLE);
                imgProgress.getBackground().setLevel(10000);
            }

            if (uploadFile.imgPath == null || uploadFile.equals("")) {
                // The "add" slot shows the add icon and no delete mark.
                imageView.setImageResource(R.drawable.bottona_tianjia);
                imgDel.setVisibility(View.GONE);
            } else {
                imageView.setImageBitmap(uploadFile.bitmap);
                imgDel.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public UploadFile getItem(int position) {
            return mUploadFiles.get(position);
        }

        @Override
        public int getCount() {
            return mUploadFiles.size();
        }
    };

    /**
     * Removes each run that starts with "/" and ends at the next space, the space included, for
     * example "hi /smile ok" becomes "hi ok"; replace() drops every copy of a matched run.
     */
    private String parseFases(String result) {

        String pattern = "/([^ ]+?) "; // 正则表达式匹配

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(result);
        while (matcher.find()) {
            String group = matcher.group();
            result = result.replace(group, "");

        }
        return result;
    }

    /**
     * Counts each Chinese character as 2 and any other character as 1, then halves the total and
     * subtracts it from 500. For example, 10 Chinese and 5 other characters give 25, then 12,
     * leaving 488; below zero the counter turns red and sending is refused.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int wordNum;// 记录字数

        // Limit in half-units, so the shown allowance starts at 500.
        private int limit = 1000;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wordNum = 0;

            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (Basic_Util.isChinese(ch)) {
                    wordNum = wordNum + 2;
                } else {
                    wordNum = wordNum + 1;
                }
            }
            int current_word_num = wordNum / 2;
            remainingWordNum = limit / 2 - current_word_num;
            mWordLimit.setText("" + remainingWordNum);
            if (remainingWordNum < 0) {
                mWordLimit.setTextColor(Color.RED);
            } else {
                mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
