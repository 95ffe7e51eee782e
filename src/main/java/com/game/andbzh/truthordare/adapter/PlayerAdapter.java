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

/**
 * Score list adapter. It keeps the caller's list itself, so changes made to it appear after
 * notifyDataSetChanged.
 */
public class PlayerAdapter extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
	private ArrayList<Player> mListPlayer;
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
	public Player getItem(int arg0) {
		return mListPlayer.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is the position.
		return arg0;
	}

    /**
     * Marks the row whose turn it is. This does not refresh the list.
     */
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
        
        // Views are recycled: the holder is created on inflate and recovered from the tag
        // afterwards.
        if (convertView == null) {
             v = mInflater.inflate(R.layout.item_player_adapter, parent, false);
             
             holder = new ViewHolder();
             
             ImageView backItem = (ImageView) v.findViewById(R.id.imCurrentPlayer);
             if( backItem != null){
                 holder.imCurrentPlayer = backItem;
             }
             
             TextView detailGage = ( TextView )v.findViewById(R.id.tvPlayerName);
             if( detailGage != null){
                 holder.tvPlayerName  = detailGage;
             }    
             
             TextView compSexe = ( TextView )v.findViewById( R.id.tvPlayerPoint);
             if( compSexe != null){
                 holder.tvNbPoint = compSexe;
             }
             
             v.setTag(holder);
        }
        else {
             holder = (ViewHolder) convertView.getTag();
        }

		if( getCurrentPlayer() == position){
		    holder.imCurrentPlayer.setVisibility(View.VISIBLE);
		}
		else{
	         // INVISIBLE keeps the marker's space, so names stay aligned across rows.
	         holder.imCurrentPlayer.setVisibility(View.INVISIBLE);
		}

		// Null entries render as "-----" with -1 points.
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
