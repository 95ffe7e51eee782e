/*
 * Builds a ViewPager in code as the whole content view. Its adapter creates an ImageView for a
 * page on demand, has the ImageLoader singleton fill it from the matching URL of the IMAGES array,
 * and removes the view when the pager discards the page.
 */
package com.game.andbzh.truthordare;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.game.andbzh.truthordare.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the pictures given under Constant.IMAGES full screen, one a page, opened at
 * Constant.IMAGE_POSITION.
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final String[] imageUrls = getIntent().getStringArrayExtra(Constant.IMAGES);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys, because instantiateItem returns the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(imageUrls[position], imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Without the position extra, the pager opens on the first picture.
		pager.setCurrentItem(getIntent().getIntExtra(Constant.IMAGE_POSITION, 0));
		setContentView(pager);
	}
}
