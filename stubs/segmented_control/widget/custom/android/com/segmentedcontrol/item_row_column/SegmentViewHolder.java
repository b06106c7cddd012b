// Skeleton: filled by the issue "Screen mirroring".
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

public class SegmentViewHolder {
}
