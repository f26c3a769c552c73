/*
 * Builds a QMUICommEmptyView on the Robolectric application and checks two states. setEmptyView
 * must show the view with the no-data string and no loading. setError must end a shown loading
 * state, show the given message and wire the retry button to the listener.
 */
package com.weltevel.baselib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ubdata.uvod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lists' empty and error view, inflated from the app's own linked layout and strings. */
@RunWith(RobolectricTestRunner.class)
public class QMUICommEmptyViewTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets a fresh view.
     */
    private final QMUICommEmptyView view = new QMUICommEmptyView(RuntimeEnvironment.getApplication());

    private TextView title() {
        return view.findViewById(R.id.empty_view_title);
    }

    @Test
    public void emptyViewShowsTheNoDataText() {
        view.setEmptyView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(view.isLoading());
        assertEquals(view.getContext().getString(R.string.no_data_tip), title().getText().toString());
    }

    @Test
    public void errorViewShowsTheMessageAndRetries() {
        boolean[] retried = {false};
        view.setLoadingShowing(true);
        assertTrue(view.isLoading());
        view.setError("网络错误(-10403)", v -> retried[0] = true);
        Button retry = view.findViewById(R.id.empty_view_button);
        assertEquals("网络错误(-10403)", title().getText().toString());
        assertFalse(view.isLoading());
        // performClick returns true only when a click listener ran, so this also shows that
        // setError attached one.
        assertTrue(retry.performClick());
        assertTrue(retried[0]);
    }
}
