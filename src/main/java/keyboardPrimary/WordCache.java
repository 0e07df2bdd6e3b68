package keyboardPrimary;

import java.util.Vector;

// Association words (聯想): each entry of the data is a character followed by a word that may come after it.
public class WordCache {
    private final String[] entries;
    private Vector words;

    public WordCache(DataSource source) {
        entries = split(source.readAssociationData());
    }

    // UTF-16LE text; the CR LF byte pair reads as the char 0x0A0D
    public static String[] split(byte[] b) {
        char[] c = new char[b.length / 2];
        for (int i = 0; i < c.length; i++)
            c[i] = (char) ((b[i * 2] & 0xff) + ((b[i * 2 + 1] & 0xff) << 8));
        return new String(c).split("\u0a0d");
    }

    // The words that follow the character last chosen, or null
    public Vector getWords() {
        return words;
    }

    public void clear() {
        words = null;
    }

    // The character c was chosen: its words become the ones offered
    public void select(char c) {
        words = new Vector();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].length() > 1 && entries[i].charAt(0) == c)
                words.addElement(entries[i].substring(1));
        }
        if (words.isEmpty())
            words = null;
    }
}
