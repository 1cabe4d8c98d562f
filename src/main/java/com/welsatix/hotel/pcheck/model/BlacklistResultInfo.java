/*
 * Turns a JSON response string into a flat record of display labels. parse reads the top-level msg
 * and code, then, only when a data object is present, maps its numeric res to a match label and
 * its comma-separated code list to a comma-joined list of category labels in suspectType. When
 * data is absent or not an object, the suspect fields get the unknown label instead.
 */
package com.welsatix.hotel.pcheck.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistResultInfo {
	public int res;
	public String _code;
	public int code;
	public String msg;
	public String suspectResult;
	public String suspectTime;
	public String suspectType;
	public String time;
	public String data;
	
	public static BlacklistResultInfo parse(String json) {
		BlacklistResultInfo info = new BlacklistResultInfo();
		try {  
	           //创建一个包含原始json串的json对象  
	           JSONObject jsonObject = new JSONObject(json);  
	          
	          // optString and optInt return an empty string and 0 for missing keys instead of
	          // throwing, so only an unparsable string reaches the catch, which prints the trace
	          // and still returns the partly filled object.
	          info.msg=jsonObject.optString("msg");
	          info.code=jsonObject.optInt("code");
	          JSONObject obj=jsonObject.optJSONObject("data");
	          if (obj!=null) {
	        	   info.res=obj.optInt("res");
	        	   // res 1 gives the hit label and 2 the miss label; anything else, including 0
	        	   // when res is missing, gives the unknown label.
	        	   if(info.res==1)
	        	   {
	        		   info.suspectResult="命中";
	        	   }
	        	   else if(info.res==2)
	        	   {
	        		   info.suspectResult="未命中";
	        	   }
				   else {
						info.suspectResult="未知";
				   }
				    info._code=obj.optString("code");
					// String.split keeps leading and inner empty pieces but drops trailing ones,
					// so "1,,5" gives ["1","","5"] and a missing code gives [""], which becomes
					// the miss label. Codes outside 1 to 12 add nothing.
					String[] temp=  info._code.split(",");	
				    StringBuffer sb=new StringBuffer();	   

					for(int i=0;i<temp.length;i++)
					{
						if("".equals(temp[i]))
						{
							sb.append("未命中"+",");
						}	
						else if("1".equals(temp[i]))
						{
							sb.append("在逃人员"+",");
						}
						else if("2".equals(temp[i]))
						{
							sb.append("吸毒人员"+",");
						}
						else if("3".equals(temp[i]))
						{
							sb.append("涉毒人员"+",");
						}
						else if("4".equals(temp[i]))
						{
							sb.append("修正人员"+",");
						}
						else if("5".equals(temp[i]))
						{
							sb.append("违法前科"+",");
						}
						else if("6".equals(temp[i]))
						{
							sb.append("严重前科"+",");
						}
						else if("7".equals(temp[i]))
						{
							sb.append("恶性前科"+",");
						}
						else if("8".equals(temp[i]))
						{
							info.suspectType="经济前科";
							sb.append("经济前科"+",");
						}
						else if("9".equals(temp[i]))
						{
							sb.append("涉毒前科"+",");
						}
						else if("10".equals(temp[i]))
						{
							sb.append("涉稳人员"+",");
						}
						else if("11".equals(temp[i]))
						{
							sb.append("涉军人员"+",");
						}
						else if("12".equals(temp[i]))
						{
							sb.append("精神病肇事"+",");
						}

					}
					// Example: codes "1,5" build two labels each followed by a comma, and the last
					// comma is cut. The length check covers a buffer left empty when every code
					// was unrecognized.
					String s= sb.toString();
					//去掉末尾的逗号
					info.suspectType=s.length()>0?sb.toString().substring(0, s.length()-1):s;

				} else{
	        	   // Only this branch fills suspectTime; the data branch leaves it null.
	        	   info.suspectResult="未知";
	        	   info.suspectType="未知";
	        	   info.suspectTime="未知";
	           } 

	       } catch (JSONException e) {  
	           e.printStackTrace();  
	       }  
		return info;
	}
}
