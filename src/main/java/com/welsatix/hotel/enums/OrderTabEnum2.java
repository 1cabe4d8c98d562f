/*
 * Holds a two-tab set, positions 1 and 2, each with a display label, and resolves a position back
 * to its tab.
 */
package com.welsatix.hotel.enums;

/**
 * 
 * 标签页
 */
public enum OrderTabEnum2 {
	
	
	TODAY_IN(1,"今日入住"),
	TODAY_OUT(2,"今日退房");
	
	private String label;
	
	private int position;
	
	private OrderTabEnum2(int position,String label) {
		this.label = label;
		this.position = position;
	}
	
	public String getLabel() {
		return label;
	}
	public int getPosition(){return position;}


	/**
	 * Any position other than 1 or 2 falls back to TODAY_IN.
	 */
	public static OrderTabEnum2 getInstanceByPosition(int position){
		OrderTabEnum2 orderTabEnum;
		switch (position){
			case 1:
				orderTabEnum = OrderTabEnum2.TODAY_IN;
				break;
			case 2:
				orderTabEnum = OrderTabEnum2.TODAY_OUT;
				break;
			default:
				orderTabEnum = OrderTabEnum2.TODAY_IN;
				break;
		}
		return orderTabEnum;
	}
}
