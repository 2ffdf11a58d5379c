/*
 * Converts orientation between numeric indexes, server key strings and a pair of genders.
 */
package com.galbeto.sdk.model;

public enum Orientation {
	
	STRAIGHT(1),
	HOMOSEXUAL(2),
	BISEXUAL(3),
	NOT_SAY(4);
	
	private int index;
	
	
	Orientation(int index){
		this.index = index;
	}
	
	public int getIndex(){
		return index;
	}
	
	/**
	 * Index 0 is accepted as STRAIGHT along with 1; anything outside 0 to 4 throws
	 * IllegalArgumentException.
	 */
	public static Orientation valueOfIndex(int index){
		switch (index) {
		case 0:
		case 1:
			return STRAIGHT;
		case 2:
			return HOMOSEXUAL;
		case 3:
			return BISEXUAL;
		case 4:
			return NOT_SAY;
		default:
			throw new IllegalArgumentException("No such gender for index: " + index);
		}
	}
	
	/**
	 * Unrecognised or null keys give null, not an exception.
	 */
	public static Orientation valueOfPhoenixKey(String value){
		return "hetero".equals(value) ? STRAIGHT : 
			   "homo".equals(value) ? HOMOSEXUAL : 
		       "bi".equals(value) ? BISEXUAL : 
		       "not_say".equals(value) ? NOT_SAY : null;
	}
	
	/**
	 * Only compares the two genders: equal genders give HOMOSEXUAL and anything else gives
	 * STRAIGHT, so BISEXUAL and NOT_SAY are never produced.
	 */
	public static Orientation valueOfGenders(Gender userGender, Gender targetGender){
		return targetGender == userGender ? HOMOSEXUAL : STRAIGHT;
	}
	
	/**
	 * Unlike valueOfIndex, value 4 throws here instead of returning NOT_SAY.
	 */
	public static Orientation findByValue(int value){
		switch (value) {
		case 0:
		case 1:
			return STRAIGHT;
		case 2:
			return HOMOSEXUAL;
		case 3:
			return BISEXUAL;

		default:
			throw new IllegalArgumentException("No such orientation: " + value);
		}
	}
	
}
