/*
 * Checks that HintBaseSpinner shows its hint and reports no selection, a null item and position
 * -1, until the user picks one. A pick made through the dialog reaches the listener; setSelection
 * in code changes the item without calling onItemSelected.
 */
package com.ls.dailysteals.ui.view.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ls.dailysteals.ui.adapter.StringArraySpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HintBaseSpinnerTest {

    @Test
    public void reportsTheHintUntilAPick() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built in code with a null attribute set, inside a plain Activity.
        HintBaseSpinner spinner = new HintBaseSpinner(activity, null);
        final List<Object> picks = new ArrayList<Object>();
        spinner.setOnItemSelectedListener(new HintAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HintAdapterView<?> parent, View view, int position, long id) {
                // Records getSelectedItem at each callback, so the test can count the picks and
                // check what each one chose.
                picks.add(parent.getSelectedItem());
            }

            @Override
            public void onNothingSelected(HintAdapterView<?> parent) {
            }
        });
        spinner.setAdapter(new StringArraySpinnerAdapter(activity, new CharSequence[] {"2024", "2025"}));
        spinner.setHint("Year");
        assertTrue(spinner.isHintVisible());
        assertNull(spinner.getSelectedItem());
        assertEquals(-1, spinner.getSelectedItemPosition());

        spinner.performClick();
        // Item 1 of the dialog is "2025", the second array entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(spinner.isHintVisible());
        assertEquals("2025", spinner.getSelectedItem());

        // A selection made in code is not the user's pick.
        spinner.setSelection(0);
        assertEquals("2024", spinner.getSelectedItem());
        // Still one entry, because setSelection(0) changed the item without calling
        // onItemSelected.
        assertEquals(1, picks.size());
        assertEquals("2025", picks.get(0));
    }
}
