package com.ixraro.cyisdk.pay.entiy;

/**
 * One good of the billing server's goods list. The field names are the server's JSON names.
 */
public class GoodsEntity {
    /** 12 = a points good */
    private int type;
    private String goods_id;
    private String goods_register_id;
    private String goods_name;
    private String goods_describe;
    private String goods_price;
    private String goods_number;

    public int getType() {
        return type;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_register_id() {
        return goods_register_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_describe() {
        return goods_describe;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_number() {
        return goods_number;
    }
}
