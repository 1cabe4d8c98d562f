package cn.addapp.pickers.entity;

/**
 * Stand-in for AndroidPicker's County (not served by any registry): a county of city.json.
 */
public class County extends Area {
}
