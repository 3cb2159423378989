// Stand-in for the picker library's field set (com.jzxiang.pickerview.data.Type), which is not served here.
// Only the two sets the app asks for: a date, or a date with hour and minute.
package com.jzxiang.pickerview.data;

public enum Type {
    // 年月日时分
    ALL,
    // 年月日
    YEAR_MONTH_DAY
}
