package cn.com.pelrovio.projectk.pubv.clender;

/**
 * 日历的点击/翻月回调：由 Caldroid 库（com.roomorama.caldroid）实现。
 */
public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
