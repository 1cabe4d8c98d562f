/*
 * Turns a JSON reply into the static data behind a room-by-day grid. It builds traveller records
 * keyed by room and date, a per-date count of distinct batches, a per-batch state, the room list
 * and a 30-column cell matrix per room. parseData picks the date list, clears the shared static
 * maps, walks resultList to fill tableMaps, moveRoomsMaps and orderStateMaps, then reads
 * resourcesRoomMergerEntityList into roomsInfolist and builds lists from it. dateToTimestamp,
 * timestampToDate and addDates turn check-in and check-out strings into the calendar days each
 * stay covers. All results live in static fields, so each parse replaces the previous one and
 * callers read those fields, not the returned object.
 */
package com.welsatix.hotel.bean;

import android.util.Log;

import com.welsatix.hotel.table.DateInfo;
import com.welsatix.hotel.utils.PerferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravellerInfo {
    /**
     * Date columns for the grid; parseData reads its first 30 entries by index, so it must hold at
     * least 30 or building lists throws.
     */
    public static List<DateInfo> dateInfoList;
    private int count;
    private String Identify;
    /**
     * One row per room in roomsInfolist order, each with 30 cells; cleared in place on every parse
     * rather than replaced.
     */
    public static List<List<CacheTraverllerEnity>> lists = new ArrayList<>();
    public static ArrayList<RoomEntity> roomsInfolist;
    /**
     * Key is fkRoomId followed directly by a yyyy-MM-dd date string, so a later record for the
     * same room and date overwrites the earlier one.
     */
    public static HashMap<String, TravellerEntity> tableMaps = new HashMap<>();  //所有旅客数据
    /**
     * Each bathId is counted at most once per date; the TreeMap keeps yyyy-MM-dd keys in text
     * order, which is also chronological order.
     */
    public static TreeMap<String, Integer> moveRoomsMaps = new TreeMap<>(); //每天入住旅客数
    /**
     * Maps bathId to a checkInState: once any record of a batch reports 3 the batch keeps 3,
     * otherwise it holds the state of that batch's first record.
     */
    public static TreeMap<String,Integer> orderStateMaps = new TreeMap<>();
    /**
     * Handed to DateModelUtils.isInTime as the range, together with the check-in hour and minute.
     */
    public static final String sourceTime = "00:00-06:00";  //每天入住时段

    /**
     * str must be JSON object text; isFind selects getDateInfoListFind(found) instead of
     * getDateInfoList for the grid dates. Only JSONException is caught, so a check-in time shorter
     * than 16 characters or a dateInfoList with fewer than 30 entries throws out of this method.
     * The returned instance carries none of the parsed data.
     */
    public static TravellerInfo parseData(String str,boolean isFind,String found) {
        //获取时间
        if (isFind) {
            dateInfoList = DateModelUtils.getDateInfoListFind(found);
        }else {
            dateInfoList = DateModelUtils.getDateInfoList();
        }
        TravellerInfo travellerInfo = new TravellerInfo();
        try {
            // Cleared first so entries from an earlier call cannot mix with this reply; if a
            // JSONException stops the parse, the maps keep whatever was filled before it.
            lists.clear();
            tableMaps.clear();
            moveRoomsMaps.clear();
            orderStateMaps.clear();
            JSONObject jsonObject = new JSONObject(str);
            JSONArray resource = jsonObject.optJSONArray("resultList");
            Log.i("", "");
            // bathDateHashSet dedupes batch-plus-date pairs for counting; bathHashSet records
            // which batches were already seen, to tell a batch's first record from later ones.
            HashSet<String> bathDateHashSet = new HashSet<>();
            HashSet<String> bathHashSet = new HashSet<>();
            if (resource != null) {
                for (int i = 0; i < resource.length(); i++) {
                    JSONObject info = resource.getJSONObject(i);
                    String timeIn = info.optString("checkInTime");
                    String timeOutx = info.optString("checkOutTime");
                    // Set.add returns false for a repeated bathId, so this branch handles later
                    // records of a batch; the first record already seeded orderStateMaps, so the
                    // lookup here finds a value.
                    if (!bathHashSet.add(info.optString("bathId"))) {
                        if(orderStateMaps.get(info.optString("bathId"))== 3){
                            orderStateMaps.put(info.optString("bathId"),3);
                        }
                        if(info.optInt("checkInState")== 3){
                            orderStateMaps.put(info.optString("bathId"),3);
                        }
                    } else {
                        orderStateMaps.put(info.optString("bathId"), info.optInt("checkInState"));
                    }
                    //不同日期或者同一天早6时前入住至此日期并且未到下一个自然日的
                    String timeIns = timestampToDate((dateToTimestamp(timeIn)));
                    String timeOuts = timestampToDate(dateToTimestamp(timeOutx));
                    if(!timeIns.equals(timeOuts)){
                        List<String> stringList = addDates(timeIns,timeOuts);
                        // The bound size()-1 leaves out the check-out day: a stay spanning three
                        // calendar days yields three dates and fills cells only for the first two.
                        for (int j = 0; j < stringList.size()-1; j++) {
                            TravellerEntity travellerEntity = new TravellerEntity();
                            travellerEntity.setCheckInTime(info.optString("checkInTime"));
                            travellerEntity.setCheckOutTime(info.optString("checkOutTime"));
                            travellerEntity.setName(info.optString("name"));
                            travellerEntity.setBathId(info.optString("bathId"));
                            travellerEntity.setNo(info.optString("no"));
                            travellerEntity.setRealType(info.optInt("realType"));
                            travellerEntity.setFkHouseResourcesId(info.optInt("fkHouseResourcesId"));
                            travellerEntity.setFkHouseTypeId(info.optInt("fkHouseTypeId"));
                            travellerEntity.setFkRoomId(info.optInt("fkRoomId"));
                            travellerEntity.setHouseName(info.optString("houseName"));
                            travellerEntity.setVersionOptimizedLock(info.optInt("versionOptimizedLock"));
                            travellerEntity.setMac(info.optString("mac"));
                            int fkRoomId = info.optInt("fkRoomId");
                            String date = stringList.get(j);
                            travellerEntity.setMarkDate(date);
                            travellerEntity.setFkRoomId(fkRoomId);
                            travellerEntity.setClickStatus("1");
                            travellerEntity.setCheckInState(info.optInt("checkInState"));

                            // 首日入住时间在sourceTime时段内时，另按DateModelUtils.getDate所得日期记录
                            if (j == 0 && DateModelUtils.isInTime(sourceTime,Integer.parseInt(timeIn.substring(11, 13)) + ":" + Integer.parseInt(timeIn.substring(14, 16)))) {
                                try {
                                    String sourceTimes = DateModelUtils.getDate(timeIns);
                                    tableMaps.put(fkRoomId + sourceTimes, travellerEntity);
                                    // The batch-plus-date set keeps a batch with several records,
                                    // or one stored under the same date twice, from being counted
                                    // more than once.
                                    if (bathDateHashSet.add(info.optString("bathId") + sourceTimes)) {
                                        Integer num = moveRoomsMaps.get(sourceTimes);
                                        moveRoomsMaps.put(sourceTimes, num == null ? 1 : ++num);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            tableMaps.put(fkRoomId + date, travellerEntity);
                            if (bathDateHashSet.add(info.optString("bathId") + date)) {
                                Integer num = moveRoomsMaps.get(date);
                                moveRoomsMaps.put(date, num == null ? 1 : ++num);
                            }
                        }
                    }else {
                        //同一天
                        boolean inTime = DateModelUtils.isInTime(sourceTime,Integer.parseInt(timeIn.substring(11, 13)) + ":" + Integer.parseInt(timeIn.substring(14, 16))); //开始和结束时间段
                        // Same-day stays inside sourceTime are filed only under the getDate date
                        // and not under the check-in day; if getDate throws, the record is dropped
                        // after the stack trace is printed.
                        if (inTime) {
                            try {
                                String sourceTimes = DateModelUtils.getDate(timeIns);
                                TravellerEntity travellerEntity = new TravellerEntity();
                                travellerEntity.setCheckInTime(info.optString("checkInTime"));
                                travellerEntity.setCheckOutTime(info.optString("checkOutTime"));
                                travellerEntity.setName(info.optString("name"));
                                travellerEntity.setBathId(info.optString("bathId"));
                                travellerEntity.setNo(info.optString("no"));
                                travellerEntity.setRealType(info.optInt("realType"));
                                travellerEntity.setFkHouseResourcesId(info.optInt("fkHouseResourcesId"));
                                travellerEntity.setFkHouseTypeId(info.optInt("fkHouseTypeId"));
                                travellerEntity.setFkRoomId(info.optInt("fkRoomId"));
                                travellerEntity.setHouseName(info.optString("houseName"));
                                travellerEntity.setVersionOptimizedLock(info.optInt("versionOptimizedLock"));
                                travellerEntity.setMac(info.optString("mac"));
                                int fkRoomId = info.optInt("fkRoomId");
                                String date = sourceTimes;
                                travellerEntity.setMarkDate(date);
                                travellerEntity.setFkRoomId(fkRoomId);
                                travellerEntity.setClickStatus("1");
                                tableMaps.put(fkRoomId + date, travellerEntity);
                                travellerEntity.setCheckInState(info.optInt("checkInState"));

                                if (bathDateHashSet.add(info.optString("bathId") + date)) {
                                    Integer num = moveRoomsMaps.get(date);
                                    moveRoomsMaps.put(date, num == null ? 1 : ++num);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else {
                            // Same-day stays outside sourceTime are filed under the check-in day
                            // itself.
                            TravellerEntity travellerEntity = new TravellerEntity();
                            travellerEntity.setCheckInTime(info.optString("checkInTime"));
                            travellerEntity.setCheckOutTime(info.optString("checkOutTime"));
                            travellerEntity.setName(info.optString("name"));
                            travellerEntity.setBathId(info.optString("bathId"));
                            travellerEntity.setNo(info.optString("no"));
                            travellerEntity.setRealType(info.optInt("realType"));
                            travellerEntity.setFkHouseResourcesId(info.optInt("fkHouseResourcesId"));
                            travellerEntity.setFkHouseTypeId(info.optInt("fkHouseTypeId"));
                            travellerEntity.setFkRoomId(info.optInt("fkRoomId"));
                            travellerEntity.setHouseName(info.optString("houseName"));
                            travellerEntity.setVersionOptimizedLock(info.optInt("versionOptimizedLock"));
                            travellerEntity.setMac(info.optString("mac"));
                            int fkRoomId = info.optInt("fkRoomId");
                            travellerEntity.setMarkDate(timeIns);
                            travellerEntity.setFkRoomId(fkRoomId);
                            travellerEntity.setClickStatus("1");
                            travellerEntity.setCheckInState(info.optInt("checkInState"));
                            tableMaps.put(fkRoomId + timeIns, travellerEntity);
                            if (bathDateHashSet.add(info.optString("bathId") + timeIns)) {
                                Integer num = moveRoomsMaps.get(timeIns);
                                moveRoomsMaps.put(timeIns, num == null ? 1 : ++num);
                            }
                        }
                    }
                }
            }
            //房源数据初始化
            JSONArray resource_room = jsonObject.optJSONArray("resourcesRoomMergerEntityList");
            // Replaced with a new list on each parse, unlike lists, which is cleared in place; a
            // missing array leaves it empty, so no grid rows are built.
            roomsInfolist = new ArrayList<>();
            for (int i = 0; resource_room != null && i < resource_room.length(); i++) {
                JSONObject info = resource_room.getJSONObject(i);
                RoomEntity r = new RoomEntity();
                r.setName(info.optString("roomName"));
                r.setResourcesId(info.optInt("resourcesId"));
                r.setRoomId(info.optInt("roomId"));
                r.setTypeId(info.optInt("typeId"));
                r.setRoomName(info.optString("roomName"));
                r.setTypeName(info.optString("typeName"));
                r.setMac(info.optString("mac"));
                roomsInfolist.add(r); // 临时存放
            }

            // Stores the room count in preferences under room_num before the grid is built.
            PerferenceUtils.getInstance().putData("room_num", roomsInfolist.size());
            // 每个房间30天的格子数据初始化
            for (int i = 0; i < roomsInfolist.size(); i++) {
                List<CacheTraverllerEnity> cacheTraverllerEnityList = new ArrayList<>();
                // Thirty columns per room, one per dateInfoList entry; row i and column j record
                // the cell's position in the grid.
                for (int j = 0; j < 30; j++) {
                    CacheTraverllerEnity cacheEntity = new CacheTraverllerEnity();
                    //编号（房源id+日期）
                    cacheEntity.setUuid(roomsInfolist.get(i).getRoomId() + dateInfoList.get(j).getYear());
                    cacheEntity.setRoomName(roomsInfolist.get(i).getRoomName());
                    cacheEntity.setRoomTypeName(roomsInfolist.get(i).getTypeName());
                    cacheEntity.setMarkDate(dateInfoList.get(j).getYear());
                    cacheEntity.setFkRoomId(roomsInfolist.get(i).getRoomId());
                    cacheEntity.setFkHouseResourcesId(roomsInfolist.get(i).getResourcesId());
                    cacheEntity.setTypeId(roomsInfolist.get(i).getTypeId());
                    cacheEntity.setMac(roomsInfolist.get(i).getMac());
                    cacheEntity.setRow(i);
                    cacheEntity.setColumn(j);
                    cacheTraverllerEnityList.add(cacheEntity);
                }
                lists.add(cacheTraverllerEnityList);
            }
            TreeMap<String, Integer> orderStateMaps1 = orderStateMaps;
            Log.i("", "");
        } catch (JSONException e) {
            Log.i("", "");
        }
        return travellerInfo;

    }
    // 传入要转换的String类型的日期
    public static long dateToTimestamp(String dateTime){
        // 设置格式，这样才知道要转换的时间的格式是什么样的
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            // parse方法抛出异常
            timestamp = sdf.parse(dateTime).getTime() /1000;
        } catch (ParseException e) {
            // 解析失败时返回0
        }
        return timestamp;
    }

    /**
     * Values below 10000000000 are taken as seconds and scaled to milliseconds, so the seconds
     * from dateToTimestamp work here (5 becomes 5000 ms). The result is the local calendar date.
     */
    public static String timestampToDate(long timeStamp) {

        if(timeStamp < 10000000000L) {
            timeStamp = timeStamp * 1000;
        }
        //设置输出的时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //利用String.valueof()将Long型转换为字符串类型，
        String time = sdf.format(new Date(Long.parseLong(String.valueOf(timeStamp))));
        return time;
    }


    /**
     * Lists every yyyy-MM-dd date from start to end, both ends included; equal inputs give one
     * entry and an end before the start gives an empty list. Both calendars keep the current time
     * of day, because set replaces only year, month and day, so stepping by 24 hours lands on each
     * following date.
     */
    public static  List<String> addDates(String start, String end)
    {
        List<String> dateList = new ArrayList<>();
        String [] dates1=start.split("-");
        String [] dates2=end.split("-");
        Calendar d1 = Calendar.getInstance();
        // Calendar months count from 0, hence the minus one.
        d1.set(Integer.valueOf(dates1[0]),Integer.valueOf(dates1[1])-1,Integer.valueOf(dates1[2]));
        Long t1 = d1.getTimeInMillis();
        Calendar d2 = Calendar.getInstance();
        d2.set(Integer.valueOf(dates2[0]),Integer.valueOf(dates2[1])-1,Integer.valueOf(dates2[2]));
        Long t2 = d2.getTimeInMillis();
        long ONE_DAY = 24 * 60 * 60 * 1000L;
        for (Long i = t1; i <= t2; i += ONE_DAY) {
            String strLong = new SimpleDateFormat("yyyy-MM-dd").format(new Date(i));
            dateList.add(strLong);
        }
        return dateList;
    }
}
