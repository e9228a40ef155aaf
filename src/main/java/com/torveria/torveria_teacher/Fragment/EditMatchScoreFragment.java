/*
 * Dialog for editing a match score. Plus and minus buttons change the host or guest count, and two
 * toggle buttons choose whether those buttons act on the regular score or the penalty score. A
 * fresh LiveScoreData is created each time the view is built, so edits never start from an earlier
 * score. On confirm, the listener set through setOnScoreChange receives the data only if a plus or
 * minus was pressed; the dialog closes either way.
 */
package com.torveria.torveria_teacher.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.torveria_teacher.Data.LiveScoreData;
import com.torveria.torveria_teacher.R;

public class EditMatchScoreFragment extends DialogFragment {
    private TextView guestscore;
    private TextView hostscore;
    private TextView addguest;
    private TextView addhost;
    private TextView statepenalty;
    private TextView subtractguest;
    private TextView stateenter;
    private TextView subtracthost;
    private ImageView confirm;
    private LiveScoreData liveScoreData;
    /**
     * Set by any plus or minus press, never by the mode toggles; decides whether confirm reports
     * the score.
     */
    private boolean isEdit = false;
    /**
     * 0 means plus and minus change the regular score, 1 means they change the penalty score.
     */
    private int currentState = 0;
    private onScoreChangeListener onScoreChange;
    /**
     * Both backgrounds load the same level-list resource; level 0 marks the button of the selected
     * mode and level 1 the other.
     */
    private LevelListDrawable enterStateBackground;
    private LevelListDrawable penaltyStateBackground;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_match_score, container, false);
        initView(view);
        // Resets the score, the edit flag and the mode every time the view is created, so
        // reopening the dialog starts from scratch.
        liveScoreData = new LiveScoreData();
        isEdit = false;
        enterStateBackground = (LevelListDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.match_score_btn_background);
        penaltyStateBackground = (LevelListDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.match_score_btn_background);
        enterStateBackground.setLevel(0);
        penaltyStateBackground.setLevel(1);
        currentState = 0;
        stateenter.setBackground(enterStateBackground);
        statepenalty.setBackground(penaltyStateBackground);
        // Fills the score texts before the first press, so they show the fresh data.
        updateScore();
        return view;
    }

    private void initView(View view) {
        confirm = (ImageView) view.findViewById(R.id.confirm);
        addguest = (TextView) view.findViewById(R.id.add_guest);
        statepenalty = (TextView) view.findViewById(R.id.state_penalty);
        addhost = (TextView) view.findViewById(R.id.add_host);
        subtractguest = (TextView) view.findViewById(R.id.subtract_guest);
        stateenter = (TextView) view.findViewById(R.id.state_enter);
        subtracthost = (TextView) view.findViewById(R.id.subtract_host);
        guestscore = (TextView) view.findViewById(R.id.guest_score);
        hostscore = (TextView) view.findViewById(R.id.host_score);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an edit, or with no listener set, confirm just closes the dialog.
                if (isEdit && onScoreChange != null) {
                    onScoreChange.scoreChange(liveScoreData);
                }
                dismiss();
            }
        });

        addguest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = true;
                if (currentState == 0) {
                    // In mode 0 the regular count grows, in mode 1 the penalty count; e.g. guest 2
                    // becomes 3 in mode 0.
                    liveScoreData.guestTeamScore += 1;
                } else {
                    liveScoreData.guestTeamPenaltyScore += 1;
                }
                updateScore();
            }
        });

        addhost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = true;
                if (currentState == 0) {
                    liveScoreData.hostTeamScore += 1;
                } else {
                    liveScoreData.hostTeamPenaltyScore += 1;
                }
                updateScore();
            }
        });

        subtracthost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = true;
                if (currentState == 0) {
                    liveScoreData.hostTeamScore -= 1;
                    // Clamps at zero so repeated presses never go negative: 0 minus 1 is reset to
                    // 0.
                    if (liveScoreData.hostTeamScore <= 0) {
                        liveScoreData.hostTeamScore = 0;
                    }
                } else {
                    liveScoreData.hostTeamPenaltyScore -= 1;
                    if (liveScoreData.hostTeamPenaltyScore <= 0) {
                        liveScoreData.hostTeamPenaltyScore = 0;
                    }
                }
                updateScore();
            }
        });

        subtractguest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = true;
                if (currentState == 0) {
                    liveScoreData.guestTeamScore -= 1;
                    // Same floor of zero as for the host: 0 becomes -1, then is set back to 0.
                    if (liveScoreData.guestTeamScore < 0) {
                        liveScoreData.guestTeamScore = 0;
                    }
                } else {
                    liveScoreData.guestTeamPenaltyScore -= 1;
                    if (liveScoreData.guestTeamPenaltyScore < 0) {
                        liveScoreData.guestTeamPenaltyScore = 0;
                    }
                }
                updateScore();
            }
        });

        stateenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentState = 0;
                // Only the button backgrounds change here; the score text is not redrawn, since no
                // count changed.
                enterStateBackground.setLevel(0);
                penaltyStateBackground.setLevel(1);
            }
        });

        statepenalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentState = 1;
                enterStateBackground.setLevel(1);
                penaltyStateBackground.setLevel(0);
            }
        });
    }

    private void updateScore() {
        // The penalty count is appended in brackets only when nonzero: host 2 with penalty 0 shows
        // 2, with penalty 3 shows 2(3).
        hostscore.setText(liveScoreData.hostTeamScore + (liveScoreData.hostTeamPenaltyScore == 0 ? "" : "(" + liveScoreData.hostTeamPenaltyScore + ")"));
        guestscore.setText(liveScoreData.guestTeamScore + (liveScoreData.guestTeamPenaltyScore == 0 ? "" : "(" + liveScoreData.guestTeamPenaltyScore + ")"));
    }

    /**
     * Callback that receives the edited score when confirm is pressed after a change; it gets the
     * same LiveScoreData object the dialog edits.
     */
    public interface onScoreChangeListener {
        void scoreChange(LiveScoreData scoreData);
    }

    public onScoreChangeListener getOnScoreChange() {
        return onScoreChange;
    }

    /**
     * May be set before or after the dialog is shown; only the value held at confirm time is used.
     */
    public void setOnScoreChange(onScoreChangeListener onScoreChange) {
        this.onScoreChange = onScoreChange;
    }
}
