/*
 * End-of-game screen. It finds the players with the highest point total in GameActivity's list and
 * shows either the single winner or the tied names joined by commas. The finish button closes the
 * activity. getWinners keeps the first non-null player, replaces the list when a higher score
 * turns up, and appends on a tie.
 */
package com.game.andbzh.truthordare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.utils.Log;

import java.util.ArrayList;

public class WinnerFragment extends Fragment {
    public final static String TAG = "WinnerFragment";
    

    public WinnerFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "WinnerFragment created view");
        View view = inflater.inflate(R.layout.fragment_winner, container, false);
        
        // detect winners
        TextView tvWinners = (TextView) view.findViewById(R.id.tvWinnerIs);
        
        ArrayList<Player> winners = getWinners();
        
        // More than one entry means a tie, so the plural string is used with the names joined by
        // ", ".
        if( winners.size() > 1){
            String players = "";
            // loop for string
            for( Player p:  winners){
                // is not first one
                if(players.length() > 0){ players+=", "; }
                if( p != null){ players+= p.getName(); }
                else{ players+= "null"; }
            }
            
            tvWinners.setText( getGActivity().getString(R.string.tvWinnerAre, players)); 
        }
        else{
            // 1 winner only
            if( winners.get(0) != null){
                tvWinners.setText( getGActivity().getString(R.string.tvWinnerIs, winners.get(0).getName())); 
            }
            else{
                tvWinners.setText( getGActivity().getString(R.string.tvWinnerIs, "null")); 
            }
        }
        
        Button btFinish = (Button) view.findViewById( R.id.btFinishWinner);
        btFinish.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ends the whole GameActivity, not just this fragment.
                getGActivity().finish();
            }
        });
        return view;
    }
    
    public GameActivity getGActivity(){
        // The cast requires the host activity to be a GameActivity.
        return (GameActivity) super.getActivity();
    }
    
    /**
     * Example: scores 3, 5, 5 keep 3 first, then 5 replaces it, then the second 5 is appended,
     * giving both 5-point players. Null players are never added, and entries after the first are
     * only compared with the first.
     */
    public ArrayList<Player> getWinners(){
        ArrayList<Player> listWinner = new ArrayList<Player>();

        for( Player p : getGActivity().getListPlayer() ){
            if( listWinner.size() <= 0){
                if( p != null){
                       listWinner.add( p);
                }
            }
            else if( listWinner.get(0) != null && p != null && listWinner.get(0).getNbPoint() < p.getNbPoint()){
                // replace winner
                listWinner.clear();
                listWinner.add(p);
            }
            else if( listWinner.get(0) != null && p != null && listWinner.get(0).getNbPoint() == p.getNbPoint()){
                // add winner
                listWinner.add(p);
            }
        }
        
        return listWinner;
    }
}
