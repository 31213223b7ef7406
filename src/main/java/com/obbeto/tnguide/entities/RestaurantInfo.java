/*
 * Stores sixteen restaurant service flags. It fills them from an ordered Boolean list, renders the
 * set flags as one localized line, and tests whether a group of localized feature labels are all
 * offered. The order of the list indices follows the numbered block inside the class. The label
 * lookups in the display and filter methods share the same string resources, so a label shown to
 * the user can be passed back to areAvailable.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;

import com.obbeto.tnguide.R;

import java.util.ArrayList;
import java.util.List;

public class RestaurantInfo {

	/*
	 *        0 Biergarten
	 *        1 Terrasse
	 *        2 Brauereiausschank
	 *        3 Weinstube
	 *        4 Barbereich
	 *        5 Raucherlounge
	 *        6 Livemusik
	 *        7 Eventgastronomie
	 *        8 Übertragung von Sportveranstaltungen
	 *        9 Veranstaltung von Feiern
	 *       10 VA von Fingerfood
	 *       11 WLAN
	 *       12 Nebenräume mit Abtrennmöglichkeit eines Ganges
	 *       13 Lieferservice
	 *       14 Showküchen
	 *       15 Mittagstisch
	 */

	public boolean beerGarden;
	public boolean terrace;
	public boolean breweryInn;
	public boolean wineTavern;
	public boolean bar;
	public boolean smokingArea;
	public boolean liveMusic;
	public boolean eventGastronomy;
	public boolean sportBroadcasting;
	public boolean eventPartyArrangements;
	public boolean fingerFood;
	public boolean wlan;
	public boolean sideRooms;
	public boolean deliveryService;
	public boolean showKitchen;
	public boolean lunchMenue;

	/**
	 * Reads indices 0 to 15 in the order of the block above. A list shorter than sixteen throws
	 * IndexOutOfBoundsException, and a null element throws when unboxed to boolean. Entries past
	 * index 15 are ignored.
	 */
	public RestaurantInfo(ArrayList<Boolean> restaurantInfos) {

		this.beerGarden = restaurantInfos.get(0);
		this.terrace = restaurantInfos.get(1);
		this.breweryInn = restaurantInfos.get(2);
		this.wineTavern = restaurantInfos.get(3);
		this.bar = restaurantInfos.get(4);
		this.smokingArea = restaurantInfos.get(5);
		this.liveMusic = restaurantInfos.get(6);
		this.eventGastronomy = restaurantInfos.get(7);
		this.sportBroadcasting = restaurantInfos.get(8);
		this.eventPartyArrangements = restaurantInfos.get(9);
		this.fingerFood = restaurantInfos.get(10);
		this.wlan = restaurantInfos.get(11);
		this.sideRooms = restaurantInfos.get(12);
		this.deliveryService = restaurantInfos.get(13);
		this.showKitchen = restaurantInfos.get(14);
		this.lunchMenue = restaurantInfos.get(15);
	}

	/**
	 * Leaves every flag false, so toDisplayString returns null and areAvailable rejects any label
	 * that matches a feature.
	 */
	public RestaurantInfo() {

	}

	/**
	 * Debug form listing every flag by field name, in declaration order.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("RestaurantInfo");
		sb.append("{beerGarden=").append(beerGarden);
		sb.append(", terrace=").append(terrace);
		sb.append(", breweryInn=").append(breweryInn);
		sb.append(", wineTavern=").append(wineTavern);
		sb.append(", bar=").append(bar);
		sb.append(", smokingArea=").append(smokingArea);
		sb.append(", liveMusic=").append(liveMusic);
		sb.append(", eventGastronomy=").append(eventGastronomy);
		sb.append(", sportBroadcasting=").append(sportBroadcasting);
		sb.append(", eventPartyArrangements=").append(eventPartyArrangements);
		sb.append(", fingerFood=").append(fingerFood);
		sb.append(", wlan=").append(wlan);
		sb.append(", sideRooms=").append(sideRooms);
		sb.append(", deliveryService=").append(deliveryService);
		sb.append(", showKitchen=").append(showKitchen);
		sb.append(", lunchMenue=").append(lunchMenue);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Collects the resource id of each set flag in a fixed order, then joins their texts after the
	 * localized headline.
	 */
	public String toDisplayString(Context ctx) {

		List<Integer> restaurantInfos = new ArrayList<Integer>();

		if (this.beerGarden) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_BEERGARDEN);
		}
		if (this.terrace) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_TERRACE);
		}

		if (this.breweryInn) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_BREWERY);
		}

		if (this.wineTavern) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_WINEBAR);
		}

		if (this.bar) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_BARAREA);
		}

		if (this.smokingArea) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SMOKERSLOUNGE);
		}

		if (this.liveMusic) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_LIVEMUSIC);
		}

		if (this.eventGastronomy) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_EVENTGASTRO);
		}

		if (this.sportBroadcasting) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SPORTSTV);
		}

		if (this.eventPartyArrangements) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_PARTIES);
		}

		if (this.fingerFood) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_FINGERFOOD);
		}

		if (this.wlan) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_WIFI);
		}

		if (this.sideRooms) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SEPERATEROOM);
		}

		if (this.deliveryService) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_DELIVERY);
		}

		if (this.showKitchen) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SHOWKITCHEN);
		}

		if (this.lunchMenue) {
			restaurantInfos.add(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_LUNCH);
		}

		StringBuilder sb = new StringBuilder();

		// The headline is written before the empty check, but it reaches the caller only when at
		// least one flag is set.
		sb.append(ctx.getString(R.string.LOC_MESSEGUIDE_POI_SERVICES_HEADLINE)).append(": ");

		String hotelInfosString = null;
		// With no flag set, the method returns null rather than a bare headline. With terrace and
		// WLAN set, it returns "Headline: terrace text, wifi text".
		if (!restaurantInfos.isEmpty()) {
			boolean first = true;
			for (Integer infoId : restaurantInfos) {

				if (!first) {
					sb.append(", ");

				}
				sb.append(ctx.getString(infoId));
				first = false;

			}
			hotelInfosString = sb.toString();
		}

		return hotelInfosString;
	}

	/**
	 * Returns true only if no requested label names a feature whose flag is false. Labels that
	 * match no feature resource are ignored, and an empty array yields true.
	 */
	public boolean areAvailable(Context context, String[] restaurantFeatures) {

		boolean available = false;

		// Each label is compared case-insensitively against all sixteen localized names. The first
		// match whose flag is false ends the method with false.
		for (int i = 0; i < restaurantFeatures.length; i++) {

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_BEERGARDEN)) && !this.beerGarden) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_TERRACE)) && !this.terrace) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_BREWERY)) && !this.breweryInn) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_WINEBAR)) && !this.wineTavern) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_BARAREA)) && !this.bar) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SMOKERSLOUNGE)) && !this.smokingArea) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_LIVEMUSIC)) && !this.liveMusic) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_EVENTGASTRO)) && !this.eventGastronomy) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SPORTSTV)) && !this.sportBroadcasting) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_PARTIES)) && !this.eventPartyArrangements) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_FINGERFOOD)) && !this.fingerFood) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SEPERATEROOM)) && !this.sideRooms) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_WIFI)) && !this.wlan) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_DELIVERY)) && !this.deliveryService) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_SHOWKITCHEN)) && !this.showKitchen) {
				return available;
			}

			if (restaurantFeatures[i].equalsIgnoreCase(
					context.getString(R.string.LOC_MESSEGUIDE_RESTAURANT_SERV_LUNCH)) && !this.lunchMenue) {
				return available;
			}
		}

		// Reached only when every label passed the checks.
		available = true;

		return available;
	}
}
