/*
 * Holds five fixed id tables, one per family. Each table lists twenty ids in stage order from 1 to
 * 7, using the same family*1000 + stage*100 + position scheme that PetUtils.buildPetId produces.
 */
package com.solvonex.widgets.digipet.data;

public class DigimonTables {

	/**
	 * The stage-1 id 1100 fills both index 0 and index 1. After it come one stage-2 id, three
	 * stage-3 ids, five each for stages 4 and 5, three stage-6 ids and one stage-7 id, matching
	 * the counts getStagePositions returns.
	 */
	public static final int[] 
			family1Ids = new int[] { 1100, 1100, 1200, 1300, 1301, // 0 - 4
											 1302, 1400, 1401, 1402, 1403,
											 1404, 1500, 1501, 1502, 1503,                        
				                             1504, 1600, 1601, 1602, 1700 };
	
	/**
	 * Same layout as family1Ids, with 2 as the thousands digit.
	 */
	public static final int[]  
			family2Ids = new int[] { 2100, 2100, 2200, 2300, 2301, // 0 - 4
		                                     2302, 2400, 2401, 2402, 2403,
		                                     2404, 2500, 2501, 2502, 2503,
		                                     2504, 2600, 2601, 2602, 2700};
	
	public static final int[]  
			family3Ids = new int[] { 3100, 3100, 3200, 3300, 3301, // 0 - 4
		                                     3302, 3400, 3401, 3402, 3403,
		                                     3404, 3500, 3501, 3502, 3503,
		                                     3504, 3600, 3601, 3602, 3700 };
	
	public static final int[]  
			family4Ids = new int[] { 4100, 4100, 4200, 4300, 4301, // 0 - 4
		                                     4302, 4400, 4401, 4402, 4403,
		                                     4404, 4500, 4501, 4502, 4503,
		                                     4504, 4600, 4601, 4602, 4700 };
	
	public static final int[]  
			family5Ids = new int[] { 5100, 5100, 5200, 5300, 5301, // 0 - 4
		                                     5302, 5400, 5401, 5402, 5403,
		                                     5404, 5500, 5501, 5502, 5503,
		                                     5504, 5600, 5601, 5602, 5700 };
	
}
