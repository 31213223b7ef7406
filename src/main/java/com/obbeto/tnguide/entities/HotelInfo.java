/*
 * Holds a hotel's amenities as public boolean flags and turns them into user-facing text or a
 * filter test. The flags are set either by hand after the empty constructor or by position from a
 * list of 23 Booleans, so that list order is the contract with whatever builds it. toDisplayString
 * walks the flags in a fixed order and joins the localized label of each set flag behind a
 * headline. areAvailable matches user-chosen labels against those same localized strings and fails
 * on the first requested amenity whose flag is false. Both methods need an Android Context only to
 * resolve string resources.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;

import com.obbeto.tnguide.R;

import java.util.ArrayList;
import java.util.List;

public class HotelInfo {

    /**
     * Field order mirrors the constructor's list indices 0 to 22; keep the two in step when adding
     * or moving a flag.
     */
    public boolean breakfast;
    public boolean calm;
    public boolean parking;
    public boolean garage;
    public boolean restaurant;
    public boolean barrierFree;
    public boolean apartments;
    public boolean sharedRooms;
    public boolean conferenceRooms;
    public boolean nrRooms;
    public boolean shuttleService;
    public boolean breakfastBuffet;
    public boolean breakfastB;
    public boolean payTv;
    public boolean tv;
    public boolean miniBar;
    public boolean airCon;
    public boolean wLan;
    public boolean internet;
    public boolean fitnessRoom;
    public boolean sauna;
    public boolean pool;
    public boolean wellness;

    /**
     * Leaves every flag false, Java's default for boolean fields, for callers that assign the
     * public fields directly.
     */
    public HotelInfo() {

    }

    /**
     * Copies flags by position: index 0 is breakfast, 1 calm, and so on through 22 for wellness.
     * The list needs at least 23 entries, otherwise get throws IndexOutOfBoundsException. A null
     * entry throws NullPointerException when it is unboxed into the boolean field. Entries beyond
     * index 22 are ignored.
     */
    public HotelInfo(ArrayList<Boolean> specialsBooleanArray) {

        this.breakfast = specialsBooleanArray.get(0);
        this.calm = specialsBooleanArray.get(1);
        this.parking = specialsBooleanArray.get(2);
        this.garage = specialsBooleanArray.get(3);
        this.restaurant = specialsBooleanArray.get(4);
        this.barrierFree = specialsBooleanArray.get(5);
        this.apartments = specialsBooleanArray.get(6);
        this.sharedRooms = specialsBooleanArray.get(7);
        this.conferenceRooms = specialsBooleanArray.get(8);
        this.nrRooms = specialsBooleanArray.get(9);
        this.shuttleService = specialsBooleanArray.get(10);
        this.breakfastBuffet = specialsBooleanArray.get(11);
        this.breakfastB = specialsBooleanArray.get(12);
        this.payTv = specialsBooleanArray.get(13);
        this.tv = specialsBooleanArray.get(14);
        this.miniBar = specialsBooleanArray.get(15);
        this.airCon = specialsBooleanArray.get(16);
        this.wLan = specialsBooleanArray.get(17);
        this.internet = specialsBooleanArray.get(18);
        this.fitnessRoom = specialsBooleanArray.get(19);
        this.sauna = specialsBooleanArray.get(20);
        this.pool = specialsBooleanArray.get(21);
        this.wellness = specialsBooleanArray.get(22);
    }

    @Override
    public String toString() {
        // Produces a debug form such as "HotelInfo{breakfast=true, calm=false, ...}", listing
        // every flag in field order; it is separate from the localized text built by
        // toDisplayString.
        final StringBuilder sb = new StringBuilder("HotelInfo");
        sb.append("{breakfast=").append(breakfast);
        sb.append(", calm=").append(calm);
        sb.append(", parking=").append(parking);
        sb.append(", garage=").append(garage);
        sb.append(", restaurant=").append(restaurant);
        sb.append(", barrierFree=").append(barrierFree);
        sb.append(", apartments=").append(apartments);
        sb.append(", sharedRooms=").append(sharedRooms);
        sb.append(", conferenceRooms=").append(conferenceRooms);
        sb.append(", nrRooms=").append(nrRooms);
        sb.append(", shuttleService=").append(shuttleService);
        sb.append(", breakfastBuffet=").append(breakfastBuffet);
        sb.append(", breakfastB=").append(breakfastB);
        sb.append(", payTv=").append(payTv);
        sb.append(", tv=").append(tv);
        sb.append(", miniBar=").append(miniBar);
        sb.append(", airCon=").append(airCon);
        sb.append(", wLan=").append(wLan);
        sb.append(", internet=").append(internet);
        sb.append(", fitnessRoom=").append(fitnessRoom);
        sb.append(", sauna=").append(sauna);
        sb.append(", pool=").append(pool);
        sb.append(", wellness=").append(wellness);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the localized services line, or null when none of the flags checked below is set.
     * Labels appear in the order of the if-checks, so reordering them changes the visible output.
     * Example: with only parking and wLan true, the result is the headline text, a colon and a
     * space, then the parking label, a comma and a space, and the WLAN label.
     */
    public String toDisplayString(Context ctx) {
        // Collects string resource ids rather than text, so each label is looked up through the
        // Context only once, in the join loop below.
        List<Integer> values = new ArrayList<Integer>();

        if (this.breakfast) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BREAKFAST);
        }
        if (this.calm) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_CALMLOCATION);
        }
        if (this.parking) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_PARKING);
        }
        if (this.garage) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_GARAGE);
        }
        if (this.barrierFree) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BARRIERFREE);
        }
        if (this.apartments) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_APARTMENTS);
        }
        if (this.sharedRooms) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_MULTIBEDROOMS);
        }
        if (this.conferenceRooms) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_CONFROMS);
        }
        if (this.nrRooms) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_NRROOMS_X);
        }
        if (this.shuttleService) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_SHUTTLE);
        }
        if (this.breakfastBuffet) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BREAKFASTBUFFET);
        }
        if (this.breakfastB) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BREAKFAST_X);
        }
        if (this.payTv) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_PAYTV);
        }
        if (this.tv) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_TV);
        }
        if (this.miniBar) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_MINIBAR);
        }
        if (this.airCon) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_CLIMATE);
        }
        if (this.wLan) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_WIFI);
        }
        if (this.internet) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_INTERNET);
        }
        if (this.fitnessRoom) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_GYM);
        }
        if (this.sauna) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_SAUNA);
        }
        if (this.pool) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_POOL);
        }
        if (this.wellness) {
            values.add(R.string.LOC_MESSEGUIDE_HOTEL_SERV_WELLNESS);
        }


        StringBuilder stringBuilder = new StringBuilder();
        // The headline is appended before it is known whether any label follows; when the list is
        // empty this builder is discarded and the prefix never reaches the caller.
        stringBuilder.append(ctx.getString(R.string.LOC_MESSEGUIDE_POI_SERVICES_HEADLINE) + ": ");

        // null when the hotel offers none of the services
        String headerString = null;
        if (!values.isEmpty()) {
            // isFirst suppresses the separator before the first label, so no comma directly
            // follows the headline.
            boolean isFirst = true;
            for (Integer id : values) {
                if (!isFirst) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(ctx.getString(id));
                isFirst = false;
            }
            // Assigned only inside the non-empty branch, which is what makes the return value null
            // instead of a bare headline.
            headerString = stringBuilder.toString();
        }
        return headerString;
    }

    /**
     * Answers whether every requested amenity is offered. Each entry of specials is compared,
     * ignoring case, with the localized label of each amenity, so callers must pass the same
     * display strings the app shows in the current locale. Entries that match no label are
     * ignored, and an empty array yields true. Example: with specials holding the sauna and pool
     * labels and only sauna set, the sauna entry passes and the pool entry turns the result false.
     */
    public boolean areAvailable(Context context, String[] specials) {
        // Starts as true so the answer stays true unless some matched label meets a false flag.
        boolean specialAvailable = true;

        // Each entry is tested against all labels in turn, and each label string is resolved from
        // resources again on every comparison.
        for (int i = 0; i < specials.length; i++) {
            // A match with a set flag falls through to the remaining checks, which can only match
            // as well if two resources share the same text.
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BREAKFAST))) {
                if (!this.breakfast) {
                    specialAvailable = false;
                    // This break leaves the outer for loop, not just the if, so the first missing
                    // amenity ends the search and later entries are never examined.
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_CALMLOCATION))) {
                if (!this.calm) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_PARKING))) {
                if (!this.parking) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_GARAGE))) {
                if (!this.garage) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_RESTAURANT))) {
                if (!this.restaurant) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BARRIERFREE))) {
                if (!this.barrierFree) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_APARTMENTS))) {
                if (!this.apartments) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_MULTIBEDROOMS))) {
                if (!this.sharedRooms) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_CONFROMS))) {
                if (!this.conferenceRooms) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_NRROOMS_X))) {
                if (!this.nrRooms) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_SHUTTLE))) {
                if (!this.shuttleService) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BREAKFASTBUFFET))) {
                if (!this.breakfastBuffet) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_BREAKFAST_X))) {
                if (!this.breakfastB) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_PAYTV))) {
                if (!this.payTv) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_TV))) {
                if (!this.tv) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_MINIBAR))) {
                if (!this.miniBar) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_CLIMATE))) {
                if (!this.airCon) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_WIFI))) {
                if (!this.wLan) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_INTERNET))) {
                if (!this.internet) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_GYM))) {
                if (!this.fitnessRoom) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_SAUNA))) {
                if (!this.sauna) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_POOL))) {
                if (!this.pool) {
                    specialAvailable = false;
                    break;
                }
            }
            if (specials[i].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_HOTEL_SERV_WELLNESS))) {
                if (!this.wellness) {
                    specialAvailable = false;
                    break;
                }
            }
        }
        // False only when the loop broke on an unavailable amenity.
        return specialAvailable;
    }
}
