/*
 * Contract between the date picker views and their host: year range, selected day, listener
 * registration, and callbacks for day and year picks and vibration.
 */
package cn.com.pelrovio.projectk.act.schedule;

interface DatePickerController {

    /**
     * Which day starts each week, as the implementation encodes it.
     */
    public int getFirstDayOfWeek();
    /**
     * 获取最小年份
     */
    public int getMinYear();
    /**
     * 获取最大年份
     */
    public int getMaxYear();
    /**
     * 获取当前选中days
     */
    public SimpleMonthAdapter.CalendarDay getSelectedDay();
    /**
     * 注册监听接口
     */
    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);
    /**
     * 选择天的回调
     */
    public void onDayOfMonthSelected(int year, int month, int day);
    /**
     * Year counterpart of onDayOfMonthSelected.
     */
    public void onYearSelected(int year);
    /**
     *震动
     */
    public void tryVibrate();
}
