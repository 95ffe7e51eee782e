/*
 * Holds the ordered roster and, for each player, precomputed lists of other players who can be
 * picked as dare partners. refreshOpponent must be called after the roster changes: it rebuilds
 * the map from each Player to its PlayerOpponent. getOpponent then returns that player's lists, or
 * null for a player missing from the map. PlayerOpponent picks a random member of a list with
 * equal odds and throws NotCompatibleDare when the list is empty.
 */
package com.game.andbzh.truthordare.data;

import com.game.andbzh.truthordare.data.db.NotCompatibleDare;
import com.game.andbzh.truthordare.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerManager {
	
	private static final String TAG = "PlayerManager";
	
	private ArrayList<Player> mListPlayer;
	/**
	 * Keyed by Player instance; Player does not override equals or hashCode, so a lookup matches
	 * only the exact object stored in mListPlayer.
	 */
	private HashMap<Player, PlayerOpponent> mOpponents;
	
	public PlayerManager() {
		mListPlayer = new ArrayList<Player>();
		mOpponents = new HashMap<Player, PlayerOpponent>();
	}
	
	public ArrayList<Player> getListPlayer() {
		return mListPlayer;
	}

	public void setListPlayer(ArrayList<Player> aListPlayer) {
		// Copies the given list, so later changes to the caller's list do not alter the roster;
		// the Player objects themselves are shared.
		mListPlayer = new ArrayList<Player>(aListPlayer);
		for (int i = 0; i < mListPlayer.size(); i++)
		{
			if (mListPlayer.get(i) == null)
				Log.e(TAG, "setListPlayer p" + i + "= null ######");
			else
				Log.e(TAG, "setListPlayer p" + i + "=" + mListPlayer.get(i).getName());
		}
	}
	public void addPlayer(Player aPlayer) {
		mListPlayer.add(aPlayer);
		Log.e(TAG, "addPlayer p=" + aPlayer);
	}
	
	public void clear()
	{
		mListPlayer.clear();
		mOpponents.clear();
	}
	
	public int size()
	{
		return mListPlayer.size();
	}
	
	public Player get(int i)
	{
		return mListPlayer.get(i);
	}
	
	// Liste des adversaires

	public void refreshOpponent() {
		// Nulls are skipped both as the current player and as candidates, and a player is never
		// its own opponent. mST holds the players that match the current player's gender rule. For
		// example, with A MALE, B FEMALE and C BI_MALE, A's mST is [B] and C's mST is also [B].
		// The two bisexual cases exclude only MALE and GAY_FEMALE, or FEMALE and GAY_MALE.
		mOpponents.clear();
		for (Player current : mListPlayer) {
			if (current != null) {
				PlayerOpponent player = new PlayerOpponent();
				
				for (Player p : mListPlayer) {
					if (p != current && p != null) {
						switch (current.getGender()) {
						case MALE:
							if (p.getGender() == Gender.FEMALE
									|| p.getGender() == Gender.BI_FEMALE)
								player.mST.add(p);
							break;
						case FEMALE:
							if (p.getGender() == Gender.MALE
									|| p.getGender() == Gender.BI_MALE)
								player.mST.add(p);
							break;
						case GAY_MALE:
							if (p.getGender() == Gender.GAY_MALE
									|| p.getGender() == Gender.BI_MALE)
								player.mST.add(p);
							break;
						case GAY_FEMALE:
							if (p.getGender() == Gender.GAY_FEMALE
									|| p.getGender() == Gender.BI_FEMALE)
								player.mST.add(p);
							break;
						case BI_MALE:
							if (! (p.getGender() == Gender.MALE
									|| p.getGender() == Gender.GAY_FEMALE ))
								player.mST.add(p);
							break;
						case BI_FEMALE:
							if (! ( p.getGender() == Gender.FEMALE
									|| p.getGender() == Gender.GAY_MALE ))
								player.mST.add(p);
							break;
					}

					// mSS and mOS are split by isAMale alone, so for A above mSS is [C] and mOS is
					// [B]. Every other player also goes into mOther and into either mOtherMale or
					// mOtherFemale.
					if ( current.isAMale() == p.isAMale())
						player.mSS.add(p);
					else
						player.mOS.add(p);

						player.mOther.add(p);
						if ( p.isAMale())
							player.mOtherMale.add(p);
						else
							player.mOtherFemale.add(p);
					}
				}

				mOpponents.put(current, player);
			}
		}
	}
	
	public PlayerOpponent getOpponent( int i ) {
		// Looks the player up by roster position: a bad index throws IndexOutOfBoundsException,
		// and the result is null if the map has not been refreshed for that player.
		return mOpponents.get(get(i));
	}
	
	public PlayerOpponent getOpponent( Player p ) {
		return mOpponents.get(p);
	}
	
	public class PlayerOpponent {
		public ArrayList<Player> mOther;
		public ArrayList<Player> mOtherFemale;
		public ArrayList<Player> mOtherMale;
		public ArrayList<Player> mOS;
		public ArrayList<Player> mSS;
		public ArrayList<Player> mST;
		
		public PlayerOpponent() {
			mOther = new ArrayList<Player>();
			mOtherFemale = new ArrayList<Player>();
			mOtherMale = new ArrayList<Player>();
			mOS = new ArrayList<Player>();
			mSS = new ArrayList<Player>();
			mST = new ArrayList<Player>();
		}
		
		public Player getaOtherPlayer() throws NotCompatibleDare
		{
			if ( mOther.size() <= 0 )
				throw new NotCompatibleDare();
			// Math.random() is in [0,1), so the index runs from 0 to size-1: with size 3, a draw
			// of 0.99 gives 2.97, which truncates to 2.
			return mOther.get(  (int) (Math.random() * mOther.size()) );
		}
		public Player getaOtherFemalePlayer() throws NotCompatibleDare
		{
			if ( mOtherFemale.size() <= 0 )
				throw new NotCompatibleDare();
			return mOtherFemale.get(  (int) (Math.random() * mOtherFemale.size()) );
		}
		public Player getaOtherMalePlayer() throws NotCompatibleDare
		{
			if ( mOtherMale.size() <= 0 )
				throw new NotCompatibleDare();
			return mOtherMale.get(  (int) (Math.random() * mOtherMale.size()) );
		}
		public Player getaOSPlayer() throws NotCompatibleDare
		{
			if ( mOS.size() <= 0 )
				throw new NotCompatibleDare();
			return mOS.get(  (int) (Math.random() * mOS.size()) );
		}
		public Player getaSSPlayer() throws NotCompatibleDare
		{
			if ( mSS.size() <= 0 )
				throw new NotCompatibleDare();
			return mSS.get(  (int) (Math.random() * mSS.size()) );
		}
		public Player getaSTPlayer() throws NotCompatibleDare
		{
			if ( mST.size() <= 0 )
				throw new NotCompatibleDare();
			return mST.get(  (int) (Math.random() * mST.size()) );
		}

		/**
		 * Name-returning forms of the pickers above; they throw the same exception when their list
		 * is empty.
		 */
		public String getaOther() throws NotCompatibleDare
		{
			return getaOtherPlayer().getName();
		}
		public String getaOtherFemale() throws NotCompatibleDare
		{
			return getaOtherFemalePlayer().getName();
		}
		public String getaOtherMale() throws NotCompatibleDare
		{
			return getaOtherMalePlayer().getName();
		}
		public String getaOS() throws NotCompatibleDare
		{
			return getaOSPlayer().getName();
		}
		public String getaSS() throws NotCompatibleDare
		{
			return getaSSPlayer().getName();
		}
		public String getaST() throws NotCompatibleDare
		{
			return getaSTPlayer().getName();
		}
	}

}
