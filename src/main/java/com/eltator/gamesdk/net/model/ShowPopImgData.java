/*
 * Holds popup image settings: a url plus the ints show, showType and aspectRatio. The last two are
 * read from the snake_case keys show_type and aspect_ratio through @SerializedName.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ShowPopImgData extends BaseData {

    @SerializedName("aspect_ratio")
    private int aspectRatio;

    /**
     * Like the other ints here, reads 0 when its key is missing.
     */
    private int show;
    @SerializedName("show_type")
    private int showType;
    private String url;

    public int getAspectRatio() {
        return aspectRatio;
    }

    public int getShow() {
        return show;
    }

    public int getShowType() {
        return showType;
    }

    public String getUrl() {
        return url;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public String toString() {
        // The Gson output uses the serialized names, so aspectRatio appears as aspect_ratio.
        return new Gson().toJson(this);
    }
}
