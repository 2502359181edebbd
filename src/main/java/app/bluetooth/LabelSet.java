/*
 * Abstract holder for five public text fields, with no behaviour of its own.
 */
package app.bluetooth;

public abstract class LabelSet {
   public String detail;
   public String note;
   public String summary;
   public String title;
   public String subtitle;
}
