/*
 * Screen where the user picks a desire and a level, each from three choices, before activating the
 * account. onCreate goes straight to the main screen if a desire was already chosen. After
 * connecting, a user with no location is sent to the location screen; otherwise the layout is
 * built with images and a label that depend on isSexLikeMale. Touches act as single selection
 * within each group. Activate turns the selections into numbers 1–3, where 0 means nothing is
 * selected, and checks them. It then calls activateUser, whose callback records the choice and
 * opens the main screen.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

public class CActDesire extends CActBaseConnect implements OnClickListener, OnTouchListener
{
	/**
	 * Currently selected desire button, or null until one is touched; mViewLvlSel holds the
	 * selected level view the same way.
	 */
	private ImageView btnDesSel;
	private View mViewLvlSel;
	private ImageView btnDes1;
	private ImageView btnDes2;
	private ImageView btnDes3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Runs after super.onCreate, which has already asked the application to connect.
		if (App().isDesireChoosed())
		{
			startActivity(new Intent(this, CActMain.class));
			finish();
		}
	}
	
	@Override
	protected void onConnect(Bundle savedInstanceState)
	{
		// Without a stored location the layout is never set, and this activity finishes after
		// starting CActLocation.
		if (!User().isLocationExist())
		{
			startActivity(new Intent(this, CActLocation.class));
			finish();
		}
		else
		{
			setContentView(R.layout.act_desire);
			findViewById(R.id.btn_des_activate).setOnClickListener(this);
		
			btnDes1 = (ImageView)findViewById(R.id.btn_des_1);
			btnDes2 = (ImageView)findViewById(R.id.btn_des_2);
			btnDes3 = (ImageView)findViewById(R.id.btn_des_3);
			TextView txt = findTextViewByID(R.id.txt_des2);
		
			// The first option's image never changes; the second and third option images and the
			// label depend on isSexLikeMale.
			btnDes1.setBackgroundResource(R.drawable.back_btn_des_sex);
			
			if (User().isSexLikeMale())
			{
				btnDes2.setBackgroundResource(R.drawable.back_btn_des_boys);
				btnDes3.setBackgroundResource(R.drawable.back_btn_des_spend_boys);
				txt.setText( getString(R.string.lbl_des_2_boys) );
			}
			else
			{
				btnDes2.setBackgroundResource(R.drawable.back_btn_des_girls);
				btnDes3.setBackgroundResource(R.drawable.back_btn_des_spend_girls);
				txt.setText( getString(R.string.lbl_des_2_girls ) );
			}
				
			btnDes1.setOnTouchListener(this);
			btnDes2.setOnTouchListener(this);
			btnDes3.setOnTouchListener(this);
			findViewById(R.id.des_lvl1).setOnTouchListener(this);
			findViewById(R.id.des_lvl2).setOnTouchListener(this);
			findViewById(R.id.des_lvl3).setOnTouchListener(this);
			CViewCircles cir;
			// cir1, cir2 and cir3 each show one circle, at index 0, 1 and 2, and are made
			// selectable.
			cir = (CViewCircles)findViewById(R.id.cir1); cir.setCircleVisible(0, true); cir.setSelectable(true);
			cir = (CViewCircles)findViewById(R.id.cir2); cir.setCircleVisible(1, true); cir.setSelectable(true);
			cir = (CViewCircles)findViewById(R.id.cir3); cir.setCircleVisible(2, true); cir.setSelectable(true);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Hides the loading shown by doActivate, including after the activation callback finishes
		// this activity.
		App().hideLoading();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (view.getId())
		{
			case R.id.btn_des_1:
			case R.id.btn_des_2:
			case R.id.btn_des_3:
				onTouchDesire( (ImageView)view );
				break;
				
			case R.id.des_lvl1:
			case R.id.des_lvl2:
			case R.id.des_lvl3:
				onTouchLevel( view );
				break;
		}
	
		// Returning false leaves the event unconsumed, so the view's own touch and click handling
		// still runs; selection is updated on every motion event, not only on touch down.
		return false;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_des_activate:
				onClickActivate();
				break;
		}
	}

	private void onTouchDesire(ImageView btn)
	{
		// Touching the selected view again does nothing; otherwise the previous view is
		// deselected, so each group has at most one selection. For example, touching btn_des_2 and
		// then btn_des_3 leaves only btn_des_3 selected.
		if (!btn.equals(btnDesSel))
		{
			if (btnDesSel != null)
				btnDesSel.setSelected(false);
		
			btnDesSel = btn;
			btnDesSel.setSelected(true);
		}
	}

	private void onTouchLevel(View view)
	{
		if (!view.equals(mViewLvlSel))
		{
			if (mViewLvlSel != null)
				mViewLvlSel.setSelected(false);
		
			mViewLvlSel = view;
			mViewLvlSel.setSelected(true);
		}
	}

	private int getDesire()
	{
		try
		{
			if (btnDesSel != null)
			{
				// Maps the three desire button ids to 1, 2 and 3; no selection or any other id
				// falls through to 0, which doActivate reads as "not chosen".
				switch (btnDesSel.getId())
				{
					case R.id.btn_des_1:
						return 1;
					case R.id.btn_des_2:
						return 2;
					case R.id.btn_des_3:
						return 3;
				}
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
		
		return 0;
	}

	private int getDesireLvl()
	{
		try
		{
			if (mViewLvlSel != null)
			{
				// Level ids map to 1–3 in the same way, with 0 for no selection.
				switch (mViewLvlSel.getId())
				{
					case R.id.des_lvl1:
						return 1;
					case R.id.des_lvl2:
						return 2;
					case R.id.des_lvl3:
						return 3;
				}
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	
		return 0;
	}

	private void onClickActivate()
	{
		doActivate(getDesire(), getDesireLvl());
	}

	private void doActivate(int rDesire, int rDesireLvl)
	{
		try
		{
			// Desire is checked before level: with desire 2 and level 0, only the "choose level"
			// message is shown.
			if (rDesire == 0)
				App().showMsg(R.string.msg_choose_desire);
			else if (rDesireLvl == 0)
				App().showMsg(R.string.msg_choose_desire_level);
			else
			{
				App().showLoading(this, R.string.msg_login);
				
				UserMng().activateUser(rDesire, rDesireLvl, new ICallRes<String>() {
	
					@Override
					public void run(String result)
					{
						// The String result is not used; recording the choice makes the next
						// onCreate skip straight to CActMain.
						App().setDesireChoosed(true);
						startActivity(new Intent(CActDesire.this, CActMain.class));
						finish();
					}
				});
			}
		
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}

}
