package com.game.andbzh.truthordare;

import android.support.v4.app.Fragment;

/**
 * BaseFragment is the base class for all the other fragments
 * it should implement common methods and interface to interact with the
 * activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implement this method if the fragment needs activity's special handler such as
     * Exit confirmation.
     */
    public abstract void requestHandler();
}
