/*
 * Launches the launcher activity through Robolectric, walks the visible view tree depth-first to
 * gather every non-empty text, prints the fragment shown in the frame container followed by those
 * texts, and fails only if no text was found.
 */
package doro.assistance.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import doro.assistance.app.activities.DoroAssistanceAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * Starts the app as Android does (the Application first, then the launcher activity) and prints
 * the screen it shows: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so isShown gives a useful answer during the walk below.
        DoroAssistanceAppActivity activity = Robolectric.setupActivity(DoroAssistanceAppActivity.class);
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== Screen: " + activity.getFragmentManager().findFragmentById(R.id.frame_container).getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertFalse(texts.isEmpty());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that isn't shown ends the walk for its whole subtree, so texts inside hidden
        // containers are never collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
