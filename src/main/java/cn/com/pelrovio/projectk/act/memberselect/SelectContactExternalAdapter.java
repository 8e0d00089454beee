/*
 * List adapter that shows external contacts with an avatar, a name, a letter header and a
 * checkbox. getView reuses convertView and rebinds every field through AQuery on each call. The
 * header is shown only on the first row of each group of rows sharing a first sort letter.
 * getSectionForPosition and getPositionForSection find that row.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.NewContact;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class SelectContactExternalAdapter extends BaseAdapter {

    private List<NewContact> mContacts;

    private Context mContext;

    /**
     * Rounded corners of 10, memory and file caching, and the default avatar drawable shown when
     * an image cannot be loaded.
     */
    private ImageOptions options = new ImageOptions();

    private boolean isMultiChoice = false;

    public SelectContactExternalAdapter(Context mContext, List<NewContact> mContacts, boolean isMultiChoice) {
        this.isMultiChoice = isMultiChoice;
        this.mContext = mContext;
        this.mContacts = mContacts;
        options.round = 10;
        options.memCache = true;
        options.fileCache = true;
        options.fallback = R.drawable.user_default_avator;
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public NewContact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_contact_external_item, null);
        }
        AQuery aq = new AQuery(convertView);
        // In single-choice mode the checkbox is hidden first. The selection block further down
        // sets its visibility again from the contact's selected state.
        if(!isMultiChoice){
        	aq.id(R.id.checkbox).visibility(View.GONE);
        }
        NewContact member = this.getItem(position);
        String avator = member.getAvatar();
        // Relative avatar paths get the server base address prepended. Null, empty and
        // http-prefixed values pass through unchanged.
        if (avator != null && !avator.equals("") && !avator.startsWith("http")) {
            avator = HttpAddress.GL_ADDRESS + avator;
        }
        aq.id(R.id.contact_org_addapter_image).image(avator, options);
        aq.id(R.id.contact_org_addapter_name).text(member.getMember_name());
        // Example: with sort letters "A", "A", "B", rows 0 and 2 show a header and row 1 hides it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            aq.id(R.id.catalog).visibility(View.VISIBLE).text(member.getSortLetters());
        } else {
            aq.id(R.id.catalog).visibility(View.GONE);
        }
        if (!member.isSeleced()) {
            aq.id(R.id.checkbox).visibility(View.GONE);
        } else {
            aq.id(R.id.checkbox).visibility(View.VISIBLE);
        }
        aq.id(R.id.checkbox).getCheckBox().setChecked(member.isSeleced());
        return convertView;
    }


    public void updateListView(List<NewContact> list) {
        // Keeps the given list reference and redraws. Later changes to that list appear on the
        // next redraw.
        this.mContacts = list;
        notifyDataSetChanged();
    }

    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, for example 65 for "A". An empty
        // sortLetters string throws here.
        return mContacts.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased first letter equals the section code.
     * Returns -1 when no row matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mContacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
