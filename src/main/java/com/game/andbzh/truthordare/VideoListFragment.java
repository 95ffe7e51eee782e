/*
 * Lists saved videos from ImageUtils.getListVideo. Tapping one decodes the file into a bitmap to
 * get its size, then passes the path, height and width to ControllerActivity.showVideoGif. Coming
 * back from the delete request reloads the list.
 */
package com.game.andbzh.truthordare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.game.andbzh.truthordare.utils.ImageUtils;
import com.game.andbzh.truthordare.utils.Log;

import java.io.File;
import java.util.List;

/**
 *
 * Fragment listing the saved videos
 *
 *
 */
public class VideoListFragment extends MediaFragment {
    public final static String TAG = "VideoListFragment";

    @Override
    public List<File> getMedia() {
        return ImageUtils.getListVideo();
    }

    /**
     * Show the selected video
     * @param position
     */
    @Override
    protected void startImagePagerActivity(int position) {
        // The list is fetched again here, so position indexes a fresh listing and must match the
        // order that is shown.
        List<File> fileImage = getMedia();
        File file = fileImage.get(position);

        if (file.exists()){
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

            ((ControllerActivity)getActivity()).showVideoGif(file.getAbsolutePath(), bmp.getHeight(), bmp.getWidth());
        }
        else{
            Log.d(TAG, "L'image n'existe pas "+file.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the GIF_FILE_DELETE request reloads the list; every other result is ignored.
        if (requestCode == ControllerActivity.GIF_FILE_DELETE) {
           initImageList();
        }
    }

}
