/*
 * Returns the item views of a RecycleView by forcing an exact 1080 by 20000 layout so that rows
 * get bound, counting rows after the list's head views.
 */
package com.torveria.torveria_teacher.Live;

import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.View.RecycleView;

/** The rows of a list screen as laid out on a tall screen, counted after its heads. */
class Rows {
    static View row(RecycleView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // With one head view, row(list, 0) is adapter position 1.
        return list.findViewHolderForAdapterPosition(list.getHeadViewList().size() + i).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
