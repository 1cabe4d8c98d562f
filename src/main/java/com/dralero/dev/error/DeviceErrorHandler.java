/*
 * Converts between device exceptions and negative int codes so that errors can cross a binder
 * boundary as plain ints. The fixed codes -1 to -6 stand for generic failures. Any other negative
 * code carries a device id and an error id; the device id picks an exception class from
 * sDeviceMap, which is then built by reflection through its short constructor. exceptionToCode
 * converts an exception to a code, throwException(int) does the reverse, and getErrorReson uses
 * throwException to turn a code into reason text.
 */
package com.dralero.dev.error;

import android.text.TextUtils;

import java.util.HashMap;

public class DeviceErrorHandler {
   public static final int ERROR_ARGS = -6;
   public static final int ERROR_DEVICE_BUSY = -3;
   public static final int ERROR_SERVICE_NOT_FOUND = -5;
   public static final int ERROR_SERVICE_NOT_INIT = -4;
   public static final int ERROR_TIMEOUT = -2;
   public static final int ERROR_UNKOWN = -1;
   /**
    * Maps each device id to an exception class name; each listed class needs a public constructor
    * taking one short, or building it by reflection fails and a generic exception is used instead.
    */
   public static final HashMap sDeviceMap;

   static {
      sDeviceMap = new HashMap();
      sDeviceMap.put(Byte.valueOf((byte)0), SystemDevException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)1), PinpadException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)2), MagCardException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)3), ICCardException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)4), PSAMCardException$PSAMCard1Exception.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)5), PSAMCardException$PSAMCard2Exception.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)6), PSAMCardException$PSAMCard3Exception.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)7), PrinterException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)8), RFCardException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)14), Memory4442CardException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)15), BarCodeException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)17), Memory102CardException.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)-127), SerialPortException$SerialPort1Exception.class.getName());
      sDeviceMap.put(Byte.valueOf((byte)-126), SerialPortException$SerialPort2Exception.class.getName());
   }

   /**
    * The tests run in order and the first match wins; a device-specific exception hands back its
    * own code from getErrorCode.
    */
   public static int exceptionToCode(DeviceBaseException e) {
      int code;
      if(e instanceof TimeOutException) {
         code = ERROR_TIMEOUT;
      } else if(e instanceof DeviceBusyException) {
         code = ERROR_DEVICE_BUSY;
      } else if(e instanceof DeviceServiceInitException) {
         code = ERROR_SERVICE_NOT_INIT;
      } else if(e instanceof DeviceNotFoundException) {
         code = ERROR_SERVICE_NOT_FOUND;
      } else if(e instanceof DeviceArgsException) {
         code = ERROR_ARGS;
      } else if(e instanceof DeviceIndicationException) {
         code = ((DeviceIndicationException)e).getErrorCode();
      } else {
         code = ERROR_UNKOWN;
      }

      return code;
   }

   /**
    * An id missing from the map gives null, which later makes Class.forName fail and triggers the
    * fallback path.
    */
   private static String getDeviceClassName(byte deviceId) {
      String className = (String)sDeviceMap.get(Byte.valueOf(deviceId));
      if(TextUtils.isEmpty(className)) {
         className = null;
      }

      return className;
   }

   /**
    * A zero or positive code returns without throwing, so it yields an empty string; every
    * negative code throws, and that exception's reason is returned.
    */
   public static String getErrorReson(int code) {
      try {
         throwException(code);
         return "";
      } catch (DeviceBaseException e) {
         return e.getErrorReason();
      }
   }

   /**
    * Looks up a public constructor taking a primitive short and calls it with errorId; a missing
    * class or constructor surfaces as an exception to the caller.
    */
   private static Object newInstance(String className, short errorId) throws Exception {
      Class clazz = Class.forName(className);
      Class[] paramTypes = new Class[]{Short.TYPE};
      Object[] args = new Object[]{Short.valueOf(errorId)};
      return clazz.getConstructor(paramTypes).newInstance(args);
   }

   /**
    * Always throws: the mapped exception when it can be built, otherwise a plain
    * DeviceIndicationException with the same ids after printing the reflection failure. For
    * example, device id 15 with error id 129 throws a BarCodeException.
    */
   public static void throwException(byte deviceId, short errorId) throws DeviceIndicationException {
      try {
         // The built object is thrown directly so that the catch below can tell a real device
         // exception apart from a reflection failure.
         throw (Exception)newInstance(getDeviceClassName(deviceId), errorId);
      } catch (Exception e) {
         if(e instanceof DeviceBaseException) {
            throw (DeviceIndicationException)e;
         }

         e.printStackTrace();
         throw new DeviceIndicationException(deviceId, errorId);
      }
   }

   public static void throwException(int code) throws DeviceBaseException {
      // Non-negative codes mean success and leave without throwing.
      if(code >= 0) {
         return;
      }

      switch(code) {
      case ERROR_ARGS:
         throw new DeviceArgsException();
      case ERROR_SERVICE_NOT_FOUND:
         throw new DeviceNotFoundException();
      case ERROR_SERVICE_NOT_INIT:
         throw new DeviceServiceInitException();
      case ERROR_DEVICE_BUSY:
         throw new DeviceBusyException();
      case ERROR_TIMEOUT:
         throw new TimeOutException();
      case ERROR_UNKOWN:
         throw new DeviceUnkownException();
      default:
         // device-specific code: device id and error id are packed into the value
         byte deviceId = DeviceIndicationException.getDeviceId(code);
         short errorId = DeviceIndicationException.getErrorId(code);
         // Only a positive error id for a device in the map builds a specific exception; every
         // other case ends as DeviceUnkownException.
         if(errorId > 0 && sDeviceMap.containsKey(Byte.valueOf(deviceId))) {
            try {
               String className = getDeviceClassName(deviceId);
               Object instance = newInstance(className, errorId);
               if(instance instanceof DeviceBaseException) {
                  throw (DeviceBaseException)instance;
               }
            } catch (Exception e) {
               if(e instanceof DeviceBaseException) {
                  throw (DeviceBaseException)e;
               }
            }

            throw new DeviceUnkownException();
         }

         throw new DeviceUnkownException();
      }
   }
}
