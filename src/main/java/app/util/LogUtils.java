/*
 * Turns exceptions and messages into log text. logException and logError pass the exception's
 * toString to logPlain, log goes through logWithTag with a fixed tag, and formatWithStack builds a
 * string for the caller to use.
 */
package app.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class LogUtils {

   public static void logException(Exception ex) {
      if (ex != null) {
         logPlain(ex.toString());
      }
   }

   private static void logWithTag(String tag, String msg) {
   }

   private static String passThrough(String msg) {
      return msg;
   }

   /**
    * The result is the message, a newline, then the printed stack trace; a null exception leaves
    * just the message followed by a newline.
    */
   public static String formatWithStack(String msg, Exception ex) {
      String stack;
      if (ex != null) {
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         ex.printStackTrace(pw);
         stack = sw.toString();
      } else {
         stack = "";
      }
      return passThrough(msg) + "\n" + stack;
   }

   public static void logError(String tag, Exception ex) {
      if (ex != null) {
         logPlain(ex.toString());
      }
   }

   public static void log(String msg) {
      logWithTag("--HLC--", msg);
   }

   public static void logInfo(String msg) {
   }

   public static void logPlain(String msg) {
   }

   public static void initLogger(Context context) {
   }

   public static void logVerbose(String msg) {
   }
}
