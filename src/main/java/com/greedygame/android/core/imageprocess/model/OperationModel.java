/*
 * Turns one operation entry of a layer's json into typed fields, with a default for each missing
 * key so every getter can be read without checking the json. Whatever the name selects, all fields
 * are read, and isValid decides whether the entry counts.
 */
package com.greedygame.android.core.imageprocess.model;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * The model representing operation in a layer
 */
public class OperationModel {


    //The json keys of the operation item
    public static final String NAME = "name";
    public static final String ARGUMENT = "argument";

    public static final String BLUR_AMOUNT = "blur_amount";

    public static final String OPACITY = "opacity";

    public static final String DISTANCE = "distance";
    public static final String ANGLE = "angle";

    public static final String WIDTH = "width";
    public static final String COLOR = "color";

    private String mName;  //The name of the operation
    /**
     * Kept as the raw json value, since its type depends on the operation; null when the key is
     * missing.
     */
    private Object mArgument;
    private Double mBlurAmount; //Used with blur_fill operation

    private Float mOpacity; //Operation Opacity for operations like opacity, drop shadow etc..

    private Integer mDistance;
    private Integer mAngle;

    private Float mWidth;
    private String mColor;


    public OperationModel(JSONObject operationJson)
    {
        mName =  operationJson.optString(NAME);
        mArgument = operationJson.opt(ARGUMENT);
        // With no default, optDouble gives NaN, so a missing blur_amount is NaN rather than null
        // or 0.
        mBlurAmount = operationJson.optDouble(BLUR_AMOUNT);
        // A missing or non-numeric opacity becomes 0; BigDecimal.valueOf goes through the double's
        // decimal string, so 0.7 becomes 0.7f.
        mOpacity = BigDecimal.valueOf(operationJson.optDouble(OPACITY,0)).floatValue();

        mDistance = operationJson.optInt(DISTANCE);
        mAngle = operationJson.optInt(ANGLE);

        // Width defaults to 1, unlike the other numbers, which default to 0.
        mWidth = BigDecimal.valueOf(operationJson.optDouble(WIDTH,1)).floatValue();
        mColor = operationJson.optString(COLOR);
    }


    public boolean isValid()
    {
        // optString reads a missing name as an empty string, so such an entry is invalid.
        return !TextUtils.isEmpty(mName);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Object getArgument() {
        return mArgument;
    }

    public Double getBlurAmount() {
        return mBlurAmount;
    }

    public Float getOpacity() {
        return mOpacity;
    }

    public Integer getDistance() {
        return mDistance;
    }

    public Integer getAngle() {
        return mAngle;
    }

    public Float getWidth() {
        return mWidth;
    }

    public void setWidth(Float width) {
        mWidth = width;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public String getColor() {
        return mColor;
    }
}
