/*
 * Strips parameters that a classifier flags from an event parameter map and collects them into one
 * JSON entry named "_onDeviceParams". enable must run first, because filterParams does nothing
 * until it has. The feature gate read in enable decides whether removed values are kept or
 * blanked.
 */
package integrity;

import com.facebook.g0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.tensor.RouteHost;

import org.json.JSONObject;

import gates.FeatureGates;

public final class IntegrityParamFilter {
  private static boolean enabled = false;
  private static boolean filterActive = false;

  /**
   * Runs the classifier on the string with an all-zero 30-element feature vector; a null result or
   * the label "none" means the string is not flagged.
   */
  private static boolean isRestricted(String str) {
    float[] fArr = new float[30];
    Arrays.fill(fArr, 0.0f);
    String[] outputs = RouteHost.classify(1, new float[][] { fArr }, new String[] { str });
    String outputString = outputs == null ? "none" : outputs[0];
    return !"none".equals(outputString);
  }

  public static void enable() {
    enabled = true;
    filterActive = FeatureGates.isEnabled("FBSDKFeatureIntegritySample", g0_2.e(), false);
  }

  public static void filterParams(Map map) {
    if (enabled && map.size() != 0) {
      try {
        ArrayList arrayList = new ArrayList(map.keySet());
        JSONObject jSONObject = new JSONObject();
        // Keys are copied into an array first, so entries can be removed from the map during the
        // loop.
        for (String str : (String[]) arrayList.toArray(new String[0])) {
          String str2 = (String) map.get(str);
          if (isRestricted(str) || isRestricted(str2)) {
            map.remove(str);
            // Unless the gate is on, the removed value is recorded as empty and only the key is
            // kept.
            if (!filterActive) {
              str2 = "";
            }
            jSONObject.put(str, str2);
          }
        }
        if (jSONObject.length() != 0) {
          map.put("_onDeviceParams", jSONObject.toString());
        }
      } catch (Exception e) {}
    }
  }
}
