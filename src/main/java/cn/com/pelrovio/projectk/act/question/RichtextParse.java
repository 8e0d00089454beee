/*
 * Colours each @mention in a text with one fixed colour. A mention is an @ followed by non-space
 * characters up to a colon (ASCII or full-width) or a whitespace character. Text between # marks
 * is matched but left unstyled.
 */
package cn.com.pelrovio.projectk.act.question;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichtextParse {
    public static SpannableString parse(CharSequence content) {
        SpannableString sp = new SpannableString(content);
        Pattern p = Pattern.compile("@[^\\s:：]+[:：\\s]|#([^\\#|.]+)#");
        Matcher m = p.matcher(sp);
        while (m.find()) {
            if (m.group().startsWith("@"))
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4ab8f3")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
}
