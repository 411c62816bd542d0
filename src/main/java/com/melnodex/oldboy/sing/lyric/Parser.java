/*
 * Turns timed lyric text into a Lyric whose sentences are sorted by start time. parseLyric takes
 * plain lines with tags like [01:01.10]. readLyricsFile reads the LyricContent attribute of an XML
 * file's first Lyric_1 element and switches on lycx mode, where tags hold a start and a length in
 * ms and the text carries per-word timing groups. Both paths go through parseLyrics, which strips
 * metadata tags and calls processLyrics and insertLyrics to get one sentence per time tag. It then
 * sorts them and fills in spans, end times and words. The lycx flag persists for the instance.
 */
package com.melnodex.oldboy.sing.lyric;

import android.util.Log;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 歌词解析器。
 */
public class Parser {
    /**
     * Display length in ms given to the last sentence of plain lyrics, which has no next sentence
     * to measure against.
     */
    private static final int LAST_SENTENCE_TIMESPAN = 4000;
    private static final String TAG = "LyricParser";
    /**
     * Accepts only strings made of digits, ':', '.', '-' and '|' (the '|' comes from the character
     * class), including the empty string; a plain tag that fails it yields no sentence.
     */
    public static final Pattern pattern = Pattern.compile(
            "([0-9|\\:|\\.|\\-])*");
    /**
     * Set only by readLyricsFile and never cleared, so it decides how tags and text are read in
     * every later parse on this instance.
     */
    private boolean mIsLycx = false;//是否为精细歌词
    private boolean isRealLrcx = false;
    private int mKey1 = 0;
    private int mKey2 = 0;

    /**
     * Adds up the timespans of the sentence's words; it expects getWords() to be non-null.
     */
    private int getLyrixSentenceTime(final Sentence sentence) {
        int RetStartTime = 0;
        List<Word> mWords = sentence.getWords();
        for (Word timeSpan : mWords) {
            RetStartTime += timeSpan.getTimespan();
        }
        return RetStartTime;
    }

    /**
     * 获取一个语句。
     *
     * @param lyrics 歌词。
     * @param begin  起始位置。
     * @param end    终点位置。
     */
    private Sentence insertLyrics(final String lyrics,
                                  final int begin, final int end) {
        // begin is the index just after '[' and end the index of the matching ']'; a negative,
        // reversed or out-of-range pair yields no sentence.
        if (begin < 0 || end < 0 || end < begin || end >= lyrics.length())
            return null;
        final String substring = lyrics.substring(begin, end);

        final Sentence sentence = new Sentence();
        // In lycx mode the tag holds two integers, start and length in ms: [1200,3400] gives start
        // 1200 and timespan 3400. A missing or non-numeric part drops the tag.
        if (mIsLycx && !StringUtils.isEmpty(substring)) {
            final String[] m = substring.split(",");
            try {
                int begainTime = (Integer.valueOf(m[0]));
                final int sportTime = Integer.valueOf(m[1]);
                sentence.setTimeStart((long) begainTime);
                sentence.setTimespan(sportTime);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {

            // Plain tags must match the pattern and are then parsed as minutes:seconds.fraction.
            if (!pattern.matcher(substring).matches()) {
                return null;
            }

            sentence.setTimeStart(parseTime(substring));
        }
        String lyricContent = null;
        int startIndex = -1;
        int endIndex = end;
        // Finds the text belonging to this tag. Tags right after it, or separated from it only by
        // blank text, are skipped, so in [00:01.00][00:05.00]Hi both tags get the text Hi. The
        // text ends at the next '[' or at the end of the line; a '[' with no ']' on the way yields
        // no sentence.
        while (true) {
            startIndex = lyrics.indexOf("[", endIndex);

            if (startIndex == -1) {
                lyricContent = lyrics.substring(endIndex + 1);
                break;
            }

            if (startIndex == endIndex + 1) {
                endIndex = lyrics.indexOf("]", startIndex);
                if (endIndex == -1) {
                    lyricContent = null;
                    break;
                }
                continue;
            }

            lyricContent = lyrics.substring(endIndex + 1, startIndex);

            if (lyricContent.trim().length() != 0) {
                break;
            }

            endIndex = lyrics.indexOf("]", startIndex);

            if (startIndex == -1 || endIndex == -1) {
                lyricContent = null;
                break;
            }
        }
        if (lyricContent == null) {
            return null;
        }
        // Lycx text still holds timing groups, which insertWord removes while building the words;
        // plain text is stored as is and split into words later in parseLyrics.
        if (mIsLycx) {
            insertWord(lyricContent, sentence);
        } else {
            sentence.setContent(lyricContent);
        }

        return sentence;
    }

    /**
     * Reads lycx text in which each timing group (start,length) follows the text it times. The
     * first word takes all text before the first '(', and each later word only the single
     * character just before its '('. For 你(0,200)好(200,300) this gives the words 你 (begin 0, span
     * 200) and 好 (begin 200, span 300), and the sentence content 你好.
     */
    private void insertWord(final String lyricContent, final Sentence sentence) {
        String content = lyricContent;
        final int begin = lyricContent.indexOf("(");
        final int end = lyricContent.lastIndexOf(")");
        // Text without any '(' returns here with no words and the content still at its default
        // empty string, so processLyrics drops the sentence.
        if (begin == -1) {
            return;
        }
        ArrayList<Word> wordList = new ArrayList<Word>();
        sentence.setWords(wordList);
        try {
            for (int i = begin; i != -1 && i <= end;) {
                int temp = 0;
                final int endIndex = lyricContent.indexOf(")", i);
                final int beginIndex = lyricContent.indexOf(",", i);
                // replace removes every occurrence of this exact group from the content, not only
                // this one.
                content = content.replace(lyricContent.substring(i, endIndex + 1), "");
                try {
                    temp = Integer.valueOf(lyricContent.substring(i + 1, beginIndex));
                } catch (Exception e) {
                    // 精细歌词的start时间戳格式不对
                    e.printStackTrace();
                    // A bad number stops the loop but keeps the words read so far; the content is
                    // still set after the loop.
                    break;
                }
                int span = 0;
                try {
                    span = (Integer.valueOf(lyricContent.substring(beginIndex + 1, endIndex)));
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                final Word word = new Word();

                word.setTimespan(span);
                word.setTimeBegin(temp);

                final StringBuffer sb = new StringBuffer();
                if (i != -1) { // 如果文本内容中不存在（，则不会获取其后的文本内容

                    if (wordList.size() == 0) {
                        sb.append(lyricContent.substring(0, i));
                    } else {
                        sb.append(lyricContent.substring(i - 1, i));
                    }

                } else {
                    sb.append(lyricContent.substring(endIndex + 1));
                }
                // Moves to the next '(' after this group's ')'; -1 ends the loop.
                i = lyricContent.indexOf("(", endIndex);
                word.setContent(sb.toString());
                word.setIndex(wordList.size());
                wordList.add(word);
                Log.d("Word", "getContent =" + word.getContent() + "setTimeStart =" + word.getTimestamp()
                        + "getTimespan =" + word.getTimespan() + "setIndex =" + word.getIndex());
            }
            sentence.setContent(content);
        } catch (Exception e) {
            // Any other exception skips setContent, leaving the content as it was before this
            // call.
            e.printStackTrace();
        }
    }

    /**
     * 将普通语句按字或单词拆分，平均分配时间片。
     */
    private void insertWordLyric(final String lastEndStr, final Sentence sentence) {

        // Empty or null text leaves the sentence without a word list.
        if (isEmpty(lastEndStr)) {
            return;
        }

        ArrayList<Word> wordList = new ArrayList<Word>();
        sentence.setWords(wordList);
        // Each character gets an equal integer share of the timespan. With "Hi you" over 3000 ms,
        // each character gets 500 ms, giving the words "Hi " (offset 0, span 1500) and "you"
        // (offset 1500, span 1500). Runs of ASCII letters or '-', plus one whitespace after them,
        // form a word, and any other character is a word by itself. A timespan shorter than the
        // text length gives every word 0 ms.
        final int timePerChar = (int) (sentence.getTimespan() / lastEndStr.length());
        try {
            final char[] content = lastEndStr.toCharArray();

            // 连续字母视为一个单词，紧随的一个空白字符也算在内
            for (int i = 0; i < content.length; ) {
                int j = 1;
                if (isLetter(content[i])) {
                    int next = i + j;
                    while (next < content.length && isLetter(content[next])) {
                        j++;
                        next++;
                    }
                    if (next < content.length && Character.isSpace(content[next])) {
                        j++;
                    }
                }
                if (i + j > lastEndStr.length())
                    j = 1;
                final Word word = new Word();
                // 单个词或字在总句中的时间位置
                word.setTimestamp((long) (timePerChar * i));
                // 该词或字得显示时间
                word.setTimespan(timePerChar * j);
                // 该词或字在总句中的索引值
                word.setIndex(wordList.size());
                // 获取该词或字
                final String substring = lastEndStr.substring(i, i + j);
                word.setContent(substring);

                wordList.add(word);
                i = i + j;
            }
            if (wordList.size() > 0) {
                Word word = wordList.get(wordList.size() - 1);
            }
            sentence.setContent(lastEndStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isEmpty(final CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * Matches a single ASCII letter or '-'; digits, apostrophes and non-Latin letters do not
     * count, and the regex is compiled on every call.
     */
    public static boolean isLetter(final char c) {
        return Pattern.matches("[a-zA-Z\\-]", c + "");
    }

    /**
     * 解析歌词行。
     *
     * @param lyrics 歌词行。
     */
    private Lyric parseLyrics(final List<String> lyrics) {
        // Null or empty input gives null, as does input from which no sentence comes out.
        if (lyrics == null || lyrics.size() <= 0) {
            return null;
        }

        final Lyric mLyric = new Lyric();
        Collection<Sentence> mSentences = new ArrayList<Sentence>();
        int i = 0;
        int size;
        String lyricLine = null;
        boolean isTimeSentence = false;

        try {
            // 逐行处理
            for (i = 0, size = lyrics.size(); i < size; i++) {
                lyricLine = lyrics.get(i);

                if (lyricLine == null || lyricLine.length() == 0) {
                    // 跳过空行
                    continue;
                }

                // Lines that do not start with '[' are skipped entirely.
                if (!lyricLine.startsWith("[")) {
                    continue;
                }

                // 去掉行首的 ver、ti、ar 等标签
                isTimeSentence = true;

                // Strips leading metadata tags one after another; if such a tag has no ']' or ends
                // the line, the line holds no lyric and is skipped.
                do {
                    if (lyricLine.startsWith("[ver") || lyricLine.startsWith("[ti") || lyricLine.startsWith("[ar")
                            || lyricLine.startsWith("[al") || lyricLine.startsWith("[by") || lyricLine.startsWith("[t_time")
                            || lyricLine.startsWith("[offset")) {
                        int b = lyricLine.indexOf("]");
                        if (b == -1 || b == lyricLine.length() - 1) {
                            isTimeSentence = false;
                            break;
                        }
                        lyricLine = lyricLine.substring(b + 1);
                    } else {
                        break;
                    }
                } while (true);

                if (!isTimeSentence) {
                    continue;
                } else {
                    if (mIsLycx) {
                        // 精细歌词
                        Collection<Sentence> lycxList = processLyrics(lyricLine);
                        if (lycxList != null) {
                            mSentences.addAll(lycxList);
                        }
                    } else {
                        // processLyrics returns null when the line has no '[', which happens
                        // when only text remains after the leading tags are stripped.
                        Collection<Sentence> lrcList = processLyrics(lyricLine);
                        if (lrcList != null) {
                            mSentences.addAll(lrcList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSentences.size() == 0) {
            return null;
        }

        ArrayList<Sentence> s = new ArrayList<Sentence>();

        // Insertion sort by start: each sentence goes before the first one whose start is not
        // earlier. Starts 5000, 1000, 3000 end up as 1000, 3000, 5000, and sentences with equal
        // starts end up in reverse reading order.
        for (Sentence sentence : mSentences) {
            if (s.size() == 0) {
                s.add(sentence);
                continue;
            }

            int j = 0;

            while (s.get(j).getTimeStart() < sentence.getTimeStart()) {
                j++;
                if (j == s.size()) {
                    break;
                }
            }

            s.add(j, sentence);
        }

        // Indexes follow the sorted order.
        for (int j = 0; j < s.size(); j++) {
            Sentence item = s.get(j);
            item.setIndex(j);
            // The end time is set here from the timespan as it was at parse time. For plain lyrics
            // that span is 0 until the loop below, which sets their end time again.
            item.setTimeEnd(item.getTimeStart() + item.getTimespan());
        }

        // Stops before the last sentence, which has no successor. For plain lyrics each span
        // becomes the gap to the next start (starts 1000 and 3500 give 2500 ms), and the text is
        // then split into timed words. For lycx the loop only records the first start and exits,
        // keeping the spans from the tags.
        for (i = 0, size = s.size(); i < size - 1; i++) {
            final Sentence sentence = s.get(i);
            if (i == 0) {
                mLyric.setTimeStart(sentence.getTimeStart());
            }
            if (!mIsLycx) {
                // 如果是普通歌词，则使用紧邻的后语句的时间位置减去当前语句的时间位置作为显示时间片
                sentence.setTimespan((int) (s.get(i + 1).getTimeStart() - sentence.getTimeStart()));
                sentence.setTimeEnd(sentence.getTimeStart() + sentence.getTimespan());
                insertWordLyric(sentence.getContent(), sentence);
            } else {
                break;
            }

        }

        // 最后一句：普通歌词的显示时间固定为4000毫秒，精细歌词保持原时间片
        Sentence sentence = s.get(size - 1);
        sentence.setIndex(size - 1);
        if (!mIsLycx) {
            sentence.setTimespan(LAST_SENTENCE_TIMESPAN);
            sentence.setTimeEnd(sentence.getTimeStart() + sentence.getTimespan());
            insertWordLyric(sentence.getContent(), sentence);
        }
        // Total length is the last sentence's start plus its span; a plain lyric whose last line
        // starts at 60000 gets 64000.
        mLyric.setTotalTimespan((int) (sentence.getTimeStart() + sentence.getTimespan()));

        mLyric.setSentences(s);

        // 设置是否精细歌词
        mLyric.setIsLycx(mIsLycx);

        return mLyric;
    }

    /**
     * 解析时间字符串。格式是：01:01.10。
     *
     * @param lyricTime 时间串。
     */
    private long parseTime(final String lyricTime) {
        // For 01:01.10 this gives 1 minute, 1 second and a two-digit fraction scaled by 10, so (60
        // + 1) * 1000 + 100 = 61100 ms.
        int minutes = 0;
        int seconds = 0;
        int milseconds = 0;

        try {
            final int colonIndex = lyricTime.indexOf(":");
            // A tag without a colon counts as time 0.
            if (colonIndex == -1) {
                return 0;
            }

            minutes = Integer.parseInt(lyricTime.substring(0, colonIndex));

            final int dotIndex = lyricTime.indexOf(".");

            if (dotIndex != -1) {

                final String milsec = lyricTime.substring(dotIndex + 1);
                final int mslen = milsec.length();

                // One, two or three fraction digits are read as tenths, hundredths or
                // milliseconds; four or more count as 0.
                if (mslen == 0) {
                    milseconds = 0;
                } else if (mslen == 1) {
                    milseconds = Integer.parseInt(milsec.substring(0, 1)) * 100;
                } else if (mslen == 2) {
                    milseconds = Integer.parseInt(milsec.substring(0, 2)) * 10;
                } else if (mslen == 3) {
                    milseconds = Integer.parseInt(milsec.substring(0, 3));
                } else {
                    milseconds = 0;
                }
                seconds = Integer.parseInt(lyricTime.substring(colonIndex + 1, dotIndex));
            } else {
                milseconds = 0;
                seconds = Integer.parseInt(lyricTime.substring(colonIndex + 1));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            seconds = 0;
        }

        minutes = minutes * 60 + seconds;

        return minutes * 1000 + milseconds;
    }

    /**
     * 增加一行歌词进行处理
     *
     * @param captionLine 原歌词行。
     */
    private Collection<Sentence> processLyrics(final String captionLine) {
        // Returns null only when the line has no '['; otherwise a list, possibly empty, with one
        // sentence for each tag that parsed and has text.
        final int begin = captionLine.indexOf("[");
        final int end = captionLine.lastIndexOf("[");

        if (begin == -1) {
            return null;
        }

        ArrayList<Sentence> al = new ArrayList<Sentence>();

        try {
            if (begin == end) {
                // 只有一句话
                final int index = captionLine.indexOf("]");
                final Sentence sentence = insertLyrics(captionLine, begin + 1, index);
                if (sentence != null && !isEmpty(sentence.getContent())) {
                    al.add(sentence);
                }
            } else {
                // Visits every '[' up to the last one. Since insertLyrics skips neighbouring tags,
                // a line with several time tags yields one sentence per tag, all with the same
                // text.
                int index = begin;
                // 如果能识别为语句，则有可能添加到语句列表中
                while (index != -1 && index <= end) {
                    final int temp = captionLine.indexOf("]", index);
                    final Sentence sentence = insertLyrics(captionLine, index + 1, temp);
                    if (sentence != null && !isEmpty(sentence.getContent())) {
                        al.add(sentence);
                    }
                    index = captionLine.indexOf("[", index + 1);
                }
            }
        } catch (Exception e) {
            System.out.println("lyrics invalid, parse failed");
            e.printStackTrace();
        }
        return al;
    }

    /**
     * 解析歌词文件。
     *
     * @param file 歌词文件。
     */
    public Lyric paraLyricFile(File file) {
        // Any read or parse failure, including a null file, is logged and turned into null.
        Lyric lyric = null;
        try {
            lyric = readLyricsFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lyric;
    }

    /**
     * 解析普通歌词，非lycx。
     *
     * @param lyrics 歌词行。
     */
    public Lyric parseLyric(final String lyrics) {
        // Splits only on \n and leaves lycx mode as it is, so a fresh Parser reads the text as
        // plain timed lines.
        final List<String> tempLyrics = new ArrayList<String>();
        final String sentences[] = lyrics.split("\n");
        for (int i = 0; i < sentences.length; i++) {
            tempLyrics.add(sentences[i]);
        }
        final Lyric mLyric = parseLyrics(tempLyrics);
        System.out.println(mKey1 + "  -  " + mKey2);
        return mLyric;
    }

    /**
     * 读取歌词文件。
     *
     * @param localUrl 文件路径。
     * @throws Exception
     */
    public Lyric readLyricsFile(final String localUrl) throws Exception {
        // If the XML parser does not support this feature, the error is logged and parsing goes on
        // without that setting.
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 禁止 DOCTYPE，防止外部实体注入
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        final DocumentBuilder db = dbf.newDocumentBuilder();
        final Document document = db.parse(new FileInputStream(localUrl));
        final Element docElement = document.getDocumentElement();
        if (docElement == null) {
            return null;
        }
        // Only the first Lyric_1 element is read; a document without one gives null.
        final NodeList nl = docElement.getElementsByTagName("Lyric_1");
        if (nl.getLength() > 0) {
            final Node node = nl.item(0);
            final NamedNodeMap attr = node.getAttributes();
            final String content = CommonUtils.getNodeAttribute(attr, "LyricContent");
            // 这里分出来的每行前没有[，所以分出来后把[添加回去。
            final List<String> lyrics = new ArrayList<String>();
            // Lines in the attribute are separated by a space before '['. Splitting on that drops
            // the '[' from every piece but the first, so it is put back.
            final String sentences[] = content.split(" \\[");
            for (int i = 0; i < sentences.length; i++) {
                String line = sentences[i];
                if (i > 0) {
                    line = "[" + line;
                }
                lyrics.add(line);
            }
            // Lycx mode is switched on before parsing and stays on for this instance.
            mIsLycx = true;
            return parseLyrics(lyrics);
        }
        return null;
    }
}
