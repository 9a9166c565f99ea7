/*
 * Builds, decodes and rolls pet data for a widget. Pet ids encode family*1000 + stage*100 +
 * position, so 3402 is family 3, stage 4, position 2. The id helpers split that number apart,
 * createPetData turns an id into stats and a name, and getNextPetId picks the next-stage id from
 * two feeding counts. Other helpers draw random pets, names and battle rolls, each with a fresh
 * Random. The only shared state is a comma-separated id list in the private SharedPreferences file
 * "pet_ids", which savePetId reads through loadPetIds before rewriting it.
 */
package com.solvonex.widgets.digipet.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvonex.widgets.digipet.Pet;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PetUtils {

	/**
	 * There are no range checks, so a petId of 100 or more spills into the generation digit:
	 * buildPetId(1, 3, 100) gives 1400.
	 */
	public static int buildPetId(int family, int generation, int petId) {
		return family * 1000 + generation * 100 + petId;
	}
	
	/**
	 * Picks the id one stage up. compareStats gives 0 when feedA leads feedB by more than 2,
	 * 1 when feedB leads by more than 2, and 10 otherwise; that result and the current position
	 * choose the new position.
	 */
	public static int getNextPetId(Pet currentPet) {

		int myId = currentPet.getPetId();
		int nextPosition = 0;
		// For 1402 this gives 2.
		int position = getLastTwoDigits(myId);
		int feedLead = compareStats(currentPet.getFeedA(), currentPet.getFeedB());
		
		// Species types and positions not listed here leave nextPosition at 0, the first position
		// of the next stage.
		switch(currentPet.getSpeciesType()) {
			// Under this type a feedA lead sends both position 1 and position 3 to 1. Positions 2
			// and 4 ignore feeding and go to 1 and 2.
			case 5:
				switch(position) {
					case 1:
						if (feedLead == 10) {
							nextPosition = 0;
						} else if (feedLead == 0) {
							nextPosition = 1;
						} else if (feedLead == 1) {
							nextPosition = 0;
						}
						break;
					case 2:						
						nextPosition = 1;
						break;
					case 3:
						if (feedLead == 10) {
							nextPosition = 2;
						} else if (feedLead == 0) {
							nextPosition = 1;
						} else if (feedLead == 1) {
							nextPosition = 2;
						}
						break;
					case 4:
						nextPosition = 2;
						break;
				}
				break;
			// Positions 0 and 1 meet at 1 unless feedA leads, in which case 0 stays 0 and 1 goes
			// to 2. Positions 3 and 4 meet at 3 unless feedA leads, in which case 3 goes to 2 and
			// 4 stays 4. Position 2 always maps to 2.
			case 4:
	
				switch(position) {
					case 0:
						if (feedLead == 10) {
							nextPosition = 1;
						} else if (feedLead == 0) {
							nextPosition = 0;
						} else if (feedLead == 1) {
							nextPosition = 1;
						}
						break;
					case 1:
						if (feedLead == 10) {
							nextPosition = 1;
						} else if (feedLead == 0) {
							nextPosition = 2;
						} else if (feedLead == 1) {
							nextPosition = 1;
						}
						break;
					case 2:
						nextPosition = 2;
						break;
					case 3:
						if (feedLead == 10) {
							nextPosition = 3;
						} else if (feedLead == 0) {
							nextPosition = 2;
						} else if (feedLead == 1) {
							nextPosition = 3;
						}
						break;
					case 4:
						if (feedLead == 10) {
							nextPosition = 3;
						} else if (feedLead == 0) {
							nextPosition = 4;
						} else if (feedLead == 1) {
							nextPosition = 3;
						}
						break;
				}
				break;
			// Each feeding code leads somewhere different. Position 0 gives 0, 1 or 2 for a feedA
			// lead, a feedB lead or neither; position 1 gives 3, 1 or 2; position 2 gives 4, 3 or
			// 2. The three slots therefore spread over five next slots.
			case 3:
				switch(position) {
					case 0:
						if (feedLead == 10) {
							nextPosition = 2;
						} else if (feedLead == 0) {
							nextPosition = 0;
						} else if (feedLead == 1) {
							nextPosition = 1;
						}
						break;
					case 1:
						if (feedLead == 10) {
							nextPosition = 2;
						} else if (feedLead == 0) {
							nextPosition = 3;
						} else if (feedLead == 1) {
							nextPosition = 1;
						}
						break;
					case 2:						
						if (feedLead == 10) {
							nextPosition = 2;
						} else if (feedLead == 0) {
							nextPosition = 4;
						} else if (feedLead == 1) {
							nextPosition = 3;
						}
						break;					}
				break;
			// Position is not consulted here: a feedA lead gives 0, a feedB lead gives 1 and
			// neither gives 2.
			case 2:
				if (feedLead == 10) {
					nextPosition = 2;
				} else if (feedLead == 0) {
					nextPosition = 0;
				} else if (feedLead == 1) {
					nextPosition = 1;
				}
				break;
		}
		// Clears only the units digit, so 1402 becomes 1400; the positions handled above are all
		// single digits.
		int baseId = myId - (myId % 10);
		// Adding 100 moves one stage up. For example, type 4 at 1401 with feedA 6 and feedB 3
		// gives feedLead 0 and nextPosition 2, so the result is 1400 + 102 = 1502.
		int newPetId = baseId + (nextPosition + 100);
		return newPetId;
	}
	
    // Generation number: 1, 2, 3, 4, 5, 6, 7
	// Family: 1, 2, 3, 4, 5
	public static Pet createRandomPet(int lowerRangeLimit, int upperRangeLimit, String petName) {
		Random rand = new Random();		
		// create a generation
		if (lowerRangeLimit < 0) {
			lowerRangeLimit = 0;
		}
		if (upperRangeLimit > 7) {
			upperRangeLimit = 7;
		}	
		// Generation falls in lowerRangeLimit+1 to upperRangeLimit, so limits 2 and 4 give 3 or 4,
		// and limits 0 and 7 give 1 to 7. An upper limit not above the lower one makes nextInt
		// throw IllegalArgumentException.
		int generation = rand.nextInt(upperRangeLimit - lowerRangeLimit) + lowerRangeLimit + 1;
		// Generations 1 to 7 all have at least one position, so nextInt below always gets a
		// positive bound.
		int positions = getStagePositions(generation); 
		int petId = rand.nextInt(positions);
		int family = rand.nextInt(5) + 1;
		// For family 2, generation 3 and position 1 this yields 2301.
		int masterIdValue = buildPetId(family, generation, petId);
		Pet p = new Pet(masterIdValue, petName);	
		return p;
	}
	
	public static String randomPetName() {
		String names[] = new String[] { "Acorn", "Aput", "Barky", "Berg", "Blaze", "Blinky", "Blizzard", "Boone", 
				"Boreal", "Borogoves", "Boulder", "Brisk", "Bryllyg", "Buck", "Buttercup", 
				"Ceres", "Chilly", "Chubbs", "Cinder", "Cliff", "Cookie", "Crackle", "Crag", 
				"Crimson", "Crumbles", "Crusty", "Crystal", "Curly", "Daisy", "Dancer", 
				"Deepfyre", "Digger", "Drake", "Dusty", "Fafnir", "Fang", "Fawn", "Fern", 
				"Flake", "Flicker", "Flint", "Fluffy", "Freezy", "Freya", "Fridge", 
				"Frostbite", "Frosty", "Fuji", "Furrball", "Fuzzy", "Gaia", "Gana", "Gardina", 
				"Geo", "Geoff", "Glen", "Glenda", "Greeny", "Gunther", "Hail", "Helen", 
				"Icy", "Inferno", "Jabber", "Jotun", "Kelvin", "Kraka", "Landon", "Law", "Leif", 
				"Levi", "Lilly", "Loki", "Lucy", "Meeker", "Mimsy", "Mondo", "Monty", "Muir", 
				"Nanuk", "Nippy", "Nithogg", "Oakheart", "Obsidian", "Pele", "Perennial", 
				"Petal", "Petals", "Petra", "Pompy", "Powder", "Pyro", "Raths", "Redgaze", 
				"Rex", "Rocky", "Rooter", "Rooty", "Rose", "Rowan", "Russel", "Sapling",  
				"Scales", "Sear", "Sierra", "Singe", "Slythe", "Smokey", "Smolder", "Snap", 
				"Snowball", "Snowflake", "Sol", "Speedy", "Spike", "Spitz", "Sprout", "Stampy", "Steve", 
				"Stoney", "Sulphur", "Summit", "Terra", "Thorny", "Titan", "Toa", "Toasty", 
				"Torchy", "Tundra", "Ural", "Vesuvius", "Vulcan", "Whitefang", "Wocky", 
				"Woodsy", "Woody", "Ymir" }; 
		int maxLength = names.length;
		Random rand = new Random();
		// Uniform pick from the fixed list; the same name can come back on later calls.
		int randInt = rand.nextInt(maxLength);
		return names[ randInt ];
	}
	
    public static List loadPetIds(Context context) {
    	SharedPreferences sp = context.getSharedPreferences("pet_ids", Context.MODE_PRIVATE);
    	String idStringList = sp.getString("pet_ids", "");
    	// split drops trailing empty parts, so "1100,2300," loads as ["1100", "2300"]. An unset
    	// key reads as "" and loads as a one-element list holding an empty string. Entries stay
    	// strings, not ints.
    	String[] idArray = idStringList.split(",");
    	List ids = new ArrayList();
    	for (int i = 0; i < idArray.length; i++) {
    		ids.add(idArray[i]);
    	}
    	return ids;
    }
    
	/**
	 * Reads the stored list and, only when the id's decimal string is absent, appends it and
	 * rewrites the whole value; a duplicate id leaves storage untouched.
	 */
	public static void savePetId(Context context, int petId) {
		String idString = String.valueOf(petId);
		List currentIds = PetUtils.loadPetIds(context);
		if (!currentIds.contains(idString)) {
	    	SharedPreferences sp = context.getSharedPreferences("pet_ids", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = sp.edit();
	    	currentIds.add(idString);
	    	StringBuilder builder = new StringBuilder();
	    	// Each id is followed by a comma, so ["1100"] plus 2300 becomes "1100,2300,", which
	    	// loadPetIds splits back into two entries.
	    	for (Iterator it = currentIds.iterator(); it.hasNext();) {
	    		String id = (String) it.next();
	    		builder.append(id).append(",");
	    	}
			editor.putString("pet_ids", builder.toString());
			// commit writes the change before returning, so a loadPetIds call right after already
			// sees the new id.
			editor.commit();			
		} 
	}
	
	/**
	 * The sway (type 1) and the sleeping scenes (5 and 6) are idle; every other value, including
	 * unknown ones, is not.
	 */
	public static boolean isIdleScene(int sceneType) {
		boolean ret;
		
		switch(sceneType) {
		case 1:
		case 5:
		case 6:
			ret = true;
			break;
		case 2:
		case 3:
		case 4:
		default:
			ret = false;
		}
		return ret;
	}
	
	public static boolean isNightTime(Date datetime) {
		boolean night = true;
			// Date.getHours reads the hour in the default time zone. Night runs from 22:00 up to
			// 07:59, so hour 21 gives false and hour 7 gives true.
			if (datetime.getHours() < 8 || datetime.getHours() >= 22) {
				night = true;
			} else { 
				night = false;
			}
		return night;
	}
	
	public static boolean rollChance(boolean favored) {
		Random r = new Random();
		boolean hit;
		int i;
		// A favored roll hits only when nextInt(5) is 0, a 1-in-5 chance; an unfavored roll is a
		// fair coin at 1 in 2.
		if (favored) {
			i = r.nextInt(5);
			if (i == 0) {
				hit = true;
			} else {
				hit = false;
			}
		} else {
			hit = r.nextBoolean();
		}
		return hit;
	}

	public static boolean isMajorityTrue(boolean attemptArray[]) {
		boolean majority = false;
		// A null array skips counting and returns false.
		if (null != attemptArray) {
			int trueCounter = 0;
			int falseCounter = 0;		
			for (int i = 0; i < attemptArray.length; i++) {
				if (attemptArray[i]) {
					trueCounter++;
				} else {
					falseCounter++;
				}	
			}
			// A tie counts as a majority, so {true, false} and an empty array both give true.
			if (trueCounter >= falseCounter) {
				majority = true;
			}
		}
		return majority;
	}
	
	/**
	 * Three independent rolls. A roll of 0-99 passes when it is at most the power share in
	 * percent, so power 3 and enemyPower 1 give 75.0 and a 76% chance per roll; a share of 0 still
	 * passes on a roll of 0. Both powers at 0 make the share NaN and every roll fail.
	 */
	public static boolean[] rollOutcomes(int power, int enemyPower ) {
		boolean[] results = new boolean[] 
		                             { false, false, false };
		Random r = new Random();
		float percentage = power * 100f / (power + enemyPower);
		for (int i = 0; i < results.length; i++) {
			int roll = r.nextInt(100);
			if (roll <= percentage) {
				results[i] = true;
			} else {
				results[i] = false;
			}
		}
		return results;
	}
	
	public static boolean[] rollOutcomesForPets(Pet pet1, Pet pet2 ) {
		boolean[] results = new boolean[] 
		                             { false, false, false };
		Random r = new Random();
		
		// Same roll as rollOutcomes with pet1's power against pet2's. Power 10 against 30 gives
		// 25.0, so rolls 0 to 25 pass, a 26% chance each.
		float percentage = pet1.getPower() * 100f / (pet1.getPower() + pet2.getPower());
		
		for (int i = 0; i < results.length; i++) {
			int roll = r.nextInt(100);
			if (roll <= percentage) {
				results[i] = true;
			} else {
				results[i] = false;
			}
		}
		return results;
	}
	
	public static int getStagePositions(int generation) {
		int positions = 1;
		// Generations 0, 1, 2 and 7 have one position, 3 and 6 have three, and 4 and 5 have five.
		// Any other value gives 0, which Random.nextInt rejects as a bound.
		switch(generation) {
			case 0:
			case 1:
			case 2:
			case 7:
				positions = 1;
				break;
			case 3:
				positions = 3;
				break;
			case 4:
			case 5:
				positions = 5;
				break;
			case 6:
				positions = 3;
				break;
			default:
				positions = 0;
				break;
		}
		return positions;
	}
	
	/**
	 * A lead of more than 2 is needed: feedA 6, feedB 3 gives 0; feedA 5, feedB 3 gives 10. The
	 * codes 0, 1 and 10 are the ones getNextPetId tests.
	 */
	public static int compareStats(int feedA, int feedB) {
		int returnValue = 0;
		if (feedA > (feedB + 2)) {
			returnValue = 0;
		} else if (feedB > (feedA + 2)) {
			returnValue = 1;
		} else {
			returnValue = 10;
		}
		return returnValue;
	}
	
	/**
	 * Generate randomly created pets
	 * 
	 * @param numOfPets: integer for how many pets should be pre-made
	 * @return list of the created pets
	 */
	public static List createRandomPets(int numOfPets, int lowerRangeLimit, int upperRangeLimit) {
		List petList = new ArrayList();
		for (int i = 0; i < numOfPets; i++) {
			// Each pet gets its own name and generation draw, so names and ids can repeat within
			// the list. The limits pass through unchanged for createRandomPet to clamp.
			Pet pet = createRandomPet(lowerRangeLimit, upperRangeLimit, randomPetName());
			petList.add(pet);
		}
		return petList;
	}

	public static int getFirstDigit(int number) {
		String k = Integer.toString(number);
		// Works on the decimal text, so 3402 gives 3, the family digit. A negative number starts
		// with "-" and parseInt throws NumberFormatException.
		String j = k.substring(0, 1);
		int parsed = Integer.parseInt(j);
		return parsed;
	}
	
	public static int getLastTwoDigits(int number) {
		// Java's % keeps the sign, so -1402 gives -2, while 1402 gives 2 and 1412 gives 12.
		return (number % 100);
	}
	
	// stage index taken from the hundreds digit of the id
	public static int getStage(int petId) {
		// Only the last three digits matter, so 3402 gives 402 and stage 4. Remainders 800 to 999
		// keep -1, and a negative id gives a negative remainder, which is below 100 and so stage
		// 0.
		int value = petId % 1000;
		int result = -1;
		
		if (value < 100) {
			result = 0;
		} else if (value >= 100 && value < 200) {
			result = 1;
		} else if (value >= 200 && value < 300) {
			result = 2;
		} else if (value >= 300 && value < 400) {
			result = 3;
		} else if (value >= 400 && value < 500) {
			result = 4;
		} else if (value >= 500 && value < 600) {
			result = 5;
		} else if (value >= 600 && value < 700) {
			result = 6;
		} else if (value >= 700 && value < 800) {
			result = 7;
		}

		return result;
	}

	
	/**
	 * Stats depend only on the stage and the name only on the exact id, with treePos taken as the
	 * last two digits. For example, 1402 gets stage 4, treePos 2, maxPower 50, evoPtsRemain 576,
	 * "Kabuterimon" and attribute 11.
	 */
	public static PetPredefinedData createPetData(int petId) {
		PetPredefinedData data = new PetPredefinedData();
		data.petId = petId;
		data.type = getStage(petId);
		data.treePos = getLastTwoDigits(petId);
		// maxPower/evoPtsRemain rise with stage: 0/1, 10/12, 15/48, 30/288, 50/576, 80/864 and
		// 120/1152 for stages 0 to 6, and 200/28800 for stage 7.
		switch(data.type) {
		case 0:
			data.maxPower = 0;
			data.evoPtsRemain = 1;
			break;
		case 1:
			data.maxPower = 10;
			data.evoPtsRemain = 12;
			break;
		case 2:
			data.maxPower = 15;
			data.evoPtsRemain = 48;
			break;
		case 3:
			data.maxPower = 30;
			data.evoPtsRemain = 288;
			break;
		case 4:
			data.maxPower = 50;
			data.evoPtsRemain = 576;
			break;
		case 5:
			data.maxPower = 80;
			data.evoPtsRemain = 864;
			break;
		case 6:
			data.maxPower = 120;
			data.evoPtsRemain = 1152;
			break;
		case 7:
			data.maxPower = 200;
			data.evoPtsRemain = 1152 * 25;
			break;
		// Stage -1 keeps maxPower and evoPtsRemain at 0. No name case below matches such an id, so
		// it ends up returning null.
		default:
			break;
		}
		
		switch(petId) {
		// Egg ids ending in 000 reach here with stage 0, so they carry maxPower 0 and evoPtsRemain
		// 1.
		case 1000:
			data.formalName = "Angel Egg";
			data.attribute = 1;
			break;
			
		// 1100
		case 1100:
			data.formalName = "Poyomon";
			data.attribute = 6;
			break;

		// 1200
		case 1200:
			data.formalName = "Tokomon";
			data.attribute = 6;
			break;

		// 1300
		case 1300:
			data.formalName = "Agumon";
			data.attribute = 1;
			break;

		case 1301:
			data.formalName = "Gomamon";
			data.attribute = 4;
			break;

		case 1302:
			data.formalName = "Terriermon";
			data.attribute = 5;
			break;

		// 1400
		case 1400:
			data.formalName = "Geogreymon";
			data.attribute = 2;
			break;

		case 1401:
			data.formalName = "Yukidarumon";
			data.attribute = 5;
			break;

		case 1402:
			data.formalName = "Kabuterimon";
			data.attribute = 11;
			break;

		case 1403:
			data.formalName = "Angemon";
			data.attribute = 11;
			break;

		case 1404:
			data.formalName = "Geremon";
			data.attribute = 6;
			break;	
			
		case 1405:
			data.formalName = "Gatomon";
			data.attribute = 10;
			break;	
			
		// 1500
		case 1500:
			data.formalName = "MetalGreymon";
			data.attribute = 7;
			break;
			
		case 1501:
			data.formalName = "Monzaemon";
			data.attribute = 8;
			break;	
			
		case 1502:
			data.formalName = "Megakabuteimon";
			data.attribute = 11;
			break;

		case 1503:
			data.formalName = "Mangemon";
			data.attribute = 8;
			break;	
			
		case 1504:
			data.formalName = "Blossomon";
			data.attribute = 3;
			break;	
			
		case 1505:
			data.formalName = "Angewomon";
			data.attribute = 4;
			break;
		
		// 1600
		case 1600:
			data.formalName = "Wargreymon";
			data.attribute = 11;
			break;	
			
		case 1601:
			data.formalName = "Seraphimon";
			data.attribute = 10;
			break;	
			
		case 1602:
			data.formalName = "HKabuterimon";
			data.attribute = 7;
			break;	

		// 1700
			
		case 1700:
			data.formalName = "Quinglongmon";
			data.attribute = 12;
			break;	
			
		case 2000:
			data.formalName = "Baby Egg";
			data.attribute = 1;
			break;
			
		// 2100
		case 2100:
			data.formalName = "Moonmon";
			data.attribute = 5;
			break;
			
		// 2200
		case 2200:
			data.formalName = "Dorimon";
			data.attribute = 6;
			break;
			
		// 2300
		case 2300:
			data.formalName = "Gabumon";
			data.attribute = 4;
			break;
			
		case 2301:
			data.formalName = "Dorumon";
			data.attribute = 10;
			break;
			
		case 2302:
			data.formalName = "Tentomon";
			data.attribute = 5;
			break;
			
		// 2400
		case 2400:
			data.formalName = "Weregarurumon";
			data.attribute = 8;
			break;
			
		case 2401:
			data.formalName = "Dorugamon";
			data.attribute = 5;
			break;
			
		case 2402:
			data.formalName = "Airdramon";
			data.attribute = 1;
			break;
			
		case 2403:
			data.formalName = "Kuwagamon";
			data.attribute = 11;
			break;
			
		case 2404:
			data.formalName = "Devimon";
			data.attribute = 3;
			break;
		
		// 2500
		case 2500:
			data.formalName = "Metalgarurumon";
			data.attribute = 7;
			break;	
			
		case 2501:
			data.formalName = "Aeroveedramon";
			data.attribute = 11;
			break;	
			
		case 2502:
			data.formalName = "Megadramon";
			data.attribute = 2;
			break;	
			
		case 2503:
			data.formalName = "Okuwagamon";
			data.attribute = 3;
			break;	
			
		case 2504:
			data.formalName = "Beelzemon";
			data.attribute = 4;
			break;	
		
		// 2600
		case 2600:
			data.formalName = "AncientGarurumon";
			data.attribute = 8;
			break;	
			
		case 2601:
			data.formalName = "Goddramon";
			data.attribute = 12;
			break;	
			
		case 2602:
			data.formalName = "Cyberdramon";
			data.attribute = 8;
			break;	
			
		// 2700
			
		case 2700:
			data.formalName = "Baihumon";
			data.attribute = 7;
			break;	
		
		case 3000:
			data.formalName = "Holy Egg";
			data.attribute = 1;
			break;
			
		// 3100
		case 3100:
			data.formalName = "Gummymon";
			data.attribute = 5;
			break;
		
		// 3200
		case 3200:
			data.formalName = "Tanemon";
			data.attribute = 6;
			break;
			
		// 3300
		case 3300:
			data.formalName = "Patamon";
			data.attribute = 4;
			break;	
			
		case 3301:
			data.formalName = "Palmon";
			data.attribute = 10;
			break;	
			
		case 3302:
			data.formalName = "Betamon";
			data.attribute = 11;
			break;	
		
		// 3400
		case 3400:
			data.formalName = "Flarerizamon";
			data.attribute = 1;
			break;	
			
		case 3401:
			data.formalName = "Unimon";
			data.attribute = 10;
			break;	

		case 3402:
			data.formalName = "Togemon";
			data.attribute = 8;
			break;		
			
		case 3403:
			data.formalName = "Shellmon";
			data.attribute = 4;
			break;	
			
		case 3404:
			data.formalName = "Veggiemon";
			data.attribute = 5;
			break;	

		// 3500
		case 3500:
			data.formalName = "Skullgreymon";
			data.attribute = 3;
			break;	
			
		case 3501:
			data.formalName = "Piximon";
			data.attribute = 10;
			break;	
			
		case 3502:
			data.formalName = "Lillymon";
			data.attribute = 2;
			break;	

		case 3503:
			data.formalName = "Whamon";
			data.attribute = 10;
			break;	
			
		case 3504:
			data.formalName = "Vademon";
			data.attribute = 7;
			break;
		
		// 3600
		case 3600:
			data.formalName = "Princemamemon";
			data.attribute = 7;
			break;	
		
		case 3601:
			data.formalName = "Rosemon";
			data.attribute = 11;
			break;	
			
		case 3602:
			data.formalName = "Ebemon";
			data.attribute = 2;
			break;	

		// 3700	
		
		case 3700:
			data.formalName = "Zhuqiaomon";
			data.attribute = 12;
			break;	

		// 4000
		
		case 4000:
			data.formalName = "Aqua Egg";
			data.attribute = 1;
			break;

		// 4100
		case 4100:
			data.formalName = "Puttimon";
			data.attribute = 5;
			break;
			
		case 4200:
			data.formalName = "Kapurimon";
			data.attribute = 6;
			break;
		
		// 4300
		case 4300:
			data.formalName = "V-mon";
			data.attribute = 4;
			break;
			
		case 4301:
			data.formalName = "Biyomon";
			data.attribute = 11;
			break;

		case 4302:
			data.formalName = "Plotmon";
			data.attribute = 10;
			break;
			
		// 4400
		case 4400:
			data.formalName = "XV-mon";
			data.attribute = 1;
			break;
		case 4401:
			data.formalName = "V-dramon";
			data.attribute = 10;
			break;
			
		case 4402:
			data.formalName = "Birdramon";
			data.attribute = 8;
			break;	
			
		// formalName is not unique: "Gatomon" names both 1405 and 4403, and "Angewomon" names both
		// 1505 and 4503.
		case 4403:
			data.formalName = "Gatomon";
			data.attribute = 4;
			break;
			
		case 4404:
			data.formalName = "BlackTailmon";
			data.attribute = 5;
			break;
		
		// 4500
		case 4500:
			data.formalName = "Paildramon";
			data.attribute = 3;
			break;
		case 4501:
			data.formalName = "AeroV-Dramon";
			data.attribute = 10;
			break;
			
		case 4502:
			data.formalName = "Garudamon";
			data.attribute = 2;
			break;	
			
		case 4503:
			data.formalName = "Angewomon";
			data.attribute = 10;
			break;
			
		case 4504:
			data.formalName = "LadyDevimon";
			data.attribute = 7;
			break;
			
		// 4600
		case 4600:
			data.formalName = "AlforceV-dramon";
			data.attribute = 7;
			break;
		case 4601:
			data.formalName = "Valdurmon";
			data.attribute = 11;
			break;
			
		case 4602:
			data.formalName = "Lillithmon";
			data.attribute = 2;
			break;	
		
		// 4700
			
		case 4700:
			data.formalName = "Xuanwumon";
			data.attribute = 12;
			break;	
			
		// 5000
		case 5000:
			data.formalName = "Kratsum Egg";
			data.attribute = 1;
			break;	
			
		case 5100:
			data.formalName = "Botamon";
			data.attribute = 5;
			break;	
			
		case 5200:
			data.formalName = "Tsunomon";
			data.attribute = 6;
			break;	
			
		case 5300:
			data.formalName = "Gotsumon";
			data.attribute = 4;
			break;	
			
		case 5301:
			data.formalName = "Bearmon";
			data.attribute = 10;
			break;	
			
		case 5302:
			data.formalName = "Otamamon";
			data.attribute = 5;
			break;	
		
		case 5400:
			data.formalName = "Tyrannomon";
			data.attribute = 8;
			break;	
			
		case 5401:
			data.formalName = "Monochromon";
			data.attribute = 5;
			break;

		case 5402:
			data.formalName = "Grizmon";
			data.attribute = 1;
			break;		
			
		case 5403:
			data.formalName = "Evilmon";
			data.attribute = 11;
			break;		
			
		case 5404:
			data.formalName = "Gekomon";
			data.attribute = 3;
			break;		
			
		case 5500:
			data.formalName = "MasterTyrannomon";
			data.attribute = 7;
			break;	
			
		case 5501:
			data.formalName = "Triceramon";
			data.attribute = 11;
			break;	

		case 5502:
			data.formalName = "Pandamon";
			data.attribute = 2;
			break;

		case 5503:
			data.formalName = "Phantomon";
			data.attribute = 3;
			break;
			
		case 5504:
			data.formalName = "TonosamaGekomon";
			data.attribute = 4;
			break;				
												
		// 5600
		case 5600:
			data.formalName = "MetalTyranomon";
			data.attribute = 8;
			break;
			
		case 5601:
			data.formalName = "BantyoLeomon";
			data.attribute = 12;
			break;
			
		case 5602:
			data.formalName = "Demon";
			data.attribute = 8;
			break;
			
		// 5700
		case 5700:
			data.formalName = "Milleniumon";
			data.attribute = 7;
			break;
		
		// Any id without a case, such as 1303 or 1603, discards the stats filled above and returns
		// null, so callers must check the result for null.
		default:
			data = null;
			break;
		}
		return data;
	}

}
