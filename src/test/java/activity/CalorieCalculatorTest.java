/*
 * Checks that the energy for one hour at 70 kg and 80 W depends on the activity only through its
 * factor from the table: 0.38 for running and 0.30 for snowshoeing.
 */
package activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalorieCalculatorTest
{
    static double energy(double factor)
    {
        // 60 minutes, 70 kg, 80 W resting metabolism: 2.9 * 60 * factor * 80 * (70 / 60 * 3 + 1)
        return 2.9 * 60 * factor * 80 * 4.5;
    }

    @Test
    public void energyUsesTheFactorOfTheActivityFromTheTable()
    {
        CalorieCalculator calculator = new CalorieCalculator();
        // All other arguments are the same in each call, so only the factor differs; 1e-6 allows
        // for rounding.
        assertEquals(energy(0.38), calculator.calculateEnergy("running", 60, 10, 70, 80, 0, true, 30), 1e-6);
        assertEquals(energy(0.30), calculator.calculateEnergy("snowshoeing", 60, 10, 70, 80, 0, true, 30), 1e-6);
        // An empty or unknown activity takes 0.25.
        assertEquals(energy(0.25), calculator.calculateEnergy("", 60, 10, 70, 80, 0, true, 30), 1e-6);
    }
}
