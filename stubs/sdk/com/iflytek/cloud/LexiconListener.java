// Stand-in for the speech cloud SDK's lexicon upload listener.
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
