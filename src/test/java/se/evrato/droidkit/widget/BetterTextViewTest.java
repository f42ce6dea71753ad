/*
 * Checks BetterTextView, BetterEditText and BetterCheckedTextView with auto-fit on. When all caps
 * is set after the text, each must show the upper-case form and shrink it to fit. Each view is
 * measured at an exact width of 60 pixels, and must then hold "WIDE WORDS" as its shown text. Its
 * paint must also measure that text narrower than 60 minus the left and right padding.
 */
package se.evrato.droidkit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Real text measuring, so that upper case measures wider than lower case. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BetterTextViewTest {

    private static void assertShowsAndFitsUpperCase(TextView view) throws Exception {
        view.setText("wide words");
        view.setAllCaps(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));

        // mTransformed is a private TextView field that holds the text as shown, after all caps is
        // applied, so it is read by reflection.
        final Field shown = TextView.class.getDeclaredField("mTransformed");
        shown.setAccessible(true);
        assertEquals("WIDE WORDS", shown.get(view).toString());
        assertTrue(view.getPaint().measureText("WIDE WORDS") < 60 - view.getPaddingLeft() - view.getPaddingRight());
    }

    @Test
    public void allCapsSetLaterShowsTheUpperCaseTextAndAutoFitFitsIt() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final BetterTextView text = new BetterTextView(context);
        text.setAutoFit(true);
        assertShowsAndFitsUpperCase(text);
        final BetterEditText edit = new BetterEditText(context);
        edit.setAutoFit(true);
        assertShowsAndFitsUpperCase(edit);
        final BetterCheckedTextView checked = new BetterCheckedTextView(context);
        checked.setAutoFit(true);
        assertShowsAndFitsUpperCase(checked);
    }
}
