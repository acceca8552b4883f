/*
 * Takes the "referrer" string extra from an incoming broadcast and, only when it is present, saves
 * it through ReferrerHandler.Store and logs it as a "google_referrer" event.
 */
package com.privevel.bent.receiver;

import sdk.core.base.tracking.ReferrerHandler;
import sdk.core.base.tracking.EventLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RefreerReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      String referrer = intent.getStringExtra("referrer");
      if (referrer != null) {
         ReferrerHandler.Store.save(context, referrer);
         EventLogger.Holder.instance().logEvent("google_referrer", referrer);
      }

   }
}
