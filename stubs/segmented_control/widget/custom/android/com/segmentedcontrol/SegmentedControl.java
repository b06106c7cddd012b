// Skeleton: filled by the issue "Screen mirroring".
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl extends LinearLayout {
    private final List<OnSegmentSelectedListener> onSegmentSelectedListeners = new ArrayList<>();
    private int lastSelectedAbsolutePosition = -1;

    public SegmentedControl(Context context) {
        super(context);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedSegment(int absolutePosition) {
        lastSelectedAbsolutePosition = absolutePosition;
    }

    public int getLastSelectedAbsolutePosition() {
        return lastSelectedAbsolutePosition;
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        onSegmentSelectedListeners.add(listener);
    }
}
