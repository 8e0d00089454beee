/*
 * Renders each reply of a question as a list row showing avatar, name, rich-text content, praise
 * and reply counts and date, with a header on the first row giving the total number of rows. The
 * adapter keeps the caller's list by reference, so any change the host makes to it shows after
 * notifyDataSetChanged. When type is 0x100 the praise and reply buttons are live. Praise flips the
 * bean at once, posts to the praise endpoint and flips it back if the server returns a non-zero
 * code. Reply opens QNewORCommentAct in comment mode through startActivityForResult with request
 * code 2, so the hosting Activity receives the new comment.
 */
package cn.com.pelrovio.projectk.act.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QCommentAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionBean> listDatas;
    /**
     * 0x100 selects interactive mode and the question_txt_4 header label; any other value uses
     * question_txt_5 and hides both buttons.
     */
    private int type = 0;

    public QCommentAdapter(Context context, int q_type, List<QuestionBean> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
        this.type = q_type;
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every conditional view property below is set in both branches;
            // otherwise a reused row would keep the previous row's state.
            convertView = LayoutInflater.from(context).inflate(R.layout.question_detial_comment_item, null);
        }
        AQuery aq = new AQuery(convertView);
        QuestionBean question = (QuestionBean) getItem(position);
        String avator = question.getAvatar();
        // Only row 0 shows the header, and it is set to GONE elsewhere in case a recycled row had
        // shown it; with 5 replies the header reads "<label> : 5".
        if (position == 0) {
            aq.id(R.id.txt_commentnum).visibility(View.VISIBLE);
            if (type == 0x100)
                aq.id(R.id.txt_commentnum).text(context.getString(R.string.question_txt_4) + " : " + listDatas.size());
            else {
                aq.id(R.id.txt_commentnum).text(context.getString(R.string.question_txt_5) + " : " + listDatas.size());
            }
        } else {
            aq.id(R.id.txt_commentnum).visibility(View.GONE);
        }
        // Relative avatar paths get the server base address prepended; the "http" test also
        // matches https. getAvatar() must not return null, since startsWith is called on it.
        if (!avator.startsWith("http")) {
            avator = HttpAddress.GL_ADDRESS + avator;
        }
        // AQuery arguments are memory cache, file cache, a target width of 60 and the default
        // avatar as the fallback drawable.
        aq.id(R.id.img_avator).image(avator, true, true, 60, R.drawable.user_default_avator);
        aq.id(R.id.txt_name).text(question.getMember_name());
        aq.id(R.id.txt_content).text(RichtextParse.formatContentNoClick(question.getContent(), context));
        // The + "" turns the int into text; an int passed to text() would be treated as a string
        // resource id.
        aq.id(R.id.txt_praisenum).text(question.getCommendnum() + "");
        aq.id(R.id.txt_replynum).text(question.getReply_num() + "");
        aq.id(R.id.txt_date).text(question.getCreate_datetime());
        // Listeners are reattached on every bind, so a recycled row always captures its current
        // position.
        if (type == 0x100) {
            setOnclickListener(aq, position);
        } else {
            aq.id(R.id.bt_praise).visibility(View.GONE);
            aq.id(R.id.bt_reply).visibility(View.GONE);
        }
        return convertView;
    }

    private void setOnclickListener(AQuery aq, final int position) {

        aq.id(R.id.bt_praise).clicked(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The button stays disabled until the callback runs, so a double tap cannot send
                // two overlapping toggles.
                v.setClickable(false);
                QuestionBean bean = listDatas.get(position);
                // Optimistic toggle: an unpraised reply with 3 praises becomes praised with 4;
                // tapping again goes back to 3.
                if (bean.getIs_commend() == 0) {
                    bean.setIs_commend(1);
                    bean.setCommendnum(bean.getCommendnum() + 1);
                } else {
                    bean.setIs_commend(0);
                    bean.setCommendnum(bean.getCommendnum() - 1);
                }
                // Redraws before the server answers, so the new count shows at once.
                notifyDataSetChanged();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("token", Login_util.getInstance().getToken(context));
                params.put("source", "3");
                params.put("version", "21");
                // The request names only the reply; it carries no like or unlike flag.
                params.put("reply_id", listDatas.get(position).getReply_id());
                AQuery httpAq = new AQuery(v);
                httpAq.ajax(HttpAddress.QUESTION_PRAISE, params, String.class, new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object_str, AjaxStatus status) {
                        // The bean is read again by the captured position when the response
                        // arrives.
                        QuestionBean bean = listDatas.get(position);
                        // Re-enabled in every outcome, including failure.
                        v.setClickable(true);
                        // A null body means the request failed; the optimistic change is kept and
                        // only a toast is shown.
                        if (object_str == null) {
                            Toast.makeText(context, R.string.error_connect, Toast.LENGTH_SHORT).show();
                        } else {
                            // A leading byte-order mark (U+FEFF) would make JSONObject fail to
                            // parse, so it is stripped first.
                            String s = object_str.replace("\ufeff", "");
                            JSONObject json_obj;
                            try {
                                json_obj = new JSONObject(s);
                                // Any non-zero code reverts the change by applying the same flip
                                // again, so a count raised to 4 returns to 3.
                                if (json_obj.getInt("code") != 0) {
                                    // server rejected the change: undo the optimistic toggle
                                    if (bean.getIs_commend() == 0) {
                                        bean.setIs_commend(1);
                                        bean.setCommendnum(bean.getCommendnum() + 1);
                                    } else {
                                        bean.setIs_commend(0);
                                        bean.setCommendnum(bean.getCommendnum() - 1);
                                    }
                                    ShowServiceMessage.Show(context, json_obj.getString("code"));
                                }
                            } catch (Exception e) {
                                // Malformed JSON or a missing "code" is only logged, and the
                                // optimistic change stays.
                                e.printStackTrace();
                            }
                        }
                        // Redraws in all cases so a revert, if any, becomes visible.
                        notifyDataSetChanged();
                    }
                });
            }
        });

        aq.id(R.id.bt_reply).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Context must be an Activity, since it is cast for startActivityForResult. The
                // extras give the question, the reply being answered (sent on as parent_id), the
                // row position to return and the name used in the editor title.
                Intent intent = new Intent();
                intent.setClass(context, QNewORCommentAct.class);
                intent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_COMMENT);
                intent.putExtra("question_id", listDatas.get(position).getQuestion_id());
                intent.putExtra("reply_id", listDatas.get(position).getReply_id());
                intent.putExtra("position", position);
                intent.putExtra("member_name", listDatas.get(position).getMember_name());
                ((Activity) context).startActivityForResult(intent, 2);
            }
        });
    }


}
