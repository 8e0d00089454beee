/*
 * Collects what the user has checked on a member-selection screen into one set of SortModel
 * entries. getSelectDatas picks a gathering routine by the exact runtime class name. That routine
 * reads one of the protected lists, which subclasses are expected to fill, and adds the checked
 * items to mSelectMembers. Departments, groups and external contacts are converted and tagged with
 * type 1, 2 and 3; people from members are added unchanged.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.support.v4.app.Fragment;

import cn.com.pelrovio.projectk.act.contacts.NewContact;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectBaseFragment extends Fragment {

    protected List<DepartBean> mDepartments = new ArrayList<DepartBean>();

    protected List<GroupBean> mGroups = new ArrayList<GroupBean>();

    protected List<NewContact> mContacts = new ArrayList<NewContact>();


    /**
     * Shared result set that every gathering method adds to. Nothing in this class empties it, so
     * a second call returns the earlier entries plus any new ones.
     */
    protected HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();

    protected ArrayList<SortModel> members = new ArrayList<SortModel>();


    public HashSet<SortModel> getSelectDatas() {
        // The names are compared as exact fully qualified strings. Any other class, including a
        // subclass of one of these four, matches no branch and gets the set back unchanged.
        if (this.getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.AllPeopleFragment")) {
            this.getPeople();
        } else if (this.getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.DepartmentFragment")) {
            this.getDepartmentDatas(mDepartments);
        } else if (this.getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.GroupFragment")) {
            this.getGroupDatas();
        } else if (this.getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.SelectContackExternalFragment")) {
            this.getExternalContactData();
        }
        return mSelectMembers;
    }

    public void getPeople() {
        for (SortModel bean : members) {
            if (bean.getIsSelected()) {
                mSelectMembers.add(bean);
            }
        }
    }

    /**
     * Walks the department tree depth-first. A checked department is added as a single entry and
     * its children are not visited. An unchecked department is searched further only when it is
     * collapsed and has children. Example: unchecked collapsed A with checked child B and
     * unchecked child C yields one entry, for B. The same set is returned from every level of the
     * recursion.
     */
    public HashSet<SortModel> getDepartmentDatas(List<DepartBean> listdata) {
        for (DepartBean bean : listdata) {
            if (bean.isChecked()) {
                SortModel sortbean = new SortModel();
                // Appending "" turns the id into the String that SortModel stores.
                sortbean.setDepartment_id(bean.getDepartment_id() + "");
                sortbean.setDepartment_name(bean.getDepartment_name());
                sortbean.setType(1);
                mSelectMembers.add(sortbean);
            } else {
                if (!bean.isExpanbled && bean.getChilds() != null && bean.getChilds().size() > 0) {
                    this.getDepartmentDatas(bean.getChilds());
                }
            }
        }
        return mSelectMembers;
    }

    public void getGroupDatas() {
        for (GroupBean bean : mGroups) {
            if (bean.isChecked()) {
                SortModel sortbean = new SortModel();
                sortbean.setGroup_id(bean.getGroup_id() + "");
                sortbean.setGroup_name(bean.getGroup_name());
                sortbean.setType(2);
                mSelectMembers.add(sortbean);
            }
        }
    }

    public void getExternalContactData() {
        for (NewContact bean : mContacts) {
            if (bean.isSeleced()) {
                SortModel sortModel = new SortModel();
                // External contacts are marked with setUserful(true) and keep both member and
                // company ids, which are converted to strings.
                sortModel.setUserful(true);
                sortModel.setMember_id(String.valueOf(bean.getMember_id()));
                sortModel.setMember_name(bean.getMember_name());
                sortModel.setCompany_id(String.valueOf(bean.getCompany_id()));
                sortModel.setCompany_name(bean.getCompany_name());
                sortModel.setType(3);
                mSelectMembers.add(sortModel);
            }
        }
    }

}
