package cn.com.pelrovio.projectk.act.contacts;

import cn.com.pelrovio.projectk.act.init.UserSelectAct;

/**
 * 手机通讯录: 即按拼音排序、可勾选的手机联系人列表 (UserSelectAct, 不带 updatedMembers 打开)。
 */
public class PhoneContactActivity extends UserSelectAct {
}
