package com.galbeto.sdk.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The date and age pickers read the value of wheel item i as minValue + i, so the wheel must show
 * exactly those numbers, from the first to the last item.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelNumericAdapterTest {

    @Test
    public void itemIShowsMinValuePlusI() {
        Context context = RuntimeEnvironment.getApplication();
        WheelNumericAdapter years = new WheelNumericAdapter(context, 1920, 2008, 70);

        assertEquals(89, years.getItemsCount());
        assertEquals("1920", text(years, 0, context));
        assertEquals("1990", text(years, 70, context));
        assertEquals("2008", text(years, 88, context));
    }

    private static String text(WheelNumericAdapter adapter, int index, Context context) {
        return ((TextView) adapter.getItem(index, null, new FrameLayout(context))).getText().toString();
    }
}
