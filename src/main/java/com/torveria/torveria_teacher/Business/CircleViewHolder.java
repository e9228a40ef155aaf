/*
 * Abstract base for post rows in a RecyclerView; each subclass fills its own row from a CircleData
 * in bindData.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torveria.torveria_teacher.Data.CircleData;

public abstract class CircleViewHolder extends RecyclerView.ViewHolder {

    public CircleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Also receives the row position.
     */
    public abstract void bindData(Context context, int position, CircleData circleData);

}
