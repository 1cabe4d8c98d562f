/*
 * Edits one house type and its rooms: it loads the rooms from the server, lets the user add, tick
 * and delete, or remove rows in a list, and sends every change in one save request. The intent
 * extras (type, id, name, resourceId, versionOptimizedLock) decide between adding (type 2) and
 * editing, and several methods read them again. On edit, the loaded rooms are copied into
 * sourceData so that sortData can later find renamed rooms by id. Rooms with id 0 count as new,
 * and removed rooms with a nonzero id collect in deleteRoomsList. Server replies are handled in
 * returnData, which branches on the request URL.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.NewUpdateRoomTypeAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.SimpleEntity;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.TipDialog;
import com.welsatix.hotel.model.RoomsModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.pcheck.ui.WebviewActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.UserUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新房间信息
 **/

public class NewUpdateRoomsTypeActivity extends BaseActivity implements NewUpdateRoomTypeAdapter.OnItemClickLitener {

    /**
     * returnData compares the incoming interfaceUrl with these three strings using equals to
     * choose which reply branch runs.
     */
    public static final String userQueryRoomList = Constants.BASE_URL + "room/queryRoomList";
    public static final String userSaveRoom = Constants.BASE_URL + "room/saveRoom";
    public static final String userdeleteHouseType = Constants.BASE_URL + "houseType/deleteHouseType";


    private RecyclerView rlv_room_name;
    private LinearLayoutManager linearLayoutManager;
    private NewUpdateRoomTypeAdapter newUpdateRoomTypeAdapter;
    @BindView(R.id.btn_delete_room_type)
    TextView btnDeleteRoomType;
    @BindView(R.id.et_room_type_name)
    EditText etRoomTypeName;
    /**
     * Holds the house type name as first shown. sortData only sends the house type block when the
     * trimmed field text differs from it. In add mode it is set to a fixed string, so a typed name
     * is sent unless it matches that string exactly.
     */
    private String tempRoomTypename;
    /**
     * Holds the rows shown in the list. Positions from adapter callbacks and keys of hasCheckedMap
     * are used directly as indexes into this list. It stays null until initData (add mode) or the
     * query reply sets it.
     */
    private List<RoomsModel.ResultListBean> resultList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_update_room_type);

        // 初始化沉浸式
        ImmersionBar.with(this)
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        // The presenter must exist before gainData, deleteRoomType or sortData post a request.
        presenter = new BasePresenter(requestQueue, this);
        tv_common_title.setText("修改房屋信息");
        rlv_room_name = (RecyclerView) findViewById(R.id.rlv_room_name);
        linearLayoutManager = new LinearLayoutManager(this);
        newUpdateRoomTypeAdapter = new NewUpdateRoomTypeAdapter(this);
        rlv_room_name.setLayoutManager(linearLayoutManager);
        rlv_room_name.setAdapter(newUpdateRoomTypeAdapter);
        newUpdateRoomTypeAdapter.setmOnItemClickLitener(this);

        setUrlArrs(userQueryRoomList, userSaveRoom, userdeleteHouseType);
    }

    @Override
    public void initData() {
        super.initData();
        // With no extras neither branch runs, so nothing is loaded and resultList stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Type 2 means a new house type is being added. Any other value, including the default
            // 0, edits an existing one.
            int type = bundle.getInt("type", 0);
            if (type==2){//添加类型
                tempRoomTypename = "fdagdagdfaga";
                btnDeleteRoomType.setVisibility(View.GONE);
                resultList = new ArrayList<>();
                // Add mode starts with one blank row marked AddOrUpdateType 2. sortData sorts rows
                // by id, and a row whose id is 0 goes to the new-room list.
                RoomsModel.ResultListBean resultListBean = new RoomsModel.ResultListBean();
                resultListBean.setAddOrUpdateType(2);
                resultList.add(resultListBean);
                newUpdateRoomTypeAdapter.setData(resultList);
            }else {//修改类型
                btnDeleteRoomType.setVisibility(View.VISIBLE);
                gainData();
            }
        }

    }


    /**
     * Edit mode fills the name field, records the original name and posts the room query for the
     * house type id (page 1, 100 rows). The reply lands in returnData. onActivityResult also calls
     * this to reload.
     */
    private void gainData() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        String id = bundle.getString("id");
        String name = bundle.getString("name");
        etRoomTypeName.setText(name);
        tempRoomTypename = name;
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("rows", "100");
        params.put("fkHouseTypeId", id);
        presenter.requestPostJsonData(userQueryRoomList, params);
    }

    /**
     * Save goes straight to sortData. Deleting ticked rooms goes through a confirm dialog and then
     * also ends in sortData.
     */
    @OnClick({R.id.tv_add_room, R.id.tv_delete_room, R.id.tv_preserve, R.id.btn_delete_room_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_add_room://添加房间号
                addRoom();
                break;
            case R.id.tv_delete_room://删除房间
                checkDeleteRooms();
                break;
            case R.id.tv_preserve://保存
                sortData();
                break;
            case R.id.btn_delete_room_type://删除该房型
                checkDeleteRoomType();
                break;
        }
    }
    /**
     * 删除房间
     */
    private void deleteRooms() {
        // tempList is scratch space reused on each call. deleteRoomsList is not cleared here, so
        // it keeps earlier removals as well.
        tempList.clear();
        //获取 请选择的条目
        SparseBooleanArray hasCheckedMap = newUpdateRoomTypeAdapter.hasCheckedMap;
        for (int i = 0; i < hasCheckedMap.size(); i++) {
            int i1 = hasCheckedMap.keyAt(i);//下标
            RoomsModel.ResultListBean entity = resultList.get(i1);
            tempList.add(entity);
            if (entity.getId() != 0){//只有id不等于0的才是初始化数据 再做提交审核
                deleteRoomsList.add(entity);
            }
        }
        // Cleared before the list shrinks, because after removal the old positions would point at
        // different rows.
        hasCheckedMap.clear();
        resultList.removeAll(tempList);
        Log.i("", "");
        newUpdateRoomTypeAdapter.notifyDataSetChanged();
        sortData();
    }

    /**
     * 检查是否有勾选的房间
     */
    private void checkDeleteRooms() {
        // Tests for emptiness by comparing with "{}", the text an empty SparseBooleanArray prints.
        // A key stored as false still makes it non-empty.
        if ("{}".equals(newUpdateRoomTypeAdapter.hasCheckedMap.toString())) {
            toastShow("请先选择房间");
        } else {
            CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {

                @Override
                public void onClick(boolean confirm) {
                    if (confirm) {
                        deleteRooms();
                    }
                }
            });
            dialog.show();
            dialog.setTitle("删除该房间包括解除关联的房屋信息");
            dialog.setDefine("确定");
        }
    }

    /**
     * 删除房型
     */
    private void checkDeleteRoomType() {
        // Deleting the whole house type only happens after the user confirms.
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {

            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    deleteRoomType();
                }
            }
        });
        dialog.show();
        dialog.setTitle("删除该房型及包括删除该房型下面的房间");
        dialog.setDefine("确定");
    }

    /**
     * Posts the house type id and its resourceId. A "200" reply is handled like a successful save:
     * result 2001, broadcast, finish.
     */
    private void deleteRoomType() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        String id = bundle.getString("id");
        String resourceId = bundle.getString("resourceId");
        Map<String, Object> params = new HashMap<>();
        params.put("fkHouseResources", resourceId);
        params.put("id", id);
        presenter.requestPostJsonObjData(userdeleteHouseType, params);
    }

    /**
     * 添加房间
     */
    private void addRoom() {
        Bundle bundle = getIntent().getExtras();
        bundle.getString("id");
        int type = bundle.getInt("type");
        RoomsModel.ResultListBean entity = new RoomsModel.ResultListBean();
        if (type==2){
            entity.setAddOrUpdateType(2);
        }
        if (resultList!=null){
            resultList.add(resultList.size(),entity);
            newUpdateRoomTypeAdapter.addOneData(resultList.size());
        }
    }

    /**
     * A snapshot of id, name, version and fkWyfbm as loaded from the server. sortData compares
     * names against it, and checkHotelRecordState reads it by position.
     */
    private List<SimpleEntity> sourceData = new ArrayList<>();
    /**
     * Rows from the current list that have a nonzero id, rebuilt on each save.
     */
    ArrayList<RoomsModel.ResultListBean> sourceDataModifyCarryId = new ArrayList<>();
    /**
     * Saved rooms queued for server deletion. Nothing clears it, so after a failed save the next
     * save sends these again.
     */
    ArrayList<RoomsModel.ResultListBean> deleteRoomsList = new ArrayList<>();
    /**
     * Saved rooms whose name differs from the snapshot, rebuilt on each save.
     */
    ArrayList<RoomsModel.ResultListBean> modifyRoomsList = new ArrayList<>();
    ArrayList<RoomsModel.ResultListBean> newlyIncreasedRoomsList = new ArrayList<>();
    ArrayList<RoomsModel.ResultListBean> tempList = new ArrayList<>();

    /**
     * 保存
     */
    private void sortData() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        String id = bundle.getString("id");
        int type = bundle.getInt("type");
        String resourceId = bundle.getString("resourceId");
        String versionOptimizedLock = bundle.getString("versionOptimizedLock");

        //准备所有参数
        //1
        sourceDataModifyCarryId.clear();
        newlyIncreasedRoomsList.clear();
        modifyRoomsList.clear();
        // Rows are split only by id: 0 means new, and anything else means it already exists on the
        // server.
        for (int j = 0; resultList != null && j < resultList.size(); j++) {
            if (resultList.get(j).getId() == 0) {//新添加的 id都为0
                newlyIncreasedRoomsList.add(resultList.get(j));
            } else {
                sourceDataModifyCarryId.add(resultList.get(j));
            }
        }

        //2
        for (RoomsModel.ResultListBean entity : sourceDataModifyCarryId) {
            // Matches by id and compares names. A saved room whose name is unchanged is not sent.
            for (int i = 0; i < sourceData.size(); i++) {
                if (entity.getId() == sourceData.get(i).getId() && !sourceData.get(i).getName().equals(entity.getName())) {
                    modifyRoomsList.add(entity);
                }
            }
        }

        Log.i("", "");

        Map<String, Object> params = new HashMap<>();
        //判断房型名称是否被修改了
        String roomName = etRoomTypeName.getText().toString().trim();
        // In add mode the block goes under houseTypeSaveVO, and in edit mode under
        // houseTypeEditVO. The version lock comes from the extras as a string.
        if (!tempRoomTypename.equals(roomName)) {
            Map<String, Object> houseTypeEditVOMap = new HashMap<>();
            houseTypeEditVOMap.put("fkHouseResources", resourceId);
            houseTypeEditVOMap.put("id", id);
            houseTypeEditVOMap.put("name", etRoomTypeName.getText().toString().trim());
            houseTypeEditVOMap.put("versionOptimizedLock", versionOptimizedLock);
            JSONObject houseTypeEditVO = new JSONObject(houseTypeEditVOMap);
            if (type == 2) {//新添加的房型的参数名称在这里是houseTypeSaveVO
                params.put("houseTypeSaveVO", houseTypeEditVO);
            } else {
                params.put("houseTypeEditVO", houseTypeEditVO);
            }
        }


        //3
        if (newlyIncreasedRoomsList.size() != 0) {
            JSONArray roomSaveVOArr = new JSONArray();
            for (int i = 0; i < newlyIncreasedRoomsList.size(); i++) {

                Map<String, Object> bodyParams = new HashMap<>();
                String name = newlyIncreasedRoomsList.get(i).getName();
                // Each new room is tied to the house type id from the extras.
                bodyParams.put("fkHouseTypeId", id);
                bodyParams.put("name", name);
                JSONObject roomSaveVO = new JSONObject(bodyParams);
                roomSaveVOArr.put(roomSaveVO);
            }
            params.put("roomSaveVOList", roomSaveVOArr);
        }

        //4
        if (deleteRoomsList.size() != 0) {
            JSONArray roomDeleteVOArr = new JSONArray();
            for (int i = 0; i < deleteRoomsList.size(); i++) {
                Map<String, Object> bodyParams = new HashMap<>();
                int roomId = deleteRoomsList.get(i).getId();
                bodyParams.put("fkHouseTypeId", id);
                bodyParams.put("id", roomId);
                JSONObject roomDeleteVO = new JSONObject(bodyParams);
                roomDeleteVOArr.put(roomDeleteVO);
            }
            params.put("roomDeleteVOList", roomDeleteVOArr);
        }

        //5
        if (modifyRoomsList.size() != 0) {
            JSONArray roomEditVOArr = new JSONArray();
            for (int i = 0; i < modifyRoomsList.size(); i++) {
                Map<String, Object> bodyParams = new HashMap<>();
                int roomId = modifyRoomsList.get(i).getId();
                String name = modifyRoomsList.get(i).getName();
                // Edit entries carry the row's own version lock, relevenceState and fkWyfbm along
                // with the new name.
                int versionOptimizedLock1 = modifyRoomsList.get(i).getVersionOptimizedLock();
                int relevenceState = modifyRoomsList.get(i).getRelevenceState();
                String fkWyfbm = (String)modifyRoomsList.get(i).getFkWyfbm();
                bodyParams.put("fkHouseTypeId", id);
                bodyParams.put("id", roomId);
                bodyParams.put("name", name);
                bodyParams.put("versionOptimizedLock", versionOptimizedLock1);
                bodyParams.put("relevenceState", relevenceState);
                bodyParams.put("fkWyfbm", fkWyfbm);
                JSONObject roomEditVO = new JSONObject(bodyParams);
                roomEditVOArr.put(roomEditVO);
            }
            params.put("roomEditVOList", roomEditVOArr);
        }

        new JSONObject(params).toString();
        Log.i("", "");
        presenter.requestPostJsonObjData(userSaveRoom, params);
    }

    @Override
    public void returnData(String interfaceUrl, String response) {
        super.returnData(interfaceUrl, response);
        cancelWaitingDialog();
        Log.i("", "");

        ResultInfo result = ResultInfo.parse(response);
        if (userQueryRoomList.equals(interfaceUrl)){
            if ("200".equals(result.code)) {
                RoomsModel model = GsonUtil.fromJson(response, RoomsModel.class);
                 // The server list replaces resultList. sourceData is rebuilt from it before the
                 // null fallback, so with no rooms the snapshot stays empty and the fallback blank
                 // row counts as new.
                 resultList = model.getResultList();
                //加载初始数据
                sourceData.clear();
                recordSourceData(resultList);
                if (resultList == null) {
                    resultList = new ArrayList<>();
                    RoomsModel.ResultListBean entity =new RoomsModel.ResultListBean();
                    resultList.add(entity);
                }
                newUpdateRoomTypeAdapter.setData(resultList);
            } else {
                toastShow(result.msg);
            }
        }else if(userSaveRoom.equals(interfaceUrl)){
            if ("200".equals(result.code)) {
                toastShow(result.msg);
                // Result code 2001 tells the caller that data changed.
                setResult(2001);
                sendBroadcastC();
                finish();
            } else {
                toastShow(result.msg);
            }
        }else if (userdeleteHouseType.equals(interfaceUrl)){
            if ("200".equals(result.code)) {
                toastShow(result.msg);
                setResult(2001);
                sendBroadcastC();
                finish();
            } else {
                toastShow(result.msg);
            }
        }

    }


    /**
     * Appends one snapshot entry per row and turns the version lock into a string. The caller
     * clears sourceData first.
     */
    private void recordSourceData(List<RoomsModel.ResultListBean> resultList) {
        for (int i = 0; resultList != null && i < resultList.size(); i++) {
            SimpleEntity simpleEntity = new SimpleEntity();
            simpleEntity.setId(resultList.get(i).getId());
            simpleEntity.setName(resultList.get(i).getName());
            simpleEntity.setVersionOptimizedLock(resultList.get(i).getVersionOptimizedLock() + "");
            simpleEntity.setFkWyfbm(resultList.get(i).getFkWyfbm());
            sourceData.add(simpleEntity);
        }
    }

    @Override
    public void onItemOnRecordSetClick(View view, int pos) {
        startActivity(new Intent(NewUpdateRoomsTypeActivity.this,RoomDetailActitity.class));
    }

    /**
     * Builds extras from this activity's intent bundle. For type 1 it passes the snapshot room at
     * pos, or zeros and empty strings when pos is out of range. Any other type is forwarded as
     * type 2. Request code 100 lets onActivityResult reload on a 200 result.
     */
    private void checkHotelRecordState(int pos) {
        UserUtils.getCurrentHousereSourceRecordState();
        Bundle bundle = getIntent().getExtras();
        int storeCardType = bundle.getInt("type");
        if (storeCardType == 1) {
            if (sourceData != null && sourceData.size() > pos) {
                SimpleEntity simpleEntity = sourceData.get(pos);
                bundle.putInt("roomId", simpleEntity.getId());
                bundle.putInt("type", storeCardType);
                bundle.putString("roomName", simpleEntity.getName());
                bundle.putString("versionOptimizedLock", simpleEntity.getVersionOptimizedLock());
            } else {
                bundle.putInt("roomId", 0);
                bundle.putInt("type", storeCardType);
                bundle.putString("roomName", "");
                bundle.putString("versionOptimizedLock", "");
            }
            Intent intent1 = new Intent(this, ConnectionRecordActivity.class);
            intent1.putExtras(bundle);
            startActivityForResult(intent1, 100);
        } else {
            bundle.putInt("roomId", 0);
            bundle.putInt("type", 2);
            bundle.putString("roomName", "");
            bundle.putString("versionOptimizedLock", "");
            Intent intent1 = new Intent(this, ConnectionRecordActivity.class);
            intent1.putExtras(bundle);
            startActivityForResult(intent1, 100);
        }
    }

    private void showDialogInfo() {
        TipDialog dialog = new TipDialog(NewUpdateRoomsTypeActivity.this, new TipDialog.OnClickEvent() {

            @Override
            public void onClick(boolean confirm) {
            }
        });
        dialog.show();
        dialog.setContent("请查看工商信息是否为已确认状态");
    }

    private void gotoWebview(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intents.getIntents().Intent(this, WebviewActivity.class, bundle);
    }

    @Override
    public void onItemOnRecordDetailClick(View view, int position) {
        Intent intent = new Intent(NewUpdateRoomsTypeActivity.this, HousingRecordActivity.class);
        RoomsModel.ResultListBean simpleEntity = resultList.get(position);
        int id = simpleEntity.getId();
        Bundle bundle = new Bundle();
        bundle.putInt("roomId", id);
        bundle.putInt("recordContent", 1);
        bundle.putString("versionOptimizedLock", simpleEntity.getVersionOptimizedLock() + "");
        bundle.putString("wyfbm", (String) simpleEntity.getFkWyfbm());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onItemOnReduceClick(View view, int pos) {
        RoomsModel.ResultListBean entity = resultList.get(pos);
        if (entity.getId() != 0){//id不为0表示是数据库已经保存的
            deleteRoomsList.add(entity);
        }
        newUpdateRoomTypeAdapter.reduceOneData(pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            gainData();
        }
    }
}
