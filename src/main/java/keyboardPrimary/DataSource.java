package keyboardPrimary;

import java.util.Vector;

// What the QCode engine reads and writes through the input method.
public interface DataSource {
    void writeDynamicData(byte[] dynaData);

    boolean isCodeChar(char c);

    byte[] readDictionary(int dictNo);

    byte[] readMainDictionary();

    Vector loadDynamicWords();

    byte[] readAssociationData();

    Vector loadPhrases();
}
