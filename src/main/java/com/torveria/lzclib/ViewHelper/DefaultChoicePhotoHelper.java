/*
 * Lets the user pick one image, from a picker activity or from the camera, then optionally crops
 * it and compresses it, and reports the resulting Uri to onChoiceFinishListener. callAlbum and
 * callCamera first check runtime permissions, then start an activity for result. The host activity
 * must forward its onActivityResult to onCultActivityResultDo, and its onRequestPermissionsResult
 * to onCultRequestPermissionsResultDo. The flow is picker or camera result, then DealCultPic, then
 * the PicCultActivity crop result, then pressImage, then the listener. photoUri holds the camera
 * output across the activity round trip, uuid identifies the running compression task, and
 * onDestroy must be called to release the compression manager.
 */
package com.torveria.lzclib.ViewHelper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.torveria.lzclib.Activity.PicCultActivity;
import com.torveria.lzclib.Activity.PickImgActivity;
import com.torveria.lzclib.Helper.PressImgManager;
import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.JavaUtils;

import java.io.File;
import java.io.Serializable;

public class DefaultChoicePhotoHelper {
    /**
     * Request code for the camera intent; the picker uses the literal 3560 instead.
     */
    private static final int Choice_Camera = 3011;
    private Activity activity;
    private Option option;
    /**
     * Permission request codes, matched again in onCultRequestPermissionsResultDo.
     */
    private static final int READ_EXTERNAL_STORAGE = 23456;
    private static final int READ_EXTERNAL_STORAGE_AND_CAMERA = 16354;
    private onChoiceFinishListener onChoiceFinishListener;
    private PressImgManager pressImgManager;
    /**
     * MediaStore entry created before the camera starts; used when the camera result carries no
     * data Uri.
     */
    private Uri photoUri;
    /**
     * Id of the latest compression task, used by CancelDialogDo to stop it.
     */
    private String uuid;
    public interface onChoiceFinishListener{
        void onFinish(Uri u);
        void onCancel();
        void onFail(String msg);
    }

    /**
     * Creates a compression manager bound to the activity; onDestroy tears it down.
     */
    public DefaultChoicePhotoHelper(Activity context,Option option){
        activity = context;
        this.option = option;
        pressImgManager = new PressImgManager(context);
    }

    /**
     * Shows a cancellable progress dialog and queues a task with option.option. It keeps the task
     * id, waits for the manager to be ready, then registers the callback and only after that
     * starts the task.
     */
    private void pressImage(Uri[] uris){
        //这里开始做压缩图片
        DialogUtil.showDialog(activity, "正在处理图片……", new CancelDialogDo());
        PressImgManager.PressTask pressTask =
                new PressImgManager.PressTask(uris, option.option);
        pressImgManager.addPressTask(pressTask);
        uuid = pressTask.getUuid();
        pressImgManager.prepare(new PressImgManager.CompletePrepare() {
            @Override
            public void complete() {
                pressImgManager.registerCallBack(uuid, new PressImgManager.PressCallBack() {
                    @Override
                    public void onFinish(String uuid, String[] compressFilePath) {
                        DialogUtil.dismissDialog();
                        // An empty result dismisses the dialog without calling the listener.
                        if(compressFilePath==null||compressFilePath.length==0){
                            return;
                        }
                        Uri[] uris = new Uri[compressFilePath.length];
                        for(int i=0;i<uris.length;++i){
                            uris[i]= Uri.fromFile(new File(compressFilePath[i]));
                        }
                        // Only the first compressed file is reported, matching the single image
                        // picked.
                        if(onChoiceFinishListener!=null)
                            onChoiceFinishListener.onFinish(uris[0]);
                        DialogUtil.removeDismissDo();
                    }

                    @Override
                    public void onError(String uuid, int index, String reason) {
                        DialogUtil.dismissDialog();
                        if(onChoiceFinishListener!=null)
                            onChoiceFinishListener.onFail(reason);
                    }

                });
                pressImgManager.startPress(uuid);
            }
        });
    }
    private void pressImage(Uri uri){
        pressImage(new Uri[]{uri});
    }
    /**
     * A null uri falls back to photoUri from the camera. Example: needToCult true with bili 1
     * starts cropping; needToCult true with bili -1 skips to compression if needToPress is set.
     */
    private void DealCultPic(Uri uri){
        if(uri==null) uri = photoUri;
        if(null!=uri){
            // Cropping takes precedence over compression. With neither enabled, the Uri is
            // reported unchanged. A bili of -1 turns cropping off.
            if(option.needToCult&&option.bili!=-1){
                startCult(uri);
            }else if(option.needToPress){
                pressImage(uri);
            }else if(onChoiceFinishListener!=null){
                onChoiceFinishListener.onFinish(uri);
            }
        }
    }
    /**
     * The crop result returns under PicCultActivity.REQUEST_CODE with the chosen ratio and circle
     * flag applied.
     */
    private void startCult(Uri uri){
        // A bili of -1 means no cropping; DealCultPic does not come here then.
        if(option.bili!=-1){
            PicCultActivity.startCultPic(activity,uri,option.bili,option.is_circle);
        }
    }

    /**
     * Three request codes are handled: 3560 from the picker, Choice_Camera from the camera, and
     * the crop screen's code.
     */
    public void onCultActivityResultDo(int requestCode, int resultCode, Intent data) {
        // The picker's result code is not checked; a missing or empty "uriList" extra does
        // nothing, otherwise only its first Uri is used.
        if(requestCode==3560){
            if(data!=null){
                Parcelable[] parcelables = data.getParcelableArrayExtra("uriList");
                if(parcelables!=null&&parcelables.length!=0){
                    Uri[] uris = new Uri[parcelables.length];
                    JavaUtils.convertArrays(parcelables,uris);
                    Uri uri = uris[0];
                    DealCultPic(uri);
                }
            }
        }else if(requestCode==Choice_Camera&&resultCode== Activity.RESULT_OK){
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    DealCultPic(null);
                } else {
                    DealCultPic(uri);
                }
            } else {
                //相机uri是通过插入一个ContentValue实现的
                DealCultPic(null);
            }
        }else if (requestCode == PicCultActivity.REQUEST_CODE) {
            if (data != null) {
                Uri uri = data.getData();
                if (option.needToPress) {
                    pressImage(uri);
                } else if (uri != null && onChoiceFinishListener != null) {
                    onChoiceFinishListener.onFinish(uri);
                }
            } else if (onChoiceFinishListener != null) {
                onChoiceFinishListener.onFail("裁剪失败!");
            }
        }
    }

    /**
     * The listener must be set before a denial arrives, since it is called here without a null
     * check.
     */
    public void onCultRequestPermissionsResultDo(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case READ_EXTERNAL_STORAGE:
                if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    onChoiceFinishListener.onFail("获取权限失败");
                    return;
                }else {
                    //有权限，开始加载
                    getImageFromAlbum(1);
                }
                break;
            case READ_EXTERNAL_STORAGE_AND_CAMERA:
                // The camera case needs both grants; indexes 0 and 1 follow the order requested in
                // requestCameraPermission, storage then camera.
                if(grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED){
                    onChoiceFinishListener.onFail("获取权限失败");
                    return;
                }else {
                    getImageFromCamera();
                }
                break;
            default:
                break;
        }
    }

    public void callAlbum(){
        requestAlbumPermission();
    }
    public void callCamera(){
        requestCameraPermission();
    }

    /**
     * When permission is already held, the picker opens at once; otherwise it continues later from
     * onCultRequestPermissionsResultDo.
     */
    private void requestAlbumPermission(){
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},READ_EXTERNAL_STORAGE);
        }else {
            //有权限，开始加载
            getImageFromAlbum(1);
        }
    }

    /**
     * Either permission missing triggers a request for both.
     */
    private void requestCameraPermission(){
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA},READ_EXTERNAL_STORAGE_AND_CAMERA);
        }else {
            //有权限，开始加载
            getImageFromCamera();
        }
    }

    /**
     * limitsize goes to PickImgActivity as the "limitsize" extra; the only callers pass 1.
     */
    private void getImageFromAlbum(int limitsize){
        Intent intent = new Intent();
        intent.setClass(activity,PickImgActivity.class);
        intent.putExtra("limitsize",limitsize);
        activity.startActivityForResult(intent,3560);
    }
    /**
     * Needs mounted external storage. It creates a temp file whose name carries the current time
     * in milliseconds, and inserts a MediaStore row pointing at that path as JPEG. The resulting
     * content Uri goes to the camera as EXTRA_OUTPUT.
     */
    private void getImageFromCamera(){
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED))
        {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            File photoFile = FileUntil.createTempFile("photoFile_img" + System.currentTimeMillis()+".jpg", false);
            if (photoFile==null){
                Toast.makeText(activity, "创建临时文件失败", Toast.LENGTH_LONG).show();
            } else{
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if(photoUri == null) DialogUtil.ShowToast(activity,"打开相机失败！");
                else{
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    activity.startActivityForResult(getImageByCamera, Choice_Camera);
                }
            }
        }
        else
        {
            Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    public void onDestroy(){
        pressImgManager.callDestroy();
    }

    public DefaultChoicePhotoHelper.onChoiceFinishListener getOnChoiceFinishListener() {
        return onChoiceFinishListener;
    }

    public void setOnChoiceFinishListener(DefaultChoicePhotoHelper.onChoiceFinishListener onChoiceFinishListener) {
        this.onChoiceFinishListener = onChoiceFinishListener;
    }
    /**
     * Cancelling the progress dialog stops the current compression task, if one was queued, and
     * reports onCancel.
     */
    private class CancelDialogDo implements DialogUtil.CancelDialogDo{
        @Override
        public void onCancelDialogDo(Context context) {
            if(pressImgManager!=null&&uuid!=null){
                pressImgManager.stopPress(uuid);
            }
            if(onChoiceFinishListener!=null)
                onChoiceFinishListener.onCancel();
        }
    }

    /**
     * Serializable, so it can be placed in an Intent extra or Bundle. The defaults compress and
     * crop to ratio 1, and the constructor turns off specialDealLongImg in the compression
     * options.
     */
    public static class Option implements Serializable{
        public boolean needToPress = true;//是否需要压缩
        public boolean needToCult = true;//是不是需要裁剪
        public float bili = 1;//这个比例，假如等于-1，就代表不需要裁剪
        public boolean is_circle = false;//是否是截取圆形的
        public PressImgService.Option option = new PressImgService.Option();
        public Option(){
            option.specialDealLongImg = false;
        }
    }
}
