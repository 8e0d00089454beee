/*
 * Runs a one-to-one private message screen with the member whose id comes in the launching intent.
 * onCreate reads that id, clears the private message notification, builds the views, loads the
 * latest page through getDialogueList and registers a push receiver for live incoming letters.
 * Outgoing text or images are first added to dataslist as pending by appendData2List, and
 * SendMessage then posts them and marks each one sent or failed. The header row loads older
 * history, and the adapter's resend callback sends a failed letter again. dataslist, adapter,
 * mCurrentSendLetter and imagePath are shared by the UI handlers and the AQuery callbacks.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.Privateletterbean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.PmPushReceiver;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.face.Expressions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMessageAct extends FragmentActivity {
    private EditText mEditText;
    AQuery aq;
    Context context;
    ListView privateletter_list;
    PM_Adapter adapter;
    View headview;
    TextView title;
    /**
     * Letters in the order they are displayed, with index 0 as the oldest loaded. The initial load
     * replaces this object, and later pages and sends add to it in place.
     */
    ArrayList<Privateletterbean> dataslist = new ArrayList<Privateletterbean>();
    FaceView faceView;
    /**
     * Path of the image waiting to be sent. It is set by onActivityResult and cleared by the image
     * menu's third option or by any SendMessage response.
     */
    String imagePath;

    private PmPushReceiver mReceiver;

    private String mSenderAvatar;
    private String mSenderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.person_message);
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // Without a Member_id extra none of the setup runs, so aq, the list, the adapter and the
        // receiver stay unset and only the layout is shown.
        if (bundle != null && bundle.containsKey("Member_id")) {
            mSenderAvatar = bundle.getString("sender_avatar");
            mSenderId = bundle.getString("Member_id");
            // Needs mSenderId, which is set on the line above.
            setPushMessageReaded();
            context = this;
            aq = new AQuery(this);
            initwight();
            // Empty max_id and min_id select the first-page branch in the callback, which replaces
            // dataslist and adds the history header.
            getDialogueList("", "", null, mSenderId);
            registerPushReiceiver();
            initListener();
            ActivityManager.getInstant().saveActivity(this);
        }
    }

    private void initListener() {
    }

    /**
     * Tells the server that the conversation identified by relayID has been read. The response is
     * ignored, so a failure here has no visible effect.
     */
    private void setMessageReaded(String relayID) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        params.put("relation_id", relayID);
        aq.ajax(HttpAddress.MESSAGE_SET_READED, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
            }
        });
    }

    /**
     * Clears the private message notification only when a sender id is known.
     */
    private void setPushMessageReaded() {
        if (mSenderId != null) {
             NotificationUtil.getInstance(this).clearPMNotification();
        }
    }

    /**
     * Looks up the input box, sets the title from the "menber_name" extra, builds the history
     * header and attaches the face picker panel.
     */
    public void initwight() {
        mEditText = (EditText) findViewById(R.id.person_msn_content);

        aq.id(R.id.title_text).text(getIntent().getStringExtra("menber_name"));
        privateletter_list = (ListView) findViewById(R.id.privateletter_list);
        headview = this.getLayoutInflater().inflate(R.layout.person_message_listheader, null);
        headview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                headview.findViewById(R.id.person_message_list_progress).setVisibility(View.VISIBLE);
                ((TextView) headview.findViewById(R.id.person_message_listheader)).setText(R.string.mylistview_loading);

                // Index 0 is the oldest loaded letter, so its id sent as min_id asks for letters
                // before it. The callback then prepends them.
                if (dataslist.size() != 0) {
                    getDialogueList("", dataslist.get(0).getPrivate_message_id(), null, mSenderId);
                } else {
                    // With nothing loaded there is no id to page from, so the header is hidden and
                    // a prompt is shown.
                    headview.setVisibility(View.GONE);
                    Toast.makeText(PersonMessageAct.this, R.string.toast_person_prompt_1, Toast.LENGTH_LONG).show();
                }
            }
        });

        faceView = new FaceView(this, new FaceView.FaceSelectLinster() {

            @Override
            public void onSelectItem(String faceDes) {
                // The chosen face text is appended to the end of the input, not inserted at the
                // cursor.
                aq.id(R.id.person_msn_content).getEditable().append(faceDes);
            }
        });
        ((LinearLayout) aq.id(R.id.face_layout).getView()).addView(faceView.getContentView());
    }

    /**
     * Dispatches on the clicked view's id.
     */
    public void onclick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            finish();
            break;
        case R.id.title_right:
            // The adapter exists only after a successful first load, so the profile button does
            // nothing before that.
            if (adapter != null) {
                Intent personintent = new Intent(PersonMessageAct.this, PersonInfoAct.class);
                personintent.putExtra("isME", false);
                personintent.putExtra("UserID", "" + mSenderId);
                context.startActivity(personintent);
            }
            break;
        case R.id.person_msn_send:
            // When offline, an SMS composer opens for the "phone" extra. The send logic below
            // still runs afterwards.
            if (!Basic_Util.isNetworkConnected(PersonMessageAct.this)) {
                Uri uri = Uri.parse("smsto:" + getIntent().getStringExtra("phone"));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }
            String content = aq.id(R.id.person_msn_content).getEditText().getText().toString();

            // A disabled input box is the marker for image mode, set in onActivityResult. The
            // pending image is sent instead of any typed text, and the box is enabled again.
            if (!aq.id(R.id.person_msn_content).getEditText().isEnabled()) {
                if (imagePath != null && !imagePath.equals("")) {
                    appendData2List(null, imagePath);
                    SendMessage("", new File(imagePath));
                }
                aq.id(R.id.person_msn_content).enabled(true);
            } else {
                // An empty input sends nothing. appendData2List must run before SendMessage
                // because SendMessage picks up mCurrentSendLetter.
                if (content != null && !content.equals("")) {
                    appendData2List(content, null);
                    SendMessage(content, null);
                    aq.id(R.id.person_msn_content).getEditText().getEditableText().clear();
                }
            }
            break;

        case R.id.person_msn_image_media:
            setPhoto();
            break;
        case R.id.person_msn_content:
            this.aq.id(R.id.person_msn_face).image(R.drawable.chatting_biaoqing_btn_selector);
            // Tapping the input hides the face panel and resets the face button icon.
            faceView.setVisiable(View.GONE, aq.id(R.id.person_msn_content).getView());
            break;
        case R.id.person_msn_face:
            // Toggles the face panel and swaps the button icon to match its state.
            if (findViewById(R.id.face_layout).getVisibility() == View.GONE) {
                ((ImageView) v).setImageResource(R.drawable.chatting_biaoqing_btn_reverse_selector);
                faceView.setVisiable(View.VISIBLE, aq.id(R.id.person_msn_content).getView());
            } else {
                ((ImageView) v).setImageResource(R.drawable.chatting_biaoqing_btn_selector);
                faceView.setVisiable(View.GONE, aq.id(R.id.person_msn_content).getView());
            }
            break;
        }
    }

    /**
     * The most recent local letter being sent or resent. SendMessage copies it into its callback
     * when the request starts.
     */
    private Privateletterbean mCurrentSendLetter;

    /**
     * Builds a local letter from the current user, marked pending with send status 1, appends it
     * and scrolls to it. Text passes through parseFases, and an image is stored as its local path
     * in the thumbnail field.
     */
    private void appendData2List(String content, String imagePath) {
        aq.id(R.id.person_message_progressbar_wrapper).getView().setVisibility(View.GONE); // 隐藏loading

        mCurrentSendLetter = new Privateletterbean();

        if (content != null && !content.equals(""))
            mCurrentSendLetter.setContent(parseFases(content));

        if (imagePath != null)
            mCurrentSendLetter.setThumb_img_url(imagePath);

        Member_id_info member_id_info = new Member_id_info();
        // GlobalVar.UserInfo.member_id must be a decimal integer string, or parseInt throws
        // NumberFormatException.
        member_id_info.setMember_id(Integer.parseInt(GlobalVar.UserInfo.member_id));
        member_id_info.setAvatar(GlobalVar.UserInfo.avatar);
        mCurrentSendLetter.setSender_member_id_info(member_id_info);
        mCurrentSendLetter.setSend_time(System.currentTimeMillis());
        mCurrentSendLetter.setSend_date(DateTools.getCurrentDateTime());
        mCurrentSendLetter.setSend_status(1);

        // For example, if the last letter was sent at 10:00 and this one at 10:31, the gap is
        // 1,860,000 ms, which is more than 1,800,000 ms, so the time is shown.
        if (dataslist.size() == 0
                || (mCurrentSendLetter.getSend_time() - dataslist.get(dataslist.size() - 1).getSend_time() > 30 * 60 * 1000)) { // 与上一条消息相隔超过半小时时显示时间
            mCurrentSendLetter.setIsshow(true);
        }

        dataslist.add(mCurrentSendLetter);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // With the header at list position 0, position size is the row of the last letter.
        privateletter_list.setSelection(dataslist.size());
    }

    /**
     * Offers three choices: 0 opens the gallery picker, 1 opens the camera, and any other choice
     * drops the chosen image and restores text mode. The gallery and camera both use SELECT_PIC,
     * and onActivityResult tells them apart by whether a Uri came back.
     */
    private void setPhoto() {
        final CharSequence[] items = { this.getString(R.string.person_dialog_item1), this.getString(R.string.person_dialog_item2),
        		 this.getString(R.string.person_dialog_item4) };

        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.person_dialog_item6).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // A null storage path shows a toast and leaves the dialog open.
                    if (ScardFold_Util.getSdcard_path("") == null)
                        Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
                    else {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, SELECT_PIC);
                    }
                } else if (item == 1) {
                    if (ScardFold_Util.getSdcard_path("") == null)
                        Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
                    else {
                        dialog.dismiss();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, SELECT_PIC);
                    }
                } else {
                    // Cancels image mode by clearing the path, enabling the input box and
                    // restoring the media button icon.
                    imagePath = null;
                    aq.id(R.id.person_msn_content).enabled(true);
                    aq.id(R.id.person_msn_image_media).image(R.drawable.type_select_btn_selector);
                    dialog.dismiss();
                }
            }
        }).create();

        dlg.show();
    }

    /**
     * Request code shared by the gallery pick and the camera capture.
     */
    private final int SELECT_PIC = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes, or a cancelled result, are ignored.
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC) {
            // A gallery pick returns a content Uri. The camera intent has no output Uri, so it
            // returns a small bitmap in the "data" extra instead.
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                // Reads the file path from the DATA column of the first row of the query.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imagePath = cursor.getString(columnIndex);

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Decodes only a reduced preview for the button. The full file at imagePath is
                // what gets sent.
                opt.inSampleSize = 5;
                Bitmap bt = BitmapFactory.decodeFile(imagePath, opt);
                aq.id(R.id.person_msn_image_media).getImageView().setImageBitmap(bt);
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                aq.id(R.id.person_msn_image_media).getImageView().setImageBitmap(bitmap);

                // create a File object for the parent directory
                File filedir = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake));
                // Uses a fixed file name, so each camera capture overwrites the previous one.
                String str = "pic_cake.jpg";
                // create a File object for the output file
                File file = new File(filedir, str);
                // now attach the OutputStream to the file object, instead of a String representation
                try {
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                    fout.close();
                    // imagePath changes only when the write succeeds. After an IOException it
                    // keeps its earlier value.
                    imagePath = file.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Puts the screen into image mode, which the send button checks.
            aq.id(R.id.person_msn_content).enabled(false);
        }
    }

    /**
     * Loads a page of up to 10 letters. Which id is non-empty picks the mode: both empty replaces
     * the list, only max_id appends the page at the end, and only min_id inserts it at the front
     * as older history. The mode is chosen again in the callback from the same two strings.
     */
    public void getDialogueList(final String max_id, String min_id, String relation_id, String to_member_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        // A non-empty relation_id takes precedence, and then to_member_id is not sent.
        if (relation_id != null && !relation_id.equals("")) {
            params.put("relation_id", relation_id);
        } else {
            params.put("to_member_id", to_member_id);
        }
        params.put("n", "10");
        params.put("max_id", max_id);
        params.put("min_id", min_id);

        aq.ajax(HttpAddress.CHAT, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                // The loading UI is reset and the send button enabled on every response, including
                // failures.
                aq.id(R.id.person_message_progressbar_wrapper).getView().setVisibility(View.GONE);
                ((TextView) headview.findViewById(R.id.person_message_listheader)).setText(R.string.person_message_history);
                headview.findViewById(R.id.person_message_list_progress).setVisibility(View.GONE);

                aq.id(R.id.person_msn_send).getView().setEnabled(true);

                // A null body is treated as a connection error.
                if (object_str == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject object;
                    try {
                        object = new JSONObject(object_str);
                    } catch (JSONException e) {
                        // If the body fails to parse, a second try skips its first character. If
                        // that also fails, the response is dropped without a message.
                        try {
                            object = new JSONObject(object_str.substring(1));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                    try {
                        if (object.getInt("code") == 0) {
                            Gson gson = new Gson();
                            if ((max_id.equals("")) && (min_id.equals(""))) {
                            	
                                // Assigns a new list object. The adapter is created below only
                                // when absent, using whichever list is current at that point.
                                dataslist = gson.fromJson(object.getString("data"), new TypeToken<List<Privateletterbean>>() {
                                }.getType());
                                // Adds the header only once, even if the first page is loaded
                                // again.
                                if (privateletter_list.getHeaderViewsCount() == 0)
                                    privateletter_list.addHeaderView(headview);
                                
                                // Reverses the server's order, so that index 0 serves as the
                                // oldest letter for min_id paging.
                                Collections.reverse(dataslist);
                            } else if (!max_id.equals("") && min_id.equals("")) {
                                if (dataslist != null) {
                                    List<Privateletterbean> moredata = gson.fromJson(object.getString("data"), new TypeToken<List<Privateletterbean>>() {
                                    }.getType());
                                    if (moredata.size() > 0) {
                                    	Collections.reverse(moredata);
                                        dataslist.addAll(moredata);
                                    }
                                }
                            } else if (max_id.equals("") && !min_id.equals("")) {
                                if (dataslist != null) {
                                    List<Privateletterbean> moredata = gson.fromJson(object.getString("data"), new TypeToken<List<Privateletterbean>>() {
                                    }.getType());
                                    if (moredata.size() > 0) {
                                    	Collections.reverse(moredata);
                                        // Older letters go before the current ones, and the list
                                        // scrolls to the top where the header is.
                                        dataslist.addAll(0, moredata);
                                        privateletter_list.setSelection(0);
                                    } else {
                                        Toast.makeText(getBaseContext(), R.string.person_message_no_history, Toast.LENGTH_SHORT).show();
                                        // An empty older page removes the header, so no further
                                        // history requests can be made.
                                        privateletter_list.removeHeaderView(headview);
                                    }
                                }
                            }

                            // Timestamps are measured from the last letter that showed its time,
                            // not from the previous letter. For example, letters at 10:00, 10:10,
                            // 10:45 and 10:50 flag 10:00 and 10:45. Flags are only ever set, never
                            // cleared, and the first letter is always flagged because the start
                            // value is 0.
                            long currentSendTime = 0;
                            for (Privateletterbean bean : dataslist) {
                                if (bean.getSend_time() - currentSendTime > 30 * 60 * 1000) {
                                    currentSendTime = bean.getSend_time();
                                    bean.setIsshow(true);
                                }
                            }

                            if (adapter == null) {
                                aq.id(R.id.person_msn_send).getView().setEnabled(true);
                                adapter = new PM_Adapter(PersonMessageAct.this, dataslist, mResendCallBack);
                                privateletter_list.setAdapter(adapter);
                            }

                            // The relation id of the first letter is used to mark the whole
                            // conversation read.
                            if (dataslist != null && dataslist.size() != 0) {
                                Privateletterbean letter = dataslist.get(0);
                                if (letter.getRelation_id() != null) {
                                    setMessageReaded(letter.getRelation_id());
                                }
                                
                                privateletter_list.setSelection(dataslist.size());
                            }          		
                            // Reached only after the adapter was created above, so it is not null
                            // here.
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-zero code is passed to ShowServiceMessage.
                            ShowServiceMessage.Show(context, object.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts one letter to the member in the Member_id extra. An image is sent as "imgFile" with a
     * fixed marker text as its content, and text is sent as is. The callback updates the letter
     * captured at the start with status 0 for sent or -1 for failed, and refreshes the list.
     */
    public void SendMessage(String content, File image) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(this));
        params.put("source", "3");
        params.put("to_member_id", getIntent().getStringExtra("Member_id"));

        if (image != null) {
            // getBitmapByFile's result is used without a null check, so the file must decode.
            Bitmap gallery_btm = ImageUtils.getBitmapByFile(image);
            int[] img_size = { gallery_btm.getWidth(), gallery_btm.getHeight() };
            // Only images wider than 440 pixels are resized, so a 440-pixel-wide image is sent
            // unchanged. The source and destination paths are the same, so the file is replaced in
            // place.
            if (img_size[0] > 440) {
                img_size = ImageUtils.scaleImageSize(img_size, 440);
                try {
                    ImageUtils.createImageThumbnail(this, image.getPath(), image.getPath(), img_size[0], 90);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            params.put("imgFile", image);
            params.put("content", "#" + this.getString(R.string.person_txt_1) + "#");
            debug("send Message " + this.getString(R.string.person_txt_2));
        } else {
            debug("send Message " + this.getString(R.string.person_txt_3));
            params.put("content", content);
        }

        // appendData2List or resend must set mCurrentSendLetter before this call, because this
        // reference is what the callback updates.
        final Privateletterbean sentLetter = mCurrentSendLetter;
        aq.ajax(HttpAddress.SEND_LETTER, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object_str, AjaxStatus status) {
                // The callback reports on the letter that was current when this send started.
                imagePath = null;
                aq.id(R.id.person_msn_image_media).image(R.drawable.type_select_btn_selector);

                if (object_str == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    // Status -1 marks the letter as failed, and the resend callback can send it
                    // again.
                    sentLetter.setSend_status(-1);
                } else {
                    Log.i(TAG, "send Letter = " + object_str);
                    JSONObject object;
                    try {
                        object = new JSONObject(object_str);
                    } catch (JSONException e) {
                        try {
                            object = new JSONObject(object_str.substring(1));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            sentLetter.setSend_status(-1);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            return;
                        }
                    }

                    try {
                        if (object.getInt("code") == 0) {
                            // Status 0 means sent, replacing the pending value 1.
                            sentLetter.setSend_status(0);
                            headview.findViewById(R.id.person_message_list_progress).setVisibility(View.GONE);
                        } else {
                            ShowServiceMessage.Show(context, object.getString("code"));
                            sentLetter.setSend_status(-1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        sentLetter.setSend_status(-1);
                    }
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    private static final String TAG = "zj";

    /**
     * Resends an existing list item in place instead of appending a new one. It marks the item
     * pending, then sends the local image if a thumbnail path is stored, or otherwise the stored
     * content. For the user's own letters that content is the parseFases result, not the typed
     * text.
     */
    PM_Adapter.ResendCallBack mResendCallBack = new PM_Adapter.ResendCallBack() {

        public void resend(int position) {
            mCurrentSendLetter = (Privateletterbean) adapter.getItem(position);
            mCurrentSendLetter.setSend_status(1);
            adapter.notifyDataSetChanged();
            if (mCurrentSendLetter.getThumb_img_url() != null && !mCurrentSendLetter.getThumb_img_url().equals("")) {
                SendMessage(null, new File(mCurrentSendLetter.getThumb_img_url()));
            } else {
                SendMessage(mCurrentSendLetter.getContent(), null);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackKey;// 判断是否是返回键监听
        // Back with the face panel open closes the panel and consumes the key. Any other key goes
        // to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && findViewById(R.id.face_layout).getVisibility() == View.VISIBLE) {
            isBackKey = true;
            aq.id(R.id.person_msn_face).image(R.drawable.pic_face);
            aq.id(R.id.face_layout).visibility(View.GONE);
        } else {
            isBackKey = super.onKeyDown(keyCode, event);
        }
        return isBackKey;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is null when onCreate skipped setup, so there is nothing to unregister then.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        ActivityManager.getInstant().removeActivity(this);
    }

    /**
     * Appends live pushes from the current conversation partner only. A non-empty content is
     * preferred over the file list, which is stored as the thumbnail. The letter gets no send
     * time, and unlike loaded pages its time flag is not computed.
     */
    private void registerPushReiceiver() {
        mReceiver = new PmPushReceiver();
        mReceiver.setReceiveCallBack(new PmPushReceiver.ReceiveCallBack() {
            @Override
            public void onReceiveCallBack(PmNotification pmNotification) {
                // getFrom_member_id is called on any non-null notification, so a null value there
                // would throw.
                if (pmNotification != null && pmNotification.getFrom_member_id().equals(mSenderId)) {
                    Privateletterbean letter = new Privateletterbean();

                    Member_id_info sender_member = new Member_id_info();
                    sender_member.setAvatar(mSenderAvatar);
                    // The sender id must be a decimal integer string, or parseInt throws.
                    sender_member.setMember_id(Integer.parseInt(pmNotification.getFrom_member_id()));

                    letter.setSender_member_id_info(sender_member);

                    if (pmNotification.getContent() != null && !pmNotification.getContent().equals("")) {
                        debug("pmNotification.getContent() != null");
                        letter.setContent(pmNotification.getContent());
                    } else if (pmNotification.getFile_list() != null && !pmNotification.getFile_list().equals("")) {
                        debug("pmNotification.getFile_list() != null = " + pmNotification.getFile_list());
                        letter.setThumb_img_url(pmNotification.getFile_list());
                    }
                    letter.setSend_date(pmNotification.getSend_date());
                    letter.setSender_member_id(pmNotification.getFrom_member_id());                   
                    dataslist.add(letter);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    privateletter_list.setSelection(dataslist.size());
                }

            }
        });

        // The receiver only gets broadcasts with this action string.
        IntentFilter filter = new IntentFilter("cn.com.pelrovio.projectk.service.PmPushReceiver");
        registerReceiver(mReceiver, filter);
    }

    void debug(String msg) {
        // Null messages are skipped.
        if (msg != null)
            Log.i(TAG, msg);
    }

    /**
     * Replaces each face token, a "/" followed by non-space characters and a space, with a short
     * code. The code is "a" plus the index of a matching expressionImgNames1 entry, or "b" plus
     * the index of a matching expressionImgNames2 entry. For example, if expressionImgNames1[3]
     * occurs inside "/xyz ", every occurrence of "/xyz " including its trailing space becomes
     * "a3".
     */
    private String parseFases(String content) {
        Pattern pattern = Pattern.compile("/([^ ]+?) ");
        Matcher match = pattern.matcher(content);
        // The matcher keeps scanning the original text while content is rewritten, and replace
        // changes every copy of a matched token at once.
        while (match.find()) {
            String text = match.group();
            int TAG = 0;
            // The sentinel 10000 with TAG 0 leaves a token unchanged when no name matches, as long
            // as expressionImgs1 has 10000 or fewer entries.
            int index = 10000;
            for (int i = 0; i < Expressions.expressionImgNames1.length; i++) {
                if (text.contains(Expressions.expressionImgNames1[i])) {
                    index = i;
                    TAG = 0;
                }

            }
            // Runs after the first loop, so the last matching name wins, and any match in the
            // second list overrides one in the first.
            for (int i = 0; i < Expressions.expressionImgNames2.length; i++) {
                if (text.contains(Expressions.expressionImgNames2[i])) {
                    index = i;
                    TAG = 1;
                }

            }
            if (TAG == 1) {
                // The length check keeps an index from the names list from going past the matching
                // image list.
                if (Expressions.expressionImgs2.length > index) {
                    content = content.replace(text, "b" + index);
                }
            } else if (TAG == 0) {
                if (Expressions.expressionImgs1.length > index) {
                    content = content.replace(text, "a" + index);
                }
            }
        }
        return content;
    }
}
