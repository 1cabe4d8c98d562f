/*
 * Edits one room type. On open it loads up to 100 rooms of the type whose id, name and resourceId
 * arrive in the intent extras, snapshots each room's id and name, and hands the list to
 * UpdateRoomsAdapter. The adapter's plus and minus callbacks grow the list with blank rooms or
 * record removed saved rooms. The save button diffs the current list and name against the snapshot
 * to build one request of added, edited and deleted rooms plus any type rename. A second button,
 * after a confirm dialog, deletes the whole type, and both successful actions set result 2001,
 * broadcast, and close.
 */
package com.welsatix.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.adapters.UpdateRoomsAdapter;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.bean.SimpleEntity;
import com.welsatix.hotel.dialog.DeleteRoomTypeDialog;
import com.welsatix.hotel.model.RoomsModel;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateRoomsTypeActivity extends BaseActivity implements UpdateRoomsAdapter.OnItemClickLitener {

    @BindView(R.id.et_room_type_name)
    EditText etRoomTypeName;
    @BindView(R.id.tv_room_name)
    TextView tvRoomName;
    @BindView(R.id.rlv_room_name)
    RecyclerView rlvRoomName;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.btn_preserve)
    TextView btnPreserve;
    private String tempRoomTypename;//临时房型名称
    public static final String userQueryRoomList = Constants.BASE_URL + "room/queryRoomList";
    public static final String userSaveRoom = Constants.BASE_URL + "room/saveRoom";
    public static final String userdeleteHouseType = Constants.BASE_URL + "houseType/deleteHouseType";
    public LinearLayoutManager linearLayoutManager = null;
    private UpdateRoomsAdapter updateRoomsAdapter;
    /**
     * Room list from the last load; the plus callback appends to it, and sortData reads its
     * current ids and names.
     */
    private List<RoomsModel.ResultListBean> resultList;
    /**
     * Snapshot of id and name per room taken at load time, the baseline that sortData compares
     * names against.
     */
    private List<SimpleEntity> sourceData = new ArrayList<>();
    /**
     * Rebuilt by each sortData call to hold the rooms that already have a server id.
     */
    ArrayList<RoomsModel.ResultListBean> sourceDataModifyCarryId = new ArrayList<>();
    /**
     * Saved rooms removed through the minus callback; rooms with id 0 never enter it.
     */
    ArrayList<RoomsModel.ResultListBean> deleteRoomsList = new ArrayList<>();
    ArrayList<RoomsModel.ResultListBean> modifyRoomsList = new ArrayList<>();
    /**
     * Rooms with id 0, meaning rows added in this screen and not yet on the server.
     */
    ArrayList<RoomsModel.ResultListBean> newlyIncreasedRoomsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_rooms_type);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("修改房型");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(userQueryRoomList, userdeleteHouseType, userSaveRoom);
        linearLayoutManager = new LinearLayoutManager(this);
        rlvRoomName.setLayoutManager(linearLayoutManager);
        updateRoomsAdapter = new UpdateRoomsAdapter(this);
        rlvRoomName.setAdapter(updateRoomsAdapter);
        updateRoomsAdapter.setOnItemClickLitener(this);
        gainData();
    }

    /**
     * The extras must hold "id" and "name". The name fills the editable field and is kept in
     * tempRoomTypename so that sortData can tell whether it was changed.
     */
    private void gainData() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        String id = bundle.getString("id");
        String resourceName = bundle.getString("name");
        etRoomTypeName.setText(resourceName);
        tempRoomTypename = resourceName;
        HashMap<String, String> params = new HashMap<>();
        // Only the first page of 100 rooms is requested, so rooms beyond that are neither loaded
        // nor diffed.
        params.put("page", "1");
        params.put("rows", "100");
        params.put("fkHouseTypeId", id);
        presenter.requestPostJsonData(userQueryRoomList, params);
    }


    @Override
    public void returnData(String url, String json) {
        super.returnData(url, json);
        cancelWaitingDialog();
        Log.i("", "");
        ResultInfo resultInfo = ResultInfo.parse(json);
        if (userQueryRoomList.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                RoomsModel roomsModel = GsonUtil.fromJson(json, RoomsModel.class);
                resultList = roomsModel.getResultList();
                // The snapshot is cleared before refilling, so a reload replaces the baseline
                // rather than extending it.
                sourceData.clear();
                recordSourceData(resultList);
                updateRoomsAdapter.setData(resultList);
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (userSaveRoom.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                // Save and delete both end the same way: the caller gets result code 2001,
                // sendBroadcastC runs, and the screen closes. On a non-200 code only the server
                // message is shown and the screen stays open.
                setResult(2001);
                sendBroadcastC();
                finish();
            } else {
                toastShow(resultInfo.msg);
            }
        } else if (userdeleteHouseType.equals(url)) {
            if ("200".equals(resultInfo.code)) {
                toastShow(resultInfo.msg);
                setResult(2001);
                sendBroadcastC();
                finish();
            } else {
                toastShow(resultInfo.msg);
            }
        }
    }

    /**
     * Copies only id and name into new SimpleEntity objects; a null list leaves the snapshot
     * empty.
     */
    private void recordSourceData(List<RoomsModel.ResultListBean> resultList) {
        if (resultList != null) {
            Iterator<RoomsModel.ResultListBean> iterator = resultList.iterator();
            while (iterator.hasNext()) {
                SimpleEntity simpleEntity = new SimpleEntity();
                RoomsModel.ResultListBean resultListBean = iterator.next();
                simpleEntity.setId(resultListBean.getId());
                simpleEntity.setName(resultListBean.getName());
                sourceData.add(simpleEntity);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }


    @OnClick({R.id.btn_preserve, R.id.btn_delete_room_type})
    public void onViewClicked(View view) {
        // Both buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_preserve:
                sortData();
                break;
            case R.id.btn_delete_room_type:
                checkDeleteRoomType();
                break;
            default:
                break;
        }
    }

    private void checkDeleteRoomType() {
        // The delete request is sent only when the dialog reports isContinue as true; cancelling
        // does nothing.
        DeleteRoomTypeDialog deleteRoomTypeDialog = new DeleteRoomTypeDialog(this, new DeleteRoomTypeDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isContinue) {
                if (isContinue) {
                    deleteRoomType();
                }
            }
        });
        deleteRoomTypeDialog.show();
    }

    private void deleteRoomType() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        String houseTypeId = bundle.getString("id");
        String resourceId = bundle.getString("resourceId");
        HashMap<String, Object> map = new HashMap<>();
        // The whole type is deleted by its id together with the resource id from the extras.
        map.put("fkHouseResources", resourceId);
        map.put("id", houseTypeId);
        presenter.requestPostJsonObjData(userdeleteHouseType, map);
    }

    /**
     * Builds one save request from four parts, each put into the map only when there is something
     * to send. Example: the snapshot is {5:"101", 6:"102", 7:"103"}, room 7 is removed with the
     * minus button, room 6 is renamed "106", and one new row is named "108", with the type name
     * unchanged. roomSaveVOList then gets {name "108"}, roomEditVOList gets {id 6, name "106"} and
     * roomDeleteVOList gets {id 7}, while houseTypeEditVO is left out.
     */
    private void sortData() {
        showWaitingDialog();
        Bundle bundle = getIntent().getExtras();
        String houseTypeId = bundle.getString("id");
        String resourceId = bundle.getString("resourceId");
        String versionOptimizedLock = bundle.getString("versionOptimizedLock");
        // These three lists are rebuilt from resultList on every call.
        sourceDataModifyCarryId.clear();
        newlyIncreasedRoomsList.clear();
        modifyRoomsList.clear();
        //1.找出新增的房间
        for (int i = 0; resultList != null && i < resultList.size(); i++) {
            if (resultList.get(i).getId() == 0) {
                newlyIncreasedRoomsList.add(resultList.get(i));
            } else {
                sourceDataModifyCarryId.add(resultList.get(i));
            }
        }
        //2.修改的房间
        Iterator<RoomsModel.ResultListBean> iterator = sourceDataModifyCarryId.iterator();
        while (iterator.hasNext()) {
            RoomsModel.ResultListBean resultListBean = iterator.next();
            for (int i = 0; i < sourceData.size(); i++) {
                // A room counts as edited only when its id matches a snapshot entry and its name
                // differs, so unchanged rows send nothing.
                if (resultListBean.getId() == sourceData.get(i).getId() &&
                        !sourceData.get(i).getName().equals(resultListBean.getName())) {
                    modifyRoomsList.add(resultListBean);
                }
            }
        }
        Log.i("", "");
        HashMap<String, Object> houseEditParams = new HashMap<>();
        String newRoomTypeName = etRoomTypeName.getText().toString().trim();
        // The type is renamed only if the trimmed field text differs from the name loaded at
        // start, and the versionOptimizedLock extra is sent with it.
        if (!tempRoomTypename.equals(newRoomTypeName)) {
            HashMap<String, Object> roomTypeNameEditParams = new HashMap<>();
            roomTypeNameEditParams.put("fkHouseResources", resourceId);
            roomTypeNameEditParams.put("id", houseTypeId);
            roomTypeNameEditParams.put("name", etRoomTypeName.getText().toString().trim());
            roomTypeNameEditParams.put("versionOptimizedLock", versionOptimizedLock);
            houseEditParams.put("houseTypeEditVO", new JSONObject(roomTypeNameEditParams));
        }
        if (newlyIncreasedRoomsList.size() != 0) {//新增房间
            JSONArray newlyIncreasedRoomsArray = new JSONArray();
            for (int i = 0; i < newlyIncreasedRoomsList.size(); i++) {
                HashMap<String, Object> newlyIncreasedRoomsParams = new HashMap<>();
                String newlyIncreasedRoomsName = newlyIncreasedRoomsList.get(i).getName();
                // New rooms carry only the type id and a name, since they have no id yet.
                newlyIncreasedRoomsParams.put("fkHouseTypeId", houseTypeId);
                newlyIncreasedRoomsParams.put("name", newlyIncreasedRoomsName);
                JSONObject jsonObject = new JSONObject(newlyIncreasedRoomsParams);
                newlyIncreasedRoomsArray.put(jsonObject);
            }
            houseEditParams.put("roomSaveVOList", newlyIncreasedRoomsArray);
        }
        if (deleteRoomsList.size() != 0) {
            JSONArray deleteRoomsArray = new JSONArray();
            for (int i = 0; i < deleteRoomsList.size(); i++) {
                HashMap<String, Object> deleteRoomsParams = new HashMap<>();
                int deleteId = deleteRoomsList.get(i).getId();
                deleteRoomsParams.put("fkHouseTypeId", houseTypeId);
                deleteRoomsParams.put("id", deleteId);
                JSONObject jsonObject = new JSONObject(deleteRoomsParams);
                deleteRoomsArray.put(jsonObject);
            }
            houseEditParams.put("roomDeleteVOList", deleteRoomsArray);
        }
        if (modifyRoomsList.size() != 0) {
            JSONArray deleteRoomsArray = new JSONArray();
            for (int i = 0; i < modifyRoomsList.size(); i++) {
                HashMap<String, Object> modifyRoomsListParams = new HashMap<>();
                int id1 = modifyRoomsList.get(i).getId();
                String modifyRoomsName = modifyRoomsList.get(i).getName();
                int versionOptimizedLock1 = modifyRoomsList.get(i).getVersionOptimizedLock();
                modifyRoomsListParams.put("fkHouseTypeId", houseTypeId);
                modifyRoomsListParams.put("id", id1);
                modifyRoomsListParams.put("name", modifyRoomsName);
                // Each edited room sends the versionOptimizedLock of its own loaded bean.
                modifyRoomsListParams.put("versionOptimizedLock", versionOptimizedLock1);
                JSONObject jsonObject = new JSONObject(modifyRoomsListParams);
                deleteRoomsArray.put(jsonObject);
            }
            houseEditParams.put("roomEditVOList", deleteRoomsArray);
        }
        JSONObject dHouseEditJson = new JSONObject(houseEditParams);
        String json = dHouseEditJson.toString();
        // The map itself is passed, and its values are already JSONObject and JSONArray instances.
        presenter.requestPostJsonObjData(userSaveRoom, houseEditParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemOnPlusClick(View view, int position) {
        Bundle bundle = getIntent().getExtras();
        String houseTypeId = bundle.getString("id");
        // Appends an empty bean, which sortData treats as a new room as long as its getId()
        // returns 0.
        resultList.add(resultList.size(), new RoomsModel.ResultListBean());
        updateRoomsAdapter.addOneData(resultList.size());
        Log.i("", "");
    }

    @Override
    public void onItemOnReduceClick(View view, int position) {
        RoomsModel.ResultListBean resultListBean = resultList.get(position);
        // Only rooms that exist on the server (non-zero id) are queued for deletion; an unsaved
        // row is only dropped from the adapter.
        if (resultListBean.getId() != 0) {
            deleteRoomsList.add(resultListBean);
        }
        // The bean is read before reduceOneData is asked to drop that position.
        updateRoomsAdapter.reduceOneData(position);
        Log.i("", "");
    }

    @Override
    public void onItemOnTip(View view, int position) {
        toastShow("每个房型下至少有一个房间!");
    }

    private void requestUpdateRoomsInfo() {
    }
}
