/*
 * Checks JsonUtils2's list round trip through a JSONArray, and shows that it answers null rather
 * than throwing on text that is not JSON or on null. Also checks that StreamUtil.readString
 * decodes bytes as UTF-8 and returns null for a null stream.
 */
package com.melnodex.oldboy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreJsonUtils2Test {

    /**
     * A plain bean with getters and setters, so JsonUtils2 can write and read both fields.
     */
    public static class Item {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void aListGoesToJsonAndBack() {
        Item a = new Item();
        a.setId(7);
        a.setName("七");
        // Writes one Item into an array of length 1, then parses that array's text back into a new
        // Item with the same values.
        JSONArray array = JsonUtils2.toJsonArray(Arrays.asList(a));
        assertEquals(1, array.length());
        List<Item> back = JsonUtils2.parseList(array.toString(), Item.class);
        assertEquals(7, back.get(0).getId());
        assertEquals("七", back.get(0).getName());
    }

    @Test
    public void badTextGivesNull() {
        // Text that is not JSON comes back as null rather than as an exception or an empty list.
        assertNull(JsonUtils2.parseList("not json", Item.class));
        assertNull(JsonUtils2.fromJson(null, Item.class));
    }

    @Test
    public void aStreamIsReadAsUtf8Text() throws Exception {
        // The character 戏 takes three bytes in UTF-8, so it survives only if the stream is decoded
        // as UTF-8.
        assertEquals("{\"a\":\"戏\"}", StreamUtil.readString(new ByteArrayInputStream("{\"a\":\"戏\"}".getBytes("UTF-8"))));
        assertNull(StreamUtil.readString(null));
    }
}
