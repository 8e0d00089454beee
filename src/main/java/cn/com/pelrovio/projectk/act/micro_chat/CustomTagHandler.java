/*
 * Html.TagHandler that replaces each <kk> element in parsed HTML with display text. The opening
 * tag does nothing. On the closing tag, the handler takes the last {...} in the text built so far,
 * parses it with Gson as a Chat_bean, and replaces it according to its type. Type 4 becomes an
 * emoticon code taken from the identifier's file name. Other types become the bean's text, covered
 * by a clickable GameSpan. The brace positions are kept in the two fields while the replacement is
 * made.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.pelrovio.projectk.domain.Chat_bean;

import com.google.gson.Gson;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler {
    private int startIndex = 0;
    private int stopIndex = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("kk")) {
            if (opening) {
                startGame(tag, output, xmlReader);
            } else {
                endGame(tag, output, xmlReader);
            }
        }
    }

    public void startGame(String tag, Editable output, XMLReader xmlReader) {

    }

    public void endGame(String tag, Editable output, XMLReader xmlReader) {
        // This assumes the element's JSON is the last braced text in output. If no "{" is found,
        // substring throws. The catch below then leaves output untouched.
        startIndex = output.toString().lastIndexOf("{");
        stopIndex = output.toString().lastIndexOf("}") + 1;
        Gson gson = new Gson();
        String substr = output.toString().substring(startIndex, stopIndex);
        try {
            Chat_bean chat = gson.fromJson(substr, Chat_bean.class);
            if (chat.getType() == 4) {
                if (chat.getIdentifier() != null && !chat.getIdentifier().equals("")) {
                    String sub = chat.getIdentifier();

                    if (sub.contains("qq")) {
                        // The file name lies between the last '/' and the last '.'. Example:
                        // ".../012.png" gives "012", then "12" after dropping one zero, then 11,
                        // so the text becomes "b11".
                        String qqface = sub.substring(sub.lastIndexOf("/") + 1, sub.lastIndexOf("."));
                        // strip leading zeros only
                        if (qqface.startsWith("00")) {
                            qqface = qqface.substring(2);
                        } else if (qqface.startsWith("0")) {
                            qqface = qqface.substring(1);
                        }
                        qqface = (Integer.valueOf(qqface) - 1) + "";
                        output.replace(startIndex, stopIndex, "b" + qqface);
                    } else {
                        // Identifiers without "qq" are replaced by their bare file name, with no
                        // prefix and no offset.
                        output.replace(startIndex, stopIndex, sub.substring(sub.lastIndexOf("/") + 1, sub.lastIndexOf(".")));
                    }
                }
            } else {
                int spanStart = startIndex;
                if (chat.getType() == 2) {
                    if (chat.getText().startsWith("@") || chat.getText().startsWith("#")) {
                        // Mentions starting with "@" or "#" record the trimmed name without its
                        // prefix, mapped to the identifier, in the static USER_IDS map of
                        // Micro_chatAct.
                        Micro_chatAct.USER_IDS.put(chat.getText().substring(1).trim(), chat.getIdentifier());
                        output.replace(startIndex, stopIndex, chat.getText());
                    } else {
                        output.replace(startIndex, stopIndex, "<url>" + chat.getText() + "</url>");
                        // The span must skip the "<url>" marker. Example: text "abc" placed at 10
                        // becomes "<url>abc</url>" with a span over 15 to 18.
                        spanStart = startIndex + "<url>".length();
                    }

                } else {
                    output.replace(startIndex, stopIndex, chat.getText());
                }
                output.setSpan(new GameSpan(chat), spanStart, spanStart + chat.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clicking the span only prints the chat text to standard output.
     */
    private class GameSpan extends ClickableSpan implements View.OnClickListener {
        Chat_bean chat;

        GameSpan(Chat_bean chat) {
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            System.out.println(chat.getText());
        }
    }
}
