/*
 * Lists the saved pictures from ImageUtils.getListImages and, when one is tapped, opens
 * ImagePagerActivity at that position.
 */
package com.game.andbzh.truthordare;

import android.content.Intent;

import com.game.andbzh.truthordare.utils.Constant;
import com.game.andbzh.truthordare.utils.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * 
 * Fragment listing the saved pictures
 * 
 * 
 */
public class PicturesFragment extends MediaFragment {
    public final static String TAG = "PicturesFragment";

    @Override
    public List<File> getMedia() {
        return ImageUtils.getListImages();
    }

    /**
     * Start image pager activity
     * @param position 
     */
    @Override
    protected void startImagePagerActivity(int position) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        // imageUrls comes from MediaFragment; the pager gets the whole list plus the tapped index
        // so it can start paging from there.
        intent.putExtra(Constant.IMAGES, imageUrls);
        intent.putExtra(Constant.IMAGE_POSITION, position);
        startActivity(intent);
    }
}
