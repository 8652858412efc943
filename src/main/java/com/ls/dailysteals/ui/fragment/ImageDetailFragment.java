/*
 * Shows a single gallery image as a full-screen NetworkImageView. newInstance puts the image URL
 * into the arguments bundle under "url", and onCreateView reads it back to start the load, so the
 * fragment has to be created through newInstance.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;

/**
 * One full-screen image of the gallery; a tap goes to the host when it listens for clicks.
 */
public class ImageDetailFragment extends Fragment {

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NetworkImageView imageView = new NetworkImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the whole picture to fit inside the view and keeps its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The tap goes to the activity only when it implements View.OnClickListener; otherwise the
        // image gets no click listener at all.
        if (getActivity() instanceof View.OnClickListener) {
            imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
        NetworkImageUtils.load(imageView, getArguments().getString("url"));
        return imageView;
    }
}
