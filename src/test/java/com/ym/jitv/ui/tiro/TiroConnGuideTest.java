/*
 * This test follows the connection guide from the search screen, then the guide's "other" cell to
 * the brand screen. The guide's cells are compared in order with the box names in
 * stubs/backend.json, followed by one extra last cell. The first cell opens the install guide with
 * boxId 1. The last cell opens TiroOtherDevActivity, where entering a brand and clicking leads to
 * MainActivity.
 */
package com.ym.jitv.ui.tiro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/** The connection guide lists the backend's box types and "其他" asks for the brand. */
@RunWith(RobolectricTestRunner.class)
public class TiroConnGuideTest {

    @After
    public void tearDown() {
        // Drops the listeners left by this test's screens, which are never destroyed, so later
        // tests do not get their callbacks.
        TiroSearchTest.oneApplication();
    }

    @Test
    public void theGuideListsTheBoxTypesAndOtherLeadsToTheBrandScreen() throws Exception {
        TestEnv.startHosts();
        // The guide's cells come from the loaded box types, so they must be loaded before the
        // guide screen is built.
        TiroSearchTest.ensureBoxTypes();
        TiroSearchActivity search = Robolectric.buildActivity(TiroSearchActivity.class).setup().get();
        search.findViewById(R.id.tv_guide_tiro_search_ac).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(TiroConnGuideActivity.class.getName(), next.getComponent().getClassName());

        TiroConnGuideActivity guide = Robolectric.buildActivity(TiroConnGuideActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) guide.findViewById(R.id.rv_box_tiro_conn_guide_ac);
        // Without a measure and layout at fixed sizes the RecyclerView binds no children, and the
        // cell list would be empty.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_box_name_tiro_conn_guide_Ac))
                    .getText().toString());
        }
        List<String> expected = new ArrayList<>();
        // The expected names are read from the same JSON file the backend serves, in array order.
        for (JsonElement box : new JsonParser().parse(new FileReader("stubs/backend.json"))
                .getAsJsonObject().getAsJsonArray("boxes")) {
            expected.add(box.getAsJsonObject().get("name").getAsString());
        }
        // The extra cell is always last, after all backend box types.
        expected.add("其他");
        assertEquals(expected, cells);

        grid.getChildAt(0).performClick();
        Intent install = shadowOf(guide).getNextStartedActivity();
        assertEquals(TiroInstallForDevActivity.class.getName(), install.getComponent().getClassName());
        // -1 as the default shows a missing extra as a failure instead of as id 0.
        assertEquals(1, install.getIntExtra("boxId", -1));

        // The last child is the extra cell, because cells holds one entry per bound child.
        grid.getChildAt(cells.size() - 1).performClick();
        Intent other = shadowOf(guide).getNextStartedActivity();
        assertEquals(TiroOtherDevActivity.class.getName(), other.getComponent().getClassName());

        TiroOtherDevActivity brand = Robolectric.buildActivity(TiroOtherDevActivity.class, other).setup().get();
        ((EditText) brand.findViewById(R.id.ed_dev_other_ac)).setText("海信");
        // Clicks the view whose id is 100; it is looked up by that number because no R id is used
        // for it.
        brand.findViewById(100).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(brand).getNextStartedActivity().getComponent().getClassName());
    }
}
