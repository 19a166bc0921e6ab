/*
 * Holds a cell's optional attribute values in an array indexed by each key's idx, with a count of
 * non-null entries kept in step by put and remove. Storing null through put removes the value. The
 * lightClone variants copy a fixed subset of template keys into a new instance under the matching
 * keys of another attribute family, sharing the values themselves. When nothing is copied they
 * return the shared empty instance. clone copies the array and clones each value that is
 * FCloneable but not Sharable.
 */
package com.fr.report.cell.cellattr.core.attribute;

import com.fr.base.present.Sharable;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;

import java.io.InvalidObjectException;
import java.io.Serializable;

/**
 * 可选择属性的实体，按属性索引存放单元格的可选属性值
 */
public class OptionalAttribute implements Serializable, Cloneable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -4670506674032047134L;
    /**
     * 空属性实体,由于值是固定的多线程下也不会有问题
     */
    public static OptionalAttribute EMPTY_ATTR = new OptionalAttribute() {
        private static final long serialVersionUID = 4811251772990761188L;

        public int size() {
            return 0;
        }

        public Object get(CellElementAttribute key) {
            return null;
        }

        // Throws so the shared empty instance can never gain values; lightClone returns it when no
        // value is copied, so callers of those methods must not put into their result.
        public OptionalAttribute put(CellElementAttribute key, Object val) {
            throw new UnsupportedOperationException();
        }

        public OptionalAttribute remove(CellElementAttribute key) {
            return this;
        }

        // Deserialization resolves to the shared static instance instead of a new empty object.
        private Object readResolve() throws InvalidObjectException {
            return EMPTY_ATTR;
        }

        public Object clone() throws CloneNotSupportedException {
            return EMPTY_ATTR;
        }
    };
    //相关属性条索引信息
    protected static final CellElementAttribute[] pageFrom = {
            TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
            TemplateCellElementAttribute.CELLGUIATTR,
            TemplateCellElementAttribute.PAGE};
    /**
     * Paired by position with pageFrom: lightClone reads from[i] and stores under to[i], so both
     * arrays must keep the same length and order.
     */
    protected static final CellElementAttribute[] pageTo = {
            PageCellElementAttribute.NAMEHYPERLINKGROUP,
            PageCellElementAttribute.CELLGUIATTR,
            PageCellElementAttribute.PAGE};
    //相关属性条索引信息
    protected static final CellElementAttribute[] formFrom = {
            TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
            TemplateCellElementAttribute.WIDGET,
            TemplateCellElementAttribute.CELLGUIATTR,
            TemplateCellElementAttribute.PAGE};
    /**
     * Same positional pairing with formFrom; formFrom and formTo each hold four entries.
     */
    protected static final CellElementAttribute[] formTo = {
            FormCellElementAttribute.NAMEHYPERLINKGROUP,
            FormCellElementAttribute.WIDGET,
            FormCellElementAttribute.CELLGUIATTR,
            FormCellElementAttribute.PAGE};
    //相关属性条索引信息
    protected static final CellElementAttribute[] analyFrom = {
            TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
            TemplateCellElementAttribute.WIDGET,
            TemplateCellElementAttribute.HIGHLIGHTGROUP,
            TemplateCellElementAttribute.PRESENT,
            TemplateCellElementAttribute.CELLGUIATTR,
            TemplateCellElementAttribute.PAGE};
    /**
     * Same positional pairing with analyFrom; analyFrom and analyTo each hold six entries.
     */
    protected static final CellElementAttribute[] analyTo = {
            AnalyCellElementAttribute.NAMEHYPERLINKGROUP,
            AnalyCellElementAttribute.WIDGET,
            AnalyCellElementAttribute.HIGHLIGHTGROUP,
            AnalyCellElementAttribute.PRESENT,
            AnalyCellElementAttribute.CELLGUIATTR,
            AnalyCellElementAttribute.PAGE};
    //相关属性条索引信息
    protected static final CellElementAttribute[] writeFrom = {
            TemplateCellElementAttribute.CELLINSERTPOLICYATTR,
            TemplateCellElementAttribute.NAMEHYPERLINKGROUP,
            TemplateCellElementAttribute.WIDGET,
            TemplateCellElementAttribute.HIGHLIGHTGROUP,
            TemplateCellElementAttribute.PRESENT,
            TemplateCellElementAttribute.CELLGUIATTR,
            TemplateCellElementAttribute.PAGE};
    /**
     * Same positional pairing with writeFrom; writeFrom and writeTo each hold seven entries.
     */
    protected static final CellElementAttribute[] writeTo = {
            WriteCellElementAttribute.CELLINSERTPOLICYATTR,
            WriteCellElementAttribute.NAMEHYPERLINKGROUP,
            WriteCellElementAttribute.WIDGET,
            WriteCellElementAttribute.HIGHLIGHTGROUP,
            WriteCellElementAttribute.PRESENT,
            WriteCellElementAttribute.CELLGUIATTR,
            WriteCellElementAttribute.PAGE};
    /**
     * Slot i holds the value for the key whose idx is i; the array length is capacity, not the
     * number of stored values.
     */
    protected Object[] valArray = null;
    /**
     * Number of non-null slots, maintained by put and remove.
     */
    protected int size = 0;

    public int size() {
        return size;
    }

    public OptionalAttribute() {
        valArray = new Object[0];
    }

    protected OptionalAttribute(int size) {
        valArray = new Object[size];
        this.size = size;
    }

    /**
     * 根据索引取值
     *
     * @param key 索引
     * @return 返回值,如果不存在返回null
     */
    public Object get(CellElementAttribute key) {
        int idx = key.idx;
        // Keys whose idx is past the array end read as absent, so an instance built with the
        // no-argument constructor answers null for every key without growing.
        return valArray.length > idx ? valArray[idx] : null;
    }

    /**
     * 设置值
     *
     * @param key 索引
     * @param val 值
     * @return 返回自身
     */
    public OptionalAttribute put(CellElementAttribute key, Object val) {
        // Null is never stored; it turns into a removal.
        if (val != null) {
            Object obj = this.get(key);
            // Replacing an existing value keeps size unchanged. A new value grows the array to
            // idx+1; for example, on an empty array a key with idx 3 gives length 4 and size 1.
            if (obj != null) {
                valArray[key.idx] = val;
            } else {
                this.ensureCapacity(key.idx + 1);
                valArray[key.idx] = val;
                size++;
            }
        } else {
            remove(key);
        }
        return this;
    }

    /**
     * 根据索引删除值
     *
     * @param key 待删除的索引
     * @return 返回自身
     */
    public OptionalAttribute remove(CellElementAttribute key) {
        // Removing an absent key changes nothing, so repeated removals do not lower size.
        Object obj = get(key);
        if (obj != null) {
            valArray[key.idx] = null;
            size--;
        }
        return this;
    }

    /**
     * 容量不足时增加
     *
     * @param min 所需的最小容量
     */
    private void ensureCapacity(int min) {
        // Grows to exactly min with no headroom: length 2 and min 5 gives a new length-5 array
        // with slots 0 and 1 copied.
        if (this.valArray.length < min) {
            Object[] oldVal = this.valArray;
            this.valArray = new Object[min];
            System.arraycopy(oldVal, 0, this.valArray, 0, oldVal.length);
        }
    }

    /**
     * 浅克隆,生成页面需要的值
     *
     * @return 克隆的实体
     */
    public OptionalAttribute lightClone4Page() {
        return this.lightClone(pageFrom, pageTo);
    }

    /**
     * 浅克隆,生成表单需要的值
     *
     * @return 克隆的实体
     */
    public OptionalAttribute lightClone4Form() {
        return this.lightClone(formFrom, formTo);
    }

    /**
     * 浅克隆,生成分析页需要的值
     *
     * @return 克隆的实体
     */
    public OptionalAttribute lightClone4Analy() {
        return this.lightClone(analyFrom, analyTo);
    }

    /**
     * 浅克隆,生成填报需要的值
     *
     * @return 克隆的实体
     */
    public OptionalAttribute lightClone4Write() {
        return this.lightClone(writeFrom, writeTo);
    }

    /**
     * The result instance is created lazily on the first non-null source value. If only
     * CELLGUIATTR is set, lightClone4Page returns a new instance holding that value under
     * PageCellElementAttribute.CELLGUIATTR with size 1.
     */
    protected OptionalAttribute lightClone(CellElementAttribute[] from, CellElementAttribute[] to) {
        OptionalAttribute em = null;
        for (int i = 0; i < from.length; i++) {
            Object value;
            if ((value = this.get(from[i])) != null) {
                if (em == null) {
                    em = new OptionalAttribute();
                }
                em.put(to[i], value);
            }
        }
        return em != null ? em : EMPTY_ATTR;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields, so the copy would share valArray; copyValArrayTo replaces
        // it with its own array.
        OptionalAttribute em = (OptionalAttribute) super.clone();
        this.copyValArrayTo(em);
        return em;
    }

    /**
     * Builds an array of the same length and recounts size from the slots that end up non-null.
     */
    protected void copyValArrayTo(OptionalAttribute em) {
        em.valArray = new Object[this.valArray.length];
        em.size = 0;
        for (int i = 0; i < this.valArray.length; i++) {
            Object attr = this.valArray[i];
            //be Sharable and Cloneable,just copy reference
            if (!(attr instanceof Sharable) && attr instanceof FCloneable) {
                try {
                    em.valArray[i] = ((FCloneable) this.valArray[i]).clone();
                } catch (CloneNotSupportedException e) {
                }
            } else {
                em.valArray[i] = this.valArray[i];
            }
            if (em.valArray[i] != null) {
                em.size++;
            }
        }
    }


    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equal when both size and the value arrays match under ComparatorUtils.equals.
        return (o instanceof OptionalAttribute) &&
                size == (((OptionalAttribute) o).size) &&
                ComparatorUtils.equals(valArray, ((OptionalAttribute) o).valArray);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
