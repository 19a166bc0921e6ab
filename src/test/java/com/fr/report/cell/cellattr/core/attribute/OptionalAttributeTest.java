/*
 * Checks OptionalAttribute, a map-like holder of cell attributes keyed by slot constants.
 * lightClone4Page maps template slots to page slots, keeps the same objects, and drops what has no
 * page slot. An empty holder cloned for writing is the shared EMPTY_ATTR, which refuses changes.
 * clone copies cloneable values, and putting null removes a slot.
 */
package com.fr.report.cell.cellattr.core.attribute;

import com.fr.report.cell.cellattr.CellGUIAttr;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class OptionalAttributeTest {

    @Test
    public void pageCloneMovesTemplateSlotsToPageSlots() {
        CellGUIAttr gui = new CellGUIAttr();
        OptionalAttribute template = new OptionalAttribute()
                .put(TemplateCellElementAttribute.CELLGUIATTR, gui)
                .put(TemplateCellElementAttribute.PRESENT, "present");
        // The same CellGUIAttr object moves to the page slot without being copied.
        OptionalAttribute page = template.lightClone4Page();
        assertSame(gui, page.get(PageCellElementAttribute.CELLGUIATTR));
        assertNull(page.get(PageCellElementAttribute.NAMEHYPERLINKGROUP));
        // An empty holder gives the shared constant rather than a new object.
        assertSame(OptionalAttribute.EMPTY_ATTR, new OptionalAttribute().lightClone4Write());
    }

    @Test
    public void putNullRemovesAndCloneCopiesCloneableValues() throws Exception {
        OptionalAttribute attr = new OptionalAttribute().put(TemplateCellElementAttribute.CELLGUIATTR, new CellGUIAttr());
        OptionalAttribute copy = (OptionalAttribute) attr.clone();
        // clone copies the CellGUIAttr value, so the two holders hold different objects.
        assertNotSame(attr.get(TemplateCellElementAttribute.CELLGUIATTR), copy.get(TemplateCellElementAttribute.CELLGUIATTR));
        // Putting null removes the entry and leaves size 0, while the copy keeps its own value.
        attr.put(TemplateCellElementAttribute.CELLGUIATTR, null);
        assertEquals(0, attr.size());
        assertEquals(CellGUIAttr.class, copy.get(TemplateCellElementAttribute.CELLGUIATTR).getClass());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void sharedEmptyAttributeRefusesPut() {
        OptionalAttribute.EMPTY_ATTR.put(TemplateCellElementAttribute.PAGE, "x");
    }
}
