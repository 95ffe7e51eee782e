/*
 * A button that steps through six gender states each time a touch is released, showing a matching
 * background drawable, and converts between that state and the Gender of a Player. The integer
 * state is the one shared value: setState stores and draws it, nextState and onTouchEvent advance
 * it, and the is- methods and getGender read it.
 */
package com.game.andbzh.truthordare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.data.Gender;
import com.game.andbzh.truthordare.data.Player;

public class StateButton extends Button {

	private int mState = 0;

	public StateButton(Context context) {
		super(context);
	}

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void nextState() {
		setState(mState + 1);
	}

	/**
	 * Values above 5 wrap to 0, so nextState from 5 returns to 0. Negative values are stored as
	 * they are, leave the background unchanged and map to MALE in getGender.
	 */
	public void setState(int aState) {
		mState = aState;
		if (mState > 5)
			mState = 0;
		switch (mState) {
		case 0:
			setBackgroundResource(R.drawable.ic_male);
			break;
		case 1:
			setBackgroundResource(R.drawable.ic_female);
			break;
		case 2:
			setBackgroundResource(R.drawable.ic_male_gay);
			break;
		case 3:
			setBackgroundResource(R.drawable.ic_female_gay);
			break;
		case 4:
			setBackgroundResource(R.drawable.ic_male_bi);
			break;
		case 5:
			setBackgroundResource(R.drawable.ic_female_bi);
			break;

		}
	}

	public int getState() {
		return mState;
	}

	public void setPlayer(Player aPlayer) {
		switch(aPlayer.getGender()) {
		case MALE : setState(0);break;
		case FEMALE : setState(1);break;
		case GAY_MALE : setState(2);break;
		case GAY_FEMALE : setState(3);break;
		case BI_MALE : setState(4);break;
		case BI_FEMALE : setState(5);break;
		default : setState(0);break;
		}
	}
	
	public boolean isAMen() {
		return (mState == 0 || mState == 2 || mState == 4);
	}

	public boolean isHetero() {
		return (mState == 0 || mState == 1);
	}

	/**
	 * Also returns true for the bi states 4 and 5, so within 0 to 5 it is exactly the opposite of
	 * isHetero.
	 */
	public boolean isGay() {
		return (mState == 2 || mState == 3 || mState == 4 || mState == 5);
	}

	
	public Gender getGender() {
		Gender gender = null;
		switch (mState) {
		case 0:
			gender = Gender.MALE;
			break;
		case 1:
			gender = Gender.FEMALE;
			break;
		case 2:
			gender = Gender.GAY_MALE;
			break;
		case 3:
			gender = Gender.GAY_FEMALE;
			break;
		case 4:
			gender = Gender.BI_MALE;
			break;
		case 5:
			gender = Gender.BI_FEMALE;
			break;
		default: gender = Gender.MALE;break;
		}
		return gender;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			nextState();
		}

		return super.onTouchEvent(event);
	}
}
