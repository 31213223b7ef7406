/*
 * Groups advertisement menu items for display: lists keyed by int in a SparseArray, lists keyed by
 * string in a HashMap, and three flat lists for the categories, districts and tour menus.
 */
package com.obbeto.tnguide.entities;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class Advertisement {
    public SparseArray<ArrayList<DynamicMenuItem>> districtAdvertisements = new SparseArray<>();
    public HashMap<String, ArrayList<DynamicMenuItem>> categoryAdvertisements = new HashMap<>();
    public ArrayList<DynamicMenuItem> categoriesMenuAdvertisements = new ArrayList<>();
    public ArrayList<DynamicMenuItem> districtsMenuAdvertisements = new ArrayList<>();
    public ArrayList<DynamicMenuItem> tourMenuAdvertisements = new ArrayList<>();

}
