/*
 * Callbacks a live session fires on score changes and when recording starts, pauses or stops.
 */
package com.torveria.torveria_teacher.Business;

import com.torveria.torveria_teacher.Data.LiveScoreData;

public interface LiveEvent {
    public void onScoreChange(LiveScoreData liveScoreData);

    public void onStartRecord(String time);

    public void onPauseRecord();

    public void onStopRecord();
}
