/*
 * Passes status codes from the device to the model's status listener, then to the model's logSE
 * hook.
 */
package com.norvazo.csjposlib.cashchanger;

import java.util.EventListener;

public final class StatusEventRelay implements EventListener{
     private CashChangerModel owner;
     
     StatusEventRelay(CashChangerModel outer) {
          this.owner = outer;
     }

     public final void onStatusUpdateEvent(int statusCode) {
          // With no listener set, the code is neither delivered nor logged.
          if(this.owner.statusUpdateListener != null) {
               this.owner.statusUpdateListener.onStatusUpdateEvent(statusCode);
               this.owner.logSE(statusCode);
          }
     }
}
