/*
 * Gson type token for ArrayList<ItemInfo>, letting MainApp parse the saved list with its element
 * type.
 */
package com.valtetro.controlcenterios;

import com.valtetro.controlcenterios.model.ItemInfo;

import java.util.ArrayList;

class SavedItemsTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<ItemInfo>> {
    final MainApp app;

    SavedItemsTypeToken(MainApp mainApp) {
        super();
        app = mainApp;
    }
}
