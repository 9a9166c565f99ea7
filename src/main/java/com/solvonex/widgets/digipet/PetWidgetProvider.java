/*
 * Runs a home-screen pet widget in which every button and the pet area send a broadcast back to
 * this provider, and onReceive branches on the action string. configurePage binds four buttons and
 * the pet area to the actions of one of five pages and swaps the button images. The static helpers
 * fill a RemoteViews that onReceive then pushes with partiallyUpdateAppWidget. Pet actions get the
 * Pet and its WidgetRenderer from the PetWidgetApp application object by widget id. They change
 * the pet, save it, queue a renderer effect, and sometimes refresh bars or cancel notifications
 * keyed by tag and widget id. The lifecycle callbacks remove stored pets when widgets are deleted
 * and raise needsFullRefresh when widgets are enabled or updated.
 */
package com.solvonex.widgets.digipet;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.data.DigimonTables;
import com.solvonex.widgets.digipet.data.PetUtils;
import com.solvonex.widgets.digipet.activity.PetViewActivity;
import com.solvonex.widgets.digipet.activity.PetsListActivity;
import com.solvonex.widgets.digipet.activity.SettingsActivity;
import com.solvonex.widgets.digipet.database.ToastHelper;
import com.solvonex.widgets.digipet.bluetooth.BluetoothBattle;
import com.solvonex.widgets.digipet.effects.BattleScene;
import com.solvonex.widgets.digipet.effects.DustEffect;
import com.solvonex.widgets.digipet.effects.HealEffect;
import com.solvonex.widgets.digipet.effects.IdleScene;
import com.solvonex.widgets.digipet.effects.SwayEffect;
import com.solvonex.widgets.digipet.effects.SymbolEffect;
import com.solvonex.widgets.digipet.effects.WidgetRenderer;

public class PetWidgetProvider extends AppWidgetProvider {

    /**
     * Static, so it is shared by every widget and every broadcast in the process. FOOD_B's pet
     * cycling reads it as a position in a family id table, then advances it after each switch and
     * wraps it at the length of family1Ids.
     */
    private static int nextPetIndex = 0;
    /**
     * Fetched from the system service the first time an action reaches onReceive in this instance,
     * then reused for the haptic pulse.
     */
    private Vibrator vibrator;
    /**
     * Set to 100 at the start of each action. The final else in onReceive sets it to 99 for
     * unmatched actions, and 99 is the one value that suppresses the vibration.
     */
    private int vibrateCode;

    /**
     * Builds the drawable name "bg_<sceneId>", adding "_night" when night is true. Example:
     * scene 3 with true looks up "bg_3_night". A name with no drawable resolves to id 0.
     */
    public static RemoteViews setBackgroundScene(RemoteViews views, Context context, int sceneId, boolean night) {
        // With null, a fresh RemoteViews of the widget layout is built. The first helper in a
        // chain creates it, and each later helper only adds its changes to that same object.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.digipet_widget);
        }
        String bgName = "bg_" + String.valueOf(sceneId);
        if (night) bgName = bgName + "_night";

        // The drawable id is looked up by name on each call, so every scene needs a drawable named
        // after this pattern; this method uses no table of scene ids.
        views.setImageViewResource(R.id.background_scene, context.getResources().getIdentifier(bgName, "drawable", context.getPackageName()));

        return views;
    }

    /**
     * Rewrites the name, both progress bars and the mood icon in one RemoteViews. The single-view
     * helpers below each refresh only one of these parts.
     */
    public static RemoteViews updatePetStats(RemoteViews views, Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.digipet_widget);
        }
        views.setTextViewText(R.id.pet_name, pet.getName());

        // The power bar's maximum comes from the pet's species data, so the fill is relative:
        // maxPower 50 with power 20 fills two fifths of the bar. Energy is always scaled against
        // 100.
        views.setProgressBar(R.id.progressBarWidget_power, pet.getData().maxPower,  pet.getPower(), false);
        views.setProgressBar(R.id.progressBarWidget_energy, 100,  pet.getEnergy(), false);

        // Mood codes map 0 to happy, 1 to sad, 2 to angry and 3 to normal. Any other code leaves
        // res at 0, and that 0 is still passed to setImageViewResource.
        int res = 0;
        if(pet.getMood() == 3){
            res = R.drawable.mood_normal;
        }else if(pet.getMood() == 2){
            res = R.drawable.mood_angry;
        }else if(pet.getMood() == 0){
            res = R.drawable.mood_happy;
        }else if(pet.getMood() == 1){
            res = R.drawable.mood_sad;
        }
        views.setImageViewResource(R.id.imageViewWidget_mood, res);

        return views;
    }

    /**
     * Partial refresh helpers. Each sets only its own view, so callers chain them on one
     * RemoteViews before a single partiallyUpdateAppWidget, which keeps the widget's other views.
     */
    public static RemoteViews updateEnergyBar(RemoteViews views, Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.digipet_widget);
        }
        views.setProgressBar(R.id.progressBarWidget_energy, 100,  pet.getEnergy(), false);
        return views;
    }

    /**
     * Uses the same maxPower scaling as updatePetStats. onReceive pushes it after training, when
     * only power changes.
     */
    public static RemoteViews updatePowerBar(RemoteViews views, Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.digipet_widget);
        }
        views.setProgressBar(R.id.progressBarWidget_power, pet.getData().maxPower,  pet.getPower(), false);
        return views;
    }

    /**
     * Same mood-to-drawable mapping as updatePetStats, so a change to the mood codes has to be
     * made in both places. After each feeding it is chained after updateEnergyBar.
     */
    public static RemoteViews updateMoodIcon(RemoteViews views, Context context, Pet pet) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.digipet_widget);
        }
        int res = 0;
        if(pet.getMood() == 3){
            res = R.drawable.mood_normal;
        }else if(pet.getMood() == 2){
            res = R.drawable.mood_angry;
        }else if(pet.getMood() == 0){
            res = R.drawable.mood_happy;
        }else if(pet.getMood() == 1){
            res = R.drawable.mood_sad;
        }
        views.setImageViewResource(R.id.imageViewWidget_mood, res);
        return views;
    }

    /**
     * Turns the four buttons and the pet area into broadcasts to this provider for one page: pages
     * 1 to 3 are the main menu, 4 is food and 5 is battle. A page outside 1 to 5 still binds every
     * click target, but leaves each button intent without an action and every button image
     * unchanged.
     */
    public static RemoteViews configurePage(RemoteViews views, int page, Context context, int appWidgetId) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.digipet_widget);
        }

        /* Defines intents */
        Intent viewIntent = new Intent(context, PetWidgetProvider.class);
        Intent buttonAIntent = new Intent(context, PetWidgetProvider.class);
        Intent buttonBIntent = new Intent(context, PetWidgetProvider.class);
        Intent buttonCIntent = new Intent(context, PetWidgetProvider.class);
        Intent buttonDIntent = new Intent(context, PetWidgetProvider.class);

        // The pet area keeps the same action on every page, so a tap on it always reaches the
        // MOVE_AREA branch in onReceive.
        viewIntent.setAction("ACTION_CLICK_MOVE_AREA");

        switch (page) {
            case 1:
                buttonAIntent.setAction("ACTION_CLICK_BUTTON_NEXT1");
                buttonBIntent.setAction("ACTION_CLICK_BUTTON_FEED");
                buttonCIntent.setAction("ACTION_CLICK_BUTTON_BATTLE");
                buttonDIntent.setAction("ACTION_CLICK_BUTTON_DETAILS");
                break;
            case 2:
                buttonAIntent.setAction("ACTION_CLICK_BUTTON_NEXT2");
                buttonBIntent.setAction("ACTION_CLICK_BUTTON_CLEAN");
                buttonCIntent.setAction("ACTION_CLICK_BUTTON_LAMP");
                buttonDIntent.setAction("ACTION_CLICK_BUTTON_HEAL");
                break;
            // Page 3 sets no action on button D, so a tap there arrives with a null action and
            // onReceive does nothing past super.onReceive. Further down, its image is set to
            // resource 0.
            case 3:
                buttonAIntent.setAction("ACTION_CLICK_BUTTON_NEXT3");
                buttonBIntent.setAction("ACTION_CLICK_BUTTON_BLUETOOTH");
                buttonCIntent.setAction("ACTION_CLICK_BUTTON_SETTING");
                break;
            case 4:
                buttonAIntent.setAction("ACTION_CLICK_BUTTON_BACK");
                buttonBIntent.setAction("ACTION_CLICK_BUTTON_FOOD_A");
                buttonCIntent.setAction("ACTION_CLICK_BUTTON_FOOD_B");
                buttonDIntent.setAction("ACTION_CLICK_BUTTON_FOOD_C");
                break;
            case 5:
                buttonAIntent.setAction("ACTION_CLICK_BUTTON_BACK");
                buttonBIntent.setAction("ACTION_CLICK_BUTTON_TRAIN");
                buttonCIntent.setAction("ACTION_CLICK_BUTTON_LOCAL");
                buttonDIntent.setAction("ACTION_CLICK_BUTTON_FOREIGN");
                break;
        }

        // Every intent carries the widget id so onReceive can find the matching Pet and renderer.
        // Without the extra, the handler reads INVALID_APPWIDGET_ID.
        viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        buttonAIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        buttonBIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        buttonCIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        buttonDIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        /* Distinct data keeps the PendingIntents from overriding each other */
        viewIntent.setData(Uri.parse(viewIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // toUri serializes the action and extras, so this step must come after setAction and
        // putExtra. Different widgets, or different buttons of one widget, then get different data
        // even though all use request code 0.
        buttonAIntent.setData(Uri.parse(buttonAIntent.toUri(Intent.URI_INTENT_SCHEME)));
        buttonBIntent.setData(Uri.parse(buttonBIntent.toUri(Intent.URI_INTENT_SCHEME)));
        buttonCIntent.setData(Uri.parse(buttonCIntent.toUri(Intent.URI_INTENT_SCHEME)));
        buttonDIntent.setData(Uri.parse(buttonDIntent.toUri(Intent.URI_INTENT_SCHEME)));

        /* Create the pending intents for the on-click actions */
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, buttonAIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, buttonBIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, buttonCIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 0, buttonDIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Configure the button click listeners */
        views.setOnClickPendingIntent(R.id.button_a, pendingIntent1);
        views.setOnClickPendingIntent(R.id.button_b, pendingIntent2);
        views.setOnClickPendingIntent(R.id.button_c, pendingIntent3);
        views.setOnClickPendingIntent(R.id.button_d, pendingIntent4);
        views.setOnClickPendingIntent(R.id.move_area, pendingIntent5);

        /* Change image resources */
        switch (page) {
            // Images use the same page numbers as the actions above, so a page added to one switch
            // needs a matching case in the other.
            case 1:
                views.setImageViewResource(R.id.button_a, R.drawable.btn_next);
                views.setImageViewResource(R.id.button_b, R.drawable.btn_feed);
                views.setImageViewResource(R.id.button_c, R.drawable.btn_battle);
                views.setImageViewResource(R.id.button_d, R.drawable.btn_details);
                break;
            case 2:
                views.setImageViewResource(R.id.button_a, R.drawable.btn_next);
                views.setImageViewResource(R.id.button_b, R.drawable.btn_clean);
                views.setImageViewResource(R.id.button_c, R.drawable.btn_lamp);
                views.setImageViewResource(R.id.button_d, R.drawable.btn_heal);
                break;
            case 3:
                views.setImageViewResource(R.id.button_a, R.drawable.btn_next);
                views.setImageViewResource(R.id.button_b, R.drawable.btn_bluetooth);
                views.setImageViewResource(R.id.button_c, R.drawable.btn_settings);
                views.setImageViewResource(R.id.button_d, 0);
                break;
            case 4:
                views.setImageViewResource(R.id.button_a, R.drawable.btn_back);
                views.setImageViewResource(R.id.button_b, R.drawable.btn_food_a);
                views.setImageViewResource(R.id.button_c, R.drawable.btn_food_b);
                views.setImageViewResource(R.id.button_d, R.drawable.btn_food_c);
                break;
            case 5:
                views.setImageViewResource(R.id.button_a, R.drawable.btn_back);
                views.setImageViewResource(R.id.button_b, R.drawable.btn_train);
                views.setImageViewResource(R.id.button_c, R.drawable.btn_local);
                views.setImageViewResource(R.id.button_d, R.drawable.btn_foreign);
                break;
        }

        return views;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        /* Delete the stored data */
        super.onDeleted(context, appWidgetIds);
        // super.onDeleted runs first. Then each deleted widget id has its pet removed from the
        // application object, so the stored data does not outlive its widget.
        PetWidgetApp applicationContext = (PetWidgetApp) context.getApplicationContext();
        for (int id : appWidgetIds) {
            applicationContext.removePet(id);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Reaches the application object through PetWidgetApp.getContext() rather than the passed
        // context, and only raises needsFullRefresh; nothing is drawn here.
        PetWidgetApp applicationContext = (PetWidgetApp) PetWidgetApp.getContext().getApplicationContext();
        applicationContext.needsFullRefresh = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first, so the standard widget broadcasts reach onUpdate, onDeleted
        // and onEnabled before the custom actions are checked. Those standard actions then match
        // none of the branches below and end in the final else.
        super.onReceive(context, intent);
        String action = intent.getAction();

        // A null action, such as page 3's button D, skips everything below, including the
        // vibration.
        if (action != null) {
            if (vibrator == null) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrateCode = 100;

            // If the extra is missing this gives INVALID_APPWIDGET_ID, and the pet and renderer
            // lookups below then use that id.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());

            // Page flow is 1 to 2 to 3 and back to 1. FEED opens page 4, BATTLE opens page 5, and
            // BACK returns to page 1. Each page change pushes only the new page's buttons.
            if (action.equals("ACTION_CLICK_BUTTON_NEXT1")) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 2, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_NEXT2")) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 3, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_NEXT3")) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 1, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_PREVIOUS")) {
                // PREVIOUS is handled like BACK and NEXT3: all three lead to page 1.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 1, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_BACK")) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 1, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_FEED")) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 4, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_BATTLE")) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, PetWidgetProvider.configurePage(null, 5, context, appWidgetId));
            } else if (action.equals("ACTION_CLICK_BUTTON_DETAILS")) {
                // Details open without the hatch check, as do settings. NO_HISTORY keeps the
                // activity off the back stack once the user leaves it, and NEW_TASK is needed to
                // start an activity from a receiver context.
                Intent petDetailsActivity = new Intent(context, PetViewActivity.class);
                petDetailsActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                petDetailsActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                context.startActivity(petDetailsActivity);
            } else if (action.equals("ACTION_CLICK_BUTTON_CLEAN")) {
                // The renderer is fetched, or loaded, alongside the pet because its scene type
                // gates the action. Both are looked up by the same widget id.
                WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                // Every pet action is blocked with a toast while the stage is 0. Otherwise it runs
                // only when PetUtils.isIdleScene accepts the renderer's scene type. If not,
                // the click does nothing visible.
                if(pet.getSpeciesType() == 0){
                    ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                    // The order is change, save, then queue the effect. Heal, feeding and training
                    // below follow the same order.
                    pet.setPoopCount(0);
                    ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                    renderer.queueNext(new DustEffect(renderer, pet.getPetId()));
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_LAMP")) {
                WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                if(pet.getSpeciesType() == 0){
                    ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                    RemoteViews updated = null;
                    /* Toggle the lamp and show the matching background scene */
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // isLampOn reads the state before the toggle. A lit lamp turns off and gets
                    // the night background (true); an unlit lamp turns on and gets the day
                    // background (false).
                    if (pet.isLampOn()) {
                        pet.setLampOn(false);
                        // Either lamp change sets the pet sleeping only when isNightTime is true.
                        // The boolean passed to IdleScene matches the new lamp state.
                        if (pet.isNightTime()) {
                            pet.setSleeping(true);
                            renderer.queueNext(new IdleScene(renderer, pet.getPetId(), false));
                        }
                        updated = setBackgroundScene(null, context, pet.getBgId(), true);
                        // Notification tag "4" for this widget is cancelled only when the lamp
                        // goes off; turning the lamp on cancels nothing.
                        notificationManager.cancel(String.valueOf(4), pet.getWidgetId());
                    } else {
                        pet.setLampOn(true);
                        if (pet.isNightTime()) {
                            pet.setSleeping(true);
                            renderer.queueNext(new IdleScene(renderer, pet.getPetId(), true));
                        }
                        updated = setBackgroundScene(null, context, pet.getBgId(), false);
                    }
                    ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                    if (updated != null) {
                        // Only the background view is pushed, so the current page's buttons and
                        // the bars keep their state.
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updated);
                    }
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_HEAL")) {
                WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                if(pet.getSpeciesType() == 0){
                    ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                    // Status 2 is the only case that clears notification tag "1". The injury is
                    // cleared regardless.
                    if (pet.getStatus() == 2) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(String.valueOf(1), pet.getWidgetId());
                    }
                    pet.setInjuredStatus(false);
                    ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                    // Queued after the save, matching the order used for cleaning and feeding.
                    renderer.queueNext(new HealEffect(renderer, pet.getPetId()));
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_FOOD_A")) {
                WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                if(pet.getSpeciesType() == 0){
                    ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                    // feed gets food index 0, and SymbolEffect gets the same index so the shown
                    // symbol matches the food; food B passes 1 and food C passes 2.
                    pet.feed(0);
                    ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                    renderer.queueNext(new SymbolEffect(renderer, pet.getPetId(), 0));

                    // Energy and mood are both refreshed because feeding can change either one;
                    // the power bar is left as it is.
                    RemoteViews update = PetWidgetProvider.updateEnergyBar(null, context, pet);
                    update = PetWidgetProvider.updateMoodIcon(update, context, pet);

                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, update);

                    // The energy notification (tag "3") is cleared only when energy after feeding
                    // is at least 20: 19 keeps it, 20 removes it.
                    if (pet.getEnergy() >= 20) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(String.valueOf(3), pet.getWidgetId());
                    }
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_FOOD_B")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference is read on each click, so a change in settings takes effect on
                // the next press without a widget refresh.
                boolean nextPet = prefs.getBoolean(context.getString(R.string.pref_key_next_pet), false);

                WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);
                // When this preference is on, FOOD_B cycles the pet id instead of feeding. It
                // skips the hatch check and the isIdleScene gate. The family is the first digit
                // of the current pet id, and any family outside 1 to 5 becomes id 1000.
                if (nextPet) {
                    int newId;
                    int family = PetUtils.getFirstDigit(pet.getPetId());
                    if (family == 1) {
                        // Example: a pet id whose first digit is 2 takes family2Ids[nextPetIndex],
                        // so with nextPetIndex at 0 the new id is the first entry of family2Ids.
                        newId = DigimonTables.family1Ids[nextPetIndex];
                    } else if (family == 2) {
                        newId = DigimonTables.family2Ids[nextPetIndex];
                    } else if (family == 3) {
                        newId = DigimonTables.family3Ids[nextPetIndex];
                    } else if (family == 4) {
                        newId = DigimonTables.family4Ids[nextPetIndex];
                    } else if (family == 5) {
                        newId = DigimonTables.family5Ids[nextPetIndex];
                    } else {
                        newId = 1000;
                    }

                    pet.setPetId(newId);
                    // SwayEffect receives the new id, because getPetId is read after setPetId.
                    renderer.queueNext(new SwayEffect(renderer, pet.getPetId(), false));
                    ((PetWidgetApp) context.getApplicationContext()).savePet(appWidgetId);

                    // Example: if family1Ids has length 3, presses use indices 0, 1, 2 and then 0
                    // again. The index also advances when the family fell back to id 1000, and
                    // every family table is read at this one shared index.
                    nextPetIndex += 1;
                    if (nextPetIndex >= DigimonTables.family1Ids.length) {
                        nextPetIndex = 0;
                    }
                } else {
                    if(pet.getSpeciesType() == 0){
                        ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                    }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                        pet.feed(1);
                        ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                        renderer.queueNext(new SymbolEffect(renderer, pet.getPetId(), 1));

                        RemoteViews update = PetWidgetProvider.updateEnergyBar(null, context, pet);
                        update = PetWidgetProvider.updateMoodIcon(update, context, pet);

                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, update);

                        if (pet.getEnergy() >= 20) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(String.valueOf(3), pet.getWidgetId());
                        }
                    }
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_FOOD_C")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean evoButton = prefs.getBoolean(context.getString(R.string.pref_key_evolution_btn), false);

                // With the evolution preference on, food C only zeroes the evolution points and
                // saves. There is no hatch or idle check, no effect, no notification change and no
                // view update.
                if (evoButton) {
                    Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);
                    pet.setEvoPts(0);
                    ((PetWidgetApp) context.getApplicationContext()).savePet(appWidgetId);
                } else {
                    // The notification manager is fetched before the checks, so it is obtained
                    // even when the click is then rejected.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                    Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                    if(pet.getSpeciesType() == 0){
                        ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                    }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                        /* Remove the notification and remove the sick status too */
                        pet.feed(2);
                        // Food C alone clears tag "2" and also clears the sick status.
                        notificationManager.cancel(String.valueOf(2), pet.getWidgetId());
                        pet.setSickStatus(false);
                        ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                        // Food C saves before queuing its symbol effect, and the save already
                        // includes the cleared sick flag.
                        renderer.queueNext(new SymbolEffect(renderer, pet.getPetId(), 2));

                        RemoteViews update = PetWidgetProvider.updateEnergyBar(null, context, pet);
                        update = PetWidgetProvider.updateMoodIcon(update, context, pet);

                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, update);

                        if (pet.getEnergy() >= 20) {
                            notificationManager.cancel(String.valueOf(3), pet.getWidgetId());
                        }
                    }
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_TRAIN")) {
                // Training uses the same hatch and idle gate as feeding.
                WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                if(pet.getSpeciesType() == 0){
                    ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                    // growPower only affects power here, so only the power bar is pushed. The
                    // BattleScene effect takes the species attribute from getData().
                    pet.growPower();
                    ((PetWidgetApp) context.getApplicationContext()).savePet(pet.getWidgetId());
                    renderer.queueNext(new BattleScene(renderer, pet.getPetId(), pet.getData().attribute));
                    RemoteViews train = PetWidgetProvider.updatePowerBar(null, context, pet);

                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, train);
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_LOCAL")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean addBattle = prefs.getBoolean(context.getString(R.string.pref_key_add_battle), false);

                // With the add-battle preference on, LOCAL adds one to the battle count and
                // FOREIGN adds one to the wins. Each is saved at once, skips every check and opens
                // no screen.
                if (addBattle) {
                    Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);
                    pet.setBattles(pet.getBattles() + 1);
                    ((PetWidgetApp) context.getApplicationContext()).savePet(appWidgetId);
                } else {
                    WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                    Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                    if(pet.getSpeciesType() == 0){
                        ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                    }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                        // Both battle buttons open PetsListActivity and set the same extra and
                        // flag. Only the action, ACTION_PICK_BATTLE_RANDOM here and
                        // ACTION_PICK_BATTLE for foreign, tells the two launches apart.
                        Intent battleMenuLocal = new Intent(context, PetsListActivity.class);
                        battleMenuLocal.setAction("ACTION_PICK_BATTLE_RANDOM");
                        battleMenuLocal.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        battleMenuLocal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(battleMenuLocal);
                    }
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_FOREIGN")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean addBattle = prefs.getBoolean(context.getString(R.string.pref_key_add_battle), false);

                if (addBattle) {
                    Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);
                    pet.setWins(pet.getWins() + 1);
                    ((PetWidgetApp) context.getApplicationContext()).savePet(appWidgetId);
                } else {
                    WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                    Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);

                    if(pet.getSpeciesType() == 0){
                        ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                    }else if (pet.getSpeciesType() != 0 && PetUtils.isIdleScene(renderer.getSceneType())) {
                        Intent battleMenuForeign = new Intent(context, PetsListActivity.class);
                        battleMenuForeign.setAction("ACTION_PICK_BATTLE");
                        battleMenuForeign.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        battleMenuForeign.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(battleMenuForeign);
                    }
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_BLUETOOTH")) {
                // Bluetooth checks only the hatch state. It does not consult isIdleScene, so it
                // opens during any scene.
                Pet pet = ((PetWidgetApp) context.getApplicationContext()).getPet(appWidgetId);
                if(pet.getSpeciesType() == 0){
                    ToastHelper.showToast(context, context.getString(R.string.toast_wait_to_hatch), Toast.LENGTH_SHORT);
                }else if (pet.getSpeciesType() != 0){
                    Intent bluetoothIntent = new Intent(context, BluetoothBattle.class);
                    bluetoothIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bluetoothIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // The data URI is built from the incoming broadcast, which carries this
                    // widget's id and action, so each widget's launch intent gets its own data.
                    bluetoothIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                    context.startActivity(bluetoothIntent);
                }
            } else if (action.equals("ACTION_CLICK_BUTTON_SETTING")) {
                // Settings open with no hatch or scene check, so they are reachable before the pet
                // hatches.
                Intent settingsActivity = new Intent(context, SettingsActivity.class);
                settingsActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                settingsActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                settingsActivity.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                context.startActivity(settingsActivity);
            } else if (action.equals("ACTION_CLICK_MOVE_AREA")) {
                // A NullPointerException from the lookup or from onAreaClicked ends onReceive at
                // once, which also skips the vibration below.
                try {
                    WidgetRenderer renderer = ((PetWidgetApp) context.getApplicationContext()).getOrLoadController(appWidgetId);
                    renderer.onAreaClicked();
                } catch (NullPointerException e) {
                    return;
                }
            } else {
                // Unmatched actions, including the standard widget broadcasts already passed to
                // super.onReceive, land here and set the code that suppresses vibration.
                vibrateCode = 99;
            }

            // hapticEnabled is a static flag on PetWidgetApp, checked on every broadcast that has
            // a non-null action.
            if (PetWidgetApp.hapticEnabled) {
                if (vibrateCode != 99) {
                    // Any handled action vibrates for 20 ms. This includes clicks dropped by the
                    // hatch check or the isIdleScene gate.
                    vibrator.vibrate(20L);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Like onEnabled, this only raises needsFullRefresh after super.onUpdate; no RemoteViews
        // are built here for the given appWidgetIds.
        PetWidgetApp applicationContext = (PetWidgetApp) PetWidgetApp.getContext().getApplicationContext();
        applicationContext.needsFullRefresh = true;
    }
}
