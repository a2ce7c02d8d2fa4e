package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$3 implements t.d
{
  private AppsFlyerLib ˋ;
  private Map ˎ;
  private WeakReference ॱ;
  
  AppsFlyerLib$3(AppsFlyerLib paramLib, Map paramMap, WeakReference paramWeakReference)
  {
    this.ˋ = paramLib;
    this.ˎ = paramMap;
    this.ॱ = paramWeakReference;
  }
  
  /**
   * Merges the attribution results into the shared map, persists it, then forwards it to the
   * listener.
   */
  @Override
  public final void ˋ(Map<String, String> paramMap)
  {
    for (String str : paramMap.keySet())
    {
      this.ˎ.put(str, paramMap.get(str));
    }
    ˏ(this.ˎ);
    AppsFlyerLib.access$5100(this.ˎ);
  }
  
  @Override
  public final void ˊ(String str)
  {
    // Without a registered listener a failure is ignored, and nothing is persisted.
    if (AppsFlyerLib.ˏॱ != null)
    {
      ˏ(this.ˎ);
      AppsFlyerLib.ˏॱ.onAttributionFailure(str);
    }
  }
  
  /**
   * The context is weakly held. Once it has been collected, the data is not saved.
   */
  private void ˏ(Map<String, String> paramMap)
  {
    if (this.ॱ.get() != null)
    {
      String str = new JSONObject(paramMap).toString();
      AppsFlyerLib.access$4800((Context) this.ॱ.get(), "deeplinkAttribution", str);
    }
  }
}
