/*
 * Handles a pick in the language dialog: the dialog closes on any pick, and only a language other
 * than the current one is applied to the activity and then saved under language_key.
 */
package com.valtetro.controlcenterios.activities;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.controlcenter.SharedPreferenceHelper;

class LanguageSelectListener implements DialogInterface.OnClickListener {
   final MainActivity activity;
   /**
    * Position that counts as the current language; picking it again changes nothing.
    */
   final int selectedIndex;
   final ArrayList<String> languages;

   LanguageSelectListener(MainActivity activity, int selectedIndex, ArrayList<String> languages) {
      this.activity = activity;
      this.selectedIndex = selectedIndex;
      this.languages = languages;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if(which != this.selectedIndex) {
         this.activity.setLanguage(this.languages.get(which), true);
         SharedPreferenceHelper.getInstance(this.activity).putString("language_key", this.languages.get(which));
      }

   }
}
