/*
 * Holds one list of strings named free_products and has no logic.
 */
package com.obbeto.tnguide.entities;

import java.util.List;

public class FreeAppsInternalIDsList {

    public List<String> free_products;

}
