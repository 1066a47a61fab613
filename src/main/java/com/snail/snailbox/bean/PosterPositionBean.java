/*
 * Holder of a poster template: background width and height plus lists of image, text and animation
 * boxes. Fields are public and have no initializers, so the lists stay null and the numbers 0
 * until something assigns them, and nothing checks their values.
 */
package com.snail.snailbox.bean;

import java.util.List;

/**
 * 海报模板：背景尺寸及图片框、文字框、动画框的位置
 */
public class PosterPositionBean {

    public double width;
    public double height;
    public List<ImgBoxListBean> imgBoxList;
    public List<WordBoxListBean> wordBoxList;
    public List<AnimationBoxListBean> animationBoxList;

    public static class ImgBoxListBean {
        public double px;
        public double py;
        public double pwidth;
        public double pheight;
        public int zIndex;
        public String url;

        /**
         * Only image boxes expose zIndex through a getter; animation boxes keep it as a bare
         * field.
         */
        public int getzIndex() {
            return zIndex;
        }
    }

    public static class WordBoxListBean {
        public double px;
        public double py;
        public double pwordWidth;
        public double pwordHeight;
        public double psize;
        public double plineHeight;
        public double pletterSpacing;
        public String word;
        public String color;
        public String textAlign;
        public String font;
        public String fontName;
    }

    public static class AnimationBoxListBean {
        public double px;
        public double py;
        public double pwidth;
        public double pheight;
        public int zIndex;
    }
}
