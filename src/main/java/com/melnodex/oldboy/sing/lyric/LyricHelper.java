/*
 * Splits lyric sentences into display lines that fit a pixel width and maps a playback position
 * onto those lines. getRealSentence runs each sentence through installRealSentences, which
 * measures the text with a Paint, breaks it at a word boundary and recurses on the remainder; the
 * last two lines of a broken sentence are then rebalanced by word count, and each line gets a
 * start time and a running index. The lookup methods match lines back to sentences by the original
 * sentence index and use cumulative word counts to find the line holding the current word.
 */
package com.melnodex.oldboy.sing.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class LyricHelper {
    private static String TAG = "LyricHelper";

    /**
     * Index of the last character to keep: text that fits gives its last index, otherwise
     * breakText's count minus one, moved back over ASCII letters and hyphens so an English word is
     * not cut. With "hello world" and room for 8 characters, index 7 steps back to the space at 5.
     */
    private int getLineBreakWordIndex(String content, int lineMaxWidth, Paint paint) {
        int breakWordIndex = paint.breakText(content, true, lineMaxWidth, null);
        if (paint.measureText(content) < lineMaxWidth) {
            return content.length() - 1;
        }
        int index = -1;
        if (breakWordIndex > 0 && breakWordIndex <= content.length()) {
            index = breakWordIndex - 1;
            // 如果取到的字符中最后一个字符为英文字符，则中断指针要根据词汇的结束位置进行重新覆盖
            char bChar = content.charAt(index);
            while (isLetter(bChar)) {
                if (index <= 0) break;
                bChar = content.charAt(--index);
            }
        }
        return index;
    }

    /**
     * Matches only ASCII letters and the hyphen, so CJK characters never extend the backward scan.
     */
    public static boolean isLetter(char c) {
        String regex = "[a-zA-Z\\-]";
        return Pattern.matches(regex, c + "");
    }

    /**
     * Builds a line from words [b, e), or null for an empty range; subList is a view, so the line
     * shares word objects and storage with the source list.
     */
    private LyricSentence getLyricSentence(List<Word> list, int b, int e) {
        if (b == e)
            return null;
        List<Word> words = list.subList(b, e);
        LyricSentence sentence = new LyricSentence();
        sentence.setWords(words);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < words.size(); i++) {
            sb.append(words.get(i).getContent());
        }
        sentence.setContent(sb.toString());
        return sentence;
    }

    /**
     * 查看这一句歌词换行的话会在哪一个词汇上面，返回这个词汇的索引
     *
     * @param sentence 歌词句子
     * @return 如果返回为-1，表示没有换行
     */
    private int getNextSentenceWordIndex(Sentence sentence, int lineMaxWidth, Paint paint) {
        int breakWordIndex = getLineBreakWordIndex(sentence.getContent(), lineMaxWidth, paint);
        // Adds word lengths until the running total passes the break character, and keeps the word
        // before that. For words "hello", " ", "world" and break 5, totals 5, 6, 11 first exceed 6
        // at the third word, so 1 is returned; a break at 0 or below, or text that fits, yields
        // -1.
        if (breakWordIndex > 0) {
            int index = 0;
            for (int i = 0; i < sentence.getWords().size(); i++) {
                index += sentence.getWords().get(i).getContent().length();
                if (index > breakWordIndex + 1) {
                    return i - 1;
                }
            }
        }
        return -1;
    }

    /**
     * Appends one LyricSentence per display line to out: words up to the break form a line, and
     * the remaining words are fed back in recursively with indexInOriginLine plus one until a
     * remainder fits and is copied whole.
     */
    private void installRealSentences(Sentence seatch, List<LyricSentence> out, int lineMaxWidth,
                                      Paint paint, int indexInOriginLine) {
        int breakWordIndex = getNextSentenceWordIndex(seatch, lineMaxWidth, paint);
        if (breakWordIndex >= 0) {
            List<Word> wordList = seatch.getWords();
            LyricSentence sentence = getLyricSentence(wordList, 0, breakWordIndex + 1);
            sentence.setIndex(seatch.getIndex());
            sentence.setInOriginLineIndex(indexInOriginLine);
            if (sentence != null && !TextUtils.isEmpty(sentence.getContent())
                    && sentence.getWords().size() > 0) {
                sentence.setPosition(seatch.getPosition());
                out.add(sentence);
            }
            sentence = getLyricSentence(wordList, breakWordIndex + 1, wordList.size());
            if (sentence != null && !TextUtils.isEmpty(sentence.getContent())
                    && sentence.getWords().size() > 0) {
                sentence.setIndex(seatch.getIndex());
                sentence.setPosition(seatch.getPosition());
                installRealSentences(sentence, out, lineMaxWidth, paint, indexInOriginLine + 1);
            }
        } else {
            // No break: the sentence is copied whole with its own start time and timespan; split
            // lines get their start time later in getRealSentence.
            LyricSentence sentence = new LyricSentence(seatch);
            sentence.setInOriginLineIndex(indexInOriginLine);
            out.add(sentence);
        }
    }

    /**
     * 按照歌曲进度与要展示的歌词列表，返回当前在要展示列表中的哪一句话
     */
    public List<LyricSentence> getCurrentShowSentenceList(LyricData lyricData,
                                                          List<LyricHelper.LyricSentence> showSentenceList) {
        // Every display line cut from the current sentence, in display order.
        List<LyricSentence> result = new ArrayList<LyricSentence>();

        LyricSentence sentence = null;
        for (int i = 0; i < showSentenceList.size(); i++) {
            sentence = showSentenceList.get(i);
            if (sentence.getIndex() == lyricData.getCurrentSentenceIndex()) {
                result.add(sentence);
            }
        }

        return result;
    }

    /**
     * 将一个普通的句子拆分成多行真正要显示的句子
     */
    public List<LyricHelper.LyricSentence> getRealSentence(Collection<Sentence> cResult, int lineMaxWidth, Paint paint) {
        List<LyricHelper.LyricSentence> result = new ArrayList<LyricHelper.LyricSentence>();
        for (Sentence iSentence : cResult) {
            List<LyricHelper.LyricSentence> lineList = new ArrayList<LyricHelper.LyricSentence>();
            installRealSentences(iSentence, lineList, lineMaxWidth, paint, 0);
            LyricSentence last, lastCache;
            // A sentence broken into two or more lines has its last two merged and split at half
            // their word count, so those lines share words evenly; 7 and 1 words become 4 and 4.
            if (lineList.size() > 1) {
                last = lineList.remove(lineList.size() - 2);
                lastCache = lineList.remove(lineList.size() - 1);
                // 合成一个总的词汇List
                List<Word> full = new ArrayList<Word>();
                full.addAll(last.getWords());
                full.addAll(lastCache.getWords());
                // 只展示前n个词汇
                LyricSentence firstHalf = getLyricSentence(full, 0, full.size() / 2);
                firstHalf.setIndex(last.getIndex());
                firstHalf.setInOriginLineIndex(last.getInOriginLineIndex());

                // 只展示后n个词汇
                LyricSentence secondHalf = getLyricSentence(full, full.size() / 2, full.size());
                secondHalf.setIndex(lastCache.getIndex());
                secondHalf.setInOriginLineIndex(lastCache.getInOriginLineIndex());

                firstHalf.setPosition(iSentence.getPosition());
                secondHalf.setPosition(iSentence.getPosition());

                lineList.add(firstHalf);
                lineList.add(secondHalf);
            }

            try {
                for (int i = 0; i < lineList.size(); i++) {
                    LyricSentence ccSentence = lineList.get(i);
                    ccSentence.setInOriginLineCount(lineList.size());
                    Word firstWord = ccSentence.getFirstWord();
                    // A line starts at its first word's begin time when positive; otherwise the
                    // first line uses the sentence start and later lines the previous line's start
                    // plus its last word's timestamp and timespan. Exceptions are discarded,
                    // leaving later starts unset.
                    if (firstWord != null && firstWord.getTimeBegin() > 0) {
                        ccSentence.setTimeStart(firstWord.getTimeBegin());
                    } else {
                        if (i == 0) {
                            ccSentence.setTimeStart(iSentence.getTimeStart());
                        } else {
                            if (lineList.get(i - 1) != null
                                    && lineList.get(i - 1).getLastWord() != null) {
                                ccSentence.setTimeStart(lineList.get(i - 1).getTimeStart()
                                        + lineList.get(i - 1).getLastWord().getTimestamp()
                                        + lineList.get(i - 1).getLastWord().getTimespan());
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            result.addAll(lineList);
        }
        // Numbers lines across all sentences in output order, from 0.
        for (int i = 0; i < result.size(); i++) {
            result.get(i).setRealindex(i);
        }
        return result;
    }

    public int getSentennceLineNum(List<LyricHelper.LyricSentence> showSentenceList,
                                   int index) {
        int num = 0;
        for (int i = 0; i < showSentenceList.size(); i++) {
            if (showSentenceList.get(i).getIndex() == index) {
                num++;
            }
        }
        return num;
    }

    /**
     * 按照歌词最后走的位置，返回对应展示在哪一行
     */
    public LyricSentence getShowLyricSentence(LyricData lyricData,
                                              List<LyricHelper.LyricSentence> showSentenceList) {
        int index = getShowLyricSentenceIndex(lyricData, showSentenceList);
        return index < 0 ? null : showSentenceList.get(index);
    }

    /**
     * 按照歌词最后走的位置，返回对应展示在哪一行
     */
    public int getShowLyricSentenceIndex(LyricData lyricData, List<LyricHelper.LyricSentence> 
			showSentenceList) {
        // Walks the lines of the current sentence, adding their word counts until the total passes
        // the current word index. With lines of 4 and 4 words and word index 5, the first covers
        // words 0..3, so the second line's position is returned; -1 means no line holds it.
        final int currentSentenceIndex = lyricData.getCurrentSentenceIndex();
        final int currentWordIndex = lyricData.getCurrentWordIndex();
        int wordStartlenghtCalc = 0;
        LyricSentence sentence = null;
		for(int i = 0;i < showSentenceList.size();i++){
			sentence = showSentenceList.get(i);
            if (sentence.getIndex() == currentSentenceIndex) {
                if (sentence.getWords().size() + wordStartlenghtCalc - 1 >= currentWordIndex)
                    return i;
                else {
                    wordStartlenghtCalc += sentence.getWords().size();
                }
            }
        }
		
        return -1;
    }


    public static class LyricSentence extends Sentence {
        private int mInOriginLineIndex;// 处于该句话原始分组的第几个
        /**
         * Position of this line in the whole list returned by getRealSentence.
         */
        private int realIndex = 0;
        private int mInOriginLineCount = 1; // 该句话在原句中分组了几次

        public LyricSentence() {

        }

        /**
         * Shares the source sentence's word list; the timespan is cast to int.
         */
        public LyricSentence(Sentence sentence) {
            setIndex(sentence.getIndex());
            setWords(sentence.getWords());
            setContent(sentence.getContent());
            setPosition(sentence.getPosition());
            setTimeStart(sentence.getTimeStart());
            setTimespan((int) sentence.getTimespan());
        }

        public int getInOriginLineCount() {
            return mInOriginLineCount;
        }

        public int getInOriginLineIndex() {
            return mInOriginLineIndex;
        }

        public int getRealIndex() {
            return realIndex;
        }

        public void setInOriginLineCount(int count) {
            mInOriginLineCount = count;
        }

        public void setInOriginLineIndex(int iIndex) {
            this.mInOriginLineIndex = iIndex;
        }

        public void setRealindex(int index) {
            this.realIndex = index;
        }

    }
}
