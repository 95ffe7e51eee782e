package com.game.andbzh.truthordare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.game.andbzh.truthordare.adapter.MultiChoiceBaseAdapter;
import com.game.andbzh.truthordare.utils.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public abstract class MediaFragment extends Fragment {

    public final static String TAG = "MediaFragment";
    protected ImageAdapter adapter;
    private GridView listView;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected String[] imageUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "PicturesFragment created view");
        View v = inflater.inflate(R.layout.fragment_pictures, container, false);
        listView = (GridView) v.findViewById(R.id.gdPhotos);
        // Shows a stub while loading, one image for an empty URI and another on failure. Images
        // are cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead of
        // the four of ARGB_8888.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R
                .drawable.ic_error).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        initImageList();
        adapter = new ImageAdapter(null);
        listView.setAdapter(adapter);

        // Both the grid and the multi-choice adapter get a listener, and each opens the pager at
        // the tapped position.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        startImagePagerActivity(position);
                    }
                }
        );
        adapter.setAdapterView(listView);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startImagePagerActivity(position);
            }
        });
        return v;
    }

    public abstract List<File> getMedia();

    public void initImageList() {
        List<File> fileImage = getMedia();
        // Each call replaces the array, so its size follows the latest result of getMedia. The
        // adapter refresh is skipped during onCreateView, where the adapter does not exist yet.
        imageUrls = new String[fileImage.size()];

        for (int i = 0; i < fileImage.size(); i++) {
            imageUrls[i] = "file://" + fileImage.get(i).getAbsolutePath();
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyScrollListener();
    }

    private void applyScrollListener() {
        // The two false flags keep images loading while the grid scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
    }

    protected abstract void startImagePagerActivity(int position);

    public class ImageAdapter extends MultiChoiceBaseAdapter {

        public ImageAdapter(Bundle savedInstanceState) {
            super(savedInstanceState);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so the checked ids from getCheckedItems serve directly as
            // indices into imageUrls.
            return position;
        }

        @Override
        protected View getViewImpl(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is reused; only a fresh one is inflated.
            if (convertView == null) {
                imageView = (ImageView) MediaFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_photo, parent, false);
            } else {
                imageView = (ImageView) convertView;
            }
            imageLoader.displayImage(imageUrls[position], imageView, options);
            return imageView;
        }


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.my_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is not changed after creation, hence false.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean res;
            if (item.getItemId() == R.id.menu_share) {
                shareItem();
                res = true;
            } else if (item.getItemId() == R.id.menu_discard) {
                discardSelectedItems();
                res = true;
            } else {
                res = false;
            }
            return res;
        }

        private void discardSelectedItems() {
            List<Long> positions = new ArrayList<>(getCheckedItems());
            Collections.sort(positions, Collections.<Long>reverseOrder());
            boolean res = false;
            for (long position : positions) {
                int pos = (int) position;
                String name = imageUrls[pos];
                name = name.substring("file://".length());
                File fic = new File(name);
                // A failed delete is only logged.
                if (fic.delete()) {
                    res = true;
                } else {
                    Log.d(TAG, "Fichier non supprimé = " + fic.getAbsolutePath() + " (" + name + ")");
                }
            }
            // The list is rebuilt only if at least one file was deleted; the action mode ends in
            // every case.
            if (res) {
                initImageList();
            }
            finishActionMode();
        }

        private void shareItem() {
            Intent shareIntent;
            List<Long> positions = new ArrayList<>(getCheckedItems());
            // Two or more checked items go out as one multiple send with a list of URIs. One item
            // uses a single send, and with none checked the first image is sent. Example: checked
            // {4} sends imageUrls[4].
            if (positions.size() >= 2) {
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            } else {
                shareIntent = new Intent(Intent.ACTION_SEND);
            }
            if (positions.size() >= 2) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (long position : positions) {
                    int pos = (int) position;
                    String name = imageUrls[pos];
                    Uri uri = Uri.parse(name);
                    uris.add(uri);
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                int pos = positions.isEmpty() ? 0 : (int) (long) positions.get(0);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrls[pos]));
            }
            // The chosen share activity is cleared from the task when the task is reset, as when
            // it is relaunched from the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            shareIntent.setType("image/*");
            MediaFragment.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
    }
}
