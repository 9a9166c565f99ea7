/*
 * Application object that owns the state of every pet widget: two static tables keyed by widget id
 * hold each widget's renderer and its pet. Two schedulers start PetService. The fast one (a
 * Handler on SDK 22 and later, otherwise a 500 ms repeating alarm) leads through refreshWidgets to
 * updatePetWidget for each widget. A five-minute alarm leads to updateAllPets, which ages,
 * notifies, evolves and saves pets. The flags needsInfoUpdate, needsFullRefresh and
 * pendingRefresh, together with the static pendingSkips, decide how much RemoteViews work a tick
 * does. onCreate must run first, since it sets appContext, prefs and petDatabase, which the rest
 * of the class reads.
 */
package com.solvonex.widgets.digipet;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.market.billing.PremiumUpgradeManager;
import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.activity.PetViewActivity;
import com.solvonex.widgets.digipet.activity.PetsListActivity;
import com.solvonex.widgets.digipet.activity.WidgetsConfigActivity;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;
import com.solvonex.widgets.digipet.database.ToastHelper;
import com.solvonex.widgets.digipet.bluetooth.BluetoothBattle;
import com.solvonex.widgets.digipet.effects.AttackEffect;
import com.solvonex.widgets.digipet.effects.IdleScene;
import com.solvonex.widgets.digipet.effects.PowerUpEffect;
import com.solvonex.widgets.digipet.effects.SwayEffect;
import com.solvonex.widgets.digipet.effects.WidgetRenderer;
import com.solvonex.widgets.digipet.data.PetUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class PetWidgetApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Both tables are keyed by widget id: one holds the renderer that animates the widget,
	// the other holds the pet data.
	private static Hashtable<Integer, WidgetRenderer> petControllers = new Hashtable<Integer, WidgetRenderer>();
	/**
	 * Entries are put together under cacheLock and removed together in removePet; onCreate clears
	 * both before any alarm starts.
	 */
	private static Hashtable<Integer, Pet> petsById = new Hashtable<Integer, Pet>();

	/**
	 * Set to the application in onCreate; every static helper here and PetService read it, so none
	 * may run before onCreate.
	 */
	private static Context appContext;

	private static int orientation;
	private static DisplayMetrics displayMetrics;

	/**
	 * needsInfoUpdate makes the next visible tick rebuild the stats views, and needsFullRefresh
	 * also rebuilds the page and background. Both start true, so the first visible tick does a
	 * full build; refreshWidgets clears them only after a tick has set pendingRefresh.
	 */
	public boolean needsInfoUpdate = true;
	public boolean needsFullRefresh = true;
	public boolean pendingRefresh = false;
	/**
	 * Number of PetService update ticks to swallow: set to 2 after a fresh widget build and to 4
	 * after a full refresh.
	 */
	public static int pendingSkips = 0;

	/**
	 * Recomputed on each updateAllPets: true once 240000 ms (4 min) have passed since the stored
	 * check time, so the regular 5-minute runs age pets while an extra early run does not.
	 */
	private boolean checkDue;
	private long lastCheckTime;
	private SharedPreferences prefs;
	private boolean showNotifications;
	private boolean notificationSound;
	public static boolean hapticEnabled = true;
	private NotificationManager notificationManager;


	/**
	 * Non-null means the update loop is running. startUpdateAlarm and stopUpdateAlarm use it as
	 * the on/off marker even on SDK 22 and later, where the handler rather than this intent drives
	 * the ticks.
	 */
	static PendingIntent updatePendingIntent = null;
	private static PendingIntent checkPendingIntent = null;


	private PetDatabaseHelper petDatabase;
	/**
	 * cacheLock guards writes to the two tables, dbLock serializes PetDatabaseHelper calls, and
	 * widgetLock serializes AppWidgetManager updates and renderer drawing.
	 */
	private static final Object cacheLock = new Object();
	private static final Object dbLock = new Object();
	private static final Object widgetLock = new Object();


	static Handler handler;
	static Runnable updateTask = new RepeatingSender();

	public static Context getAppContext() {
		return appContext;
	}



	/**
	 * A call while updatePendingIntent is set does nothing. delay only affects the alarm path,
	 * because the handler path posts updateTask at once. new Handler() binds to the calling
	 * thread's Looper, so the first call has to come from a thread that has one, as onCreate's
	 * main thread does.
	 */
	public static void startUpdateAlarm(int delay) {
		AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

		if (updatePendingIntent == null) {
			if (handler == null) {
				handler = new Handler();
			}

			// Build the intent that actually gets executed when the alarm goes off.
			Intent i = new Intent(appContext, PetService.class); 
			i.setAction("ACTION_WIDGET_UPDATE"); 
			updatePendingIntent = PendingIntent.getService(appContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT); 

			// From SDK 22 the handler drives the updates; older versions use a repeating alarm every 500 ms.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				handler.post(updateTask);
			} else {
				alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+delay, 500L, updatePendingIntent);
			}
		}
	}

	/**
	 * Undoes whichever path startUpdateAlarm took, using the same SDK test, and clears the intent
	 * so the next start builds a new one.
	 */
	public static void stopUpdateAlarm() {
		if (updatePendingIntent != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				handler.removeCallbacks(updateTask);
			} else {
				AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
				alarms.cancel(updatePendingIntent);
			}
			updatePendingIntent = null;
		}
	}

	/**
	 * status picks the message: 1 injury, 2 sick, 3 food, 4 light, 5 hatch, 6 evolve. For every
	 * other status, a call within 15 minutes of the pet's last action time is dropped; for
	 * example, last action at t and a call at t+14 min gives t+15 ≥ t+14, so it is skipped. A call
	 * that gets past that check raises calls even when notifications are off.
	 */
	private void sendPetNotification(Pet pet,int status)
	{
		// Skip repeated notifications within 15 mins, except for hatch and evolve.
		if (status!=5&&status!=6) {
			if (pet.getLastActionTime().getTime()+(1000*60*15)>=System.currentTimeMillis()) {
				return;
			}

			//Mark user has received notification
			pet.setCalls(pet.getCalls()+1);

		}

		if (pet.getSpeciesType()!=0&&showNotifications) {
			String msg="";
			switch (status) {
			case 3:
				msg=getString(R.string.noti_food);
				break;
			case 5:
				msg=getString(R.string.noti_hatch);
				break;
			case 1:
				msg=getString(R.string.noti_injury);
				break;
			case 4:
				msg=getString(R.string.noti_light);
				break;
			case 2:
				msg=getString(R.string.noti_sick);
				break;
			case 6:
				msg=getString(R.string.noti_evolve);
				break;
			}

			// The icon is looked up by name: drawable "p" plus the pet id, for example pet id 12
			// gives p12. getIdentifier returns 0 when no such drawable exists.
			String id="p"+pet.getPetId();
			int res = this.getResources().getIdentifier(id,"drawable",this.getPackageName());

			Notification notification = new Notification(res,null,System.currentTimeMillis());

			Intent nti = new Intent(appContext,PetViewActivity.class);

			nti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nti.putExtra("appWidgetId", pet.getWidgetId());
			// Putting the intent's own URI in its data makes the intents for different widgets
			// unequal, so PendingIntent does not merge them although they share request code 0.
			nti.setData(Uri.parse(nti.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent penNti = PendingIntent.getActivity(appContext, 0,nti,PendingIntent.FLAG_CANCEL_CURRENT);

			if (notificationSound) {
				notification.sound = Uri.parse("android.resource://" + this.getPackageName()+"/"+R.raw.notice);
			}else {
				notification.sound = null;
			}
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(appContext, pet.getName(), msg,penNti);

			// Tag is the status and id is the widget id, so each widget shows at most one
			// notification per status, and a repeat replaces it. lastActionTime advances only when
			// something is posted.
			notificationManager.notify(String.valueOf(status), pet.getWidgetId(),notification);
			pet.setLastActionTime(new Date());
		}
	}

	/**
	 * The first run comes 2 s after the call, then one every 300000 ms (5 min); it is set up only
	 * while checkPendingIntent is null.
	 */
	public static void startCheckingAlarm() {
		AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

		if (checkPendingIntent == null) {
			// Check the pets every 5 minutes.
			Intent i = new Intent(appContext, PetService.class); 
			i.setAction("ACTION_PET_CHECKING"); 
			checkPendingIntent = PendingIntent.getService(appContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT); 
			alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+(1000*2), 300000L, checkPendingIntent);
		}

	}


	public static Context getContext() {
		return appContext;
	}
	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * Runs for each widget on every update tick. On first sight of a widget, it creates or loads
	 * the pet, draws stats, page 1 and background once, and caches both. Later calls handle, in
	 * priority order: a pending local battle, a pending Bluetooth battle, a render when visible,
	 * or a render when off screen.
	 */
	public void updatePetWidget(int widgetId) {
		if (!petControllers.containsKey(widgetId)) {
			Pet pet;
			// creating new pet
			if (WidgetsConfigActivity.isNewWidget(this)) {

				int wid = WidgetsConfigActivity.loadWidgetId(this);
				String name = WidgetsConfigActivity.loadPetName(this);
				int bgId = WidgetsConfigActivity.loadBackgroundId(this);
				int placeId = WidgetsConfigActivity.loadEggId(this);
				int petId = PetUtils.buildPetId(placeId+1, 0, 0);

				Pet mPet = new Pet(wid, petId, name);
				mPet.setBgId(bgId);
				mPet.setActive(true);
				mPet.setCreateTime(new Date());

				synchronized (dbLock) {
					petDatabase.insertPet(mPet);
					// Re-read after the insert, so the cached pet matches what the database
					// stored.
					pet = petDatabase.getPetByWidgetId(wid);
				}
				WidgetsConfigActivity.setNewFlag(this, false);
			}else {
				// Existing widget: load its pet from the database and reactivate it.
				synchronized (dbLock) {
					pet = petDatabase.getPetByWidgetId(widgetId);
					if (pet!=null) {
						pet.setActive(true);
						petDatabase.activatePet(pet);
					}
				}
			}


			// With no pet found, nothing is cached, and the next tick tries this branch again.
			if (pet!=null) {
				WidgetRenderer rdr = new WidgetRenderer(appContext, widgetId,pet.getPetId());

				// Default: Idle sway
				if (pet.getSpeciesType()==0) {
					rdr.setScene(new PowerUpEffect(rdr, pet.getPetId()));
				}else
				{
					rdr.setScene(new SwayEffect(rdr, pet.getPetId(),false));
				}

				RemoteViews views = PetWidgetProvider.updatePetStats(null, appContext, pet);
				views = PetWidgetProvider.configurePage(views, 1, appContext, pet.getWidgetId());
				views = PetWidgetProvider.setBackgroundScene(views, appContext,pet.getBgId(),!pet.isLampOn());

				AppWidgetManager awm = AppWidgetManager.getInstance(appContext.getApplicationContext());
				synchronized (widgetLock) {
					awm.updateAppWidget(pet.getWidgetId(), views);
				}

				// We do 2 skips, not one:
				pendingSkips = 2;

				// now register with the table.
				synchronized (cacheLock) {
					// A renderer and its pet enter the tables together; their presence sends later
					// ticks for this widget to the else branch.
					petControllers.put(widgetId,rdr);
					petsById.put(widgetId,pet);	
				}
				PetUtils.savePetId(this,pet.getPetId());
			}
		}else {
			WidgetRenderer rdr = petControllers.get(widgetId);
			Pet pet = petsById.get(widgetId);
			// A cached pet marked inactive is reactivated and saved on its next tick.
			if (!pet.isActive()) {
				pet.setActive(true);
				savePet(pet.getWidgetId());
			}

			// Only pendingPetOne's widget runs the battle. While battleConfirmed is set, other
			// widgets do nothing on this tick, not even render.
			if (PetsListActivity.battleConfirmed) {//IsBATTLE
				Log.d("PetWidgetApp", "!!!Is battle");

				if (pet.getWidgetId()==PetsListActivity.pendingPetOne.getWidgetId()) {

					Pet enemyPet=PetsListActivity.pendingPetTwo;
					Log.d("PetWidgetApp", "mailPer -"+pet.toString());
					Log.d("PetWidgetApp","enemyPet -"+enemyPet.toString());
					// Rounds are rolled here, and win is the majority, for example
					// [true,false,true] gives a win.
					boolean[] winArray = PetUtils.rollOutcomesForPets(pet, enemyPet);
					Log.d("PetWidgetApp", "WINROUNDS:"+winArray[0]+"-"+winArray[1]+"-"+winArray[2]);
					boolean win = PetUtils.isMajorityTrue(winArray);
					Log.d("PetWidgetApp", "WIN = "+win);
					pet.recordBattle(win);

					//Check Injuries  
					if (PetUtils.rollChance(win)){
						pet.setInjuredStatus(true);
						sendPetNotification(pet,1);
					}

					if (!win) {
						pet.setMoodAngry();
					}else {
						pet.setMoodHappy();		
					}

					savePet(pet.getWidgetId());

					rdr.setScene(new AttackEffect(rdr, pet.getPetId(), pet.getData().attribute, enemyPet.getData().attribute, winArray));
	

					// The opponent is animated and updated only if its widget has a renderer on
					// this device. Its cached Pet is used rather than the pendingPetTwo object,
					// and its result is the exact mirror: each round inverted and win negated.
					WidgetRenderer enemyRdr = petControllers.get(enemyPet.getWidgetId());
					if (enemyRdr!=null) {
						Pet enemyPlayerPet = petsById.get(PetsListActivity.pendingPetTwo.getWidgetId());

						boolean[] loseArray = new boolean[winArray.length];

						for (int i = 0; i < loseArray.length; i++) {
							loseArray[i] = !winArray[i];
						}
						Log.d("PetWidgetApp","loseround:"+loseArray[0]+"-"+loseArray[1]+"-"+loseArray[2]);
						boolean enemyWin = !win;
						Log.d("PetWidgetApp", "WIN = "+enemyWin);
						enemyPlayerPet.recordBattle(enemyWin);
						Log.d("PetWidgetApp", "enemy pet"+enemyPlayerPet.toString());

						//Check Injuries  
						if (PetUtils.rollChance(enemyWin)){
							enemyPlayerPet.setInjuredStatus(true);
							sendPetNotification(enemyPlayerPet,1);
						}

						if (!enemyWin) {
							enemyPlayerPet.setMoodAngry();
						}else {
							enemyPlayerPet.setMoodHappy();		
						}
						savePet(enemyPlayerPet.getWidgetId());
						enemyRdr.setScene(new AttackEffect(enemyRdr, enemyPlayerPet.getPetId(), enemyPlayerPet.getData().attribute, pet.getData().attribute, loseArray));
					}
					// Clearing the pending state ends the battle, so the next tick goes back to
					// normal rendering.
					PetsListActivity.clearPendingState();
				}

			} else if (BluetoothBattle.battleAccepted){
				Log.d("PetWidgetApp", "IsBlueToothBattle!!!");				
				if (pet.getWidgetId()==BluetoothBattle.battlePet.getWidgetId()) {

					// Round results come from BluetoothBattle rather than being rolled here; only
					// the local pet is updated, and the enemy attribute comes from the received
					// enemyPetId.
					boolean[] winArray = BluetoothBattle.battleRounds;

					Log.d("PetWidgetApp", "WINROUNDS:"+winArray[0]+"-"+winArray[1]+"-"+winArray[2]);
					boolean win = PetUtils.isMajorityTrue(winArray);
					Log.d("PetWidgetApp", "WIN = "+win);
					pet.recordBattle(win);

					//Check Injuries  
					if (PetUtils.rollChance(win)){
						pet.setInjuredStatus(true);
						sendPetNotification(pet,1);						
					}

					if (!win) {
						pet.setMoodAngry();
					}else {
						pet.setMoodHappy();		
					}

					savePet(pet.getWidgetId());
					int enemyStatus = PetUtils.createPetData(BluetoothBattle.enemyPetId).attribute;
					rdr.setScene(new AttackEffect(rdr, pet.getPetId(), pet.getData().attribute, enemyStatus, winArray));

					BluetoothBattle.resetBattleState();
				}
			}else if (AppState.isWidgetVisible(appContext.getApplicationContext())&&ScreenReceiver.isScreenOn()) {
				synchronized (widgetLock) {
					RemoteViews views = null;
					// On plain animation ticks views stays null, so render draws only the scene.
					// When stats are stale, the rebuilt views go to render, and pendingRefresh
					// tells refreshWidgets to clear the flags after this tick.
					if (needsInfoUpdate||needsFullRefresh) {
						Log.d("PetWidgetApp", "!!!NeedInfoUpdate");
						views = PetWidgetProvider.updatePetStats(null, appContext, pet);
						if (needsFullRefresh) {
							views = PetWidgetProvider.configurePage(views, 1, appContext, pet.getWidgetId());
							views = PetWidgetProvider.setBackgroundScene(views,appContext, pet.getBgId(), !pet.isLampOn());
						}
						pendingRefresh = true;
						if (needsFullRefresh)
							PetWidgetApp.pendingSkips = 4;
					}
					rdr.render(views);
				}
			}
			else {
				// widget's not visible
				if (rdr.getSceneType()!=0 ) { 
					rdr.render(null);					
				}
			}
		}
	}

	// A widget has been removed: store or delete its pet and drop it from the tables
	public void removePet(int id) {

		if (petsById.containsKey(id)) {
			if (petsById.get(id).getSpeciesType()!=0) {
				// disable this pet.
				synchronized (dbLock) {
					Log.d("PetWidgetApp", "Disable pet");
					petDatabase.deactivatePet(petsById.get(id));
					ToastHelper.showToast(this, appContext.getString(R.string.toast_store), Toast.LENGTH_LONG);
				}

			}else {

				synchronized (dbLock) {
					Log.d("PetWidgetApp", "Deltete pet");
					petDatabase.deletePet(petsById.get(id));
				}

			}
		}

		synchronized (cacheLock) {
			Log.d("PetWidgetApp", "remove pet from table");
			petControllers.remove(id);
			petsById.remove(id);
		}
	}

	/**
	 * Synchronized on the application, like refreshWidgets, so a check and a refresh never overlap
	 * on this object.
	 */
	public synchronized void  updateAllPets() {
		// The default is now, so with no stored time the first run counts as not due (now + 4 min
		// > now).
		lastCheckTime = prefs.getLong(
				getString(R.string.pref_key_checking_time), new Date().getTime());
		if ((lastCheckTime+240000L)>(new Date().getTime())){
			checkDue = false;
		}else {
			checkDue = true;
		}

		if (petDatabase==null)
			petDatabase = PetDatabaseHelper.getInstance(this);

		// get the list of known pets
		Log.d("PetWidgetApp", "UpdateAllPets");
		// look up all the pet ids that exist.

		AppWidgetManager awm = AppWidgetManager.getInstance(appContext.getApplicationContext());
		ComponentName provider = new ComponentName(getContext(), PetWidgetProvider.class);

		int[] widgetIds = awm.getAppWidgetIds(provider);

		List<Integer> petIds;
		synchronized (dbLock) {
			petIds = petDatabase.getActiveWidgetIds();
		}				

		// look at widget IDs that exist in the database, but are not in the known list of widgets
		// This means they have been deleted.
		for (Integer id:petIds) {
			if (id!=null) {
				boolean deleted = true;

				for (int i=0;i<widgetIds.length;i++) {
					if (id==widgetIds[i]) {
						deleted = false;
					}
				}

				Pet pet = petsById.get(id);
				WidgetRenderer rdr = petControllers.get(id);
				if (pet==null||rdr==null||deleted) {
					// mark the pet as deleted
					synchronized (dbLock) {
						petDatabase.deactivateWidget(id.intValue());
					}				
				}else {
					// not deleted. So, update the pet.
					pet.setActive(true);
					// When due, energy drops by 2 unless the pet is sleeping, evo points drop by 1
					// regardless, and poop is scheduled if its time is reached and the pet is
					// awake.
					if (checkDue ) {
						// LOWER  Energy,Ep!!
						Log.d("PetWidgetApp","Consume Engergy!!");
						if (!pet.isSleeping()) {
							pet.decreaseEnergy(2);
						}
						Log.d("PetWidgetApp","Consume Ep!! ");
						pet.setEvoPts(pet.getEvoPts()-1);

						// increase poop timer.
						if (pet.isPooTimeReached()&&!pet.isSleeping()) {
							pet.schedulePoop();
						}
					}else {
						Log.d("PetWidgetApp","No need to consume!!");
					}

					// Setting the pet awake here, at night with scene type 1, lets the sleep
					// branch below fire in this same pass.
					if (pet.isNightTime()&&rdr.getSceneType()==1) {
						Log.d("PetWidgetApp","Set sleep to false");
						pet.setSleeping(false);
					}

					// notify the user if the pet has not been cleaned in a while.
					if (pet.getPoopCount()>=4){
						pet.setSickStatus(true);

						if (!pet.isSleeping()) {
							sendPetNotification(pet,2);
						}
					}

					// notify the user if the pet has not been fed in a while.
					if (pet.getEnergy()<20) {
						pet.setMoodSad();
						if (!pet.isSleeping()) {
							sendPetNotification(pet,3);
						}
					}else if (pet.getEnergy()>=70){
						pet.setMoodHappy();
					}else {
						pet.setMoodNormal();
					}

					//Evoluate
					if (pet.canEvolve()) {
						Log.d("PetWidgetApp","Evoluate!!!");
						Log.d("PetWidgetApp","Old -"+petsById.get(id).toString());
						pet.setPetId(PetUtils.getNextPetId(pet));

						Log.d("PetWidgetApp","New -"+petsById.get(id).toString());
						rdr.setScene(new SwayEffect(rdr, pet.getPetId(),false));
						
						// Send evolve notification
						if (pet.getSpeciesType()==1) {
							sendPetNotification(pet,5);
						}else {
							sendPetNotification(pet,6);
						}
						PetUtils.savePetId(this,pet.getPetId());
					}else if (pet.getSpeciesType()!=0&&rdr.getSceneType()==1&&pet.isNightTime()&&!pet.isSleeping()) {
						pet.setSleeping(true);
						rdr.setScene(new IdleScene(rdr, pet.getPetId(),pet.isLampOn()));

						//Send Light notific
						if (pet.isLampOn()) {
							sendPetNotification(pet,4);
						}
					}else if (pet.getSpeciesType()!=0&&(rdr.getSceneType()==6||rdr.getSceneType()==5)&&!pet.isNightTime()&&pet.isSleeping()) {
						pet.setSleeping(false);
						rdr.setScene(new SwayEffect(rdr, pet.getPetId(),false));
					}


					// save the pet.
					synchronized (dbLock) {
						petDatabase.updatePet(pet);
					}
				}
			}
		}

		// Marks stats stale so the next visible tick rebuilds them, and stores now as the time the
		// next due test measures from.
		needsInfoUpdate = true;		

		prefs.edit().putLong(getString(R.string.pref_key_checking_time), new Date().getTime()).commit();
	}

	/**
	 * Writes the cached instance, so only pets already in the table are persisted; for any other
	 * id it logs a warning and writes nothing.
	 */
	public void savePet(int widgetId) {
		Log.d("PetWidgetApp","SavePet");
		Pet pet = getPet(widgetId);
		if (pet!=null) {
			synchronized (dbLock) {
				petDatabase.updatePet(pet);
			}				
		}else
			Log.w("PetWidgetApp","pet=null");
	}

	public Pet getPet(int widgetId) {
		if (!petsById.containsKey(widgetId)) {
			Log.e("PetWidgetApp","GetPet = null");
			return null;
		}

		return petsById.get(widgetId);
	}

	/**
	 * One update tick: every widget the manager lists goes through updatePetWidget. The flags are
	 * cleared only if some widget rebuilt views, so when none was visible they stay set for the
	 * next visible tick.
	 */
	public synchronized void refreshWidgets() {
		AppWidgetManager awm = AppWidgetManager.getInstance(appContext.getApplicationContext());
		ComponentName provider = new ComponentName(getContext(), PetWidgetProvider.class);

		int[] widgetIds = awm.getAppWidgetIds(provider);

		for (int id:widgetIds) {
			updatePetWidget(id);
		}

		if (pendingRefresh) {
			if (needsInfoUpdate)
				needsInfoUpdate = false;
			if (needsFullRefresh)
				needsFullRefresh = false;
			pendingRefresh = false;
		}
	}	


	/**
	 * Loads and caches the pet and a renderer without activating the pet or setting a scene; it
	 * needs the database to hold a pet for this id.
	 */
	public WidgetRenderer getOrLoadController(int widgetId) {
		if (!petControllers.containsKey(widgetId)) {
			// gotta load it
			Pet pet;
			synchronized (dbLock) {
				pet = petDatabase.getPetByWidgetId(widgetId);
			}				
			WidgetRenderer rdr = new WidgetRenderer(appContext, widgetId,pet.getPetId());
			synchronized (cacheLock) {
				petControllers.put(widgetId,rdr);
				petsById.put(widgetId, pet);
			}
		}
		return petControllers.get(widgetId);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("PetWidgetApp","onConfigurationChanged");		
		Log.d("PetWidgetApp","old config="+orientation);
		Log.d("PetWidgetApp","new config="+newConfig.orientation);
		// Forces the next visible tick to rebuild page and background as well; the stored
		// orientation is only logged.
		needsFullRefresh = true;

	}


	/**
	 * appContext is set first because the alarms and receivers use it, and the tables are cleared
	 * before the alarms start, so the first ticks rebuild every widget from the database.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this;
		PremiumUpgradeManager.getInstance().startSetup(appContext);

		Log.d("PetWidgetApp","Application create");
		orientation = this.getResources().getConfiguration().orientation;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);

		petDatabase = PetDatabaseHelper.getInstance(this);

		prefs =PreferenceManager.getDefaultSharedPreferences(this);
		// Keeps showNotifications, notificationSound and hapticEnabled in step with later settings
		// changes.
		prefs.registerOnSharedPreferenceChangeListener(this);

		showNotifications = prefs.getBoolean(getString(R.string.pref_key_show_notification),true);
		notificationSound = prefs.getBoolean(getString(R.string.pref_key_enable_notification_sound), false);
		hapticEnabled = prefs.getBoolean(getString(R.string.pref_key_button_haptic), true);

		notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		BroadcastReceiver mReceiver = new ScreenReceiver();
		appContext.registerReceiver(mReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter1.addAction(Intent.ACTION_PACKAGE_INSTALL);  
		filter1.addDataScheme("package");  

		BroadcastReceiver mReceiver1 =new InstallReceiver();
		appContext.registerReceiver(mReceiver1, filter1);

		// Start the update alarm
		petControllers.clear();
		petsById.clear();
		startUpdateAlarm(1000);
		startCheckingAlarm();
	}

	@Override
	public void onLowMemory() {
		Log.d("PetWidgetApp","onLowMemory");
		super.onLowMemory();
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		if (key.equals(getString(R.string.pref_key_show_notification))) {
			showNotifications = sharedPreferences.getBoolean(getString(R.string.pref_key_show_notification), true);
			Log.d("PetWidgetApp","onSharedPreferenceChanged mShowNotification="+showNotifications);
		}
		if (key.equals(getString(R.string.pref_key_enable_notification_sound))) {
			notificationSound = sharedPreferences.getBoolean(getString(R.string.pref_key_enable_notification_sound), true);
			Log.d("PetWidgetApp","onSharedPreferenceChanged pref_key_enable_notification_sound="+notificationSound);
		}else if (key.equals(getString(R.string.pref_key_button_haptic))){
			hapticEnabled =  sharedPreferences.getBoolean(getString(R.string.pref_key_button_haptic), true);
		}	

	}


	@Override
	public void onTerminate() {
		Log.d("PetWidgetApp","onTerminate");

		// Closes the database helper that the whole class shares.
		petDatabase.close();
		super.onTerminate();
	}

}
