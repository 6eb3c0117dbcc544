/*
 * Renders a JSON template into a new ARGB bitmap of the given size. render indexes the fallback
 * layers by id and then draws each entry of "layers" in array order, so later layers paint over
 * earlier ones. drawLayer gathers a layer's operations into a source, a picture and paint
 * settings, and swaps an empty layer for its fallback. It then draws an optional offset shadow and
 * the content under one rotated, optionally translucent canvas state. drawContent picks the
 * drawing by layer type, and drawText fits one line of text to a box.
 */
package com.greedygame.android.core.imageprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.imageprocess.model.Alignment;
import com.greedygame.android.core.imageprocess.model.FallbackLayer;
import com.greedygame.android.core.imageprocess.model.Layer;
import com.greedygame.android.core.imageprocess.model.LayerType;
import com.greedygame.android.core.imageprocess.model.OperationModel;
import com.greedygame.android.core.imageprocess.model.OperationType;
import com.greedygame.android.core.imageprocess.model.Padding;
import com.greedygame.android.core.imageprocess.model.Position;
import com.greedygame.android.core.imageprocess.model.XAlignment;
import com.greedygame.android.core.imageprocess.model.YAlignment;
import com.greedygame.android.core.network.RequestConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a template with the ad's fields into a bitmap. The template's "layers" are drawn in order;
 * a layer whose source is empty is replaced by the "fallback" layer it names, or left out.
 * Pictures are the cached files of the URLs that the ad response holds.
 *
 * <p>
 * Each layer draws in its placement's box (the position shrunk by the padding): a frame fills it,
 * an image is fitted in it (blur-fill: covers it, scaled down by blur_amount and back up), a text
 * is one line as tall as fits, and a cta_icon is the cta text on a button that fills it; images
 * and texts are aligned in the box.
 * {
 *   "layers": [ {"type": "image", "placement": {...}, "operations": [...], "fallback": 1}, ... ],
 *   "fallback": [ {"id": 1, "type": "frame", "placement": {...}, "operations": [...]} ]
 * }
 */
public class TemplateRenderer {

    public static final String LAYERS = "layers";
    public static final String FALLBACK = "fallback";

    private static final String TAG = "TmplRndr";

    private final Map<String, String> mAdResponse;
    private final AssetManager mAssetManager;

    public TemplateRenderer(Map<String, String> adResponse, AssetManager assetManager) {
        mAdResponse = adResponse;
        mAssetManager = assetManager;
    }

    /**
     * @throws JSONException when the template has no layers
     */
    public Bitmap render(JSONObject template, int width, int height) throws JSONException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Keyed by id; when two fallbacks share an id, the later one wins. Without a "fallback"
        // array there are none.
        Map<Integer, FallbackLayer> fallbacks = new HashMap<>();
        JSONArray fallbackArray = template.optJSONArray(FALLBACK);
        if (fallbackArray != null) {
            for (int i = 0; i < fallbackArray.length(); i++) {
                FallbackLayer fallbackLayer = new FallbackLayer(fallbackArray.getJSONObject(i));
                fallbacks.put(fallbackLayer.getId(), fallbackLayer);
            }
        }

        // Each layer is drawn straight onto the shared canvas in this order.
        JSONArray layers = template.getJSONArray(LAYERS);
        for (int i = 0; i < layers.length(); i++) {
            drawLayer(canvas, new Layer(layers.getJSONObject(i)), fallbacks);
        }
        return bitmap;
    }

    private void drawLayer(Canvas canvas, Layer layer, Map<Integer, FallbackLayer> fallbacks) {
        // An invalid type or placement skips the layer outright; its fallback is not tried.
        if (LayerType.INVALID.equals(layer.getType()) || !layer.getPlacement().isValid()) {
            Logger.d(TAG, "Skipping a layer of type " + layer.getType());
            return;
        }

        String source = null;
        Bitmap picture = null;
        String colour = null, font = null;
        OperationModel stroke = null, shadow = null;
        Float opacity = null;
        float degrees = 0;
        // NaN means no blur amount; any comparison with NaN is false, so the downscale below is
        // skipped.
        double blurAmount = Double.NaN;
        boolean blurFill = false;
        if (LayerType.CTA_ICON.equals(layer.getType())) {
            // CTA icons start with the ad's CTA text, which a later source operation can replace.
            source = mAdResponse.get(RequestConstants.CTA);
        }
        // Operations apply in order, so a repeated one keeps its last value; for example, two
        // COLOR operations leave the second colour.
        for (OperationModel operation : layer.getOperations()) {
            // Any argument type becomes text; a missing argument stays null.
            String argument = operation.getArgument() == null ? null : String.valueOf(operation.getArgument());
            switch (operation.getName()) {
                case OperationType.SOURCE_FROM_MAP:
                    source = mAdResponse.get(argument);
                    break;
                case OperationType.USE_TITLE:
                    source = mAdResponse.get(RequestConstants.TITLE);
                    break;
                case OperationType.COLOR:
                    colour = argument;
                    break;
                case OperationType.FONT:
                    font = argument;
                    break;
                case OperationType.STROKE:
                    stroke = operation;
                    break;
                case OperationType.OPACITY:
                    opacity = operation.getOpacity();
                    break;
                case OperationType.DROP_SHADOW:
                    shadow = operation;
                    break;
                case OperationType.ROTATE:
                    // A ROTATE argument that is not a number throws NumberFormatException out of
                    // render.
                    degrees = Float.parseFloat(argument);
                    break;
                case OperationType.BLUR_FILL:
                    blurFill = true;
                    blurAmount = operation.getBlurAmount();
                    break;
                default:
                    break;
            }
        }
        if (LayerType.IMAGE.equals(layer.getType()) && !TextUtils.isEmpty(source)) {
            // Only image layers decode a picture, from the cached file of the source URL; decode
            // gives null when there is no readable picture.
            picture = decode(mAssetManager.getCachedPath(source).toString());
        }

        // An image is empty without a decoded picture; a frame is never empty; text and CTA layers
        // are empty when their source text is.
        boolean empty = LayerType.IMAGE.equals(layer.getType()) ? picture == null
                : !LayerType.FRAME.equals(layer.getType()) && TextUtils.isEmpty(source);
        if (empty) {
            FallbackLayer fallbackLayer = layer.getFallbackId() == null ? null : fallbacks.get(layer.getFallbackId());
            Logger.d(TAG, "Empty source in a " + layer.getType() + " layer, fallback " + layer.getFallbackId());
            if (fallbackLayer != null) {
                // The fallback gets an empty map, so any fallback named by a fallback is not
                // found: substitution goes one level deep.
                drawLayer(canvas, fallbackLayer, new HashMap<Integer, FallbackLayer>());
            }
            return;
        }

        // The position box, shrunk by the padding.
        Position position = layer.getPlacement().getPosition();
        Padding padding = layer.getPlacement().getPadding();
        // For example, position (10, 20) of size 100x50 with padding 5 on every side gives the box
        // from (15, 25) to (105, 65).
        RectF box = new RectF(position.getX() + padding.getLeft(), position.getY() + padding.getTop(),
                position.getX() + position.getWidth() - padding.getRight(),
                position.getY() + position.getHeight() - padding.getBottom());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Black unless a colour is given; Color.parseColor throws IllegalArgumentException for
        // text it cannot read, which escapes render.
        paint.setColor(colour == null ? Color.BLACK : Color.parseColor(colour));
        if (font != null) {
            paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        }
        // Blur by downscaling. For example, 400x300 with blur_amount 4 becomes 100x75, and drawing
        // it back at box size with bitmap filtering smears the detail. Each side stays at least 1
        // px, and amounts of 1 or less leave the picture as it is.
        if (picture != null && blurFill && blurAmount > 1) {
            picture = Bitmap.createScaledBitmap(picture, Math.max(1, (int) (picture.getWidth() / blurAmount)),
                    Math.max(1, (int) (picture.getHeight() / blurAmount)), true);
        }

        // One restoreToCount at the end undoes both the rotation and the alpha layer.
        int saveCount = canvas.save();
        // Turns around the box centre, so the shadow and the content rotate together.
        canvas.rotate(degrees, box.centerX(), box.centerY());
        if (opacity != null) {
            // An offscreen layer blended at, for example, 0.5 → 128 alpha when restored, so the
            // shadow and content fade as one picture rather than each on its own.
            canvas.saveLayerAlpha(null, Math.round(opacity * 255));
        }
        if (shadow != null) {
            Paint shadowPaint = new Paint(paint);
            int shadowColour = TextUtils.isEmpty(shadow.getColor()) ? Color.BLACK : Color.parseColor(shadow.getColor());
            shadowPaint.setColor(shadowColour);
            // The shadow's own opacity sets its alpha. In the filter below, OR-ing with BLACK
            // makes the filter colour fully opaque, so only this alpha governs the shadow's
            // transparency.
            shadowPaint.setAlpha(Math.round(shadow.getOpacity() * 255));
            // Pictures and the button's text take the shadow's colour too.
            shadowPaint.setColorFilter(new PorterDuffColorFilter(shadowColour | Color.BLACK, PorterDuff.Mode.SRC_IN));
            // The angle is in degrees; with canvas y growing downward, distance 10 at 90° shifts
            // the shadow by (0, 10), straight down.
            double angle = Math.toRadians(shadow.getAngle());
            float distance = px(shadow.getDistance());
            canvas.save();
            canvas.translate((float) (distance * Math.cos(angle)), (float) (distance * Math.sin(angle)));
            // Drawn first and without the stroke, so the content then covers it.
            drawContent(canvas, layer, box, source, picture, blurFill, shadowPaint, null);
            canvas.restore();
        }
        drawContent(canvas, layer, box, source, picture, blurFill, paint, stroke);
        canvas.restoreToCount(saveCount);
    }

    private void drawContent(Canvas canvas, Layer layer, RectF box, String text, Bitmap picture,
                             boolean fill, Paint paint, OperationModel stroke) {
        Alignment alignment = layer.getPlacement().getAlignment();
        switch (layer.getType()) {
            case LayerType.FRAME:
                // A frame is a filled rectangle in the paint colour.
                canvas.drawRect(box, paint);
                break;
            case LayerType.IMAGE:
                // Fitted inside the box and aligned, or, for blur-fill, covering the box.
                float scale = fill ? Math.max(box.width() / picture.getWidth(), box.height() / picture.getHeight())
                        : Math.min(box.width() / picture.getWidth(), box.height() / picture.getHeight());
                // For example, a 400x400 picture in a 200x100 box fits at min(0.5, 0.25) = 0.25 as
                // 100x100, or covers at max = 0.5 as 200x200.
                float width = picture.getWidth() * scale, height = picture.getHeight() * scale;
                float left = alignX(box, width, alignment.getX()), top = alignY(box, height, alignment.getY());
                canvas.save();
                // The clip keeps a covering picture, and any alignment overhang, inside the box.
                canvas.clipRect(box);
                canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), paint);
                canvas.restore();
                break;
            case LayerType.CTA_ICON:
                // The button fills the box in the layer's colour; its text is white.
                canvas.drawRect(box, paint);
                Paint textPaint = new Paint(paint);
                textPaint.setColor(Color.WHITE);
                // setColor(WHITE) resets alpha to 255, so the paint's alpha, such as a shadow's,
                // is copied back. Any colour filter carried over from a shadow paint still tints
                // this text.
                textPaint.setAlpha(paint.getAlpha());
                // Button text starts at half the box height; drawText may shrink it further.
                drawText(canvas, box, box.height() / 2, text, alignment, textPaint, stroke);
                break;
            default:
                // Text layers start at the full box height.
                drawText(canvas, box, box.height(), text, alignment, paint, stroke);
                break;
        }
    }

    /**
     * One line of text, as tall as given but no taller or wider than the box, aligned in the box.
     */
    private void drawText(Canvas canvas, RectF box, float size, String text, Alignment alignment,
                          Paint paint, OperationModel stroke) {
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Never above 1: the text shrinks so one line fits both the box height and width. For
        // example, a 58 px line in a 50 px box gives 50/58 ≈ 0.862.
        float scale = Math.min(1, Math.min(box.height() / (metrics.descent - metrics.ascent),
                box.width() / paint.measureText(text)));
        paint.setTextSize(size * scale);
        metrics = paint.getFontMetrics();
        float x = alignX(box, paint.measureText(text), alignment.getX());
        // Aligns the line's full height in the box, then moves down by the negative ascent to
        // reach the baseline.
        float y = alignY(box, metrics.descent - metrics.ascent, alignment.getY()) - metrics.ascent;
        if (stroke != null) {
            Paint strokePaint = new Paint(paint);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The stroke is drawn first, so the fill drawn after covers the stroke's inner half.
            strokePaint.setStrokeWidth(px(stroke.getWidth()));
            strokePaint.setColor(TextUtils.isEmpty(stroke.getColor()) ? Color.BLACK : Color.parseColor(stroke.getColor()));
            strokePaint.setAlpha(paint.getAlpha());
            canvas.drawText(text, x, y, strokePaint);
        }
        canvas.drawText(text, x, y, paint);
    }

    /**
     * The picture in the file, or null when there is none.
     */
    private static Bitmap decode(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                // decodeStream answers null when the file is not a picture it can read; a missing
                // file throws IOException, caught below as null.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closes the stream whether decoding succeeds or throws.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static float alignX(RectF box, float width, XAlignment alignment) {
        if (alignment == XAlignment.LEFT) {
            return box.left;
        } else if (alignment == XAlignment.RIGHT) {
            return box.right - width;
        }
        // Any other value, null included, centres horizontally.
        return box.centerX() - width / 2;
    }

    private static float alignY(RectF box, float height, YAlignment alignment) {
        if (alignment == YAlignment.TOP) {
            return box.top;
        } else if (alignment == YAlignment.BOTTOM) {
            return box.bottom - height;
        }
        // Any other value, null included, centres vertically.
        return box.centerY() - height / 2;
    }

    private static float px(float dp) {
        // Converts dp to pixels with the context from GreedyConfiguration.
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), dp, 2);
    }
}
