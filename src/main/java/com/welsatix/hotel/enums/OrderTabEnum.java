/*
 * Defines eight order tabs, each with a position from 1 to 8 and a display label.
 * getInstanceByPosition maps an integer back to its tab through a switch, so the switch cases must
 * match the constructor arguments.
 */
package com.welsatix.hotel.enums;

/**
 * 
 * 标签页
 */
public enum OrderTabEnum {
	
	
	TO_BE_CONFIRMED(1,"待确认"),
	TODAY_IN(2,"今日入住"),
	TODAY_OUT(3,"今日退房"),
	ALREADY_PROMISE(4,"已约定"),
	ALREADY_IN(5,"在入住"),
	ALREADY_CANCLE(6,"已取消"),
	CONFIRMED(7,"已退房"),
	ALREADY_CHECKOUT(8,"已退房");
	
	private String label;
	
	private int position;
	
	/**
	 * Position comes first in the arguments, while the fields are declared label first.
	 */
	private OrderTabEnum(int position,String label) {
		this.label = label;
		this.position = position;
	}
	
	public String getLabel() {
		return label;
	}
	public int getPosition(){return position;}


	/**
	 * Any position outside 1 to 8, such as 0 or 9, falls back to TO_BE_CONFIRMED, so a caller
	 * cannot tell an unknown position from position 1.
	 */
	public static OrderTabEnum getInstanceByPosition(int position){
		OrderTabEnum orderTabEnum;
		switch (position){
			case 1:
				orderTabEnum = OrderTabEnum.TO_BE_CONFIRMED;
				break;
			case 2:
				orderTabEnum = OrderTabEnum.TODAY_IN;
				break;
			case 3:
				orderTabEnum = OrderTabEnum.TODAY_OUT;
				break;
			case 4:
				orderTabEnum = OrderTabEnum.ALREADY_PROMISE;
				break;
			case 5:
				orderTabEnum = OrderTabEnum.ALREADY_IN;
				break;
			case 6:
				orderTabEnum = OrderTabEnum.ALREADY_CANCLE;
				break;
			case 7:
				orderTabEnum = OrderTabEnum.CONFIRMED;
				break;
			case 8:
				orderTabEnum = OrderTabEnum.ALREADY_CHECKOUT;
				break;
			default:
				orderTabEnum = OrderTabEnum.TO_BE_CONFIRMED;
				break;
		}
		return orderTabEnum;
	}
}
