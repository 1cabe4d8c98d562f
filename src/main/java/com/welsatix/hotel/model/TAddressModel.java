/*
 * Holds one reverse-geocoding reply rather than a list, so it does not extend ResultListModel.
 * status and message sit at the top level, while the address text and its parts are nested two
 * levels down under result.
 */
package com.welsatix.hotel.model;

/**
 * 腾讯地图逆地址解析结果
 */
public class TAddressModel {
    /**
     * Primitive int, so a reply without status reads as 0.
     */
    private int status;
    private String message;
    private ResultBean result;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no result object, so callers check it before going deeper.
     */
    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String address;
        /**
         * The underscore in the name mirrors the field name, and the getter keeps it.
         */
        private AddressComponentBean address_component;

        public String getAddress() {
            return address;
        }

        public AddressComponentBean getAddress_component() {
            return address_component;
        }

        public static class AddressComponentBean {
            private String nation;
            private String province;
            private String city;
            private String district;
            private String street;

            public String getNation() {
                return nation;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }

            public String getStreet() {
                return street;
            }
        }
    }
}
