/*
 * Barcode scanner failure tagged with device id 15, the id DeviceErrorHandler maps back to this
 * class, with fixed reason text for error ids 129 and 130.
 */
package com.dralero.dev.error;

public class BarCodeException extends DeviceIndicationException {
   public static final short EXP_BARCODE_CANCELED = 129;
   public static final short EXP_BARCODE_FAILED = 130;
   private static final long serialVersionUID = 1L;

   /**
    * Keep this single short constructor, because DeviceErrorHandler builds the exception by
    * reflection through exactly this signature.
    */
   public BarCodeException(short errorId) {
      super((byte)15, errorId);
   }

   public String getErrorReason() {
      String reason;
      switch(this.mErrorId) {
      case EXP_BARCODE_CANCELED:
         reason = "扫码被取消";
         break;
      case EXP_BARCODE_FAILED:
         reason = "扫码失败";
         break;
      default:
         // Any other error id gets a generic prefix followed by the numeric id.
         reason = "扫码设备错误：" + this.getErrorId();
      }

      return reason;
   }
}
