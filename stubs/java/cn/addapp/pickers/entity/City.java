package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPicker's City (not served by any registry): a city of city.json.
 */
public class City extends Area {

    private List<County> counties = new ArrayList<>();

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
