package cn.com.pelrovio.projectk.act.contacts;

import cn.com.pelrovio.projectk.act.contactHome.ContactsContactlActivity;

/**
 * 通讯录里的人员搜索: 即全体成员列表及其搜索框 (ContactsContactlActivity)。
 */
public class Organization_serchAct extends ContactsContactlActivity {
}
