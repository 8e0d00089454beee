/*
 * Turns a set of selected SortModel entries into a row of chip images in a TextView, one chip per
 * entry. Each chip can remove its entry when tapped. Each entry becomes a tab-wrapped label. A
 * regex finds every label, and an ImageSpan covers its range with a bitmap that getRecieverbg
 * draws from a throwaway TextView. A tap removes the entry from the caller's set and rebuilds the
 * whole row by calling the same method again, so the set passed in is shared and changed in place.
 * PaseNameList1 follows the same flow with bare labels and also stores the set in a map, keyed
 * from the view's parent.
 */
package cn.com.pelrovio.projectk.act.email;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichText_Namelist {
    /**
     * Fills tv with the chips and returns the same SpannableString it set. Entries whose type is
     * not 0 to 3 add no label. A HashSet has no fixed iteration order, so chip order can change
     * between rebuilds.
     */
    public static SpannableString PaseNameList(final TextView tv, final HashSet<SortModel> mSelectMembers, boolean isNeedClick) {
        StringBuffer strBuffer = new StringBuffer();
        for (SortModel bean : mSelectMembers) {
            if (bean.getType() == 0 || bean.getType() == 3) {
                // Each label sits between two tabs; names A and Bc give "\tA\t\tBc\t". Types 0 and
                // 3 both show the member name.
                strBuffer.append("\t" + bean.getMember_name() + "\t");
            } else if (bean.getType() == 1) {
                // The localized department word is appended in brackets, and onClick rebuilds this
                // exact text to find the entry again.
                strBuffer.append("\t" + bean.getDepartment_name() + "(" + BaseApplication.getInstance().getString(R.string.person_department)+ ")\t");
            } else if (bean.getType() == 2) {
                strBuffer.append("\t" + bean.getGroup_name() + "(" +BaseApplication.getInstance().getString(R.string.group) + ")\t");
            }
        }

        SpannableString spannableString = new SpannableString(strBuffer.toString());
        // Lazily matches a run of non-tab characters up to the next tab, so each match is one
        // label plus its closing tab. In "\tA\t\tBc\t" the finds are "A\t" at 1..3 and "Bc\t" at
        // 4..7. An empty name gives "\t\t", which has no match and so gets no chip.
        Pattern pattern = Pattern.compile("([^\t]+?)\t");
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {

            final String match = matcher.group();
            // A TextView styled as a chip renders the label off screen; it is never attached to a
            // layout.
            final TextView txt = new TextView(tv.getContext());
            txt.setText(match);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(14);
            txt.setTextColor(Color.parseColor("#333333"));
            txt.setBackgroundResource(R.drawable.email_reciever_bg);
            Bitmap bt = getRecieverbg(txt);
            ImageSpan localImageSpan = new ImageSpan(tv.getContext(), bt, ImageSpan.ALIGN_BOTTOM);

            // start()-1 takes in the opening tab, so the image replaces the whole "\tlabel\t" run,
            // for example 0..3 for "\tA\t".
            spannableString.setSpan(localImageSpan, matcher.start() - 1, matcher.end(), 0);

            // A second image, drawn from a TextView holding one space, is set over the closing tab
            // alone, inside the chip's range.
            TextView txts = new TextView(tv.getContext());
            txts.setText(" ");
            Bitmap bts = getRecieverbg(txts);
            ImageSpan localImageSpans = new ImageSpan(tv.getContext(), bts, ImageSpan.ALIGN_BOTTOM);

            spannableString.setSpan(localImageSpans, matcher.end() - 1, matcher.end(), 0);
            if (isNeedClick) {
                // The click span covers the same range as the chip image, so tapping the chip
                // fires onClick.
                spannableString.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        // A label must equal the entry's whole label, so a short name does not
                        // match a longer one. If nothing matches, remove(null) leaves the set
                        // unchanged.
                        SortModel clickBean = null;
                        // When several entries share a label, the last one the loop reaches wins,
                        // so each tap removes only one of them.
                        for (SortModel bean : mSelectMembers) {
                            if (bean.getType() == 0) {
                                if (match.trim().equals(bean.getMember_name())) {
                                    clickBean = bean;
                                }
                            } else if (bean.getType() == 1) {
                                // The match includes the "(department)" suffix, as the label
                                // was written above.
                                if (match.trim().equals(bean.getDepartment_name() + "(" + BaseApplication.getInstance().getString(R.string.person_department) + ")")) {
                                    clickBean = bean;
                                }
                            } else if (bean.getType() == 2) {
                                if (match.trim().equals(bean.getGroup_name() + "(" + BaseApplication.getInstance().getString(R.string.group) + ")")) {
                                    clickBean = bean;
                                }
                            }

                        }
                        // The removal changes the caller's set in place before the rebuild, so the
                        // caller sees it too.
                        mSelectMembers.remove(clickBean);
                        // Rebuilding replaces tv's text and spans, and the new click spans are
                        // bound to the smaller set.
                        PaseNameList(tv, mSelectMembers,true);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // super applies the link colour to the paint; only the underline is then
                        // turned off.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start() - 1, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        tv.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, so taps
        // would do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return spannableString;
    }
    
    /**
     * Same flow as PaseNameList, with four differences: labels carry no type suffix, text is
     * smaller, chips align to the baseline, and no spacer image is added. After building, and
     * again after every tap, the set is put into hashmap under tv.getParent().toString(). tv must
     * therefore already have a parent when this is called.
     */
    public static SpannableString PaseNameList1(final TextView tv, final HashSet<SortModel> mSelectMembers, boolean isNeedClick,final HashMap<String,Object> hashmap) {
        StringBuffer strBuffer = new StringBuffer();
        for (SortModel bean : mSelectMembers) {
            if (bean.getType() == 0 || bean.getType() == 3) {
                strBuffer.append("\t" + bean.getMember_name() + "\t");
            } else if (bean.getType() == 1) {
                strBuffer.append("\t" + bean.getDepartment_name() + "\t");
            } else if (bean.getType() == 2) {
                strBuffer.append("\t" + bean.getGroup_name() + "\t");
            }
        }

        SpannableString spannableString = new SpannableString(strBuffer.toString());
        Pattern pattern = Pattern.compile("([^\t]+?)\t");
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {

            final String match = matcher.group();
            final TextView txt = new TextView(tv.getContext());
            txt.setText(match);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(10);
            txt.setTextColor(Color.parseColor("#333333"));
            txt.setBackgroundResource(R.drawable.email_reciever_bg);
            Bitmap bt = getRecieverbg(txt);
            ImageSpan localImageSpan = new ImageSpan(tv.getContext(), bt, ImageSpan.ALIGN_BASELINE);

            spannableString.setSpan(localImageSpan, matcher.start() - 1, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            if (isNeedClick) {
                spannableString.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        SortModel clickBean = null;
                        for (SortModel bean : mSelectMembers) {
                            if (bean.getType() == 0) {
                                if (match.trim().equals(bean.getMember_name())) {
                                    clickBean = bean;
                                }
                            } else if (bean.getType() == 1) {
                                // Department and group labels are compared with no suffix. A
                                // department, a group and a member with the same name therefore
                                // share one label, and the last entry iterated wins.
                                if (match.trim().equals(bean.getDepartment_name())) {
                                    clickBean = bean;
                                }
                            } else if (bean.getType() == 2) {
                                if (match.trim().equals(bean.getGroup_name())) {
                                    clickBean = bean;
                                }
                            }

                        }
                        mSelectMembers.remove(clickBean);
                        // The map entry is written here before the rebuild, and the rebuild writes
                        // it again under the same key.
                        hashmap.put(tv.getParent().toString(),mSelectMembers);
                        PaseNameList1(tv, mSelectMembers,true,hashmap);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start() - 1, matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        tv.setText(spannableString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        hashmap.put(tv.getParent().toString(),mSelectMembers);
        return spannableString;
    }

    /**
     * Renders a view to a bitmap without showing it. Measuring with UNSPECIFIED lets the view take
     * its natural size from its text and background. layout then gives it those bounds at the
     * origin, and the drawing cache is drawn at that size.
     */
    private static Bitmap getRecieverbg(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        return bitmap;
    }
}
