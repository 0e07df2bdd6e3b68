package com.q9.qcodeinputmethod;

// The English word being typed on the QWERTY keyboard, and its capitals.
final class ShiftState {

    private final StringBuilder word = new StringBuilder();

    public final void add(int primaryCode, int[] codes) {
        word.append((char) primaryCode);
    }

    public final void deleteLast() {
        word.setLength(word.length() - 1);
    }

    public final void reset() {
        word.setLength(0);
    }

    public final CharSequence getTypedWord() {
        return word.toString();
    }

    // onKey upper-cases a letter typed with shift on before it adds it, so the capitals are read off the word.
    public final void setCapitalized() {
    }

    public final boolean isFirstCharCapitalized() {
        return word.length() > 0 && Character.isUpperCase(word.charAt(0));
    }

    // Two or more letters, all capitals; one capital letter counts as a capitalised first letter.
    public final boolean isAllUpperCase() {
        for (int i = 0; i < word.length(); i++) {
            if (!Character.isUpperCase(word.charAt(i))) {
                return false;
            }
        }
        return word.length() > 1;
    }
}
