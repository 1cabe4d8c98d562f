/*
 * Binds a booking grid for a ScrollablePanel. The top-left cell holds title controls, the left
 * column lists rooms, the top row lists dates with a remaining-room count, and every other cell
 * shows one room on one date. Grid positions are offset by one against the data lists, so cell
 * (row, column) reads room row-1, date column-1 and traveller travellersList[row-1][column-1].
 * Cell state lives in the static TravellerInfo.tableMaps, keyed by each traveller's uuid. Binding
 * reads it to pick colors and text, and clicks update it before calling the ITableViewListener,
 * whose TableActivity implementation rebinds the panel.
 */
package com.welsatix.hotel.table;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.CacheTraverllerEnity;
import com.welsatix.hotel.bean.RoomEntity;
import com.welsatix.hotel.bean.TravellerEntity;
import com.welsatix.hotel.bean.TravellerInfo;
import com.welsatix.hotel.lisenter.ITableViewListener;
import com.welsatix.hotel.utils.UserUtils;
import com.kelin.scrollablepanel.library.PanelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScrollablePanelAdapter extends PanelAdapter {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound; the values only need to be distinct.
     */
    private static final int ROOM_TYPE = 0;
    private static final int DATE_TYPE = 1;
    private static final int ORDER_TYPE = 2;
    private static final int TITLE_TYPE= 4;
    /**
     * 提供集合存储
     */
    public static HashMap<Long, Boolean> maps = new HashMap<>();
    public static HashMap<Long, TravellerEntity> maps2 = new HashMap<>();

    private List<RoomEntity> roomInfoList = new ArrayList<>();
    private List<DateInfo> dateInfoList = new ArrayList<>();
    /**
     * Held only to be returned by getOrdersList; binding draws cells from travellersList and
     * tableMaps instead.
     */
    private List<List<OrderInfo>> ordersList = new ArrayList<>();//缓存的order的集合

    /**
     * Null until setTravellersList is called, and it must then cover every room row and date
     * column, because setOrderView indexes it as [row-1][column-1] without checks.
     */
    private List<List<CacheTraverllerEnity>> travellersList;//显示的order的集合

    /**
     * Called without null checks from the title and cell click handlers, so it must be set before
     * the user taps anything.
     */
    private ITableViewListener listener;

    public ScrollablePanelAdapter(){
        this.listener = null;
    }

    public void setTravellersList(List<List<CacheTraverllerEnity>> travellersList) {
        this.travellersList = travellersList;
    }

    public List<DateInfo> getDateInfoList() {
        return dateInfoList;
    }

    public List<List<OrderInfo>> getOrdersList() {
        return ordersList;
    }

    public ITableViewListener getListener() {
        return listener;
    }

    public void setListener(ITableViewListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowCount() {
        // One extra row for the date header, so 7 rooms give 8 rows.
        return roomInfoList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // One extra column for the room header, so 14 dates give 15 columns.
        return dateInfoList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // Dispatches on the same position-based type that onCreateViewHolder used, so each cast
        // matches the holder created for that type.
        switch (getItemViewType(row, column)) {
            case ROOM_TYPE:
                setRoomView(row,(RoomViewHolder)holder);
                break;
            case DATE_TYPE:
                setDateView(column, (DateViewHolder)holder);
                break;
            case ORDER_TYPE:
                setOrderView(row, column, (OrderViewHolder) holder);
                break;
            case TITLE_TYPE:
                setTitleView((TitleViewHolder)holder);
                break;
            // getItemViewType returns only the four types above, so this fallback is not reached.
            default:
                setOrderView(row, column, (OrderViewHolder) holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ROOM_TYPE:
                return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_room_info, parent, false));
            case DATE_TYPE:
                return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_date_info, parent, false));
            case ORDER_TYPE:
                return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_order_info, parent, false));
            case TITLE_TYPE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_title, parent, false));
            default:
                return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_order_info, parent, false));
        }
    }


    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        public ImageView imageView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_title);
            imageView = itemView.findViewById(R.id.im_calendar);
        }
    }
    private void setTitleView(TitleViewHolder titleViewHolder) {
        // Handlers are reattached on every bind and replace any left on a recycled view.
        titleViewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCurrentTimeClicked();

            }
        });
        titleViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCalenderClicked();
            }
        });
    }

    private static class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTextView;
        public TextView weekTextView;
        public TextView roomNum;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
            weekTextView = itemView.findViewById(R.id.week);
            roomNum = itemView.findViewById(R.id.tv_room_num);
        }
    }
    private void setDateView(int column, DateViewHolder dateViewHolder) {
        // Date column c maps to dateInfoList[c-1]; column 0 never gets here because
        // getItemViewType gives it the title or room type.
        DateInfo dateInfo = dateInfoList.get(column-1);
        if (dateInfo != null && column > 0) {
            dateViewHolder.dateTextView.setText(dateInfo.getDate());
            dateViewHolder.weekTextView.setText(dateInfo.getWeek());
            //剩余房间数
            Integer moveNums = TravellerInfo.moveRoomsMaps.get(dateInfo.getYear());
            // moveRoomsMaps is keyed by the date's year string, which TableActivity fills with the
            // same MM-dd text as the date. The shown count is the hotel's room total minus the
            // rooms recorded there: 20 rooms with 3 recorded shows 剩17间, and a date with no entry
            // shows the full total.
            if(moveNums!=null){
                dateViewHolder.roomNum.setText("剩"+ (UserUtils.getHotelRoomNum()-moveNums)+"间");
            }else{
                dateViewHolder.roomNum.setText("剩"+ UserUtils.getHotelRoomNum()+"间");
            }
            // The first date column, which is today in the generated data, is drawn grey; later
            // columns are dark with an orange room count. Both branches set all three colors, so a
            // recycled holder keeps none of the other style.
            if (column == 1) {
                dateViewHolder.dateTextView.setTextColor(Color.parseColor("#A29F9C"));
                dateViewHolder.weekTextView.setTextColor(Color.parseColor("#A29F9C"));
                dateViewHolder.roomNum.setTextColor(Color.parseColor("#A29F9C"));
            }else{
                dateViewHolder.dateTextView.setTextColor(Color.parseColor("#282828"));
                dateViewHolder.weekTextView.setTextColor(Color.parseColor("#282828"));
                dateViewHolder.roomNum.setTextColor(Color.parseColor("#f97f27"));

            }
        }
    }

    private static class RoomViewHolder extends RecyclerView.ViewHolder {

        public TextView roomTypeTextView;
        public TextView roomNameTextView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            roomTypeTextView = itemView.findViewById(R.id.room_type);
            roomNameTextView = itemView.findViewById(R.id.room_name);
        }
    }
    private void setRoomView(int row, RoomViewHolder roomViewHolder) {
        // Room row r maps to roomInfoList[r-1]; row 0 is the date header and never binds a room.
        RoomEntity roomInfo = roomInfoList.get(row-1);
        if (roomInfo != null && row > 0) {
            roomViewHolder.roomTypeTextView.setText(roomInfo.getTypeName());
            roomViewHolder.roomNameTextView.setText(roomInfo.getName());
        }
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView;
        public TextView statusTextView;
        public View view;
        public OrderViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            statusTextView = itemView.findViewById(R.id.tv_checkIn_type);
            nameTextView = itemView.findViewById(R.id.guest_name);


        }
    }

    /**
     * Draws one room-date cell from its tableMaps entry and attaches the click handler that
     * changes that entry's selection state.
     */
    private void setOrderView(int row, int column, OrderViewHolder orderViewHolder) {
        CacheTraverllerEnity listBean = travellersList.get(row-1).get(column-1);
        // The cached traveller only supplies the uuid key. The displayed state comes from the
        // shared tableMaps entry, so a cell's look changes when that map changes and the panel
        // rebinds.
        TravellerEntity travellerEntity = TravellerInfo.tableMaps.get(listBean.getUuid());
        // An entry with a click status other than 1, 2 or 3 gets no background or text update
        // here.
        if(travellerEntity!=null){
            // Status 1 cells are colored by the order state of their batch id and show the guest
            // name; 2 and 3 are the unselected and selected states that the click handler toggles.
            if("1".equals(travellerEntity.getClickStatus())){
                int checkout_time = travellerEntity.getCheckInState();
                int subs_type = travellerEntity.getRealType();
                String bath = travellerEntity.getBathId();
                TextView name =  orderViewHolder.view.findViewById(R.id.guest_name);
                // The batch id must have an entry in orderStateMaps, since the Integer is unboxed
                // into an int. States other than 0 and 3 leave the background and text color as
                // they were.
                int status = TravellerInfo.orderStateMaps.get(bath);
                //订单状态，通过不同的值显示颜色
                switch (status){
                    case 0:
                        //已预定
                        orderViewHolder.view.setBackgroundResource(R.color.cell_subscribe);
                        name.setTextColor(orderViewHolder.view.getResources().getColor(R.color.cell_font1));
                        break;
                    case 3:
                        orderViewHolder.view.setBackgroundResource(R.color.cell_checkIn);
                        name.setTextColor(orderViewHolder.view.getResources().getColor(R.color.cell_font2));
                        break;
                }

                // A missing name shows the 待补全 placeholder rather than an empty cell.
                if(!TextUtils.isEmpty(travellerEntity.getName())){
                    name.setText(travellerEntity.getName());
                }else{
                    name.setText("待补全");
                }
            }else if("3".equals(travellerEntity.getClickStatus())){
                //判读入住状态
                TextView name =  orderViewHolder.view.findViewById(R.id.guest_name);
                int selectThreeType = travellerEntity.getSelectThreeType();
                // Every branch of the switch below overwrites this background; only the white text
                // color set here stays.
                orderViewHolder.view.setBackgroundResource(R.color.cell_subscribe);
                //根据状态来设置，
                name.setTextColor(orderViewHolder.view.getResources().getColor(R.color.white));
                // selectThreeType 0 labels the selected cell 入住 and 1 labels it 离店; any other
                // value shows a blank selected cell.
                switch (selectThreeType){
                    default:
                        orderViewHolder.view.setBackgroundResource(R.color.item_order_blank); //空白
                        name.setText("");
                        break;
                    case 0:
                        orderViewHolder.view.setBackgroundResource(R.color.common_bg);
                        name.setText("入住");
                        break;
                    case 1:
                        orderViewHolder.view.setBackgroundResource(R.color.common_bg);
                        name.setText("离店");
                        break;
                }

            }else if("2".equals(travellerEntity.getClickStatus())){
                // Status 2 is a deselected cell and is drawn like an empty one.
                orderViewHolder.view.setBackgroundResource(R.drawable.bg_item);
                TextView name =  orderViewHolder.view.findViewById(R.id.guest_name);
                name.setText("");
            }
        }else{
            //空白
            orderViewHolder.view.setBackgroundResource(R.drawable.bg_item);
            TextView name =  orderViewHolder.view.findViewById(R.id.guest_name);
            name.setText("");
        }



        // The handler uses the row and column captured at bind time but refetches the cached
        // traveller and map entry on click, so it acts on the state current when tapped.
        orderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从集合中查取数据
                CacheTraverllerEnity  listBean = travellersList.get(row-1).get(column-1);
                String uid = listBean.getUuid();
                //获取到对应位置的订单基础数据
                TravellerEntity travellerEntity = TravellerInfo.tableMaps.get(listBean.getUuid());
                //如果已经选中过数据才不为空白格
                if(travellerEntity !=null){
                    //取出状态，进行改变
                    String clickStatus = travellerEntity.getClickStatus();
                    //不管什么状态，把对应的mac地址放上去
                    travellerEntity.setMac(listBean.getMac());
                    // Status 1 cells are not toggled; the entity, with its mac refreshed from the
                    // cached traveller, is passed on as status 1. For 2 and 3 the state flips and
                    // the listener receives the new status, so an unselected cell (2) is reported
                    // as 3.
                    if("1".equals(clickStatus)){
                        listener.onCellClicked("1",travellerEntity);
                    }else if("2".equals(clickStatus)){
                        travellerEntity.setClickStatus("3");//把状态为选中。
                        // put stores the entry under the same uuid key, so it replaces the
                        // existing one rather than adding a second.
                        TravellerInfo.tableMaps.put(uid, travellerEntity);
                        listener.onCellClicked("3", travellerEntity);
                    }else if("3".equals(clickStatus)){
                        //把数据再次放入到集合中去
                        travellerEntity.setClickStatus("2");//把状态为未选中。
                        TravellerInfo.tableMaps.put(uid, travellerEntity);
                        listener.onCellClicked("2", travellerEntity);
                    }
                }else{//空白格，此时从没点击过
                    // A first click on an empty cell creates a selected (status 3) entity that
                    // copies the room, date, ids, mac and grid position from the cached traveller,
                    // so later binds and clicks find it in tableMaps.
                    TravellerEntity  travellerEntity2 = new TravellerEntity();
                    travellerEntity2.setClickStatus("3");
                    travellerEntity2.setUuid(uid);
                    travellerEntity2.setRoomName(listBean.getRoomName());
                    travellerEntity2.setTypeName(listBean.getRoomTypeName());
                    travellerEntity2.setMarkDate(listBean.getMarkDate());
                    travellerEntity2.setFkRoomId(listBean.getFkRoomId());
                    travellerEntity2.setFkHouseResourcesId(listBean.getFkHouseResourcesId());
                    travellerEntity2.setTypeId(listBean.getTypeId());
                    travellerEntity2.setMac(listBean.getMac());
                    travellerEntity2.setRow(listBean.getRow());
                    travellerEntity2.setColumn(listBean.getColumn());

                    //先放入集合中
                    TravellerInfo.tableMaps.put(uid, travellerEntity2);
                    // Shows the selected image at once; the next bind redraws the cell from the
                    // stored status 3 entry.
                    orderViewHolder.view.setBackgroundResource(R.mipmap.ic_selected);//修改图片
                    listener.onCellClicked("3", travellerEntity2);
                }
            }
        });

    }

    /**
     * Keeps the caller's list itself rather than a copy, so the row count and room cells follow
     * later changes to it.
     */
    public void setRoomInfoList(List<RoomEntity> roomInfoList) {
        this.roomInfoList = roomInfoList;
    }

    public void setDateInfoList(List<DateInfo> dateInfoList) {
        this.dateInfoList = dateInfoList;
    }

    public void setOrdersList(List<List<OrderInfo>> ordersList) {
        this.ordersList = ordersList;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Position alone decides the type: (0,0) is the title, column 0 a room, row 0 a date,
        // anything else an order cell. For example, (0,3) is the header for dateInfoList[2] and
        // (2,3) is room 1 on date 2.
        if (column == 0&&row==0) {
            return TITLE_TYPE;
        }
        if (column == 0) {
            return ROOM_TYPE;
        } else {
            if (row == 0) {
                return DATE_TYPE;
            } else {
                return ORDER_TYPE;
            }
        }
    }

}
