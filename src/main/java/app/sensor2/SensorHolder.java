/*
 * Lazily created shared holder of a float temperature, with a getter and setter.
 */
package app.sensor2;

public final class SensorHolder {

   static SensorHolder instance;
   float temperature;

   public static SensorHolder getInstance(){
      if (instance == null) {
         instance = new SensorHolder();
      }
      return instance;
   }

   public final float getTemperature(){
      return temperature;
   }

   public final void setTemperature( float temperature2){
      this.temperature = temperature2;
   }

   public final void computeSaturation(){
      double temperature1 = (double) temperature;
      // Forms exp(17.62·T / (T + 243.12)) in a local from the stored temperature; for T = 0 this
      // is exp(0) = 1.
      double dewPoint = 17.62 * temperature1;
      dewPoint /= temperature1 + 243.12;
      dewPoint = Math.exp( dewPoint);
   }

}
