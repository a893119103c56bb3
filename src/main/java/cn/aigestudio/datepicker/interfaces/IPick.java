package cn.aigestudio.datepicker.interfaces;

/**
 * 日期选择器视图的操作接口
 */
public interface IPick {
    /**
     * 是否显示农历
     *
     * @param isLunar 是否显示农历
     */
    public void isLunarDisplay(boolean isLunar);

    /**
     * 单选模式
     *
     * @param isSingle 是否为单选模式
     */
    public void isSingleSelectModel(boolean isSingle);

    /**
     * 设置背景色
     *
     * @param colorBg 背景色
     */
    public void setColor(int colorBg);

    /**
     * 设置选中日期回调接口
     *
     * @param onDateSelected 选中日期时的回调
     */
    public void setOnDateSelected(OnDateSelected onDateSelected);
}
