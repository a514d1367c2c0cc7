package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The text tables of all languages. Resource 517 is the header: the number of languages on its
 * first line, then the locale prefix of each language a line ("en", "de"). Resource 518 + i is
 * the table of language i, one "id TAB text" a line; lines starting with # are comments.
 */
public final class LanguageTable
{
    private static String[] locales = new String[0];
    private static String[][] tables = new String[0][];
    private static int current;

    /**
     * Reads the header and returns the number of languages.
     */
    public static int count(byte[] header)
    {
        // the header is plain ASCII
        Vector lines = Utils.split(new String(header), '\n');
        int n = Integer.parseInt(((String) lines.elementAt(0)).trim());
        locales = new String[n];
        for(int i = 0; i < n; i++)
            locales[i] = ((String) lines.elementAt(i + 1)).trim();
        return n;
    }

    /**
     * Reads the table of every language that count found. The MIDlet is not needed.
     */
    public static void load(MIDlet midlet)
    {
        tables = new String[locales.length][];
        for(int i = 0; i < locales.length; i++)
        {
            Vector lines = Utils.split(Utils.loadString(518 + i), '\n');
            Vector ids = new Vector();
            Vector texts = new Vector();
            int size = 0;
            for(int j = 0; j < lines.size(); j++)
            {
                String line = (String) lines.elementAt(j);
                if(line.endsWith("\r"))
                    line = line.substring(0, line.length() - 1);
                int tab = line.indexOf('\t');
                if(line.startsWith("#") || tab < 0)
                    continue;
                int id = Integer.parseInt(line.substring(0, tab).trim());
                ids.addElement(new Integer(id));
                texts.addElement(line.substring(tab + 1));
                size = Math.max(size, id + 1);
            }
            tables[i] = new String[size];
            for(int j = 0; j < ids.size(); j++)
                tables[i][((Integer) ids.elementAt(j)).intValue()] = (String) texts.elementAt(j);
        }
    }

    /**
     * saved when it is a language index; otherwise -1 - d, where d is the language whose locale
     * prefix starts the phone's microedition.locale, or 0 when none does.
     */
    public static int readLanguage(int saved)
    {
        if(saved >= 0 && saved < locales.length)
            return saved;
        int found = 0;
        String locale = System.getProperty("microedition.locale");
        for(int i = 0; locale != null && i < locales.length; i++)
        {
            if(locales[i].length() > 0 && locale.toLowerCase().startsWith(locales[i].toLowerCase()))
            {
                found = i;
                break;
            }
        }
        return -1 - found;
    }

    /**
     * Text id of language lang, written into buf (a new Text when buf is null) and returned. An id
     * that the table lacks gives an empty text.
     */
    public static Text loadEntry(int lang, int id, Text buf)
    {
        if(buf == null)
            buf = new Text();
        else
            buf.setLength(0);
        String[] table = tables[lang];
        return buf.append(id < table.length ? table[id] : null);
    }

    /**
     * Makes lang the current language; false when there is no such language.
     */
    public static boolean select(int lang)
    {
        if(lang < 0 || lang >= tables.length)
            return false;
        current = lang;
        return true;
    }

    public static int currentLanguage()
    {
        return current;
    }

    /**
     * Text id of the current language, as loadEntry gives it.
     */
    public static Text entry(int id, Text buf)
    {
        return loadEntry(current, id, buf);
    }

    /**
     * Nothing to set up: the tables are read whole by load.
     */
    public static void init(int mode)
    {
    }

    /**
     * Nothing to keep: Font writes through the Painter it is given.
     */
    public static void bind(Graphics g)
    {
    }
}
