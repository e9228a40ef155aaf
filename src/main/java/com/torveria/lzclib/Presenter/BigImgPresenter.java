/*
 * Ties the paged big-image view, the shown data list and a loading helper together. The
 * constructor registers itself as the helper's load listener and as the view's presenter. initData
 * binds and requests the current page. The helper's holder, real-data and failure callbacks then
 * refresh that page only while their WrapperUri is still the one shown. onReChoiceRefresh pauses
 * and starts GIF controls when paging and re-reads the load state for normal pages.
 */
package com.torveria.lzclib.Presenter;

import android.graphics.Bitmap;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.IView.BigImgContract;
import com.torveria.lzclib.ViewHelper.BigImgDataRequestHelper;
import com.torveria.lzclib.ViewHelper.ImgControlGif;
import com.torveria.lzclib.ViewHelper.ImgControlNormal;
import com.torveria.lzclib.ViewInterface.ImgControl;

/**
 * description:只能进行移除操作
 */

public class BigImgPresenter implements BigImgContract.Presenter
        , BigImgDataRequestHelper.ImgDataLoadCompleteListener {
    private BigImgContract.View iView;
    private BigImgShowData bigImgShowData=new BigImgShowData();
    private BigImgDataRequestHelper bigImgDataRequestHelper;

    public BigImgPresenter(BigImgContract.View iView,
                           BigImgShowData bigImgShowData,
                           BigImgDataRequestHelper bigImgDataRequestHelper) {
        // Listener and presenter are registered before the helper and data fields are stored, so
        // neither the helper nor setPresenter may call back into this presenter during
        // construction.
        bigImgDataRequestHelper.setImgDataLoadCompleteListener(this);
        this.iView = iView;
        this.iView.setPresenter(this);
        this.bigImgDataRequestHelper=bigImgDataRequestHelper;
        this.bigImgShowData = bigImgShowData;
    }

    @Override
    public void onHolderDataLoadComplete(WrapperUri wrapperUri) {
        refreshNormalImg(wrapperUri);
    }

    /**进行普通控件的刷新*/
    private void refreshNormalImg(WrapperUri wrapperUri){
        //当前视图刷新
        if (wrapperUri == bigImgShowData.getData(iView.getCurrentPosition())) {
            // The check above compares references, so a callback refreshes only when it carries
            // the very WrapperUri held at the current position; results for other pages are
            // dropped here and picked up later by onReChoiceRefresh. The control at the current
            // position must be an ImgControlNormal.
            ImgControl imgControl=iView.getImgControlBase(iView.getCurrentPosition());
            changeImgViewState((ImgControlNormal) imgControl, wrapperUri);
        }
    }
    /**当前控件加载失败时的刷新*/
    private void refreshCurrentFail(WrapperUri wrapperUri){
        //当前视图刷新
        if (wrapperUri == bigImgShowData.getData(iView.getCurrentPosition())) {
            ImgControl imgControl=iView.getImgControlBase(iView.getCurrentPosition());
            imgControl.setImgLoadFail();
        }
    }

    /**对当前View的数据源进行更换,返回是否处于Loading状态中*/
    private boolean changeImgViewState(ImgControlNormal imgViewNormal,
                                       WrapperUri wrapperUri){
        // State is checked in a fixed order: a recorded failure shows the fail holder, and a
        // finished load shows the real bitmap. Otherwise the holder bitmap for getLowUri, or the
        // default holder, is shown and true is returned.
        boolean isLoading=false;
        //当前是否加载失败
        if(bigImgDataRequestHelper.checkFail(wrapperUri.getUri())){
            imgViewNormal.setDefaultFailHolder();
        }
        //当前数据是否加载完
        else if (bigImgDataRequestHelper.checkFinish(wrapperUri)) {
            imgViewNormal.setImageViewData(
                    bigImgDataRequestHelper.getRealDataBitmap(wrapperUri.getUri()),wrapperUri.getUri());
        } else {
            Bitmap holderBitmap=
                    bigImgDataRequestHelper.getHolderBitmap(wrapperUri.getLowUri());
            //是否拥有占位图
            if (holderBitmap == null) {
                imgViewNormal.setDefaultHolder();
            } else {
                imgViewNormal.setHolderBitmap(holderBitmap);
            }
            isLoading=true;
        }
        return isLoading;
    }

    @Override
    public void onRealDataLoadComplete(WrapperUri wrapperUri) {
        refreshNormalImg(wrapperUri);
    }

    @Override
    public void onRealDataFail(WrapperUri wrapperUri) {
        refreshCurrentFail(wrapperUri);
    }

    @Override
    public int getCount() {
        return bigImgShowData.getCount();
    }

    @Override
    public void removeData(int position) {
        // Only the helper is told to remove the entry; bigImgShowData itself is not changed here.
        bigImgDataRequestHelper.removeData(bigImgShowData.getData(position));
    }

    @Override
    public void initData(int position) {
        // All three steps use the view's current position rather than the position argument.
        ImgControl imgControl=iView.getImgControlBase(iView.getCurrentPosition());
        imgControl.initViewByData(bigImgShowData.getData(iView.getCurrentPosition()));
        bigImgDataRequestHelper.callData(bigImgShowData.getData(iView.getCurrentPosition()));
    }

    @Override
    public void onReChoiceRefresh(int position, int oldPosition) {
        // A GIF being left is paused. A GIF being entered is started; a normal page is refreshed.
        ImgControl currentView=iView.getImgControlBase(position);
        ImgControl lastView=iView.getImgControlBase(oldPosition);
        //gif动图单独处理
        if(lastView instanceof ImgControlGif){
            ((ImgControlGif)lastView).setGifState(false);
        }
        if(currentView instanceof ImgControlGif){
            ((ImgControlGif)currentView).setGifState(true);
            // GIF pages return here, since refreshNormalImg would cast the current control to
            // ImgControlNormal.
            return;
        }
        //不是Gif的话直接进行刷新
        refreshNormalImg(bigImgShowData.getData(position));
    }
}
