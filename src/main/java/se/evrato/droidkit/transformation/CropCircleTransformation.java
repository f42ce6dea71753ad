/*
 * Picasso transformation that cuts the largest centred circle out of a bitmap into a new square
 * ARGB_8888 bitmap, leaving the corners transparent and recycling the source.
 */
package se.evrato.droidkit.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The side of the square is the shorter source side: a 200x100 source gives 100.
        float size = Math.min(source.getWidth(), source.getHeight());
        // The shader is moved so that the circle shows the centre of the source.
        Matrix matrix = new Matrix();
        // For 200x100 the shader shifts by (100-200)/2 = -50 in x and 0 in y, so the middle 100
        // columns fill the square.
        matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        paint.getShader().setLocalMatrix(matrix);

        Bitmap result = Bitmap.createBitmap((int) size, (int) size,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }

        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key for caching; it is constant because the transform takes no
        // parameters.
        return "cropCircle()";
    }
}
