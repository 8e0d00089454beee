/*
 * Backs the external-contact list. Each row shows a contact's avatar, name and company, a dial
 * button for the mobile number, and a letter heading when the row starts a new sort-letter
 * section. The section helpers compare each contact's sort letter, so the list must already be
 * ordered by sort letter for each heading to appear once. updateListView swaps in a new list,
 * which the fragment does when filtering.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class ContactExternalAdapter extends BaseAdapter {

    private Context mContext;
    private ImageOptions options = new ImageOptions();
    private List<NewContact> mContacts;

    public ContactExternalAdapter(Context mContext, List<NewContact> mContacts) {
        this.mContext = mContext;
        this.mContacts = mContacts;
        // Avatars get rounded corners with radius 10, are cached in memory and on disk, and fall
        // back to the default avatar drawable when no image loads.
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
        // Ids are just positions, so they change whenever a filtered list is swapped in.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {


            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_external_item, null);
        }

        // A fresh AQuery on each call binds the lookups below to this row's view, whether recycled
        // or new.
        final AQuery aq = new AQuery(convertView);
        final NewContact member = getItem(position);


        String avator = member.getAvatar();
        // Relative avatar paths get the server address prefix; null, empty or http-prefixed values
        // pass through unchanged.
        if (avator != null && !avator.equals("") && !avator.startsWith("http")) {
            avator = HttpAddress.GL_ADDRESS + avator;
        }
        aq.id(R.id.contact_org_addapter_image).image(avator, options);
        aq.id(R.id.contact_org_addapter_name).text(member.getMember_name());
        aq.id(R.id.contact_org_addapter_position).text(member.getCompany_name());

        final String phoneNum = member.getMobile();
        ImageButton phone_b = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_phone);
        ImageButton b = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_message);
        // The listener is replaced on every bind, so a recycled row dials the number of the
        // contact it now shows. ACTION_DIAL opens the dialer with the number filled in rather than
        // placing the call.
        phone_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + phoneNum));
                mContext.startActivity(intent);
            }
        });
        // With sort letters A, A, B, row 2 has section 'B', whose first row is 2, so its heading
        // shows. Row 1 has section 'A', whose first row is 0, so its heading is hidden.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            aq.id(R.id.catalog).visibility(View.VISIBLE);
            aq.id(R.id.catalog).text(member.getSortLetters());
        } else {
            aq.id(R.id.catalog).visibility(View.GONE);
        }

        return convertView;
    }

    public void updateListView(List<NewContact> list) {
        this.mContacts = list;
        notifyDataSetChanged();
    }

    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, for example 66 for 'B'; every
        // contact needs a non-empty sort letter here.
        return mContacts.get(position).getSortLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        // Linear scan for the first contact whose upper-cased first sort character equals the
        // given code. Returns -1 when no row matches, for example a side-bar letter with no
        // contacts.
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
