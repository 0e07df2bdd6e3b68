package com.q9.qcodeinputmethod;

/**
 * 候選字列的聽者
 */
public interface CandidateListener {
    /** index 由 1 起算；0 是打出來的字 */
    void pickSuggestion(int index);
}
