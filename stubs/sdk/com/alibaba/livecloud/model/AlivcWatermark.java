// Stand-in for Alibaba live recorder's AlivcWatermark: the image laid over the pushed video, its
// padding and its corner (site).
package com.alibaba.livecloud.model;

public class AlivcWatermark {
    private String watermarkUrl;
    private int paddingX;
    private int paddingY;
    private int site;

    public String getWatermarkUrl() {
        return watermarkUrl;
    }

    public int getSite() {
        return site;
    }

    public static class Builder {
        private final AlivcWatermark watermark = new AlivcWatermark();

        public Builder watermarkUrl(String url) {
            watermark.watermarkUrl = url;
            return this;
        }

        public Builder paddingX(int paddingX) {
            watermark.paddingX = paddingX;
            return this;
        }

        public Builder paddingY(int paddingY) {
            watermark.paddingY = paddingY;
            return this;
        }

        public Builder site(int site) {
            watermark.site = site;
            return this;
        }

        public AlivcWatermark build() {
            return watermark;
        }
    }
}
