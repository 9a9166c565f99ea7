/*
 * Binds the pets held in PetsListActivity.pets to rows of pet_list_item, reading that list live on
 * every count, item and view request. Each row shows the name, a power bar and an avatar. Which
 * extra widgets appear depends on the activity's action string, and the active or stored state is
 * filled in only when that mode shows it.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.monsterapp.game.R;
import com.solvonex.widgets.digipet.MediaAssets;
import com.solvonex.widgets.digipet.Pet;

public class PetsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	final PetsListActivity activity;
	public PetsListAdapter(PetsListActivity activity, Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the activity's list directly, so additions or removals there appear once the
		// adapter is asked to refresh.
		return activity.pets.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.pets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Pet p = (Pet) activity.pets.get(position);
		// A recycled row keeps its old visibility and images, which is why every branch below sets
		// each widget's visibility explicitly.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pet_list_item, null);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
		TextView textViewCreationTime = (TextView) convertView.findViewById(R.id.textViewCreationTime);
		TextView stateStr = (TextView)convertView.findViewById(R.id.textView_active);
		ImageView avatarImage = (ImageView)convertView.findViewById(R.id.imageViewPetAvatar);
		ImageView arrowImage = (ImageView)convertView.findViewById(R.id.imageView_arrow);
		ImageView stateImage = (ImageView)convertView.findViewById(R.id.imageView_active);
		ProgressBar powerBar = (ProgressBar)convertView.findViewById(R.id.progressBarList_power);
		textViewName.setText(p.getName());
		// action must be non-null. Random battle picks hide both the arrow and the state. Battle
		// picks show the state without the arrow, and any other action shows both. Creation time
		// is hidden in all three.
		if (activity.action.equals("ACTION_PICK_BATTLE_RANDOM")) {
			arrowImage.setVisibility(View.GONE);
			textViewCreationTime.setVisibility(View.GONE);
			stateImage.setVisibility(View.GONE);
			stateStr.setVisibility(View.GONE);
		} else if (activity.action.equals("ACTION_PICK_BATTLE")) {
			arrowImage.setVisibility(View.GONE);
			stateImage.setVisibility(View.VISIBLE);
			textViewCreationTime.setVisibility(View.GONE);
			stateStr.setVisibility(View.VISIBLE);
		} else{
			arrowImage.setVisibility(View.VISIBLE);
			stateImage.setVisibility(View.VISIBLE);
			textViewCreationTime.setVisibility(View.GONE);
			stateStr.setVisibility(View.VISIBLE);
		}
		
		if(stateImage.getVisibility() == View.VISIBLE) {
			if(p.isActive()) {
				int bgId = p.getBgId();
				// Builds the drawable name from the background id, so bgId 3 looks up bg_3.
				// getIdentifier yields 0 when no drawable has that name.
				stateImage.setImageResource(activity.getResources().getIdentifier("bg_"+String.valueOf(bgId), "drawable", activity.getPackageName()));
				stateStr.setText(R.string.label_active);
			} else {
				stateImage.setImageResource(R.drawable.storage);
				stateStr.setText(R.string.label_store);
			}
		}
		
		// The bar's range comes from the species data: with maxPower 200 and power 50, the bar
		// shows a quarter full.
		int totalPower = p.getData().maxPower;
		powerBar.setMax(totalPower);
		powerBar.setProgress(p.getPower());
		if(p.getSpeciesType() == 0)
			avatarImage.setImageBitmap(MediaAssets.getInstance().getBitmap(p.getPetId(), "a1"));
		else
			avatarImage.setImageBitmap(MediaAssets.getInstance().getBitmap(p.getPetId(), "b3"));
		return convertView;
	}
}
