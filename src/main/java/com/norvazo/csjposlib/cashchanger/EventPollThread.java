/*
 * Polls a CashDepositDevice for count events while its readRunning flag is set, pausing 200 ms
 * between polls. It hands each positive event number and its text to the device's data listener.
 */
package com.norvazo.csjposlib.cashchanger;

import android.util.Log;

final class EventPollThread extends Thread {
     private CashDepositDevice owner;

     public EventPollThread(CashDepositDevice outer) {
          this.owner = outer;
     }

     public final void run() {
          while(true) {
               // The flag is read on each pass; once it is false, run returns, so clearing it
               // stops the thread after the current poll.
               if(this.owner.readRunning) {
                    try {
                         String[] result = new String[]{""};
                         int eventNumber = CashDepositDevice.nextCountEvent(this.owner, result);
                         if(eventNumber > 0 && this.owner.dataListener != null) {
                              this.owner.dataListener.onDataEvent(eventNumber, result[0]);
                         }
                    } catch (Exception e) {
                    	Log.e("Event", e.toString());
                   }

                    try {
                         if(this.owner.readRunning) {
                              this.sleep(200L);
                         }
                    } catch (Exception e) {
                    }
                    continue;
               }

               return;
          }
     }
}
