/*
 * Writes a 20x10 red PNG into the asset cache, renders hand-built JSON templates into a 200x80
 * bitmap through TemplateRenderer, and checks single pixels against expected colours. Each
 * template is assembled from layer strings. A transparent pixel proves that no layer or fallback
 * drew there.
 */
package com.greedygame.android.core.imageprocess;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.AssetManager;
import com.greedygame.android.core.helper.SDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The rules that rendering rests on: placement, alignment, fallback and a missing source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateRendererTest {

    /**
     * The ad's image URL. Its cached copy is stored under the MD5 of this exact string, so the
     * file name and the ad map must use the same text.
     */
    private static final String PICTURE = "http://127.0.0.1/files/picture.png";
    private static final int RED = Color.RED, BLUE = Color.BLUE, NONE = Color.TRANSPARENT;

    /**
     * Renders the template into 200x80 with a cached 20x10 red picture at PICTURE.
     */
    private static Bitmap render(String template, HashMap<String, String> ad) throws Exception {
        new SDKHelper.Builder(RuntimeEnvironment.getApplication()).build();
        // Places the picture at greedygame/c/<md5>.png in the app files directory, under the
        // greedygame asset path given to the AssetManager below. A URL with no such file counts as
        // not cached.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "greedygame/c/" + StringUtils.getMd5Hash(PICTURE) + ".png");
        file.getParentFile().mkdirs();
        // A 2:1 picture: fitted into a 40x40 box it becomes 40x20, and fitted into an 80x20 box it
        // is also 40x20, which the alignment checks rely on.
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AssetManager assets = new AssetManager.Builder().assetPath("greedygame").build();
        return new TemplateRenderer(ad, assets).render(new JSONObject(template), 200, 80);
    }

    /**
     * Leaves the placement object open after position. The more text must close it with a brace,
     * optionally after padding or alignment, then add operations and close the layer itself.
     */
    private static String layer(String type, int x, int y, int w, int h, String more) {
        return "{\"type\":\"" + type + "\",\"placement\":{\"position\":{\"x\":" + x + ",\"y\":" + y
                + ",\"width\":" + w + ",\"height\":" + h + "}" + more;
    }

    /**
     * Takes x,y pairs; an odd count makes the final xy[i + 1] go out of bounds.
     */
    private static void assertPixels(Bitmap bitmap, int colour, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            assertEquals("pixel " + xy[i] + "," + xy[i + 1], colour, bitmap.getPixel(xy[i], xy[i + 1]));
        }
    }

    @Test
    public void placementShrinksTheBoxByItsPaddingAndAlignsTheContentInIt() throws Exception {
        HashMap<String, String> ad = new HashMap<>();
        ad.put("image", PICTURE);
        String picture = ",\"operations\":[{\"name\":\"source_from_map\",\"argument\":\"image\"}]}";
        Bitmap bitmap = render("{\"layers\":["
                + layer("frame", 10, 5, 40, 20, ",\"padding\":{\"left\":5,\"top\":2,\"right\":5,\"bottom\":3}},"
                + "\"operations\":[{\"name\":\"color\",\"argument\":\"#0000FF\"}]},")
                + layer("image", 0, 40, 40, 40, ",\"alignment\":{\"y\":\"bottom\"}}" + picture + ",")
                + layer("image", 60, 40, 80, 20, ",\"alignment\":{\"x\":\"right\"}}" + picture + ",")
                + layer("image", 160, 40, 40, 40, "}" + picture) + "]}", ad);

        // The frame fills 15..44 x 7..21.
        assertPixels(bitmap, BLUE, 15, 7, 44, 7, 15, 21, 44, 21);
        // One pixel beyond each edge of the padded frame: x 14 and 45, y 6 and 22.
        assertPixels(bitmap, NONE, 14, 10, 45, 10, 20, 6, 20, 22);
        // The picture is fitted (40x20) and aligned: at the bottom, on the right, in the centre.
        assertPixels(bitmap, RED, 0, 60, 39, 79, 100, 40, 139, 59, 160, 50, 199, 69);
        // Box 0..39 x 40..79 puts the bottom-aligned 40x20 picture at y 60..79, leaving (20,59)
        // empty. Box 60..139 x 40..59 puts it right-aligned at x 100..139, leaving (99,50) empty.
        // Box 160..199 x 40..79 centres it at y 50..69, leaving (180,49) and (180,70) empty.
        assertPixels(bitmap, NONE, 20, 59, 99, 50, 180, 49, 180, 70);
    }

    @Test
    public void anEmptySourceDrawsItsFallbackOrNothing() throws Exception {
        HashMap<String, String> ad = new HashMap<>();
        ad.put("image", "http://127.0.0.1/files/not-cached.png");
        String blue = ",\"operations\":[{\"name\":\"color\",\"argument\":\"#0000FF\"}]}";
        Bitmap bitmap = render("{\"layers\":["
                // A picture that is not cached, and a key the ad lacks: each draws its fallback.
                + layer("image", 0, 0, 20, 20, "},\"operations\":[{\"name\":\"source_from_map\",\"argument\":\"image\"}],\"fallback\":1},")
                + layer("text", 20, 0, 20, 20, "},\"operations\":[{\"name\":\"source_from_map\",\"argument\":\"description\"}],\"fallback\":2},")
                // No fallback, a fallback id that is not there, and an invalid type: nothing.
                + layer("text", 40, 0, 20, 20, "},\"operations\":[{\"name\":\"use_title\"}]},")
                + layer("cta_icon", 60, 0, 20, 20, "},\"fallback\":9},")
                + layer("video", 80, 0, 20, 20, "}" + blue + ",")
                + layer("frame", 100, 0, 20, 20, "}" + blue) + "],\"fallback\":["
                + layer("frame", 0, 40, 20, 20, "},\"id\":1" + blue) + ","
                + layer("frame", 20, 40, 20, 20, "},\"id\":2" + blue) + "]}", ad);

        // Fallback 1 (0..19 x 40..59) and fallback 2 (20..39 x 40..59) are drawn at their own
        // placements, not in the failed layers' boxes. Of the top-row pixels sampled, only the
        // valid frame at x 100 is blue.
        assertPixels(bitmap, BLUE, 10, 50, 30, 50, 110, 10);
        // The failed image and text layers leave their own boxes empty. So do the layer with no
        // fallback, the one pointing at the absent id 9, and the video layer, whose color
        // operation is not applied.
        assertPixels(bitmap, NONE, 10, 10, 30, 10, 50, 10, 70, 10, 90, 10);
    }
}
