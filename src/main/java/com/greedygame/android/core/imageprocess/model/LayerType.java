package com.greedygame.android.core.imageprocess.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation defining values of layer <i>type</i>. <b>IMAGE</b> layer is the image type part of
 * model. <b>TEXT</b> rendering is rendering text on a given layer. <b>FRAME</b> is the layer
 * where layout for rendering is defined. <b>CTA_ICON</b> is the CTA icon to be shown on the creative
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LayerType {
    //The type of layer

    String IMAGE = "image";     //Image layer
    /**
     * These strings must match the "type" values in the layer json exactly.
     */
    String TEXT  = "text";      //Text Layer
    String FRAME = "frame";     //Frame Layer
    String CTA_ICON = "cta_icon";   //CTA Icon Layer

    /**
     * Value used for a layer whose type matches none of the above.
     */
    String INVALID = "invalid"; //Invalid layer
}
