/*
 * Checks LyricData's lookups over a Lyric built by the lyric helper. The current sentence and word
 * follow the two index setters. The neighbour lists around the current sentence are bounded by the
 * ends of the list. An index past the last sentence or word yields null instead of throwing.
 */
package com.melnodex.oldboy.sing.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SingLyricDataTest {

    /**
     * Contents are line0, line1 and so on for sentences, and w1_1 for word 1 of sentence 1, so a
     * content check names exactly which index was picked.
     */
    private static Lyric lyric(int sentences, int wordsEach) {
        List<Sentence> list = new ArrayList<Sentence>();
        for (int i = 0; i < sentences; i++) {
            Sentence s = new Sentence();
            s.setIndex(i);
            s.setContent("line" + i);
            List<Word> words = new ArrayList<Word>();
            for (int w = 0; w < wordsEach; w++) {
                Word word = new Word();
                word.setContent("w" + i + "_" + w);
                words.add(word);
            }
            s.setWords(words);
            list.add(s);
        }
        Lyric lyric = new Lyric();
        lyric.setSentences(list);
        return lyric;
    }

    @Test
    public void currentSentenceAndWordFollowTheIndexesAndNothingOutsideThem() {
        LyricData data = new LyricData(lyric(3, 2));
        data.setCurrentSentenceIndex(1);
        data.setCurrentWordIndex(1);
        assertEquals("line1", data.getCurrentSentence().getContent());
        assertEquals("w1_1", data.getCurrentWord().getContent());

        // Sentence 1 has two words, so word index 2 is one past its end.
        data.setCurrentWordIndex(2);
        assertNull(data.getCurrentWord());
        data.setCurrentSentenceIndex(3);
        assertNull(data.getCurrentSentence());
    }

    @Test
    public void followingLinesStopAtTheEndAndEarlierLinesNeverReachTheFirst() {
        LyricData data = new LyricData(lyric(5, 1));
        data.setCurrentSentenceIndex(3);
        // With current index 3 of five sentences, only index 4 follows, so asking for four gives
        // one.
        assertEquals(1, data.getPostSentences(4).size());
        // Asking for five sentences before index 3 gives two, not three: indexes 1 and 2, never
        // index 0.
        assertEquals(2, data.getPreSentences(5).size());

        data.setCurrentSentenceIndex(1);
        // From index 1 the only earlier sentence is the first, which is never included, so none
        // are returned.
        assertEquals(0, data.getPreSentences(5).size());
    }
}
