// Small working replacement for the segmented control widget library (not served): one segment
// of a SegmentedControl, its view and its position in the row.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.view.View;

public class SegmentViewHolder {
    private final View segmentView;
    private final int absolutePosition;

    public SegmentViewHolder(View segmentView, int absolutePosition) {
        this.segmentView = segmentView;
        this.absolutePosition = absolutePosition;
    }

    public View getSegmentView() {
        return segmentView;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }
}
