/*
 * Main screen activity. After connecting it sends the user to setup screens or an upgrade prompt
 * when needed; otherwise it starts the map. The map shows the user's own marker and markers for
 * other users, which a periodic server request loads. The user list and the markers, both keyed by
 * user id, are kept in step on every load. A 10-second timer checks whether the load interval has
 * passed, and a busy flag plus an invalidation flag stop requests from overlapping without losing
 * a needed reload. Incoming-event notifications update five badge buttons whose counters animate
 * when they rise.
 */
package com.pritetec.loocator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as listener for map marker taps, view clicks, its own timer and app events. It also serves
 * as the badge callback handed to the request dialogs.
 */
public class CActMain extends CFrgActBaseConnect implements
		GoogleMap.OnMarkerClickListener, View.OnClickListener, ITimerListener,
		IBtnNewEvent, IEventListener {

	private ImageView imgMnuProfile;
	private CheckBox chk_online;
	private ImageView img_new_msg;
	private CTextViewCounter txt_new_msg;
	private ImageView img_new_askphotos;
	private CTextViewCounter txt_new_askphotos;
	private ImageView img_new_asksex;
	private CTextViewCounter txt_new_asksex;
	private ImageView img_new_invite;
	private CTextViewCounter txt_new_invite;
	private ImageView img_new_gift;
	private CTextViewCounter txt_new_gift;

	/**
	 * Can be null if the map fragment returns no map. showUsersOnMap checks for that, while
	 * showMyMarker and showMyLocation rely on their catch blocks.
	 */
	private GoogleMap mMap;
	/**
	 * Latest incoming-event counters. It stays null until the first INCOMING event, and that first
	 * event is the one that locks push.
	 */
	private CIncoming mIncoming;
	/**
	 * Created on the first showMyMarker call and only moved after that, so the user never gets a
	 * second own marker.
	 */
	private Marker mMyMarker;
	private CTimer mTimerUsersOnMap;
	/**
	 * Start time in milliseconds of the last load. Resetting it to 0 makes the next tick load,
	 * because 0 plus any interval is at most the current time.
	 */
	private long mTimeUsersOnMap = 0;
	/**
	 * Maps user id to its marker. Entries are removed together with mUsersOnMap entries, so both
	 * hold the same ids after a load.
	 */
	private HashMap<Integer, Marker> mMarkers = new HashMap<>();
	private CUserOnMapArray mUsersOnMap = new CUserOnMapArray();
	/**
	 * True from dispatching the request until onLoadUsersMap runs, so only one load is ever in
	 * flight.
	 */
	private boolean mLoadingUsers = false;
	/**
	 * Set when the online filter or the user's sex changes. onLoadUsersMap then starts another
	 * load as soon as the current one ends.
	 */
	private boolean mInvalidatedUsers = false;
	/**
	 * Set only at the end of startApp. Until then loadUsersOnMap does nothing, because chk_online
	 * and the map are not bound yet.
	 */
	private boolean mStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// close() may already have called finish and System.exit. In that case the base onCreate
		// is skipped entirely.
		if (!close())
			super.onCreate(savedInstanceState);
	}

	/**
	 * The checks run in priority order: chosen desire, then known location, then required upgrade.
	 * The first two finish this activity so the setup screen replaces it.
	 */
	@Override
	protected void onConnect(Bundle savedInstanceState) {
		if (!App().isDesireChoosed()) {
			startActivity(new Intent(this, CActDesire.class));
			finish();
		} else if (!User().isLocationExist()) {
			startActivity(new Intent(this, CActLocation.class));
			finish();
		} else if (App().isNeedAppUpgrade()) {
			showUpgradeDlg();
		} else
			startApp();
	}

	/**
	 * The order matters here. setContentView must run before InitListeners finds the views, and
	 * updateImgMnuProfile needs the imgMnuProfile field that InitListeners sets.
	 */
	private void startApp() {
		App().Pref().save(CPrefApp.APP_RUNNING, true);
		App().startService();
		setContentView(R.layout.act_main);
		InitListeners();
		updateImgMnuProfile();
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (mMap != null)
			mMap.setOnMarkerClickListener(this);
		onTimerTick_UsersOnMap();
		showMyMarker();
		mStarted = true;
		// загрузим фотографию
		try {
			// The flag is cleared before the upload call, so the avatar upload is attempted at
			// most once even if it throws.
			if (App().Pref().loadBool(CPrefReg.REGISTERED)) {
				App().Pref().save(CPrefReg.REGISTERED, false);
				App().uploadPhoto(User().getAvatar().getID(),
						App().Pref().loadStr(CPrefReg.AVATAR), true, null);
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a button. "No" continues into startApp
	 * and "yes" leaves for the store listing.
	 */
	private void showUpgradeDlg() {
		try {
			App().doUpgrade();
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						doUpgradeApp();
						dialog.cancel();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						dialog.cancel();
						startApp();
						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.msg_upgrade))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							dialogClickListener)
					.setNegativeButton(getString(R.string.no),
							dialogClickListener);
			// размер шрифта сообщения
			TextView mess = (TextView) builder.show().findViewById(
					android.R.id.message);
			// If the message view is missing, the resulting exception is caught below and the
			// dialog stays as shown.
			mess.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void doUpgradeApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.ivico.loveloocator"));
			startActivity(intent);
			// The app is exited after the store page opens, so this activity does not stay around
			// with an outdated client.
			App().exit();
			close();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// The process may have been asked to close while paused. In that case nothing else is
			// registered or started.
			if (!close()) {
				App().addEventListener(this);
				// After a sex change the profile icon and the marker icons are stale. Invalidating
				// and zeroing the timestamp forces a fresh load on the next tick.
				if (App().SexChanged) {
					App().SexChanged = false;
					updateImgMnuProfile();
					mInvalidatedUsers = true;
					mTimeUsersOnMap = 0;
				}
				if (isConnected()) {
					onTimerTick_UsersOnMap();
					showMyMarker();
					App().startService();
				}
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	@Override
	protected void onPause() {
		// The listener is removed and the timer stopped here. onResume re-adds both, so no ticks
		// or events reach a paused screen.
		super.onPause();
		App().removeEventListener(this);
		stopTimerUsersOnMap();
	}

	private void updateImgMnuProfile() {
		imgMnuProfile.setImageResource(User().isSexMale() ? R.drawable.mnu_profile_boy
				: R.drawable.mnu_profile_girl);
	}

	// закрыть приложение, если требуется
	private boolean close() {
		// System.exit ends the process. The true result tells callers to skip any further setup.
		boolean res = false;
		if (App().isNeedClose()) {
			finish();
			System.exit(0);
			res = true;
		}
		return res;
	}

	private void InitListeners() {
		imgMnuProfile = (ImageView) findViewById(R.id.img_mnu_profile);
		chk_online = (CheckBox) findViewById(R.id.chk_online);
		// The box reflects the SHOW_ONLINE preference. Checked means the request asks for online
		// users only (online=1).
		chk_online.setChecked(App().Pref().loadBool(CPrefApp.SHOW_ONLINE));
		chk_online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				App().Pref().save(CPrefApp.SHOW_ONLINE, isChecked);
				// Showing only online users needs no server round trip: offline users already on
				// the map are removed locally.
				if (isChecked)
					removeUsersFromMap(getOfflineUsersId());
				//обновим список пользователей
				else {
					// Unchecking needs offline users from the server. If a load is running, the
					// reload is deferred through mInvalidatedUsers instead of overlapping it.
					mTimeUsersOnMap = 0;
					if (mLoadingUsers)
						mInvalidatedUsers = true;
					else
						loadUsersOnMap();
				}
			}
		});

		findViewById(R.id.mnu_profile).setOnClickListener(this);
		findViewById(R.id.mnu_search).setOnClickListener(this);
		findViewById(R.id.mnu_msg).setOnClickListener(this);
		findViewById(R.id.mnu_invites).setOnClickListener(this);
		findViewById(R.id.mnu_favour).setOnClickListener(this);
		findViewById(R.id.mnu_list).setOnClickListener(this);
		findViewById(R.id.mnu_gifts).setOnClickListener(this);
		findViewById(R.id.mnu_settings).setOnClickListener(this);
		findViewById(R.id.btn_my_location).setOnClickListener(this);
		// новые
		img_new_msg = (ImageView) findViewById(R.id.img_new_msg);
		img_new_askphotos = (ImageView) findViewById(R.id.img_new_askphotos);
		img_new_asksex = (ImageView) findViewById(R.id.img_new_asksex);
		img_new_invite = (ImageView) findViewById(R.id.img_new_invite);
		img_new_gift = (ImageView) findViewById(R.id.img_new_gift);
		// счетчики
		txt_new_msg = (CTextViewCounter) findViewById(R.id.txt_new_msg);
		txt_new_askphotos = (CTextViewCounter) findViewById(R.id.txt_new_askphotos);
		txt_new_asksex = (CTextViewCounter) findViewById(R.id.txt_new_asksex);
		txt_new_invite = (CTextViewCounter) findViewById(R.id.txt_new_invite);
		txt_new_gift = (CTextViewCounter) findViewById(R.id.txt_new_gift);
		// события кнопок
		img_new_msg.setOnClickListener(this);
		img_new_askphotos.setOnClickListener(this);
		img_new_asksex.setOnClickListener(this);
		img_new_invite.setOnClickListener(this);
		img_new_gift.setOnClickListener(this);
	}

	// нажатие кнопки
	@Override
	public void onClick(View v) {
		// The message and gift menu items share a target with their badges, so both ids fall
		// through to the same case.
		try {
			switch (v.getId()) {
			case R.id.mnu_profile:
				startActivity(new Intent(this, CActProfile.class));
				break;
			case R.id.mnu_search:
				startActivity(new Intent(this, CActSearch.class));
				break;
			case R.id.mnu_msg:
			case R.id.img_new_msg:
				startActivity(new Intent(this, CActDialogs.class));
				break;
			case R.id.mnu_invites:
				startActivity(new Intent(this, CActInvites.class));
				break;
			case R.id.mnu_favour:
				startActivity(new Intent(this, CActFavourites.class));
				break;
			case R.id.mnu_list:
				startActivity(new Intent(this, CActGrid.class));
				break;
			case R.id.mnu_gifts:
			case R.id.img_new_gift:
				startActivity(new Intent(this, CActUserGifts.class));
				// Opening the gifts screen hides the gift badge by passing a count of 0.
				showBtnNewEvent(EIncomingType.GIFT, 0);
				break;
			case R.id.mnu_settings:
				openSettings();
				break;
			case R.id.btn_my_location:
				showMyLocation();
				break;
			case R.id.img_new_invite:
				showDlgViewInvites();
				break;
			case R.id.img_new_askphotos:
				showDlgViewAskPhotos();
				break;
			case R.id.img_new_asksex:
				showDlgViewAskSex();
				break;
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	private void openSettings() {
		startActivity(new Intent(this, CActSettings.class));
	}

	// диалог для просмотра запросов фотографий
	private void showDlgViewAskPhotos() {
		CDlgViewAskPhotos dlg = new CDlgViewAskPhotos();
		dlg.setBtnNewEvent(this);
		dlg.show(getSupportFragmentManager(), "dlgViewAskPhotos");
	}

	// диалог для просмотра запроса на просмотр интима
	private void showDlgViewAskSex() {
		CDlgViewAskSex dlg = new CDlgViewAskSex();
		dlg.setBtnNewEvent(this);
		dlg.show(getSupportFragmentManager(), "dlgViewSexAsk");
	}

	// диалог для просмотра приглашений
	private void showDlgViewInvites() {
		CDlgViewInvites dlg = new CDlgViewInvites();
		dlg.setBtnNewEvent(this);
		dlg.show(getSupportFragmentManager(), "dlgViewInvites");
	}

	// мой маркер на карте
	private void showMyMarker() {
		try {
			if (mMyMarker == null)
				mMyMarker = mMap.addMarker(new MarkerOptions().position(User()
						.getPoint()));
			else
				mMyMarker.setPosition(User().getPoint());
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// показать моё местоположение
	private void showMyLocation() {
		try {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					mMyMarker.getPosition(), 11));
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	/* отображение кнопок для события */
	@Override
	public boolean showBtnNewEvent(EIncomingType rType, int rCount) {
		// A count above zero shows the badge and 0 hides it. The previous count is read back from
		// the "+N" text, so "+3" becomes 3. For example, with "+3" shown, a count of 5 animates
		// the counter while a count of 2 just updates the text. The method returns true only when
		// a hidden badge becomes visible.
		boolean bVisible;
		boolean bAnimate;
		ImageView img;
		CTextViewCounter txt;
		boolean bRes = false;

		bVisible = rCount > 0;
		switch (rType) {
		case MESSAGE:
			img = img_new_msg;
			txt = txt_new_msg;
			break;
		case INVITE:
			img = img_new_invite;
			txt = txt_new_invite;
			break;
		case ASKSEXPREF:
			img = img_new_asksex;
			txt = txt_new_asksex;
			break;
		case GIFT:
			img = img_new_gift;
			txt = txt_new_gift;
			break;
		case ASKPHOTOS:
			img = img_new_askphotos;
			txt = txt_new_askphotos;
			break;
		default:
			return false;
		}

		bAnimate = false;
		if (bVisible) {
			int oldCount = T.toInt(txt.getText().toString().replace("+", ""));
			txt.setText("+" + Integer.toString(rCount));
			if (rCount > oldCount)
				bAnimate = true;
		}
		if (bAnimate)
			txt.animateChange();
		// Visibility changes only when it differs from the wanted state. A hidden badge with count
		// 0 is left untouched, and its old text stays.
		if (bVisible != (img.getVisibility() == View.VISIBLE)) {
			if (img.getVisibility() == View.VISIBLE) {
				img.setVisibility(View.GONE);
				txt.setVisibility(View.GONE);
			} else {
				// анимация появления
				int width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
								.getDisplayMetrics());
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img
						.getLayoutParams();
				img.setVisibility(View.VISIBLE);
				txt.setVisibility(View.VISIBLE);
				// The image starts 1 pixel wide, and CAnimResize is given 1 and the 60 dp pixel
				// width so the badge grows into place.
				params.width = 1;
				CAnimResize anim = new CAnimResize(img, 1, 0, width, 0);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				img.startAnimation(anim);
				bRes = true;
			}
		}
		return bRes;
	}

	// событие нажатие по пользователю
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Finds the tapped marker by comparing it with each user's marker. The own marker is not
		// in mMarkers, so tapping it returns false. A match opens that user's screen and returns
		// true.
		boolean bRes = false;
		for (int i = 0; i < mUsersOnMap.size(); i++) {
			CUserOnMap u = mUsersOnMap.valueAt(i);
			if (marker.equals(mMarkers.get(u.getID()))) {
				marker.showInfoWindow();
				Intent intent = new Intent(this, CActUser.class);
				intent.putExtra("user_id", u.getID());
				startActivity(intent);
				bRes = true;
				break;
			}
		}
		return bRes;
	}

	/* таймер для обновления запроса пользователей */
	private void startTimerUsersOnMap() {
		// Created lazily with a 10 * 1000 period and reused after that. Calling start again on
		// resume restarts the same timer.
		if (mTimerUsersOnMap == null)
			mTimerUsersOnMap = new CTimer(this, 10 * 1000);
		mTimerUsersOnMap.start();
	}

	private void stopTimerUsersOnMap() {
		if (mTimerUsersOnMap != null)
			mTimerUsersOnMap.stop();
	}

	@Override
	public void onTimerTick(CTimer rTimer) {
		// Ticks from any other timer are ignored.
		if (rTimer.equals(mTimerUsersOnMap))
			onTimerTick_UsersOnMap();
	}

	private void onTimerTick_UsersOnMap() {
		// The timer is always restarted, even when no load is due.
		startTimerUsersOnMap(); // включим таймер
		// getIntervalLoadMap is multiplied by 1000 to compare it with currentTimeMillis. For
		// example, with 60 and a load at time t, a tick at t+50 s skips and a tick at t+60 s
		// loads. The timestamp is set before loadUsersOnMap, even if that call then does nothing
		// because a load is running or startup is not finished.
		if (isActive() && App().isLoggined())
			if ((mTimeUsersOnMap + (App().getIntervalLoadMap() * 1000)) <= System
					.currentTimeMillis()) {
				mTimeUsersOnMap = System.currentTimeMillis();
				loadUsersOnMap();
			}
	}

	// загрузить пользователей
	public void loadUsersOnMap() {
		if (mStarted && !mLoadingUsers) {
			mLoadingUsers = true;
			CReqDataTable post = new CReqDataTable(ReqID.load_users_on_map);
			post.setRequestType(ERequestType.GET);
			post.addParam("online", chk_online.isChecked() ? 1 : 0);
			// The callback runs onLoadUsersMap, which receives null when the request yields no
			// table.
			TaskMng().Exec(post, new ICallRes<CDataTable>() {

				@Override
				public void run(CDataTable dt) {
					onLoadUsersMap(dt);
				}
			});
		}
	}

	// пользователи загружены
	private void onLoadUsersMap(CDataTable dt) {
		// A mark-and-sweep update. Every known user is marked for removal, users present in the
		// response are unmarked or added, and the still-marked ones are removed. A null table
		// leaves the map as it is.
		ArrayList<Integer> usersToRemove = new ArrayList<Integer>();
		try {
			// Cleared first so a later load is allowed even if processing below throws.
			mLoadingUsers = false;
			if (dt != null) {
				// пометим пользователей для удаления
				for (int i = 0; i < mUsersOnMap.size(); i++)
					mUsersOnMap.valueAt(i).setNeedRemove(true);
				// загружаем на карту
				for (CDataRow row : dt.getRows()) {
					// создаем или обновляем пользователя
					CUserOnMap.create(row);
					int userID = row.getInt(0);
					// Rows whose first column is not a positive id are skipped.
					if (userID > 0) {
						CUserOnMap user = mUsersOnMap
								.get(userID);
						if (user != null) {
							user.Load(row);
							user.setNeedRemove(false);
						} else {
							CUserOnMap newUser = CUserOnMap.create(row);
							mUsersOnMap.put(userID, newUser);
						}
					}
				}
				// найдем пользователей для удаления или скрытия
				for (int i = 0; i < mUsersOnMap.size(); i++) {
					CUserOnMap user = mUsersOnMap.valueAt(i);
					if (user.isNeedRemove())
						usersToRemove.add(user.getID());
				}
				//удалим пользователей
				removeUsersFromMap(usersToRemove);
				//отобразим пользователей
				showUsersOnMap();
			}
		} catch (Exception ex) {
			T.err(ex);
		} finally {
			// A change made while the request was in flight asks for a fresh load right away
			// instead of waiting for the timer. While paused neither runs: onResume starts again.
			if (mInvalidatedUsers && isActive()) {
				mInvalidatedUsers = false;
				loadUsersOnMap();
			} else if (isActive())
				startTimerUsersOnMap(); // включим таймер
		}
	}

	//список индексов пользователей оффлайн
	private ArrayList<Integer> getOfflineUsersId() {
		// Built from the local list only, with no request, for the instant online-only filter.
		ArrayList<Integer> users = new ArrayList<Integer>();
		try {
			for(int i = 0; i < mUsersOnMap.size(); i++){
				CUserOnMap user = mUsersOnMap.valueAt(i);
				if(!user.isOnline())
					users.add(user.getID());
			}
		} catch (Exception ex) {
			T.err(ex);
		}
		return users;
	}
	
	// удаление пользователей из списка
	private void removeUsersFromMap(ArrayList<Integer> usersToRemove) {
		try {
			// Removes the user and its marker together. An id without a marker is just dropped
			// from the list.
			for (Integer id : usersToRemove) {
				mUsersOnMap.remove(id);
				Marker marker = mMarkers.get(id);
				if (marker != null) {
					marker.remove();
					mMarkers.remove(id);
				}
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// показать пользоваталей на карте
	private void showUsersOnMap() {
		// Existing markers get a new icon and position on each pass. Title and snippet are set
		// only when a marker is created, so they are not refreshed for users already shown.
		try {
			// создаем пользователей на карте
			if (mMap != null) {
				BitmapDescriptor iconUser;
				// если ищем парня то и показываем мужиков и наоборот
				if (User().isSexLikeMale())
					iconUser = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_man);
				else
					iconUser = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_woman);
				BitmapDescriptor iconUserOffline = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_offline);
				for (int i = 0; i < mUsersOnMap.size(); i++) {
					CUserOnMap user = mUsersOnMap.valueAt(i);
					BitmapDescriptor icon;
					icon = user.isOnline() ? iconUser : iconUserOffline;
					Marker marker = mMarkers.get(user.getID());
					if (marker != null) {
						marker.setIcon(icon);
						marker.setPosition(user.getPoint());
					} else {
						Marker newMarker = mMap
								.addMarker(new MarkerOptions()
										.position(user.getPoint())
										.title(user.getNickname())
										.snippet(
												CUserProfile.getDesireText(App(),
														user.getDesire(), User()
																.getSex()))
										.icon(icon));
						mMarkers.put(user.getID(), newMarker);
					}
				}
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// обработка событий
	@Override
	public void onEvent(CEvent e) {
		try {
			// Only INCOMING events are handled; other event types fall through with no effect.
			switch (e.getType()) {
			case INCOMING:
				procEventIncoming(e);
				break;
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// событие для изменения
	private void procEventIncoming(CEvent e) {
		try {
			// lockPush is called only for the first incoming object this activity receives. Later
			// ones just replace mIncoming and refresh the badges.
			CIncoming incoming = (CIncoming) e.getData();
			// при первом получении блокируем push
			if (mIncoming == null)
				incoming.lockPush();
			mIncoming = incoming;
			updateBtnEvent();
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	// обновить кнопки
	private void updateBtnEvent() {
		try {
			// Refreshes all five badges from the current counters. Each call hides, shows or
			// updates its badge independently.
			if (mIncoming != null) {
				showBtnNewEvent(EIncomingType.MESSAGE,
						mIncoming.getMessageCount());
				showBtnNewEvent(EIncomingType.INVITE,
						mIncoming.getInviteCount());
				showBtnNewEvent(EIncomingType.ASKSEXPREF,
						mIncoming.getAskSexCount());
				showBtnNewEvent(EIncomingType.GIFT, mIncoming.getGiftCount());
				showBtnNewEvent(EIncomingType.ASKPHOTOS,
						mIncoming.getAskPhotos());
			}
		} catch (Exception ex) {
			T.err(ex);
		}
	}
}
