package unnamed;

/**
 * A growable run of characters that the game builds its messages in. Every append changes this
 * text and returns it, so calls can be chained.
 */
public class Text
{
    public int length;
    char[] chars;
    private int encoding;

    public Text()
    {
        this(16, 0);
    }

    public Text(String s)
    {
        this(s.length(), 0);
        append(s);
    }

    /**
     * An empty text with room for capacity characters, tagged with the encoding of the texts it
     * is meant to hold (see getEncoding).
     */
    public Text(int capacity, int encoding)
    {
        chars = new char[capacity];
        this.encoding = encoding;
    }

    /**
     * The encoding tag given when this text was made. The language tables make every text with
     * tag 0, as they hold plain Java characters.
     */
    public int getEncoding()
    {
        return encoding;
    }

    public void setLength(int n)
    {
        ensureCapacity(n);
        for(int i = length; i < n; i++)
            chars[i] = 0;
        length = n;
    }

    private void ensureCapacity(int n)
    {
        if(n > chars.length)
        {
            char[] grown = new char[Math.max(n, chars.length * 2)];
            System.arraycopy(chars, 0, grown, 0, length);
            chars = grown;
        }
    }

    public Text append(Text t)
    {
        ensureCapacity(length + t.length);
        System.arraycopy(t.chars, 0, chars, length, t.length);
        length += t.length;
        return this;
    }

    /**
     * A null string appends nothing (an application property that the JAD does not set).
     */
    public Text append(String s)
    {
        if(s == null)
            return this;
        int n = s.length();
        ensureCapacity(length + n);
        s.getChars(0, n, chars, length);
        length += n;
        return this;
    }

    public Text append(int value)
    {
        return append(Integer.toString(value));
    }

    /**
     * Compares character by character: 0 when equal, otherwise the sign tells which text sorts
     * first, as with String.compareTo.
     */
    public int compare(Text t)
    {
        int n = Math.min(length, t.length);
        for(int i = 0; i < n; i++)
        {
            if(chars[i] != t.chars[i])
                return chars[i] - t.chars[i];
        }
        return length - t.length;
    }

    /**
     * The first position at or after from where t occurs in this text, or -1.
     */
    public int indexOf(Text t, int from)
    {
        for(int i = Math.max(from, 0); i + t.length <= length; i++)
        {
            int j = 0;
            while(j < t.length && chars[i + j] == t.chars[j])
                j++;
            if(j == t.length)
                return i;
        }
        return -1;
    }

    /**
     * A new text in which each placeholder {0}, {1}, {2} of this one is replaced by that element
     * of args. This text is left as it is, so a shared buffer may be the pattern.
     */
    public Text format(Text[] args)
    {
        Text result = new Text(length + 16, encoding);
        for(int i = 0; i < length; i++)
        {
            if(chars[i] == '{' && i + 2 < length && chars[i + 2] == '}'
                && chars[i + 1] >= '0' && chars[i + 1] < '0' + args.length)
            {
                result.append(args[chars[i + 1] - '0']);
                i += 2;
            }
            else
            {
                result.ensureCapacity(result.length + 1);
                result.chars[result.length++] = chars[i];
            }
        }
        return result;
    }

    public String toString()
    {
        return new String(chars, 0, length);
    }
}
