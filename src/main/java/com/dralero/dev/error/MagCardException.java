/*
 * Card-swipe failure tagged with device id 2, the entry DeviceErrorHandler uses to rebuild it,
 * with fixed reason text for error ids 129 and 130 and a generic message otherwise.
 */
package com.dralero.dev.error;

public class MagCardException extends DeviceIndicationException {
   public static final short EXP_MAGCARD_CANCELED = 129;
   public static final short EXP_MAGCARD_SWIP_FAILED = 130;
   private static final long serialVersionUID = -58970261665358686L;

   /**
    * DeviceErrorHandler looks up this short constructor by reflection, so its signature must stay
    * as it is.
    */
   public MagCardException(short errorId) {
      super((byte)2, errorId);
   }

   public String getErrorReason() {
      String reason;
      switch(this.mErrorId) {
      case EXP_MAGCARD_CANCELED:
         reason = "刷卡被取消";
         break;
      case EXP_MAGCARD_SWIP_FAILED:
         reason = "刷卡失败";
         break;
      default:
         // Error ids other than 129 and 130 show the numeric id after a generic prefix.
         reason = "磁条卡错误：" + this.getErrorId();
      }

      return reason;
   }
}
