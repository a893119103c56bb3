package cn.aigestudio.datepicker.interfaces;

import java.util.List;

/**
 * 日期选择回调
 */
public interface OnDateSelected {
    /**
     * @param date the selected dates as "yyyy-MM-dd", in order
     */
    void selected(List<String> date);
}
