/*
 * Caches decoded images for a WrapperUri on top of the Fresco image pipeline. It keeps a
 * low-resolution placeholder, fetched from getLowUri at a third of the screen size, and the full
 * image, fetched from getUri at screen size. callData starts both fetches, and their results
 * arrive through subscribers on the UI thread. Each result is stored as a cloned reference in its
 * map, and the listener is told. The placeholder is dropped once the full image succeeds or fails.
 * Readers get Bitmaps back through getRealDataBitmap and getHolderBitmap, which return null
 * whenever nothing usable is held.
 */
package com.torveria.lzclib.ViewHelper;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Data.WrapperUri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BigImgDataRequestHelper {
    public interface ImgDataLoadCompleteListener{
        void onHolderDataLoadComplete(WrapperUri uri);
        void onRealDataLoadComplete(WrapperUri uri);
        void onRealDataFail(WrapperUri uri);
    }
    /**
     * Full images keyed by wrapperUri.getUri(); each value is a clone owned by this map, closed
     * when replaced for the same key or in clear.
     */
    private HashMap<Uri,CloseableReference<CloseableImage>> data = new HashMap<Uri,CloseableReference<CloseableImage>>();
    /**
     * Placeholders keyed by the low Uri, not the main one; an entry is closed and removed when the
     * full request for the same WrapperUri succeeds or fails.
     */
    private HashMap<Uri,CloseableReference<CloseableImage>> holderData = new HashMap<Uri,CloseableReference<CloseableImage>>();
    /**
     * Main Uris whose full request failed; a later successful load removes the Uri again.
     */
    private Set<Uri> failSet = new HashSet<Uri>();
    private ImgDataLoadCompleteListener imgDataLoadCompleteListener;
    /**
     * Returns null when no entry exists, the reference was closed, the image is not a plain
     * bitmap, or the bitmap was recycled.
     */
    public Bitmap getRealDataBitmap(Uri uri){
        CloseableReference<CloseableImage> ref = data.get(uri);
        return getBitmapFromCloseableRef(ref);
    }
    public Bitmap getHolderBitmap(Uri uri){
        CloseableReference<CloseableImage> ref = holderData.get(uri);
        return getBitmapFromCloseableRef(ref);
    }
    public boolean checkFail(Uri uri){
        return failSet.contains(uri);
    }
    /**
     * Both requests run at the same time and may finish in either order; a placeholder that
     * arrives after the full image is discarded in getHolderData's callback.
     */
    public void callData(final WrapperUri uri){
        getHolderData(uri);
        getDataBitmap(uri);
    }
    /**
     * Looks only at the full image; a stored placeholder does not count as finished.
     */
    public boolean checkFinish(WrapperUri wrapperUri){
        CloseableReference<CloseableImage> ref = data.get(wrapperUri.getUri());
        return ref!=null && ref.isValid();
    }
    /**
     * The returned Bitmap is not copied: it belongs to the reference held in the map, so it
     * becomes unusable once that entry is closed by a replacement or by clear.
     */
    private Bitmap getBitmapFromCloseableRef(CloseableReference<CloseableImage> ref){
        if(ref!=null && ref.isValid()) {
            Bitmap bitmap = null;
            CloseableImage image = ref.get();
            if (image instanceof CloseableBitmap) {
                bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                if (bitmap == null || bitmap.isRecycled()) bitmap = null;
            }
            return bitmap;
        }
        return null;
    }

    public void removeData(WrapperUri wrapperUri){
    }
    /**
     * With no low Uri, no placeholder is fetched and only the full image will be reported.
     * Example: a 1080x1920 screen gives a 360x640 resize target.
     */
    private void getHolderData(final WrapperUri wrapperUri){
        final Uri holderUri = wrapperUri.getLowUri();
        if(null==holderUri) return;
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(holderUri)
                .setResizeOptions(new ResizeOptions(ScreenData.widthPX/3,ScreenData.heightPX/3))
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest,"");
        // Callbacks run on the UI thread through UiThreadImmediateExecutorService.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Only the final result is stored; intermediate results are skipped.
                if(!dataSource.isFinished()){
                    return;
                }
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                if(null==ref||!ref.isValid()){
                    return;
                }
                try{
                    // If the full image is already present, a late placeholder is ignored, because
                    // nothing would remove it until clear.
                    if(data.get(wrapperUri.getUri())!=null){
                        return;
                    }
                    // The map takes its own clone, since ref is closed in finally; put returns any
                    // older reference for the same low Uri, which is closed here.
                    CloseableReference.closeSafely(holderData.put(holderUri,ref.clone()));
                    if(imgDataLoadCompleteListener!=null){
                        imgDataLoadCompleteListener.onHolderDataLoadComplete(wrapperUri);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Releases the pipeline's reference; the map keeps its clone.
                    CloseableReference.closeSafely(ref);
                }
            }

            // A failed placeholder is ignored: no listener call and no failSet entry, so only the
            // full request decides success or failure.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
    /**
     * The full image is decoded at up to the screen size from ScreenData.
     */
    private void getDataBitmap(final WrapperUri wrapperUri){
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(wrapperUri.getUri())
                .setResizeOptions(new ResizeOptions(ScreenData.widthPX,ScreenData.heightPX))
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest,"");
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if(!dataSource.isFinished()){
                    return;
                }
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                if(null==ref||!ref.isValid()){
                    return;
                }
                try{
                    // Same ownership rule as the placeholder: store a clone and close whatever it
                    // replaced.
                    CloseableReference.closeSafely(data.put(wrapperUri.getUri(),ref.clone()));
                    // A retry through callData that succeeds clears an earlier failure.
                    failSet.remove(wrapperUri.getUri());
                    if(imgDataLoadCompleteListener!=null){
                        // The listener runs before the placeholder is removed, so getHolderBitmap
                        // still works inside onRealDataLoadComplete.
                        imgDataLoadCompleteListener.onRealDataLoadComplete(wrapperUri);
                    }
                    // The placeholder is no longer needed once the full image exists; it is closed
                    // and its map entry removed.
                    if(holderData.get(wrapperUri.getLowUri())!=null){
                        CloseableReference<CloseableImage> refHolder = holderData.get(wrapperUri.getLowUri());
                        CloseableReference.closeSafely(refHolder);
                        holderData.remove(wrapperUri.getLowUri());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failure also releases the placeholder before the listener runs.
                if(holderData.get(wrapperUri.getLowUri())!=null){
                    CloseableReference<CloseableImage> refHolder = holderData.get(wrapperUri.getLowUri());
                    CloseableReference.closeSafely(refHolder);
                    holderData.remove(wrapperUri.getLowUri());
                }
                if(imgDataLoadCompleteListener!=null){
                    imgDataLoadCompleteListener.onRealDataFail(wrapperUri);
                }
                // The Uri is added only after the listener returns, so checkFail inside
                // onRealDataFail does not yet see this failure.
                failSet.add(wrapperUri.getUri());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Closes every held reference before emptying both maps; failSet keeps its entries.
     */
    public void clear(){
        for(Map.Entry<Uri,CloseableReference<CloseableImage>> entry:data.entrySet()){
            CloseableReference.closeSafely(entry.getValue());
        }
        for(Map.Entry<Uri,CloseableReference<CloseableImage>> entry:holderData.entrySet()){
            CloseableReference.closeSafely(entry.getValue());
        }
        data.clear();
        holderData.clear();
    }

    public ImgDataLoadCompleteListener getImgDataLoadCompleteListener() {
        return imgDataLoadCompleteListener;
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops notifications.
     */
    public void setImgDataLoadCompleteListener(ImgDataLoadCompleteListener imgDataLoadCompleteListener) {
        this.imgDataLoadCompleteListener = imgDataLoadCompleteListener;
    }
}
