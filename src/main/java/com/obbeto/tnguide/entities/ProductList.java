/*
 * Holds a list of AppUpdateInfo entries in one public field.
 */
package com.obbeto.tnguide.entities;

import java.util.List;

public class ProductList {
    public List<AppUpdateInfo> products;
}
