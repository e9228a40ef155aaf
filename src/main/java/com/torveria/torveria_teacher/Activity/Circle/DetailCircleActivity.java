/*
 * Shows one circle post with its comments: the post card and a comment-count header sit as
 * recycler headers above a paged comment list loaded through circle_getCommentList. The launching
 * Intent carries the post as a serialized CircleData plus its list position, and without the data
 * the screen shows an error and sets up nothing else. A praise tap changes circleData at once,
 * pushes the new state through setPraise, then sends circle_setPraise and reverses the toggle if
 * that request fails. Posting a comment adds a local entry at the top and raises commentCount,
 * while each page load replaces commentCount with the server's total and sends it out again.
 */
package com.torveria.torveria_teacher.Activity.Circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torveria.lzclib.Activity.RefreshRecycleListActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Adapter.CommentListAdapter;
import com.torveria.torveria_teacher.Business.CircleViewHolder;
import com.torveria.torveria_teacher.Business.UserCircleViewHolder;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Data.CommentOutData;
import com.torveria.torveria_teacher.Data.CommitData;
import com.torveria.torveria_teacher.Fragment.TorveriaFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.Untils.CircleUntil;
import com.torveria.torveria_teacher.View.CommentDialog;

import java.util.List;

public class DetailCircleActivity extends RefreshRecycleListActivity<CommitData> {
    /**
     * The post on screen; its praise flag and count are changed in place by taps and by the
     * failure rollback.
     */
    private CircleData circleData;
    private TextView praise_img;
    private TextView praise_count;
    private View praise_view;
    private TextView commitCount;
    /**
     * Index from the launching Intent, -1 when absent; it goes into both broadcasts alongside the
     * new values.
     */
    private int position;
    private CommentDialog comment_dialog;
    private View input_hint;
    /**
     * Set from the server on every load and raised by one for each comment posted here.
     */
    private int commentCount = 0;
    /**
     * Comment id of the last loaded item, sent as the paging cursor only when isMore is true.
     */
    private String lastId;
    private CommentListAdapter commentListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_circle);
        setTitleState();
        bindTitle(true, "评论", -1);
        commentListAdapter = new CommentListAdapter(context);
        initData();
        StatService.onPageStart(context, "圈子详情");
        // With no data, no views or listeners are set up, so the praise and comment fields stay
        // null.
        if (circleData == null) {
            parentView.setstaus(ParentView.Staus.Error);
        } else {
            initView();
            // Must run before initPraiseData, because setPraise writes to praise_img and
            // praise_count, which are looked up here.
            initMyView();
            initPraiseData();
            // The first request is a fresh page, so GetData sends a null cursor instead of lastId.
            isMore = false;
            GetData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatService.onPageEnd(context, "圈子详情");
    }

    private void initPraiseData() {
        setPraise(circleData.getCircleId(), circleData.isHavePraise(), circleData.getCirclePraise());
    }

    /**
     * Pushes the same praise state to TorveriaFragment.sendPraise and to my circle's row at the
     * list position this screen was opened with, so the screens show matching values.
     */
    public void setPraise(String id, boolean isPraise, String circlePraise) {
        praise_img.setEnabled(isPraise);
        praise_count.setText(circlePraise);
        TorveriaFragment.sendPraise(id,isPraise,circlePraise);
        sendBroadcast(new Intent("com.torveria.torveriaPraise.action").putExtra("isPraise", isPraise).putExtra("position", position).putExtra("count", circlePraise));
    }

    private void initData() {
        circleData = (CircleData) getIntent().getSerializableExtra("data");
        // Defaults to -1 when the Intent has no position.
        position = getIntent().getIntExtra("position", -1);
    }

    private void initMyView() {
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The card is built by the CircleUntil factory for the post's view type and bound once at
        // index 0.
        CircleViewHolder circleViewHolder = CircleUntil.ViewHolderFactory.createViewHolder(context, recyclerView, circleData.getViewType());
        View circleView = circleViewHolder.itemView;
        circleViewHolder.bindData(context, 0, circleData);
        UserCircleViewHolder viewHolder;
        if (circleViewHolder instanceof UserCircleViewHolder) {
            viewHolder = (UserCircleViewHolder) circleViewHolder;
            // Only UserCircleViewHolder cards lose their bottom bar; other card types keep theirs.
            viewHolder.bottom_view.setVisibility(View.GONE);
        }
        View commitHead = LayoutInflater.from(context).inflate(R.layout.head_circle_comment, recyclerView, false);
        commitCount = (TextView) commitHead.findViewById(R.id.commit_count);

        // The comment count is 0 here until GetData returns.
        commitCount.setText(commentCount + "");
        // Added in this order, so the post card sits above the comment-count header.
        recyclerView.addHeadView(circleView, null);
        recyclerView.addHeadView(commitHead, null);
        input_hint = findViewById(R.id.input_hint);
        praise_view = findViewById(R.id.praise_view);
        praise_img = (TextView) findViewById(R.id.praise_img);
        praise_count = (TextView) findViewById(R.id.praise_count);
        praise_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: not praised with count "5" becomes praised with "6"; praised with "6"
                // becomes not praised with "5".
                circleData.setHavePraise(!circleData.isHavePraise());
                // A count that is not a number is left unchanged and only the flag flips.
                if (StringManagerUtil.VerifyNumber(circleData.getCirclePraise())) {
                    circleData.setCirclePraise((Integer.valueOf(circleData.getCirclePraise()) + (circleData.isHavePraise() ? 1 : -1)) + "");
                }
                setPraise(circleData.getCircleId(), circleData.isHavePraise(), circleData.getCirclePraise());
                // The screen and the broadcasts are updated before the server answers; the
                // request's onFail reverses it.
                praiseEvent(context, circleData.getCircleId(), circleData.isHavePraise(), circleData);
            }
        });
        input_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the comments are loading or failed to load.
                if (parentView.getStaus() == ParentView.Staus.Loading || parentView.getStaus() == ParentView.Staus.Error) {
                    return;
                }
                comment_dialog.show();
            }
        });
        comment_dialog = (CommentDialog) findViewById(R.id.comment_dialog);
        comment_dialog.setAlpha_view(findViewById(R.id.alpha_view));
        comment_dialog.getConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parent account with no child is sent to add a child and no comment is posted.
                if (ApplicationData.getUserWrapper().isPatriarchAndNoChild()) {
                    AddOrEditChildActivity.AddChild(context);
                } else {
                    final String commentText = comment_dialog.getEditText().getText().toString();
                    // Counts raw characters, spaces included: "a" is rejected, "ab" is accepted.
                    if (StringManagerUtil.CheckNull(commentText) || commentText.length() < 2) {
                        DialogUtil.ShowToast(context, "评论内容不能少于2个字!");
                        return;
                    }
                    StatService.onEvent(context, "发送评论", "发送评论");
                    comment(commentText);
                }
            }
        });
    }

    private void comment(final String commentText) {
        DialogUtil.showDialog(context, "正在评论……");
        RequestParams requestParams = new ParamsBuilder(context).setVersion("1").setMethod("circle_setComment").build();
        requestParams.put("token", ApplicationData.getUserWrapper().getToken());
        requestParams.put("circleId", circleData.getCircleId());
        requestParams.put("commentContent", commentText);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object datas) {
                // On success the input is cleared and both the progress dialog and the comment
                // dialog close.
                comment_dialog.getEditText().setText("");
                DialogUtil.dismissDialog();
                comment_dialog.dismiss();
                CommitData commitData = new CommitData();
                commitData.setCommentUserWrapper(ApplicationData.getUserWrapper());
                commitData.setCommentContent(commentText);
                // The local entry has an empty id and a time in seconds; 1,234,567 ms becomes
                // "1234".
                commitData.setCommentId("");
                commitData.setCommentTime((System.currentTimeMillis() / 1000) + "");
                // Shown first, at index 0, without reloading the list.
                commentListAdapter.getList().add(0, commitData);
                commentListAdapter.notifyItemRangeInserted(0, 1);
                commentCount++;
                notifyComment(circleData.getCircleId(), commentCount);
                commitCount.setText(commentCount + "");
                // While the list holds fewer than one page of items, loading more is marked
                // finished.
                if (commentListAdapter.getItemCount() < REQUEST_COUNT) {
                    parentView.setHaveFinishLoadMore(true);
                }
            }

            @Override
            public void onFail(String msg) {
                // Only the progress dialog closes; the comment dialog stays open with the typed
                // text.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void notifyComment(String circleId, int commentCount) {
        // The new total reaches the fragment directly and other receivers through the broadcast
        // with the list position.
        TorveriaFragment.sendComment(circleId,commentCount);
        sendBroadcast(new Intent("com.torveria.torveriaComment.action").putExtra("count", commentCount).putExtra("position", position));
    }

    private void praiseEvent(Context context, String id, boolean isPraise, final CircleData circleData) {
        // Cancels any in-flight request tagged "praise" (the tag is set below) so rapid taps leave
        // only the latest request running.
        ResolveDataHelperLib.cancelAllRequest("praise");
        RequestParams params = new ParamsBuilder(context).setVersion("1").setMethod("circle_setPraise").build();
        params.put("token", ApplicationData.getUserWrapper().getToken());
        params.put("circleId", id);
        // "1" sets a praise, "2" removes it.
        params.put("isPraise", isPraise ? "1" : "2");
        // Built with the application context and the no-alert helper, so no error dialog is shown
        // for this request.
        ResolveDataHelperNoAlertLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context.getApplicationContext(), null, params);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object datas) {

            }

            // Roll back the optimistic praise toggle when the request fails
            @Override
            public void onFail(String msg) {
                // Toggles back with the same rule: praised "6" returns to not praised "5".
                circleData.setHavePraise(!circleData.isHavePraise());
                if (StringManagerUtil.VerifyNumber(circleData.getCirclePraise())) {
                    circleData.setCirclePraise((Integer.valueOf(circleData.getCirclePraise()) + (circleData.isHavePraise() ? 1 : -1)) + "");
                }
                setPraise(circleData.getCircleId(), circleData.isHavePraise(), circleData.getCirclePraise());
            }
        });
        resolveDataHelperLib.setTAG("praise");
        resolveDataHelperLib.StartGetData();
    }

    @Override
    public void onSuccessDo(Object datas) {
        List<CommitData> comments = (List<CommitData>) datas;
        // A first or refreshed page replaces the list; otherwise the page is appended.
        if (!isMore) {
            // An empty first page returns before setting Normal status; GetData's callback sets it
            // when the adapter is empty.
            if (comments.size() == 0) {
                parentView.completeLoad(true);
                return;
            }
            if (recyclerView.getFootCount() != 0)
                recyclerView.setAdapter(recycleListAdapter);
            recycleListAdapter.getList().clear();
            recycleListAdapter.getList().addAll(comments);
            parentView.completeLoad(true);
            // A page shorter than REQUEST_COUNT means there are no further pages.
            parentView.setHaveFinishLoadMore(comments.size() < REQUEST_COUNT ? true : false);
            recycleListAdapter.notifyDataSetChanged();
        } else {
            recycleListAdapter.getList().addAll(comments);
            parentView.loaddingMoreComplete(comments.size() < REQUEST_COUNT, true);
            // New rows start at the old size: 20 items plus a page of 10 gives 30, inserted from
            // index 20.
            recycleListAdapter.notifyItemRangeInserted(recycleListAdapter.getItemCount() - comments.size(), comments.size());
        }
        parentView.setstaus(ParentView.Staus.Normal);
    }

    @Override
    public void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new CommentOutData(), new ParamsBuilder(context).setVersion("1").setMethod("circle_getCommentList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object datas) {
                CommentOutData commentOutData = (CommentOutData) datas;
                // The server total replaces any count raised locally by posting.
                commentCount = commentOutData.getCommentCount();
                onSuccessDo(commentOutData.getCommitDataList());

                if (commentListAdapter.getItemCount() != 0) {
                    // Paging continues from the id of the last item in the comment adapter.
                    lastId = commentListAdapter.getList().get(commentListAdapter.getItemCount() - 1).getCommentId();
                } else {
                    parentView.setstaus(ParentView.Staus.Normal);
                }
                // Sends the server total out again so other screens match it.
                notifyComment(circleData.getCircleId(), commentCount);
                commitCount.setText(commentCount + "");
            }

            @Override
            public void onFail(String msg) {
                onFailDeal();
            }
        });
        // Arguments are token, circle id, cursor (null on the first page) and page size.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), circleData.getCircleId(), isMore ? lastId : null, REQUEST_COUNT + "");
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return commentListAdapter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment dialog and only leaves the screen when none is
        // showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && comment_dialog != null && comment_dialog.isShow()) {
            comment_dialog.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
