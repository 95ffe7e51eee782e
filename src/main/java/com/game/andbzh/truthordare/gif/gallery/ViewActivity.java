package com.game.andbzh.truthordare.gif.gallery;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the GIF at the "path" extra and offers to delete it; a deletion returns RESULT_OK.
 */
public class ViewActivity extends ActionBarActivity {

	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra("path");
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(BitmapFactory.decodeFile(mPath));
		setContentView(imageView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem itemDelete = menu.add(Menu.NONE, 0, 1, "Delete");
		itemDelete.setIcon(android.R.drawable.ic_menu_delete);
		itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		itemDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (new File(mPath).delete()) {
					setResult(RESULT_OK);
					finish();
				}
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
