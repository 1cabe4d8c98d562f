/*
 * Fragment that only inflates the fragment_channel layout and returns it. newInstance creates one
 * with no arguments.
 */
package com.welsatix.hotel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsatix.hotel.R;

public class ChannelFragment  extends Fragment {

    public static ChannelFragment newInstance() {
        ChannelFragment channelFragment = new ChannelFragment();
        return channelFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           // Inflating with a null root means the container's layout parameters are not applied to
           // the layout's root view.
           View view = inflater.inflate(R.layout.fragment_channel,null);
           return view;
    }
}
