/*
 * Holds two titles, title_de and title_en, and a list of Poi ids, all empty by default.
 */
package com.obbeto.tnguide.entities;

import java.util.ArrayList;

public class SearchItem {

    public String title_de = "";
    public String title_en = "";
    public ArrayList<Integer> poiIds = new ArrayList<Integer>();

}
