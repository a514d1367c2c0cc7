/*
 * Checks that format puts the n-th argument in place of each {n}, in any order, and leaves the
 * pattern unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextTest
{
    @Test
    public void formatFillsThePlaceholdersAndKeepsThePattern()
    {
        Text pattern = new Text("{1} pays {0}{2}!");
        Text result = pattern.format(new Text[] {new Text("$"), new Text("Ann"), new Text("5")});
        assertEquals("Ann pays $5!", result.toString());
        assertEquals("{1} pays {0}{2}!", pattern.toString());
    }
}
