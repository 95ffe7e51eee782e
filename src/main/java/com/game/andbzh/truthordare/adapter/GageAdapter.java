/*
 * Cursor-backed adapter for dares or truths. mIsAction chooses whether each row is read through
 * cursorToAction or cursorToVerite. A row shows the statement, a gender indicator and an active
 * checkbox. newView builds a ViewHolder, wires the checkbox so it writes its state to the database
 * and requeries, then binds the row; bindView refills the holder for recycled rows. The mode must
 * be set before rows are bound, since both binding and getGage read it.
 */
package com.game.andbzh.truthordare.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.data.db.GagesDataSource;
import com.game.andbzh.truthordare.data.db.IGageHelper;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.ui.MyCompSexe;

public class GageAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    public boolean mIsAction = false;
    
    private int currentLevel;
    
    private Context mContext;

    public GageAdapter(Context context, Cursor c) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        super( context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mInflater = LayoutInflater.from(context);
        
        mContext = context; 
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        IGage aGage;
        if( mIsAction){ aGage = ( IGageHelper.cursorToAction( c)); }
        else{ aGage = ( IGageHelper.cursorToVerite( c)); }
        
        // holder filled in newView
        ViewHolder holder = ( ViewHolder )v.getTag();
        
        holder.tvGage.setText( aGage.getEnonce());
        
        // The indicator takes its four flags in the order hetero[0], gay[0], hetero[1], gay[1].
        holder.imGenre.setSexe(aGage.mIsForHetero[0], aGage.mIsForGay[0], aGage.mIsForHetero[1], aGage.mIsForGay[1]);
        holder.cbActif.setChecked( aGage.mIsActive);
        holder.cbActif.setTag("");
        
        // Built-in entries are drawn in black, custom ones in gray.
        if( ! aGage.mIsCustom){
            holder.tvGage.setTextColor(Color.BLACK);
        }
        else{
            holder.tvGage.setTextColor(Color.GRAY);
        }
        
        // The holder keeps the bound gage so the checkbox listener updates the record this row
        // currently shows.
        holder.mGage = aGage;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_gage, parent, false);
        ViewHolder holder = new ViewHolder();
        
        ViewGroup backItem = ( ViewGroup )v.findViewById(R.id.rlBackItem);
        if( backItem != null){
            holder.mBack = backItem;
        }
        
        TextView detailGage = ( TextView )v.findViewById(R.id.tvDetailGage);
        if( detailGage != null){
            holder.tvGage  = detailGage;
        }
        
        MyCompSexe compSexe = ( MyCompSexe )v.findViewById( R.id.imGenre);
        if( compSexe != null){
            holder.imGenre = compSexe;
        }
        
        CheckBox cbActif = ( CheckBox )v.findViewById( R.id.cbActif);
        if( compSexe != null){
            holder.cbActif  = cbActif;
        }
        
        holder.cbActif.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // change in database
                ViewGroup parent = (ViewGroup) v.getParent();
                // The holder is found through the checkbox's parent tag, so this relies on the
                // checkbox being a direct child of the row root that carries the tag.
                ViewHolder holder = (ViewHolder)parent.getTag();
                
                if( holder != null && holder.mGage != null){
                    holder.mGage.mIsActive = ((CheckBox)v).isChecked();
                    // A data source is opened for each click and closed right after the single
                    // update.
                    GagesDataSource dataProvider = new GagesDataSource(mContext);
                    dataProvider.updateGage( holder.mGage);
                    dataProvider.close();
                    
                    // Requerying reloads the rows so the list reflects the stored state.
                    refreshList();
                }
            }
        });
        
        v.setTag(holder);

        // The new row is bound at once, so it is filled before it is returned.
        bindView(v, context, cursor);

        return v;
    }
    
    public void refreshList(){
        getCursor().requery();
    }
    
    public IGage getGage(int position){
        Object c = getItem( position);
        // CursorAdapter.getItem returns the cursor moved to that position, which is then read in
        // the current mode.
        return mIsAction ? IGageHelper.cursorToAction((Cursor)c) : IGageHelper.cursorToVerite((Cursor)c);
    }

    class ViewHolder {
        ViewGroup mBack;
        TextView tvGage;
        MyCompSexe imGenre;
        CheckBox cbActif;
        IGage mGage;
    }

    public void changeLevel(int aLevel) {
        currentLevel = aLevel;
        this.notifyDataSetChanged();
    }

    public void setActionMode() {
        mIsAction = true;
    }

    public void setVeriteMode() {
        mIsAction = false;
    }
}
