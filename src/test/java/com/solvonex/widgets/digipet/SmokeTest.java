package com.solvonex.widgets.digipet;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.monsterapp.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@After
	public void tearDown() throws Exception {
		AppDriver.resetStatics();
	}

	@Test
	public void addsPet() {
		int id = AppDriver.addPet(1, 2, "Rex");
		Pet pet = AppDriver.app().getPet(id);
		assertNotNull(pet);
		System.out.println(pet);
		AppDriver.tick(5);
		TextView name = (TextView) AppDriver.widgetView(id).findViewById(R.id.pet_name);
		assertEquals("Rex", name.getText().toString());
	}
}
