package com.oblatia.rp1.core.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.android.internal.telephony.ITelephonyFactory;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class CommonUtils {

   private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );

   private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat( "HH:mm" );

   private static final SimpleDateFormat GERMAN_TIME_FORMAT = new SimpleDateFormat( "HH:mm 'Uhr'" );

   private static final SimpleDateFormat AMPM_TIME_FORMAT = new SimpleDateFormat( "hh.mm a" );

   private static final SimpleDateFormat DAY_MONTH_FORMAT = new SimpleDateFormat( "dd.MM." );

   private static ExecutorService ioExecutor = null;
   private static ScheduledExecutorService scheduledExecutor = null;

   private static String cachedDeviceId;

   private static final String UNKNOWN_LOCALE = null;


   /**
    * Tries the SIM country, then the network country, then the configured locale. May return an
    * empty string when the locale has no country.
    */
   public static String getSimCountryCode() {
      String countryCode = UNKNOWN_LOCALE;

      Context mContext = GlobalContext.getInstance();
      TelephonyManager telephonyMngr = ITelephonyFactory.getManager( mContext );
      if ( telephonyMngr != null ) {
         String simCountryIso = telephonyMngr.getSimCountryIso();
         if ( TextUtils.isEmpty( simCountryIso ) ) {
            simCountryIso = telephonyMngr.getNetworkCountryIso();
         }

         // With neither ISO code, SIM state and airplane mode are only logged for diagnosis, and
         // countryCode stays null for the locale fallback below.
         if ( TextUtils.isEmpty( simCountryIso ) ) {
            int simState = telephonyMngr.getSimState();
            switch ( simState ) {
            case TelephonyManager.SIM_STATE_ABSENT:
               AppLog.debug( "UTIL", "SIM state: absent" );
               break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
               AppLog.debug( "UTIL", "SIM state: unknown" );
               break;
            default:
               AppLog.debug( "UTIL", "SIM state not specified: " + simState );
            }

            // Log whether airplane mode is on
            ContentResolver cResolver = GlobalContext.getInstance().getContentResolver();
            boolean isAirplaneModeOn = Settings.System.getInt( cResolver, Settings.System.AIRPLANE_MODE_ON, 0 ) != 0;
            if ( isAirplaneModeOn ) {
               AppLog.debug( "UTIL", "Airplane mode on" );
            }
         } else {
            // Telephony reports lower-case ISO codes, so the result is upper-cased.
            countryCode = simCountryIso.toUpperCase( Locale.US );
         }
      }

      if ( countryCode == null ) {
         countryCode = mContext.getResources().getConfiguration().locale.getCountry();
      }

      if ( countryCode == null ) {
         AppLog.warn( "UTIL", "Could not determine the ISO country code" );
      }

      return countryCode;
   }

   /**
    * @param timestamp
    * @return HH:mm
    */
   public static String formatTimeOfDay( long timestamp ) {
      return TIME_FORMAT.format( Long.valueOf( timestamp ) );
   }

   /**
    * @param timestamp
    * @return HH:mm (or with am/pm)
    */
   public static String formatTimeLocalized( long timestamp, Context ctx ) {
      // Follows the user's 12/24-hour setting, not the locale. 24-hour German gives e.g. "14:05
      // Uhr"; 12-hour output uses a dot, e.g. "02.05 PM".
      boolean is24HourFormat = DateFormat.is24HourFormat( ctx );
      String format;

      if ( is24HourFormat ) {
         boolean isGerman = Locale.getDefault().getLanguage().equalsIgnoreCase( "de" );
         if ( isGerman ) {
            // German clocks append "Uhr"
            format = GERMAN_TIME_FORMAT.format( Long.valueOf( timestamp ) );
         } else {
            format = TIME_FORMAT.format( Long.valueOf( timestamp ) );
         }
      } else {
         format = AMPM_TIME_FORMAT.format( Long.valueOf( timestamp ) );
      }

      return format;
   }

   /**
    * @param timestamp
    * @return dd.MM.
    */
   public static String formatDayMonth( long timestamp ) {
      return DAY_MONTH_FORMAT.format( Long.valueOf( timestamp ) );
   }

   /**
    * @param timestamp
    * @return yyyy-MM-dd HH:mm
    */
   public static String formatDateTime( long timestamp ) {
      return DATE_TIME_FORMAT.format( Long.valueOf( timestamp ) );
   }

   public static String getUtcHour( long l ) {
      TimeZone utcTimeZone = TimeZone.getTimeZone( "UTC" );
      Calendar calendar = Calendar.getInstance( utcTimeZone );
      Date date = new Date( l - calendar.getTime().getTime() );
      calendar.setTime( date );
      return calendar.get( Calendar.HOUR_OF_DAY ) + "";
   }

   public static String getUtcMinute( long l ) {
      TimeZone utcTimeZone = TimeZone.getTimeZone( "UTC" );
      Calendar calendar = Calendar.getInstance( utcTimeZone );
      Date date = new Date( l - calendar.getTime().getTime() );
      calendar.setTime( date );
      return calendar.get( Calendar.MINUTE ) + "";
   }

   public static boolean isTomorrow( long timerEnds ) {
      Calendar calendarTomorrow = Calendar.getInstance();
      calendarTomorrow.add( Calendar.DAY_OF_YEAR, 1 );
      int tomorrowDay = calendarTomorrow.get( Calendar.YEAR ) * 1000 + calendarTomorrow.get( Calendar.DAY_OF_YEAR );
      calendarTomorrow.setTimeInMillis( timerEnds );
      int timerEndsDay = calendarTomorrow.get( Calendar.YEAR ) * 1000 + calendarTomorrow.get( Calendar.DAY_OF_YEAR );
      return tomorrowDay == timerEndsDay;
   }

   public static boolean isToday( long timerEnds ) {
      Calendar calendar = Calendar.getInstance();
      int today = calendar.get( Calendar.YEAR ) * 1000 + calendar.get( Calendar.DAY_OF_YEAR );
      calendar.setTimeInMillis( timerEnds );
      int timerEndsDay = calendar.get( Calendar.YEAR ) * 1000 + calendar.get( Calendar.DAY_OF_YEAR );
      return today == timerEndsDay;
   }

   /**
    * Drops seconds and milliseconds in the default time zone, e.g. 10:15:42.500 becomes
    * 10:15:00.000.
    */
   public static long truncateToMinute( long time ) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis( time );
      cal.set( Calendar.MILLISECOND, 0 );
      cal.set( Calendar.SECOND, 0 );
      return cal.getTimeInMillis();
   }

   /**
    * Both bounds are inclusive: randomInt(0, 255) yields 0..255. Requires max >= min, since
    * nextInt throws when its bound is not positive.
    */
   public static int randomInt( int min, int max ) {
      Random rand = new Random();
      return rand.nextInt( ( max - min ) + 1 ) + min;
   }

   /**
    * @return the MD5 hash of the Android ID repeated three times
    */
   public static String getDeviceIdHash(){
      // The hash is computed once and cached for the process, including the fallback value.
      if (cachedDeviceId != null) {
         return cachedDeviceId;
      }
      
      String sA=Settings.Secure.getString(GlobalContext.getInstance().getContentResolver(),Settings.Secure.ANDROID_ID);
      String tmp= sA + sA + sA;
      MessageDigest md = null;
      try {
         md = MessageDigest.getInstance("MD5");
      }catch (NoSuchAlgorithmException ex) {
         // no MD5
      }

      if (md != null) {
         md.update(tmp.getBytes(), 0, tmp.length());
         // BigInteger drops leading zero digits, so the hex string can be shorter than 32
         // characters.
         cachedDeviceId = new BigInteger(1, md.digest()).toString(16);
      } else {
         // A fixed string keeps the result non-null when MD5 is unavailable.
         cachedDeviceId = "could_not_compute";
      }

      return cachedDeviceId;
   }


   /**
    * Converts device independent pixels to pixels
    * 
    * @param dp value in density related pixel
    * @return the converted value in pixels
    */
   public static float dpToPx( float dp ) {
      Resources r = GlobalContext.getInstance().getResources();
      // 160 dpi is the baseline density: 10 dp at 480 dpi gives 30 px.
      float px = dp * ( r.getDisplayMetrics().densityDpi / 160f );
      return px;
   }

   public static ProgressDialog createProgressDialog( Context context ) {
      ProgressDialog progressDialog = new ProgressDialog( context );
      progressDialog.setMessage( context.getString( R.string.load_dialog_wait ) );
      progressDialog.setCancelable( false );
      progressDialog.setIndeterminate( true );
      return progressDialog;
   }

   public static BitmapDrawable toBitmapDrawable( Drawable image, Context context ) {
      if ( image == null ) {
         return null;
      }
      if ( image instanceof BitmapDrawable ) {
         return ( BitmapDrawable ) image;
      }

      // Drawables with no intrinsic size report -1, and createBitmap throws for sizes that are not
      // positive.
      Bitmap bm = Bitmap.createBitmap( image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
      Canvas canvas = new Canvas( bm );
      image.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
      image.draw( canvas );
      BitmapDrawable bmpImage = new BitmapDrawable( context.getResources(), bm );
      return bmpImage;
   }

   /*
    * Converts given string into Spanned (Using pseudo markup 'c'-tag to replace font color) 
    */
   public static Spanned fromMarkup( String strToConvert ) {
      Spanned retStr = null;
      if ( strToConvert != null ) {
         // "[c]text[/c]" becomes a coloured font span; null input returns null.
         retStr = Html.fromHtml( strToConvert.replace( "[c]", "<font color='#3FA9F5'>" ).replace( "[/c]", "</font>" ) ); // color hardcoded here
      }
      return retStr;
   }


   /**
    * Override the bytes in the given byte array with random bytes, ones, and zeros.
    * 
    * @param content
    */
   public static void wipeBytes(byte[] content) {
     Arrays.fill(content, (byte)randomInt(0, 255));
     Arrays.fill(content, (byte)randomInt(0, 255));
     Arrays.fill(content, (byte)randomInt(0, 255));
     Arrays.fill(content, (byte)255);
     // After the random and all-ones passes, the final pass leaves every byte zero.
     Arrays.fill(content, (byte)0);
   }


   /**
    * @param context
    * @param seconds
    * @param useUnitInLabel
    * @return A human readable, formatted and translated representation for the given time duration. I.e.: 42 minutes
    */
   public static String formatDuration( Context context, long seconds, boolean useUnitInLabel ) {
      // A null context yields an empty string. The unit follows the size: below 60 s seconds,
      // below 3600 s minutes, else whole hours, truncated (7199 s gives 1 hour).
      if ( context == null ) {
         return "";
      }

      TimeUnit unit = null;
      if ( seconds < 60 ) {
         unit = TimeUnit.SECONDS;
      } else if ( seconds < 60 * 60 ) {
         unit = TimeUnit.MINUTES;
      } else {
         unit = TimeUnit.HOURS;
      }
      long measure = unit.convert( seconds, TimeUnit.SECONDS );
      int idPlurals = 0;
      switch ( unit ) {
      case SECONDS:
         idPlurals = R.plurals.seconds;
         break;
      case MINUTES:
         idPlurals = R.plurals.minutes;
         break;
      case HOURS:
         idPlurals = R.plurals.hours;
         break;
      // No break: an unlisted unit falls through to DAYS on purpose.
      default:
         AppLog.warn( "UTIL", "Time does not fit in expected TimeUnit, returning Days but it might not make much sense" );
      case DAYS:
         idPlurals = R.plurals.days;
      }

      return context.getResources().getQuantityString( idPlurals, ( int ) measure, Integer.valueOf( ( int ) measure ) ).trim();
   }

   /**
    * Time unit to be defined in <code>plurals</code> xml.
    * 
    * @param context
    * @param measure
    * @param unit
    * @return A representation of a time duration. I.e.: 42 minutes
    */
   public static String formatQuantityRaw( Context context, int measure, TimeUnit unit ) {
      Resources res = context.getResources();
      int idPlurals = 0;
      switch ( unit ) {
      case SECONDS:
         idPlurals = R.plurals.seconds_raw;
         break;
      case MINUTES:
         idPlurals = R.plurals.minutes_raw;
         break;
      case HOURS:
         idPlurals = R.plurals.hours_raw;
         break;
      default:
         AppLog.warn( "UTIL", "Time does not fit in expected TimeUnit, returning Days but it might not make much sense" );
      case DAYS:
         idPlurals = R.plurals.days_raw;
      }
      // The quantity only selects the plural form and no format arguments are passed, so these
      // strings must contain no format specifiers.
      return res.getQuantityString( idPlurals, measure );
   }

   /**
    * Same as formatDuration(context, seconds, true).
    * 
    * @param context
    * @param seconds
    * @return A human readable, formatted and translated representation for the given time duration. I.e.: 42 minutes
    */
   public static String formatDurationLabel( Context context, long seconds ) {
      return formatDuration( context, seconds, true );
   }

   /**
    * @param arraySize
    * @return string of wildcards (?) separated by comma.
    */
   public static StringBuilder placeholders( int arraySize ) {
      StringBuilder result;
      if ( arraySize <= 0 ) {
         result = new StringBuilder();
      } else {
         result = new StringBuilder( ( arraySize << 1 ) - 1 );
         result.append( "?" );
         for ( int i = 1; i < arraySize; i++ ) {
            result.append( ",?" );
         }
      }
      return result;
   }

   /**
    * Creates a INSERT sql statement based on given <code>tableName</code> and element inside <code>cv</code>.
    * 
    * @param tableName
    * @param cv
    * @return insert statement
    */
   public static String buildInsertSql( String tableName, ContentValues cv ) {
      // Column order follows cv.keySet(). Strings are single-quoted with quotes doubled ("O'Neil"
      // becomes 'O''Neil'), null becomes NULL, and other values use toString unquoted. Table and
      // column names are inserted as given.
      StringBuilder insert = new StringBuilder( "INSERT INTO " ).append( tableName ).append( " (" );
      StringBuilder values = new StringBuilder( ") VALUES (" );
      boolean bFirst = true;
      for ( String col : cv.keySet() ) {
         Object o = null;

         if ( !bFirst ) {
            insert.append( ',' );
            values.append( ',' );
         }

         insert.append( col );
         o = cv.get( col );
         String delim = o instanceof String ? "'" : "";
         // Escape the input
         String escapedValue = o == null ? "NULL" : o.toString().replaceAll( "'", "''" );
         values.append( delim ).append( escapedValue ).append( delim );

         bFirst = false;
      }

      return insert.append( values ).append( ");" ).toString();
   }


   /**
    * Find the first day of the week that contains the given date.
    * The list of days is from Sunday (1) to Saturday (7).
    * 
    * @param date desired date
    * @return first day in set
    */
   public static Date startOfWeek( Date date ) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );

      // Sunday is 1, so the calendar moves back DAY_OF_WEEK - 1 days: Wednesday (4) goes back 3
      // days. The locale's first day of week is not used.
      int days = 1 - calendar.get( Calendar.DAY_OF_WEEK );
      calendar.add( Calendar.DAY_OF_WEEK, days );
      calendar.set( Calendar.MILLISECOND, 0 );
      calendar.set( Calendar.SECOND, 0 );
      calendar.set( Calendar.MINUTE, 0 );
      calendar.set( Calendar.HOUR_OF_DAY, 0 );

      return calendar.getTime();
   }

   /**
    * Midnight in the default time zone.
    */
   public static Date startOfDay( Date date ) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );

      calendar.set( Calendar.MILLISECOND, 0 );
      calendar.set( Calendar.SECOND, 0 );
      calendar.set( Calendar.MINUTE, 0 );
      calendar.set( Calendar.HOUR_OF_DAY, 0 );

      return calendar.getTime();
   }

   /**
    * Find last day of the week that contains given date.
    * The list of days is from Sunday (1) to Saturday (7).
    * 
    * @param date desired date
    * @return last day in set
    */
   public static Date endOfWeek( Date date ) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );

      // Moves forward to Saturday (7): Wednesday goes ahead 3 days. The result ends at
      // 23:59:59.999.
      int days = 7 - calendar.get( Calendar.DAY_OF_WEEK );
      calendar.add( Calendar.DAY_OF_WEEK, days );
      calendar.set( Calendar.MILLISECOND, 999 );
      calendar.set( Calendar.SECOND, 59 );
      calendar.set( Calendar.MINUTE, 59 );
      calendar.set( Calendar.HOUR_OF_DAY, 23 );

      return calendar.getTime();
   }

   /**
    * Find last day of the month that contains given date.
    * @param date desired date
    * @return last day in set
    */
   public static Date endOfMonth( Date date ) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );

      int days = calendar.get( Calendar.DAY_OF_MONTH );
      // The actual maximum, 28 to 31, depends on the month and on leap years.
      days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
      calendar.set( Calendar.DAY_OF_MONTH, days );
      calendar.set( Calendar.MILLISECOND, 999 );
      calendar.set( Calendar.SECOND, 59 );
      calendar.set( Calendar.MINUTE, 59 );
      calendar.set( Calendar.HOUR_OF_DAY, 23 );

      return calendar.getTime();
   }

   /**
    * Find the last moment of the given day.
    * @param date desired date
    * @return end of the day
    */
   public static Date endOfDay( Date date ) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );

      calendar.set( Calendar.MILLISECOND, 999 );
      calendar.set( Calendar.SECOND, 59 );
      calendar.set( Calendar.MINUTE, 59 );
      calendar.set( Calendar.HOUR_OF_DAY, 23 );

      return calendar.getTime();
   }

   /**
    * Find first day of the month that contains given date.
    * @param date desired date
    * @return first day in set
    */
   public static Date startOfMonth( Date date ) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime( date );

      calendar.set( Calendar.DAY_OF_MONTH, 1 );

      calendar.set( Calendar.MILLISECOND, 0 );
      calendar.set( Calendar.SECOND, 0 );
      calendar.set( Calendar.MINUTE, 0 );
      calendar.set( Calendar.HOUR_OF_DAY, 0 );

      return calendar.getTime();
   }

   /**
    * Xors the characters in the string
    * 
    * @param s string to be encoded or decoded
    * @param n xor number
    * @return xored string
    */
   private static String xorString( String s, int n ) {
      // XOR with the same value is its own inverse, so one call both encodes and decodes.
      char[] encodedList = s.toCharArray();

      for ( int i = 0; i < encodedList.length; i++ ) {
         encodedList[i] ^= n;
      }

      return String.valueOf( encodedList );
   }

   /**
    * Decode base64 encoded string, xor it and return :)
    * 
    * @param sEnc base64 encoded, xored string
    * @return clear text string
    */
   public static String decodeBase64Xor( String sEnc ) {
      // Any failure is logged and yields an empty string, never null.
      String rc = "";
      int xorConst = 41;

      try {
         String decodedString = new String( Base64.decode( sEnc.getBytes(), Base64.NO_WRAP ) );
         String xoredString = xorString( decodedString, xorConst );
         rc = new String( xoredString );
      } catch ( Exception e ) {
         AppLog.error( "UTIL", e.getMessage() );
      }

      return rc;
   }

   /**
    * @param context
    * @return true up to API 10; from API 14 on, whether the device has a permanent menu key; false in between.
    */
   public static boolean hasPermanentMenu( Context context ) {
      if ( Build.VERSION.SDK_INT <= 10 ) {
         return true;
      } else if ( Build.VERSION.SDK_INT < 14 ) {
         return false;
      } else {
         return ViewConfiguration.get( context ).hasPermanentMenuKey();
      }
   }

   /**
    * Two-thread pool created on the first call and reused afterwards.
    */
   public static ExecutorService getIoExecutor() {
      if ( ioExecutor == null ) {
         ioExecutor = Executors.newFixedThreadPool( 2 );
      }
      return ioExecutor;
   }

   /**
    * Two-thread scheduled pool created on the first call and reused afterwards.
    */
   public static ScheduledExecutorService getScheduledExecutor() {
      if ( scheduledExecutor == null ) {
         scheduledExecutor = Executors.newScheduledThreadPool( 2 );
      }
      return scheduledExecutor;
   }

   public static CharSequence capitalize( final String str ) {
      StringBuilder sb = new StringBuilder();
      if ( str == null ) {
         return "";
      }
      int strLen = str.length();
      int firstCodepoint = str.length() > 0 ? Character.toUpperCase( str.charAt( 0 ) ) : ' ';
      if ( strLen > 0 ) {
         sb.append(  ( char ) firstCodepoint );
      }

      int newCodePoint;
      if ( strLen > 1 ){
         newCodePoint = str.charAt(1);
         sb.append((char) newCodePoint).append(str, 2, strLen);
      }

      return sb;
   }

}
