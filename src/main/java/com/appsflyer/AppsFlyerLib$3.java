/*
 * Callback that merges incoming key/value results into a shared attribution map, saves the whole
 * map as a JSON string under "deeplinkAttribution" through AppsFlyerLib.access$4800, then hands
 * the map to AppsFlyerLib.access$5100. On error it saves the map unchanged and passes the message
 * to AppsFlyerLib.ˏॱ.onAttributionFailure, but only when ˏॱ is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements t.d
{
  private AppsFlyerLib lib;
  private Map attribution;
  private WeakReference contextReference;
  
  AppsFlyerLib$3(AppsFlyerLib lib, Map attribution, WeakReference contextReference)
  {
    this.lib = lib;
    this.attribution = attribution;
    this.contextReference = contextReference;
  }
  
  @Override
  public final void ˋ(Map<String, String> results)
  {
    // A result key that already exists overwrites the value in the shared map; the map is saved
    // before it is passed on.
    for (String key : results.keySet())
    {
      this.attribution.put(key, results.get(key));
    }
    saveAttribution(this.attribution);
    AppsFlyerLib.access$5100(this.attribution);
  }
  
  @Override
  public final void ˊ(String error)
  {
    if (AppsFlyerLib.ˏॱ != null)
    {
      saveAttribution(this.attribution);
      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
    }
  }
  
  private void saveAttribution(Map<String, String> attribution)
  {
    // The context is held weakly, so once it has been collected nothing is saved and the callers
    // carry on without error.
    if (this.contextReference.get() != null)
    {
      String json = new JSONObject(attribution).toString();
      AppsFlyerLib.access$4800((Context) this.contextReference.get(), "deeplinkAttribution", json);
    }
  }
}
