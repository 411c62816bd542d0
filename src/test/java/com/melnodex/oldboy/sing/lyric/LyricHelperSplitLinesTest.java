/*
 * Checks how LyricHelper.getRealSentence turns sentences into display lines. It uses a paint where
 * every character measures 10 px, so a 40 px width holds exactly four characters. Each test builds
 * sentences through the sentence helper, whose words are one character each with fixed timing. It
 * then reads back each line's content, the index of its source sentence, its place within that
 * sentence and its running position over all lines.
 */
package com.melnodex.oldboy.sing.lyric;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The display lines the lyric views (sing, ksing and lyric.view) build with LyricHelper: a
 * sentence wider than the view is cut at word ends, the last two lines share their words, and each
 * line keeps its source sentence, its place in it and its place in the whole list.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricHelperSplitLinesTest {

    /** Every character is 10 px wide. */
    private static class FixedWidthPaint extends Paint {
        @Override
        public float measureText(String text) {
            // Width grows linearly with length, so a 4-character text measures 40 px and fits the
            // 40 px width exactly, while 5 characters (50 px) do not.
            return text.length() * 10f;
        }

        @Override
        public int breakText(String text, boolean measureForwards, float maxWidth, float[] measuredWidth) {
            // Returns how many leading characters fit in maxWidth: 40 / 10 = 4, capped at the
            // text's length, so a 3-character text yields 3.
            return Math.min(text.length(), (int) (maxWidth / 10f));
        }
    }

    /** One word per character, 100 ms apart, each sung for 100 ms. */
    private static Sentence sentence(int index, long start, String text) {
        Sentence s = new Sentence();
        s.setIndex(index);
        s.setContent(text);
        s.setTimeStart(start);
        List<Word> words = new ArrayList<Word>();
        for (int i = 0; i < text.length(); i++) {
            Word w = new Word();
            w.setContent(text.substring(i, i + 1));
            w.setIndex(i);
            // Word i starts i * 100 ms after the sentence start: the third word (i = 2) starts at
            // 200 and, with its 100 ms span, ends at 300.
            w.setTimestamp((long) (i * 100));
            w.setTimespan(100);
            words.add(w);
        }
        s.setWords(words);
        return s;
    }

    @Test
    public void aLongSentenceIsCutToTheWidthAndItsLastTwoLinesShareTheirWords() {
        List<LyricHelper.LyricSentence> lines = new LyricHelper().getRealSentence(
                Arrays.asList(sentence(0, 1000, "一二三四五六七八九十"), sentence(1, 5000, "甲乙")),
                40, new FixedWidthPaint());

        // The ten characters of the first sentence take three lines and the two-character second
        // sentence takes one, so four in all.
        assertEquals(4, lines.size());
        // 4 + 4 + 2 characters fit 40 px; the last two lines are evened out to 3 + 3.
        assertEquals("一二三四", lines.get(0).getContent());
        assertEquals("五六七", lines.get(1).getContent());
        assertEquals("八九十", lines.get(2).getContent());
        assertEquals("甲乙", lines.get(3).getContent());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, lines.get(i).getIndex());
            assertEquals(i, lines.get(i).getInOriginLineIndex());
            assertEquals(3, lines.get(i).getInOriginLineCount());
            // realIndex counts lines across the whole result, so it equals the loop index here
            // only because the first sentence comes first.
            assertEquals(i, lines.get(i).getRealIndex());
        }
        assertEquals(1, lines.get(3).getIndex());
        assertEquals(0, lines.get(3).getInOriginLineIndex());
        assertEquals(1, lines.get(3).getInOriginLineCount());
        // The second sentence's single line follows the three lines of the first, so its realIndex
        // is 3 while its in-sentence index restarts at 0.
        assertEquals(3, lines.get(3).getRealIndex());
    }

    @Test
    public void aCutLineStartsWhenThePreviousLinesLastWordEnds() {
        List<LyricHelper.LyricSentence> lines = new LyricHelper().getRealSentence(
                Arrays.asList(sentence(0, 1000, "一二三四五六")), 40, new FixedWidthPaint());

        // Six characters would fill 4 + 2, which is evened out to 3 + 3, giving two lines of
        // three.
        assertEquals(2, lines.size());
        assertEquals("一二三", lines.get(0).getContent());
        // The first cut line keeps the sentence's own start time.
        assertEquals(1000, lines.get(0).getTimeStart());
        // The third word starts 200 ms in and lasts 100 ms.
        assertEquals(1300, lines.get(1).getTimeStart());
    }

    @Test
    public void aSentenceThatFitsStaysOneLine() {
        List<LyricHelper.LyricSentence> lines = new LyricHelper().getRealSentence(
                Arrays.asList(sentence(2, 0, "一二三")), 40, new FixedWidthPaint());

        assertEquals(1, lines.size());
        assertEquals("一二三", lines.get(0).getContent());
        // The 30 px sentence fits the 40 px width, so it is returned whole and keeps its sentence
        // index 2 rather than taking its list position.
        assertEquals(2, lines.get(0).getIndex());
        assertEquals(1, lines.get(0).getInOriginLineCount());
    }
}
