/*
 * One page of an image gallery that loads the image at its position into a network image view. A
 * tap opens ImageDetailActivity with all image URLs joined by commas and the position. When
 * Utils.hasJellyBean() is true, the launch goes through a parent fragment implementing
 * ScaleUpAnimator; otherwise startActivity is called directly. The images and position are set as
 * fields, not arguments, and are carried across recreation through the saved-state bundle.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.ui.activity.ImageDetailActivity;
import com.ls.dailysteals.util.DoubleClickFilter;
import com.ls.dailysteals.util.Utils;

public class ImagePagerFragment extends BaseFragment implements View.OnClickListener {

    private NetworkImageView imageView;
    private String[] images;
    private int position;

    public static ImagePagerFragment newInstance(String[] images, int position) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        // Fields are set directly rather than through setArguments, so a recreated fragment gets
        // them back only through onSaveInstanceState and readArgs.
        fragment.images = images;
        fragment.position = position;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_pager_image_gallery, container, false);
    }

    @Override
    protected void findViews(View view) {
        imageView = (NetworkImageView) view.findViewById(R.id.thumb);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(new DoubleClickFilter());

        // position must be a valid index into images.
        NetworkImageUtils.load(imageView, images[position]);
    }

    @Override
    protected void readArgs(Bundle args, Bundle savedInstanceState) {
        super.readArgs(args, savedInstanceState);

        // Restores the array and position only when the fragment is being recreated.
        if (savedInstanceState != null) {
            images = savedInstanceState.getStringArray("list");
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("list", images);
        outState.putInt("position", position);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageView) {
            showImage();
        }
    }

    public void showImage() {
        Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
        // The whole gallery is passed; for example, ["a", "b", "c"] becomes "a,b,c", and the
        // position selects the entry within it.
        intent.putExtra("id", TextUtils.join(",", images));
        intent.putExtra("position", position);

        if (Utils.hasJellyBean()) {
            showImageWithScaleUp(intent);
        } else {
            startActivity(intent);
        }
    }

    private void showImageWithScaleUp(Intent intent) {
        // When the parent fragment does not implement ScaleUpAnimator, no activity is started on
        // this path.
        if (getParentFragment() instanceof ScaleUpAnimator) {
            ((ScaleUpAnimator) getParentFragment()).showImageWithScaleUp(intent);
        }
    }

    /**
     * Implemented by the parent fragment that hosts the pager and performs the scale-up launch.
     */
    interface ScaleUpAnimator {
        void showImageWithScaleUp(Intent intent);
    }
}
