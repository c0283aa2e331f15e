/*
 * Passes data events from the device to the model's data listener, then to the model's logDE hook.
 */
package com.norvazo.csjposlib.cashchanger;

import java.util.EventListener;

public final class DataEventRelay implements EventListener{
     private CashChangerModel owner;
     
     DataEventRelay(CashChangerModel outer) {
          this.owner = outer;
     }

     public final void onDataEvent(int eventNumber, String data) {
          // With no listener set, the event is neither delivered nor logged.
          if (this.owner.dataListener != null) {
               this.owner.dataListener.onDataEvent(eventNumber, data);
               this.owner.logDE(eventNumber, data);
          }
     }
}
