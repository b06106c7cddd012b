// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse.listener;

public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}
