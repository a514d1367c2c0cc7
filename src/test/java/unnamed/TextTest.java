package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TextTest
{
    @Test
    public void everyAppendAddsToTheSameText()
    {
        Text t = new Text("a");
        assertSame(t, t.append(new Text("b")).append(" c").append(-12).append((String) null));
        assertEquals("ab c-12", t.toString());
        assertEquals(7, t.length);
    }

    @Test
    public void formatFillsThePlaceholdersAndKeepsThePattern()
    {
        Text pattern = new Text("{1} pays {0}{2}!");
        Text result = pattern.format(new Text[] {new Text("$"), new Text("Ann"), new Text("5")});
        assertEquals("Ann pays $5!", result.toString());
        assertEquals("{1} pays {0}{2}!", pattern.toString());
    }
}
