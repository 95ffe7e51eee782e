/*
 * Adapter that shows each player's name and points from a list held by reference, marking the row
 * whose index equals mCurrentPlayer with an icon. Rows are recycled through a ViewHolder stored in
 * the view's tag, so the child lookups run only when a row is first inflated.
 */
package com.game.andbzh.truthordare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.data.Player;

import java.util.ArrayList;

public class PlayerAdapter extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
	private ArrayList<Player> mListPlayer;
	/**
	 * Defaults to 0, so the first row is marked until setCurrentPlayerIndex is called.
	 */
	private int mCurrentPlayer;

	public PlayerAdapter ( Context aContext, ArrayList<Player> aListPlayer){
		mContext = aContext;
		mListPlayer = aListPlayer;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		
		return mListPlayer.size();
	}

	@Override
	public Player getItem(int position) {
		return mListPlayer.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when the list changes.
		return position;
	}

    public void setCurrentPlayerIndex(int index){
        mCurrentPlayer = index;
    }
    
    public int getCurrentPlayer(){
        return mCurrentPlayer;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        ViewHolder holder;
        
        // Views are inflated and looked up only when no recycled view is supplied; otherwise the
        // cached holder is reused.
        if (convertView == null) {
             v = mInflater.inflate(R.layout.item_player_adapter, parent, false);
             
             holder = new ViewHolder();
             
             ImageView imCurrentPlayer = (ImageView) v.findViewById(R.id.imCurrentPlayer);
             if( imCurrentPlayer != null){
                 holder.imCurrentPlayer = imCurrentPlayer;
             }
             
             TextView tvPlayerName = ( TextView )v.findViewById(R.id.tvPlayerName);
             if( tvPlayerName != null){
                 holder.tvPlayerName  = tvPlayerName;
             }    
             
             TextView tvNbPoint = ( TextView )v.findViewById( R.id.tvPlayerPoint);
             if( tvNbPoint != null){
                 holder.tvNbPoint = tvNbPoint;
             }
             
             v.setTag(holder);
        }
        else {
             holder = (ViewHolder) convertView.getTag();
        }

		// A recycled row can carry the marker from another position, so visibility is set on every
		// call; INVISIBLE keeps the row's layout the same.
		if( getCurrentPlayer() == position){
		    holder.imCurrentPlayer.setVisibility(View.VISIBLE);
		}
		else{
	         holder.imCurrentPlayer.setVisibility(View.INVISIBLE);
		}

		// A null entry shows the placeholders "-----" and "-1" instead of a name and score.
		if( mListPlayer.get(position)!= null){
		    holder.tvPlayerName.setText( mListPlayer.get(position).getName() );
		    holder.tvNbPoint.setText(  "" + mListPlayer.get(position).getNbPoint());
		}
		else{
		    holder.tvPlayerName.setText( "-----");
            holder.tvNbPoint.setText( "-1");
		}
		return v;
	}
	

    class ViewHolder {
        ImageView imCurrentPlayer;
        TextView tvPlayerName;
        TextView tvNbPoint;
    }
}
