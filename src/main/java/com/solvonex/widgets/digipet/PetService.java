/*
 * Routes start commands from the intents built in PetWidgetApp into the application object.
 * ACTION_WIDGET_UPDATE refreshes every widget, unless PetWidgetApp.pendingSkips is positive, in
 * which case it uses up one skip. ACTION_PET_CHECKING runs the periodic pet check, binding is not
 * supported, and the service keeps no state of its own.
 */
package com.solvonex.widgets.digipet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PetService extends Service {	
	
	@Override 
	public void onCreate() { 
		super.onCreate(); 

	} 
	
	@Override 
	public IBinder onBind(Intent intent) {
		return null;
	} 
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
	} 

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) { 
		String command = null;
		if (intent != null) {
			command = intent.getAction();
		}

		if (command != null) {
			if (command.equals("ACTION_WIDGET_UPDATE")) {
				// Each positive count swallows one update tick, so pendingSkips = 2 delays the
				// next two refreshes.
				if (PetWidgetApp.pendingSkips>0) {
					PetWidgetApp.pendingSkips--;
				}else {
					updateWidgets();
				}
			}else if (command.equals("ACTION_PET_CHECKING")) {
				checkPets();
			}
		}
		
		return super.onStartCommand(intent, flags, startId); 
	}
	
	private void updateWidgets() {
		// getContext returns the static context that PetWidgetApp.onCreate sets to the application
		// itself, so the cast holds once onCreate has run.
		PetWidgetApp app = (PetWidgetApp)(PetWidgetApp.getContext().getApplicationContext());
		app.refreshWidgets();
	}
	
	private void checkPets()
	{
		PetWidgetApp app = (PetWidgetApp)(PetWidgetApp.getContext().getApplicationContext());
		app.updateAllPets();
	}
}
