package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.greedygame.android.R;

/**
 * The close control of the engagement windows; it shows the placeholder close art.
 */
public class CloseImageView extends ImageView {

    public CloseImageView(Context context) {
        // Passes no attributes, so both constructors set the same close art and scale type.
        this(context, null);
    }

    public CloseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.gg_close);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
