/*
 * Holds the user's current listing filter, and resetfilter restores every field to its initial
 * value.
 */
package com.obbeto.tnguide.entities;

import java.util.ArrayList;

public class Filter {

    public ArrayList<String> cookingStyles = new ArrayList<>();
    public String priceRange = "";
    public HotelInfo hotelInfo = new HotelInfo();
    public RestaurantInfo restaurantInfo = new RestaurantInfo();
    public int maxRangetoFair = 0;
    public int lage_nr = 0;
    public String district = "";
    public boolean filterActive = false;


    /**
     * Assigns fresh objects instead of clearing the old ones, so any reference a caller kept to
     * the previous lists or info objects still sees the old values.
     */
    public void resetfilter() {
        this.cookingStyles = new ArrayList<>();
        this.priceRange = "";
        this.hotelInfo = new HotelInfo();
        this.restaurantInfo = new RestaurantInfo();
        this.maxRangetoFair = 0;
        this.lage_nr = 0;
        this.district = "";
        this.filterActive = false;
    }
}
