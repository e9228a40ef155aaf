package com.torveria.torveria_teacher.MediaRecord.GlRenderBase;

/**
 * A stage of a frame pipeline: takes a texture id and returns the texture id holding the result.
 */
public interface GlRender {
    /**
     * 当输入的帧数据宽高发生变化时回调
     *
     * @param width  新宽度
     * @param height 新高度
     */
    void onInputSizeChanged(int width, int height);

    /**
     * 当显示区域宽高发生变化时回调
     *
     * @param width  新宽度
     * @param height 新高度
     */
    void onDisplayChanged(int width, int height);

    /**
     * 绘制操作，返回处理后的纹理
     *
     * @param texture 要处理的纹理
     * @return 处理后的纹理
     */
    int drawFrame(int texture);


    void release();
}
