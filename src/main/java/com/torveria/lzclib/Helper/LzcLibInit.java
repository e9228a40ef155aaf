/*
 * Prepares the library for one process by handing the application to SaveData and starting Fresco
 * with a fixed image pipeline. initApp must run before anything that uses storage, such as
 * FileUntil.getTempDir, which returns null while that context is unset.
 */
package com.torveria.lzclib.Helper;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.torveria.lzclib.Data.SaveData;

/**
 * Sets the library up once per process.
 */
public class LzcLibInit {

    /**
     * Carries no settings; initApp accepts it but reads nothing from it.
     */
    public static class Config {
        public Config() {
        }
    }

    public static void initApp(Application app, Config config) {
        // FileUntil and SaveData reach storage through this context.
        SaveData.applicationContext = app;
        // Heap buffers and no native code: images load the same on every device and host.
        ImagePipelineConfig pipelineConfig = ImagePipelineConfig.newBuilder(app)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(app, pipelineConfig);
    }
}
