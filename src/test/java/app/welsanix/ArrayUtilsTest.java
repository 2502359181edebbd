package app.welsanix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class ArrayUtilsTest
{
    // A method of the table runs its instructions in order over the variable store: "$" arguments
    // address variables, the others are literals.
    @Test
    public void methodRunsCommandAfterCommand()
    {
        Map methods = new HashMap();
        methods.put("greet", new Object[] {
            new Object[] {"string.concat", "$L0", "Hello ", "$P0"},
            new Object[] {"string.upperCase", "$S0", "$L0"}});
        List statics = new ArrayList();
        ArrayUtils interpreter = new ArrayUtils(new WelsaNix(methods, statics, new TreeMap()));

        interpreter.invoke("greet", "Ann");

        assertEquals("HELLO ANN", statics.get(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCommandIsRefused()
    {
        Map methods = new HashMap();
        methods.put("m", new Object[] {new Object[] {"no.such.command", "$L0"}});
        new ArrayUtils(new WelsaNix(methods)).invoke("m");
    }
}
