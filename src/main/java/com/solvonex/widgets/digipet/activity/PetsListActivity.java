/*
 * Lists pets and, depending on the launch intent's action, acts as a pet browser, a battle
 * opponent picker or a picker that binds an inactive pet to a widget. onCreate fixes the action,
 * replacing null with "ACTION_PICK_ALL", and sets the title. Each onResume loads the list for that
 * action and rebuilds the adapter, and onListItemClick dispatches the click by action. A battle
 * pick opens a confirmation dialog whose listener writes both pets into the static pending fields
 * and closes the list. Deletion runs from the context menu through a dialog handled by
 * DeletePetListener.
 */
package com.solvonex.widgets.digipet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.market.billing.PremiumUpgradeManager;
import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.data.PetUtils;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;
import com.solvonex.widgets.digipet.database.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PetsListActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Static, so it outlives the activity; in this class it is only reset, by clearPendingState.
	 */
	public static boolean resultReady = false;
	/**
	 * Set to true by BattleConfirmListener, together with the two pending pets, when a battle is
	 * accepted.
	 */
	public static boolean battleConfirmed = false;
	
	/**
	 * Receives firstPet and secondPet when a battle is confirmed; static so they survive this
	 * activity's finish.
	 */
	public static Pet pendingPetOne = null;
	public static Pet pendingPetTwo = null;
	
    /**
     * The list the clicks index by position, so it must hold the entries the adapter shows.
     * onResume replaces it for each action, and DeletePetListener reloads it after a delete.
     */
    List pets;

    PetDatabaseHelper petStorage;

    /**
     * A new adapter is built on every onResume.
     */
    PetsListAdapter adapter;

    /**
     * Set by the context menu's delete item and read later by DeletePetListener when OK is
     * pressed.
     */
    Pet selectedPet;
    
    /**
     * Kept so the widget id extra can be read again on clicks and on resume.
     */
    private Intent launchIntent;
	/**
	 * Never null after onCreate, because a missing action becomes "ACTION_PICK_ALL".
	 */
	String action;
	
	/**
	 * The two pets of a battle that is being picked.
	 */
	Pet firstPet;
	/**
	 * The clicked list entry; it is reset to null when it is the same widget as firstPet.
	 */
	Pet secondPet;
	
	private Button guideButton;
	
	/**
	 * Resets all pending results.
	 */
	public static void clearPendingState(){
		// Called when an egg is refused, so the static battle hand-off holds no pair.
		resultReady = false;
		battleConfirmed = false;
		pendingPetOne = null;
		pendingPetTwo = null;
	}
	
	@Override
	public void onClick(View v) {
		// Only the guide button reacts; it opens HowToStartActivity. Any other view is ignored.
		if(v.equals(guideButton)){
			Intent howToStartIntent = new Intent(this, HowToStartActivity.class);
			startActivity(howToStartIntent);
		}
		
	}
	
    /**
     * Context menu
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // If the menu info is not an adapter menu info, the error is logged and false reports the
        // item as unhandled.
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("PetsListActivity", "bad menuInfo", e);
            return false;
        }

        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.menu_delete:
            // The list position picks the pet from the adapter; it is kept in a field because the
            // delete itself happens later in the dialog's listener.
            selectedPet = (Pet) adapter.getItem(info.position);
            // An active pet is refused with a toast, so only inactive pets reach the confirmation
            // dialog.
            if (selectedPet.isActive()) {
                ToastHelper.showToast(this, getResources().getString(R.string.err_cannot_not_delete),
                        Toast.LENGTH_LONG);
            } else {
            	showDialog(R.id.dialog_delete_pet_confirmation);
            }
            
            // Reported as handled even when the delete was refused.
            handled = true;
            break;
        default:
        	// Any other menu item is left to the default handling.
        	handled = super.onContextItemSelected(item);
            break;
        }

        return handled;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pet_list_activity);

        petStorage = PetDatabaseHelper.getInstance(this);
        launchIntent = getIntent();

        // parse the intent
        action = launchIntent.getAction();
        // Without an action every pet is listed and the note view is shown; the fallback string
        // must match the branch in onResume.
        if (action == null) {
            action = "ACTION_PICK_ALL";

            // Show the note.
            findViewById(R.id.textView_note).setVisibility(View.VISIBLE);
        }

        // UI
        if (action != null) {
            // Both battle actions share the battle title, and the inactive pick gets the store
            // title; "ACTION_PICK_ALL" and unknown actions keep the layout's default title.
            if (action.equals("ACTION_PICK_BATTLE")) {
                setTitle(R.string.title_pet_battle);
            } else if (action.equals("ACTION_PICK_INACTIVE")) {
                setTitle(R.string.title_pet_store);
            } else if (action.equals("ACTION_PICK_BATTLE_RANDOM")){
                setTitle(R.string.title_pet_battle);
            }
        }
        
        guideButton = (Button) findViewById(R.id.button_guide);
        guideButton.setOnClickListener(this);
        
        // Stays empty until onResume fills it for the action.
        pets = new ArrayList();

        // Long-presses on list rows then build their menu in onCreateContextMenu.
        registerForContextMenu(getListView());
        
        AdView adView = (AdView) this.findViewById(R.id.adView);
		PremiumUpgradeManager billing = PremiumUpgradeManager.getInstance();
		// Ads load only for non-premium users, and the request marks the emulator as a test
		// device.
		if (!billing.isPremium()) {
			adView.setVisibility(View.VISIBLE);
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adView.loadAd(adRequest.build());
		} else {
			adView.setVisibility(View.GONE);
		}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the full list offers the delete menu.
        if (action == "ACTION_PICK_ALL") {
            try {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                Log.e("PetsListActivity", "bad menuInfo", e);
                return;
            }

            // The inflated menu holds the delete item that onContextItemSelected handles.
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.list_menu, menu);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
        case R.id.dialog_pick_pet_battle_confirmation:
            // check the sanity.
            if (firstPet == null || secondPet == null) {
                // onListItemClick must set both pets before it shows this dialog; if either is
                // missing, no dialog is built.
                Log.e("PetsListActivity", "Fail to Pick a Pet");
                dialog = null;
                break;
            }

            // Equal widget ids mean the pet was picked against itself, for example widget 7
            // against widget 7. The toast is shown, secondPet is cleared and no dialog is built.
            if (firstPet.getWidgetId() == secondPet.getWidgetId()) {
                ToastHelper.showToast(this, this.getString(R.string.err_battle_fail), Toast.LENGTH_SHORT);
                secondPet = null;
                dialog = null;
                break;
            }

            // build the message
            String message = firstPet.getName() + " VS " + secondPet.getName();
            // For pets named A and B the body reads "A VS B", in large text centred horizontally.
            TextView tvMessage = new TextView(PetsListActivity.this);
            tvMessage.setText(message);
            tvMessage.setTextAppearance(PetsListActivity.this, android.R.style.TextAppearance_Large);
            tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);

            // build dialog
            builder = new AlertDialog.Builder(PetsListActivity.this);
            // Cancel has a null listener and only dismisses; the battle button hands the pair over
            // through BattleConfirmListener.
            builder.setTitle(R.string.battleConfirmation_title)
                    .setIcon(R.drawable.btn_battle)
                    .setView(tvMessage)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.btn_battle, new BattleConfirmListener(PetsListActivity.this));
            dialog = builder.create();

            break;
        case R.id.dialog_delete_pet_confirmation:
            // build dialog
            builder = new AlertDialog.Builder(PetsListActivity.this);
            // OK runs DeletePetListener, which deletes selectedPet and refreshes the list.
            builder.setTitle(R.string.deleteConfirmation_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.deleteConfirmation)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DeletePetListener(this));
            dialog = builder.create();
            break;
        default:
            // Any other dialog id goes to the default implementation.
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    /**
     * List item clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;

        if (action == null) {
            intent = new Intent(this, PetViewActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ((Pet) pets.get(position)).getWidgetId());
            startActivity(intent);
        } else if (action.equals("ACTION_PICK_BATTLE")
                || action.equals("ACTION_PICK_BATTLE_RANDOM")) {
            // Pick the opponent and ask for confirmation.
            int firstPetWidgetID = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The first pet belongs to the widget whose id came with the launch intent, and it is
            // looked up again through the application object on every click.
            firstPet = ((PetWidgetApp) getApplicationContext()).getPet(firstPetWidgetID);
            // As in onResume: without the first pet there is no battle, so the picker closes.
            if (firstPet == null) {
                ToastHelper.showToast(PetsListActivity.this, getString(R.string.err_pet_data_lose),
                        Toast.LENGTH_LONG);
                finish();
                return;
            }

            // The clicked entry becomes the opponent; in a random battle it is one of the
            // generated pets.
            secondPet = (Pet) pets.get(position);

            if (secondPet.getSpeciesType() == 0
                    || firstPet.getSpeciesType() == 0) {
                // deny egg participates the battle. and reset the state
                ToastHelper.showToast(PetsListActivity.this, getResources()
                        .getString(R.string.err_battle_egg_fail), Toast.LENGTH_LONG);
                // Only the static hand-off is reset here; firstPet and secondPet keep the refused
                // pair until the next click.
                clearPendingState();
                return;
            }

            // start dialog for confirmation
            removeDialog(R.id.dialog_pick_pet_battle_confirmation);
            // The Activity caches dialogs by id, so removeDialog forces onCreateDialog to rebuild
            // the message with the current pair's names.
            showDialog(R.id.dialog_pick_pet_battle_confirmation);
        } else if (action.equals("ACTION_PICK_INACTIVE")) {
            // ACTION_PICK_INACTIVE
            int widgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // The clicked inactive pet is bound to the widget id from the intent, marked active
            // and saved. RESULT_OK then lets WidgetsConfigActivity, which started this pick with
            // request code 1, finish as well.
            Pet pet = (Pet) pets.get(position);
            pet.setWidgetId(widgetId);
            pet.setActive(true);
            petStorage.updatePet(pet);

            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            // "ACTION_PICK_ALL" and unlisted actions open the pet's detail view, keyed by its
            // widget id.
            intent = new Intent(this, PetViewActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ((Pet) pets.get(position)).getWidgetId());
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list reloads on each resume, so changes made in other screens show when the user
        // comes back.
        if (action.equals("ACTION_PICK_ALL")) {
            pets = petStorage.getAllPets();

            // With no pets at all, the note shown for the full list is hidden again.
            if (pets.isEmpty()) {
                // disable internal pet message
                findViewById(R.id.textView_note).setVisibility(View.GONE);
            }
        } else if (action.equals("ACTION_PICK_BATTLE")) {
            // A normal battle chooses only among active pets; the store pick lists only inactive
            // ones.
            pets = petStorage.getActivePets();
        } else if (action.equals("ACTION_PICK_INACTIVE")) {
            pets = petStorage.getInactivePets();
        } else if (action.equals("ACTION_PICK_BATTLE_RANDOM")) {
            int widgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            firstPet = ((PetWidgetApp) getApplicationContext()).getPet(widgetId);
            if (firstPet != null) {
                // Ten opponents are generated, with species bounds one below and one above the
                // first pet's type; for type 3 the bounds are 2 and 4.
                pets = PetUtils.createRandomPets(10, firstPet.getSpeciesType() - 1, firstPet.getSpeciesType() + 1);
            } else {
                ToastHelper.showToast(PetsListActivity.this, getString(R.string.err_pet_data_lose),
                        Toast.LENGTH_LONG);
                // Without the first pet there is nothing to build opponents around, so the picker
                // closes.
                finish();
            }
        } else {
            pets = petStorage.getAllPets();
        }

        // The adapter is rebuilt over the list chosen above.
        adapter = new PetsListAdapter(this, this);
        setListAdapter(adapter);
        
        // AD
        PremiumUpgradeManager billing = PremiumUpgradeManager.getInstance();        
        // The ad view is hidden on each resume for premium users, because onCreate checks only
        // once.
        if (billing.isPremium()) {
        	((AdView)this.findViewById(R.id.adView)).setVisibility(View.GONE);
        }        
    }
}
