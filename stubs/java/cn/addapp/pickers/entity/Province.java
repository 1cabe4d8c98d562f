package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPicker's Province (not served by any registry): a province of city.json.
 */
public class Province extends Area {

    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
