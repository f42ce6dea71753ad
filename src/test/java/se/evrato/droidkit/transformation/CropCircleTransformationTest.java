/*
 * Checks that CropCircleTransformation crops a 30x10 picture to a square from its middle. The
 * picture is red except for a green band in columns 10 to 19. A 10-pixel-wide result that is green
 * near its left edge shows that the crop began at column 10.
 */
package se.evrato.droidkit.transformation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Real drawing, so that the result's pixels can be read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropCircleTransformationTest {

    @Test
    public void aWidePictureIsCroppedToItsCentre() {
        final Bitmap wide = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                wide.setPixel(x, y, Color.GREEN);
            }
        }
        final Bitmap circle = new CropCircleTransformation().transform(wide);
        assertEquals(10, circle.getWidth());
        assertEquals(Color.GREEN, circle.getPixel(5, 5));
        // (1, 5) is 4 pixels from the centre, inside the circle of radius 5, and would be red had
        // the crop begun at column 0.
        assertEquals(Color.GREEN, circle.getPixel(1, 5));
    }
}
