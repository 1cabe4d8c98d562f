/*
 * Hosts ChannelFragment in a bare FragmentActivity. Checks that its view is an empty FrameLayout
 * attached directly to the content container and filling it in both directions.
 */
package com.welsatix.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ChannelFragment, which no screen hosts, shown in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void showsItsChannelLayoutFillingTheHost() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelFragment fragment = ChannelFragment.newInstance();
        // commitNow runs the transaction synchronously, so the fragment is already resumed and its
        // view attached when the assertions run. A plain commit would defer that to a later looper
        // pass, and getView would still be null here.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(fragment.isResumed());
        View view = fragment.getView();
        assertTrue(view instanceof FrameLayout);
        assertEquals(0, ((ViewGroup) view).getChildCount());
        ViewGroup content = host.findViewById(android.R.id.content);
        assertSame(content, view.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
    }
}
