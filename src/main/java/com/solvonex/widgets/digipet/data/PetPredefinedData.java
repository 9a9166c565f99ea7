/*
 * Plain mutable holder that PetUtils.createPetData fills for one id with its stage, tree position,
 * stat caps, formal name and attribute code.
 */
package com.solvonex.widgets.digipet.data;

public class PetPredefinedData {
	public int petId;
	public int type;
	public int treePos;
	public int maxPower;
	public int evoPtsRemain;
	public int evoPetId;
	public String formalName;
	public int attribute;
	
	/**
	 * The attribute field is left out of this text.
	 */
	@Override
	public String toString() {
		return "PetPredefinedData [Id=" + petId + ", Type=" + type + ", TreePos=" + treePos + ", FormalName=" + formalName + ", MaxPower=" + maxPower + ", EvoPtsRemain=" + evoPtsRemain + ", EvoPetId=" + evoPetId + "]";
	}
	
}
