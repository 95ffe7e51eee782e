/*
 * Main menu whose five buttons share one click listener. The listener matches the clicked view's
 * id against each button's and asks the hosting ControllerActivity to show the main fragment with
 * that name.
 */
package com.game.andbzh.truthordare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.andbzh.truthordare.utils.Log;

public class MenuFragment extends Fragment {
    private static final String TAG = "MenuFragment";
    private Button mBtPicture;
    private Button mBtDares;
    private Button mBtVideos;
    private Button mBtMenu;
    private Button mBtParameters;

    /**
     * The host activity must be a ControllerActivity or the cast fails. The button fields are set
     * in onCreateView, which runs before any click can arrive.
     */
    private View.OnClickListener menuElementClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mBtPicture.getId()) {
                ((ControllerActivity) getActivity()).setMainFragment("PicturesFragment");
            } else if (v.getId() == mBtDares.getId()) {
                ((ControllerActivity) getActivity()).setMainFragment("DaresListFragment");
            } else if (v.getId() == mBtMenu.getId()) {
                ((ControllerActivity) getActivity()).setMainFragment("AccueilFragment");
            } else if (v.getId() == mBtParameters.getId()) {
                ((ControllerActivity) getActivity()).setMainFragment("ParametersFragment");
            } else if (v.getId() == mBtVideos.getId()) {
                ((ControllerActivity) getActivity()).setMainFragment("VideoListFragment");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "MenuFragment created view");

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        mBtPicture = (Button) view.findViewById(R.id.btPictures);
        mBtDares = (Button) view.findViewById(R.id.btMenuDares);
        mBtVideos = (Button) view.findViewById(R.id.btVideos);
        mBtMenu = (Button) view.findViewById(R.id.btMenuMenu);
        mBtParameters = (Button) view.findViewById(R.id.btMenuParameters);

        mBtPicture.setOnClickListener(menuElementClick);
        mBtVideos.setOnClickListener(menuElementClick);
        mBtDares.setOnClickListener(menuElementClick);
        mBtMenu.setOnClickListener(menuElementClick);
        mBtParameters.setOnClickListener(menuElementClick);
        return view;
    }

    public void checkAccessibleElements() {

    }
}
