/*
 * In-game menu that shows the current level, the round as a count over the total, and the player
 * list. It also has a button that ends the game by finishing the activity. The values come from
 * the hosting GameActivity; refreshData reads them again and passes the current player index to
 * the adapter.
 */
package com.game.andbzh.truthordare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.game.andbzh.truthordare.adapter.PlayerAdapter;
import com.game.andbzh.truthordare.application.ToDApplication;
import com.game.andbzh.truthordare.data.Level;
import com.game.andbzh.truthordare.utils.Log;

public class MenuInGameFragment extends Fragment {
    private static final String TAG = "MenuInGameFragment";
    private Button mBtMenuStopGame;
    private ListView mLvMenuListPlayer;
    private TextView tvCurrentLevel;
    private TextView tvCurrentRound;

    private PlayerAdapter mAdapter;
    private View.OnClickListener menuElementClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mBtMenuStopGame.getId()) {
                getActivity().finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "MenuFragment created view");

        View view = inflater.inflate(R.layout.fragment_menu_in_game, container, false);

        mBtMenuStopGame = (Button) view.findViewById(R.id.btMenuStopGame);
        mBtMenuStopGame.setOnClickListener(menuElementClick);
        mLvMenuListPlayer = (ListView) view.findViewById(R.id.lvMenuListPlayer);

        tvCurrentLevel = (TextView) view.findViewById(R.id.tvMenuCurrentLevel);
        tvCurrentRound = (TextView) view.findViewById(R.id.tvMenuCurrentRound);

        // The adapter shows the player list held by the application object.
        mAdapter = new PlayerAdapter(getActivity(), ((ToDApplication) getActivity().getApplication()).getListPlayer());
        mLvMenuListPlayer.setAdapter(mAdapter);
        setGlobalInfo();

        return view;
    }


    /**
     * The host must be a GameActivity, since every game value shown here is read through this
     * cast.
     */
    public GameActivity getGActivity() {
        return (GameActivity) super.getActivity();
    }

    public void checkAccessibleElements() {

    }

    public void refreshData() {
        setGlobalInfo();
        mAdapter.setCurrentPlayerIndex(getGActivity().getCurrentPlayerIndex());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Needs the views found in onCreateView, so refreshData works only once the view exists. The
     * gage number counts from 0, so with number 0 and a total of 10 the round reads 1/10.
     */
    private void setGlobalInfo() {
        tvCurrentLevel.setText(getString(R.string.menu_game_level, Level.getLevel(getGActivity(), getGActivity().getCurrentLevel())));
        tvCurrentRound.setText(getString(R.string.menu_game_current_round, (getGActivity().getCurrentGageNumber() + 1) + "/" + getGActivity().getTotalGageNumber()));
    }
}
