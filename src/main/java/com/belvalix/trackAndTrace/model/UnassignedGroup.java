/*
 * Group whose id always reads as -1, whatever groupId was set.
 */
package com.belvalix.trackAndTrace.model;

public class UnassignedGroup extends Group {
	public final static int UNASSIGNED_ID = -1;
	@Override
	public int getGroupId() {
		return UNASSIGNED_ID;
	}
	
}
