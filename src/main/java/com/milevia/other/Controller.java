/*
 * Keeps app-wide shopping state on the Application object and publishes it through a static
 * instance, so code without a Context can reach it. The cart is a list addressed by position.
 * Callers find an entry by scanning indices 0 until getProductsArraylistSize, and removeProducts
 * shifts later entries down. The coupon and prescription fields are plain values that callers
 * write and read.
 */
package com.milevia.other;

import android.app.Application;
import android.graphics.Bitmap;

import com.milevia.model.FruitData;

import java.util.ArrayList;

/**
 * The application object: holds the cart products, the chosen category, the applied coupon and
 * the prescription image for the whole app, in memory only.
 */
public class Controller extends Application {

    /**
     * Null until onCreate runs, so static code such as ApiClient must not be first used before
     * then.
     */
    private static Controller instance;

    /**
     * The list holds the very objects callers pass in, so changing an entry's cart_qty changes the
     * cart.
     */
    private final ArrayList<FruitData> products = new ArrayList<>();
    private String catId = "";
    private String coupon_code = "";
    private String coupon_amt = "";
    private String coupon_value = "";
    private String coupon_value_type = "";
    private String prescip_image = "";
    private Bitmap image;

    /**
     * The running application, set in onCreate.
     */
    public static Controller getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public FruitData getProducts(int i) {
        return products.get(i);
    }

    /**
     * Adds one product to the end of the cart.
     */
    public void setProducts(FruitData product) {
        // There is no check for an entry with the same Item_Id, so callers must avoid adding
        // duplicates.
        products.add(product);
    }

    public int getProductsArraylistSize() {
        return products.size();
    }

    public void removeProducts(int i) {
        // Removes by index; an index outside 0 until size throws IndexOutOfBoundsException.
        products.remove(i);
    }

    public void removeAllProducts() {
        products.clear();
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCoupon_amt() {
        return coupon_amt;
    }

    public void setCoupon_amt(String coupon_amt) {
        this.coupon_amt = coupon_amt;
    }

    public String getCoupon_value() {
        return coupon_value;
    }

    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }

    public String getCoupon_value_type() {
        return coupon_value_type;
    }

    public void setCoupon_value_type(String coupon_value_type) {
        this.coupon_value_type = coupon_value_type;
    }

    public String getPrescip_image() {
        return prescip_image;
    }

    public void setPrescip_image(String prescip_image) {
        this.prescip_image = prescip_image;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
