package com.greedygame.android.core.imageprocess.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation defining operation types that can be performed on a <i>Layer</i>.
 * These operations can be used to change property of the image, such as color, stroke or font.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OperationType {

    //Represents the value "rotate"
    String ROTATE = "rotate";   //The operation for rotating the image

    //Represents the value "color"
    String COLOR = "color";     //Used for defining color for certain fields

    //Represents the value "basic"
    String BASIC = "basic";


    /**
     * This value uses a hyphen while the others use underscores; the json must use "blur-fill"
     * exactly.
     */
    String BLUR_FILL = "blur-fill";      //Used for blurring out the background

    //The operation to set the image from a given map for a layer
    String SOURCE_FROM_MAP = "source_from_map";

    String FONT = "font";

    String STROKE = "stroke";

    String OPACITY = "opacity";

    String USE_TITLE = "use_title";

    String DROP_SHADOW = "drop_shadow";

    /**
     * Marks an operation name that matches none of the known types.
     */
    String INVALID = "invalid";   //The invalid operation
}
