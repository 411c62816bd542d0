/*
 * Checks the layer pipeline and its cache. Layer XML is read through LMLayerLoader and
 * LMXmlLayerParser into LMLayerInfo objects in document order. A malformed params entry makes the
 * whole parse return null. CacheFIFO keeps an entry that was read since insertion when a new one
 * overflows it.
 */
package com.alibaba.layermanager.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.layermanager.bean.LMLayerInfo;
import com.alibaba.layermanager.cache.fifo.CacheFIFO;
import com.alibaba.layermanager.load.LMLayerLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LMXmlLayerParserTest {
    /**
     * Two layers: the first has priority 3 and one params entry, the second has no params element.
     */
    private static final String XML = "<layers>"
            + "<layer><layerid>dlna</layerid><classname>a.b.DlnaPlugin</classname><priority>3</priority>"
            + "<params><entry key=\"mode\">full</entry></params></layer>"
            + "<layer><layerid>quality</layerid><classname>a.b.QualityPlugin</classname><priority>1</priority></layer>"
            + "</layers>";

    private List<LMLayerInfo> parse(String xml) {
        LMLayerLoader loader = new LMLayerLoader();
        // The input is ASCII only, so the platform charset used by getBytes does not affect the
        // result.
        loader.load(new ByteArrayInputStream(xml.getBytes()));
        return new LMXmlLayerParser().load(loader.getDataSource()).getParsedPlugins();
    }

    @Test
    public void layersAreReadWithTheirParams() {
        List<LMLayerInfo> layers = parse(XML);
        // Layers come back in document order, not sorted by priority: priority 3 comes before
        // priority 1.
        assertEquals(2, layers.size());
        assertEquals("dlna", layers.get(0).getPluginId());
        assertEquals("a.b.DlnaPlugin", layers.get(0).getViewClass());
        assertEquals(3, layers.get(0).getPriority());
        assertEquals("full", layers.get(0).getParams().get("mode"));
        // A layer without a params element keeps a null map.
        assertNull(layers.get(1).getParams());
    }

    @Test
    public void anEntryWithoutAKeyAbandonsTheParse() {
        // An entry element without a key attribute yields null for the whole list, not a list
        // missing that layer.
        assertNull(parse("<layers><layer><layerid>x</layerid><params><entry>v</entry></params></layer></layers>"));
    }

    @Test
    public void theFifoCacheGivesARecentlyReadEntryASecondChance() {
        // Capacity 2, so adding c must evict either a or b.
        CacheFIFO cache = new CacheFIFO(2);
        cache.addElement("a", 1);
        cache.addElement("b", 2);
        // Reading a marks it, so at the next overflow a is passed over and b, the oldest unmarked
        // entry, is evicted.
        cache.getElement("a");
        cache.addElement("c", 3);
        assertEquals(1, cache.getElement("a"));
        assertNull(cache.getElement("b"));
        assertEquals(3, cache.getElement("c"));
    }
}
