/*
 * Tests the pet rules directly on Pet and PetUtils, using widgets only where storage matters.
 * branchAfterFeeding resets a pet to 1300 with zero food counts, feeds it, saves it and reloads
 * it. It then asks PetUtils for the reloaded copy's next id, so the food counts must survive the
 * database round trip. Premium is switched by reflection and relocked by tearDown.
 */
package com.solvonex.widgets.digipet;

import static com.solvonex.widgets.digipet.AppDriver.*;
import static org.junit.Assert.*;

import com.market.billing.PremiumUpgradeManager;
import com.solvonex.widgets.digipet.data.PetUtils;
import com.solvonex.widgets.digipet.database.PetDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The rules the widget jobs rest on: evolution, battle outcome, energy, poop and sickness. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@After
	public void tearDown() throws Exception {
		resetStatics();
	}

	private static void setPremium(boolean premium) throws Exception {
		Field unlocked = PremiumUpgradeManager.class.getDeclaredField("premiumUnlocked");
		unlocked.setAccessible(true);
		// premiumUnlocked is static, so the change holds for every Pet until tearDown resets it.
		unlocked.set(null, premium);
	}

	/** Feeds the stored child and reloads it: the branch it evolves to follows food A against B. */
	private static int branchAfterFeeding(int widgetId, int foodA, int foodB, int foodC) {
		Pet pet = app().getPet(widgetId);
		pet.setPetId(1300);
		pet.setFeedA(0);
		pet.setFeedB(0);
		pet.setFeedC(0);
		for (int i = 0; i < foodA; i++) pet.feed(0);
		for (int i = 0; i < foodB; i++) pet.feed(1);
		for (int i = 0; i < foodC; i++) pet.feed(2);
		app().savePet(widgetId);
		// The reload proves that the food counters were stored before the branch is computed from
		// them.
		Pet reloaded = PetDatabaseHelper.getInstance(app()).getPetByWidgetId(widgetId);
		assertEquals(foodA, reloaded.getFeedA());
		assertEquals(foodB, reloaded.getFeedB());
		assertEquals(foodC, reloaded.getFeedC());
		return PetUtils.getNextPetId(reloaded);
	}

	@Test
	public void evolutionBranchFollowsStoredFoodCounts() {
		int id = addHatchedPet(0, "Rex");
		// Asserted examples: food counts 3, 0, 2 give 1400; 0, 3, 0 give 1401; 2, 1, 4 give 1402.
		assertEquals(1400, branchAfterFeeding(id, 3, 0, 2));
		assertEquals(1401, branchAfterFeeding(id, 0, 3, 0));
		assertEquals(1402, branchAfterFeeding(id, 2, 1, 4));
	}

	@Test
	public void battleRecordsGateEvolutionOfTypesFourToSixForPremiumOnly() throws Exception {
		Pet adult = new Pet(1400, "A");
		adult.setEvoPts(0);
		adult.setBattles(20);
		adult.setWins(10);
		// The same record with zero evolution points is refused without premium, allowed with it,
		// and refused again at 19 battles.
		assertFalse(adult.canEvolve());
		setPremium(true);
		assertTrue(adult.canEvolve());
		adult.setBattles(19);
		assertFalse(adult.canEvolve());
		// Premium stays on from here, so every later pet is judged as premium.
		Pet perfect = new Pet(1500, "P");
		perfect.setEvoPts(0);
		perfect.setBattles(30);
		// At 30 battles, 17 wins are refused and 18 are allowed.
		perfect.setWins(17);
		assertFalse(perfect.canEvolve());
		perfect.setWins(18);
		assertTrue(perfect.canEvolve());
		Pet ultimate = new Pet(1600, "U");
		ultimate.setEvoPts(0);
		ultimate.setBattles(50);
		ultimate.setWins(35);
		// 50 battles with 35 wins may evolve, but not with one evolution point left.
		assertTrue(ultimate.canEvolve());
		ultimate.setEvoPts(1);
		assertFalse(ultimate.canEvolve());
		Pet ultra = new Pet(1700, "X");
		ultra.setEvoPts(0);
		// 1700 is refused even with zero points and premium on.
		assertFalse(ultra.canEvolve());
	}

	@Test
	public void battleOutcomeFollowsPowerAndMajority() {
		Pet strong = new Pet(1300, "S");
		Pet weak = new Pet(1300, "W");
		strong.setPower(10);
		weak.setPower(0);
		// Power 10 against 0 wins all three rounds, and equal power 0 against 0 loses all three.
		assertArrayEquals(new boolean[] { true, true, true }, PetUtils.rollOutcomesForPets(strong, weak));
		strong.setPower(0);
		assertArrayEquals(new boolean[] { false, false, false }, PetUtils.rollOutcomesForPets(strong, weak));
		assertArrayEquals(new boolean[] { true, true, true }, PetUtils.rollOutcomes(5, 0));
		// Two trues out of three count as a majority, one does not, and null counts as no
		// majority.
		assertTrue(PetUtils.isMajorityTrue(new boolean[] { true, false, true }));
		assertFalse(PetUtils.isMajorityTrue(new boolean[] { false, false, true }));
		assertFalse(PetUtils.isMajorityTrue(null));
	}

	@Test
	public void energyStaysWithinZeroAndHundred() {
		Pet pet = new Pet(1100, "E");
		pet.setEnergy(85);
		pet.feed(0);
		// Feeding from 85 is capped at 100, and losing 5 from 3 stops at 0.
		assertEquals(100, pet.getEnergy());
		pet.setEnergy(3);
		pet.decreaseEnergy(5);
		assertEquals(0, pet.getEnergy());
	}

	@Test
	public void poopIsScheduledUpToFiveAndSicknessKeepsFixedStatus() {
		Pet egg = new Pet(1000, "Egg");
		egg.schedulePoop();
		// An egg gets no poop scheduled.
		assertEquals(0, egg.getPoopCount());
		Pet pet = new Pet(1100, "P");
		for (int i = 0; i < 6; i++) pet.schedulePoop();
		assertEquals(5, pet.getPoopCount());
		long ahead = pet.getNextPooTime().getTime() - System.currentTimeMillis();
		// Six schedules stop at five poops, and the next poop time lies between 179 and 239
		// minutes ahead.
		assertTrue(ahead > 179 * 60000L && ahead <= 239 * 60000L);

		pet.setSickStatus(true);
		// Sick alone gives status 1, injured then sick gives 2, and status 3 stays through both
		// setters.
		assertEquals(1, pet.getStatus());
		pet.setInjuredStatus(true);
		pet.setSickStatus(true);
		assertEquals(2, pet.getStatus());
		pet.setStatus(3);
		pet.setInjuredStatus(true);
		pet.setSickStatus(false);
		assertEquals(3, pet.getStatus());
	}
}
