// Small working replacement for the segmented control widget library (not served): a row of
// segments, one selected at a time. The segments are the child views given in the layout.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl extends LinearLayout {
    /**
     * The colours are fixed here. None of the library's styling attributes in the layout are read,
     * since the attrs go only to LinearLayout.
     */
    private static final int SELECTED_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    private final List<OnSegmentSelectedListener> onSegmentSelectedListeners = new ArrayList<>();
    private final List<SegmentViewHolder> segments = new ArrayList<>();
    private int lastSelectedAbsolutePosition = -1;

    public SegmentedControl(Context context) {
        super(context);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < getChildCount(); i++) {
            final SegmentViewHolder segment = new SegmentViewHolder(getChildAt(i), i);
            segments.add(segment);
            segment.getSegmentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSegment(segment.getAbsolutePosition());
                }
            });
        }
        paint();
    }

    /** Selects the segment at the position and tells the listeners (reselected if it already was). */
    public void setSelectedSegment(int absolutePosition) {
        boolean reselected = absolutePosition == lastSelectedAbsolutePosition;
        lastSelectedAbsolutePosition = absolutePosition;
        paint();
        for (OnSegmentSelectedListener listener : new ArrayList<>(onSegmentSelectedListeners)) {
            listener.onSegmentSelected(segments.get(absolutePosition), true, reselected);
        }
    }

    public int getLastSelectedAbsolutePosition() {
        return lastSelectedAbsolutePosition;
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        onSegmentSelectedListeners.add(listener);
    }

    private void paint() {
        for (SegmentViewHolder segment : segments) {
            boolean selected = segment.getAbsolutePosition() == lastSelectedAbsolutePosition;
            View view = segment.getSegmentView();
            view.setSelected(selected);
            view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
            }
        }
    }
}
