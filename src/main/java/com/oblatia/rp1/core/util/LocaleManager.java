/*
 * Keeps the app in English unless the device language has a translation that may be shown. Two
 * lists sort languages into full and partial translations. A static flag enables translations, and
 * the app state's beta flag also counts for partial ones. Call forceEnglishIfNeeded to apply the
 * rule now. After registerLocaleReceiver, the rule runs again on every system locale change.
 */
package com.oblatia.rp1.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.oblatia.rp1.core.ctx.GlobalContext;

import java.util.Locale;

/**
 * Forces the English locale when the device language is only partly translated or translations are disabled.
 */
public final class LocaleManager {

   /**
    * Package-visible so that LocaleChangeReceiver logs under the same tag.
    */
   static String TAG = "TranslationsManager";

   private static final Locale[] FULL_TRANSLATION_LOCALES = { new Locale("es"), new Locale("fr"), new Locale("ru"), new Locale("tr"), new Locale("zh") };
   private static final Locale[] HALF_TRANSLATION_LOCALES = { new Locale("af"), new Locale("ar"), new Locale("he"), new Locale("id"), new Locale("it"), new Locale("pl"), new Locale("pt"), new Locale("nl") };
   private static BroadcastReceiver localeReceiver = null;
   /**
    * Starts false, so every listed locale is forced to English until setTranslationsEnabled(true)
    * is called.
    */
   private static boolean translationsEnabled = false;


   public static void setTranslationsEnabled( boolean bEnabled ) {
      translationsEnabled = bEnabled;
   }

   /**
    * The static field guards this method, so only the first call registers a receiver. Later
    * calls, even with another context, do nothing.
    */
   public static void registerLocaleReceiver( Context context ) {
      if ( localeReceiver == null ) {
         localeReceiver = new LocaleChangeReceiver();
         context.registerReceiver( localeReceiver, new IntentFilter( Intent.ACTION_LOCALE_CHANGED ) );
      }
   }


   /**
    * The language must be equal. The country counts as a match when either side leaves it empty.
    * Example: "pt_BR" matches the list entry "pt", because the entries have no country.
    */
   private static boolean localeInList( Locale locale, Locale[] localesToSearch ) {
      boolean bFound = false;
      String sLanguage = locale.getLanguage();
      String sCountry = locale.getCountry();

      for ( Locale localeToSearch : localesToSearch ) {
         String sLanguageToMatch = localeToSearch.getLanguage();
         String sCountryToMatch = localeToSearch.getCountry();

         if ( TextUtils.equals( sLanguageToMatch, sLanguage ) ) { 
            if ( TextUtils.isEmpty( sCountryToMatch ) || TextUtils.isEmpty( sCountry ) || TextUtils.equals( sCountryToMatch, sCountry ) ) {
               bFound = true;
               break;
            }
         }
      }

      return bFound;
   }

   public static boolean isTranslatedLocale( Locale locale ) {
      return localeInList( locale, HALF_TRANSLATION_LOCALES ) || localeInList( locale, FULL_TRANSLATION_LOCALES );
   }

   /**
    * Reads the beta flag from GlobalContext.getAppState(). Unlisted locales, full translations
    * with translations enabled, and partial translations on beta with translations enabled all
    * keep their locale. Any other listed locale falls through to English.
    */
   public static void forceEnglishIfNeeded( Context ctx ) {
      AppLog.debug( TAG, "check locale" );
      Locale locale = Locale.getDefault();
      boolean bBeta = GlobalContext.getAppState().isBeta;
      boolean bHalfTranslated = localeInList( locale, HALF_TRANSLATION_LOCALES );
      boolean bFullTranslated = localeInList( locale, FULL_TRANSLATION_LOCALES );

      AppLog.verbose( TAG, "check " + locale + " is full: " + bFullTranslated + ", is half: " + bHalfTranslated + ", is beta: " + bBeta );

      // locales without any translation are left untouched
      if ( !bHalfTranslated && !bFullTranslated ) {
         return;
      }
      // full translations are used whenever translations are enabled
      if ( bFullTranslated && translationsEnabled ) {
         return;
      }
      if ( bHalfTranslated && bBeta && translationsEnabled ) {
         return;
      }

      // Sets both the JVM default and the resource configuration. Because "en" is in neither list,
      // a later call returns early without changing anything.
      Locale locDefault = Locale.ENGLISH;
      AppLog.debug( TAG, "forceLocale " + locDefault.toString() );
      Resources resources = ctx.getResources();
      Configuration config = resources.getConfiguration();
      Locale.setDefault( locDefault );
      config.locale = locDefault;
      resources.updateConfiguration( config, resources.getDisplayMetrics() );
   }
}
