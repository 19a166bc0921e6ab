/*
 * Holds chart data as parallel arrays: category labels, series labels, and a value grid indexed as
 * [series][category], plus optional second- and third-level category arrays. Read accessors return
 * "" or null for indices past the end instead of throwing, and each value is converted to a Number
 * as it is read. dealDiscard removes categories or series that have no values and applies top-N
 * limits through inherited helpers. dealPresent rebuilds the inherited presented-label lists, and
 * dealHugeData averages 1000 or more categories into buckets. All three rebuild the arrays in
 * place, so later reads see the reduced or relabelled data.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.NormalData;
import com.fr.base.present.Present;
import com.fr.data.util.function.AverageFunction;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图表使用的普通报表数据计算类
 * 这里对理论的数据模型包装了一层
 */
public class NormalChartData extends TopChartData implements NormalData {

    public static final String XML_TAG = "ReportChartData";

    // 分类名称向量
    private Object[] category_array = null;
    // 序列名称向量
    private Object[] series_array = null;
    // 序列值二维数组
    private Object[][] series_value_2D = null;
    //老的放二级分类名和三级分类名,也就是第三维,第四维
    private Object[] secondCates = null;
    /**
     * Like secondCates, this array is changed in place by dealPresent, which overwrites each
     * element with its presented text.
     */
    private Object[] thirdCates = null;


    public NormalChartData() {
    }

    public NormalChartData(Object category_array[], Object series_array[], Object series_value_2D[][]) {
        // The setters store the given array references without copying them, so later changes made
        // by the caller show through in this object.
        initsData(category_array, series_array, series_value_2D);
    }

    public void initsData(Object[] category_array, Object[] series_array, Object[][] series_value_2D) {
        setCategory_array(category_array);
        setSeries_array(series_array);
        setSeries_value_2D(series_value_2D);
    }

    /**
     * 分类列表原始标签
     *
     * @param labelIndex 第labelIndex类值
     * @return 对应的原始名前
     */
    public Object getCategoryOriginalLabel(int labelIndex) {
        // An index past the end returns an empty string instead of throwing.
        if (getCategory_array() != null && getCategory_array().length > labelIndex) {
            return getCategory_array()[labelIndex];
        }
        return "";
    }

    public int getCategoryLabelCount() {
        return getCategory_array() == null ? 0 : getCategory_array().length;
    }

    public int getSeriesCount() {
        return getSeries_array() == null ? 0 : getSeries_array().length;
    }

    /**
     * 序列列表呈现标签, 没有呈现时返回原始标签
     *
     * @param index 第index系列值
     * @return 对应的系列名
     */
    public Object getSeriesPresentLabel(int index) {
        // Presented text wins when dealPresent has filled the list; otherwise, or when the index
        // is out of range, the raw series label is returned.
        if (seriesPresentList != null && index < seriesPresentList.size() && index >= 0) {
            return seriesPresentList.get(index);
        }
        return getSeriesOriginalLabel(index);
    }

    /**
     * 序列列表原始标签
     *
     * @param index 第index系列值
     * @return 对应的系列名
     */
    public Object getSeriesOriginalLabel(int index) {
        if (getSeries_array() != null && getSeries_array().length > index && index >= 0) {
            return getSeries_array()[index];
        }
        return "";
    }

    public Number getValueAt(int seriesIndex, int categoryIndex) {
        // Argument order is series first, then category, matching the layout of the grid.
        return getDataValue(seriesIndex, categoryIndex);
    }

    /**
     * 设置分类名组
     *
     * @param cat_array 存在分类名的数组
     */
    public void setCategory_array(Object[] cat_array) {
        this.category_array = cat_array;
    }

    /**
     * 获取分类名组
     *
     * @return 存放分类名的数组
     */
    public Object[] getCategory_array() {
        return category_array;
    }

    /**
     * 设置二级分类名组(老的第三维)
     *
     * @param cates 存在分类名的数组
     */
    public void setSecondCates(Object[] cates) {
        this.secondCates = cates;
    }

    /**
     * 获取二级分类名组(老的第三维)
     *
     * @return 存放分类名的数组
     */
    public Object[] getSecondCates() {
        return secondCates;
    }

    /**
     * 设置三级分类名组(老的第四维)
     *
     * @param cates 存在分类名的数组
     */
    public void setThirdCates(Object[] cates) {
        this.thirdCates = cates;
    }

    /**
     * 获取三级分类名组(老的第四维)
     *
     * @return 存放分类名的数组
     */
    public Object[] getThirdCates() {
        return thirdCates;
    }

    /**
     * 设置系列名数组
     *
     * @param arr 系列名
     */
    public void setSeries_array(Object[] arr) {
        this.series_array = arr;
    }

    /**
     * 获取系列名组
     *
     * @return 系列名
     */
    public Object[] getSeries_array() {
        return series_array;
    }

    /**
     * 设置系列二维数组值组
     *
     * @param obj 系列值
     */
    public void setSeries_value_2D(Object[][] obj) {
        this.series_value_2D = obj;
    }

    /**
     * 获取系列二维数组值组
     *
     * @return 系列值
     */
    public Object[][] getSeries_value_2D() {
        return this.series_value_2D;
    }

    /**
     * 第seriesIndex系列值的第labelIndex个数的值
     *
     * @param seriesIndex 系列号
     * @param labelIndex  位置号
     * @return Tab Result 中取出的值
     */
    public Number getDataValue(int seriesIndex, int labelIndex) {
        return dealDataObject2Number(getDataObject(seriesIndex, labelIndex));
    }

    //获取Obj
    private Object getDataObject(int seriesIndex, int labelIndex) {
        Object result = null;
        // A null grid or an out-of-range series index gives null; for the category index only the
        // upper end is checked.
        if (getSeries_value_2D() == null || getSeries_value_2D().length <= seriesIndex || seriesIndex < 0) {
            return null;
        }

        Object value_1D[] = getSeries_value_2D()[seriesIndex];
        if (value_1D.length <= labelIndex) {
            return null;
        }
        result = value_1D[labelIndex];
        return result;
    }

    //将表格数据转换为数值
    private Number dealDataObject2Number(Object result) {
        // Numbers pass through unless infinite, so Double.POSITIVE_INFINITY becomes null and is
        // treated as missing. Anything else goes through objectToNumber and then a plain parse of
        // its text, and text that cannot be parsed gives null.
        if (result instanceof Number) {
            Number num = (Number) result;
            Double tmpDouble = new Double(num.doubleValue());
            if (tmpDouble.isInfinite()) {
                return null;
            }
            return num;
        } else if (result == null) {
            return null;
        } else {
            Number number = Utils.objectToNumber(result, true);
            if (number != null) {
                return number;
            } else {
                try {
                    return Double.valueOf(Utils.objectToString(result));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
    }


    /**
     * 设置其他
     *
     * @param topCate              多少个分类名
     * @param topSeries            多少个系列名
     * @param isDiscardOtherCate   是否舍弃其他类别
     * @param isDiscardOtherSeries 是否舍弃其他系列
     * @param isDiscardNullCate    是否舍弃空类别
     * @param isDiscardNullSeries  是否舍弃空系列
     */
    public void dealDiscard(int topCate, int topSeries, boolean isDiscardOtherCate,
                            boolean isDiscardOtherSeries, boolean isDiscardNullCate, boolean isDiscardNullSeries) {
        // With no null removal and both top limits at -1, the data is left exactly as it is.
        if ((!isDiscardNullCate) && (!isDiscardNullSeries) && topCate == -1 && topSeries == -1) {
            return;
        }
        // Arrays.asList gives a fixed-size view, so the labels are copied into new ArrayLists that
        // can have elements removed.
        List cateNameList = new ArrayList(Arrays.asList(this.category_array));
        List seriesNameList = new ArrayList(Arrays.asList(this.series_array));
        List value2DList = new ArrayList();

        // Flags start true and are ANDed with each cell's emptiness, so a flag stays true only if
        // every cell in that category or series is non-numeric; for example, series values [null,
        // 3] clear the flag for that series because 3 is numeric.
        boolean[] nullCate = new boolean[cateNameList.size()];
        Arrays.fill(nullCate, true);
        boolean[] nullSeries = new boolean[seriesNameList.size()];
        Arrays.fill(nullSeries, true);

        for (int i = 0; i < series_value_2D.length; i++) {
            List currentList = new ArrayList();
            value2DList.add(currentList);
            for (int j = 0; j < series_value_2D[i].length; j++) {
                currentList.add(series_value_2D[i][j]);
                boolean isNull = false;
                if (Utils.objectToNumber(series_value_2D[i][j], true) == null) {
                    isNull = true;
                }
                // Bounds checks allow for a grid that has more rows or columns than there are
                // labels.
                if (i < nullSeries.length) {
                    nullSeries[i] = nullSeries[i] && isNull;
                }
                if (j < nullCate.length) {
                    nullCate[j] = nullCate[j] && isNull;
                }
            }
        }
        //空值类别或空值系列直接删除
        removeNullCateAndNullSeries(isDiscardNullCate, isDiscardNullSeries, nullCate, nullSeries, value2DList, seriesNameList, cateNameList);
        // Called after null removal, so these inherited helpers receive the already-pruned grid
        // and label lists.
        dealDiscardOther2DValue(topCate, topSeries, isDiscardOtherCate, isDiscardOtherSeries, value2DList);
        dealDiscardOtherList(topSeries, isDiscardOtherSeries, seriesNameList, true);
        dealDiscardOtherList(topCate, isDiscardOtherCate, cateNameList, true);

        for (int i = 0; i < value2DList.size(); i++) {
            // Each row list is removed and put back as an array at the same index, which keeps the
            // rows in order.
            List currentList = (List) value2DList.remove(i);
            value2DList.add(i, currentList.toArray());
        }
        // All three arrays are replaced; secondCates and thirdCates are not touched by this
        // method.
        this.category_array = cateNameList.toArray();
        this.series_array = seriesNameList.toArray();
        this.series_value_2D = (Object[][]) value2DList.toArray(new Object[value2DList.size()][]);
    }

    private void removeNullCateAndNullSeries(boolean isDiscardNullCate,
                                             boolean isDiscardNullSeries, boolean[] nullCate, boolean[] nullSeries,
                                             List value2DList, List seriesNameList, List cateNameList) {
        //删除空系列,系列名,值都删除
        if (isDiscardNullSeries) {
            // Removing from the end backwards keeps the indices of entries not yet visited valid;
            // going forward, removing index 1 would move the old index 3 to index 2.
            for (int i = nullSeries.length - 1; i >= 0; i--) {
                if (nullSeries[i]) {
                    seriesNameList.remove(i);
                    value2DList.remove(i);
                }
            }
        }
        //删除空类别，因为类别没有值，直接删除即可
        if (isDiscardNullCate) {
            for (int i = nullCate.length - 1; i >= 0; i--) {
                if (nullCate[i]) {
                    cateNameList.remove(i);
                    // Column i is dropped from every remaining series row, so each row stays
                    // aligned with cateNameList.
                    for (int j = 0; j < value2DList.size(); j++) {
                        List currentList = (List) value2DList.get(j);
                        currentList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 处理呈现内容
     *
     * @param categoryPresent 类别呈现
     * @param seriesPresent   系列呈现
     * @param calculator      计算器
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent,
                            Calculator calculator) {
        if (categoryPresent != null) {
            // The presented lists are cleared and rebuilt with one entry per label in order, so
            // presented index i matches raw index i. The second- and third-level arrays are
            // overwritten in place, and their raw values are lost.
            clearCate();
            for (int i = 0; i < getCategoryLabelCount(); i++) {
                addCategoryPresent(Utils.objectToString(categoryPresent.present(getCategoryOriginalLabel(i), calculator)));
            }
            if (secondCates != null) {
                for (int i = 0; i < secondCates.length; i++) {
                    secondCates[i] = Utils.objectToString(categoryPresent.present(secondCates[i], calculator));
                }
            }
            if (thirdCates != null) {
                for (int i = 0; i < thirdCates.length; i++) {
                    thirdCates[i] = Utils.objectToString(categoryPresent.present(thirdCates[i], calculator));
                }
            }
        }
        if (seriesPresent != null) {
            clearSeries();
            for (int i = 0; i < getSeriesCount(); i++) {
                addSeriesPresent(Utils.objectToString(seriesPresent.present(getSeriesOriginalLabel(i), calculator)));
            }
        }
    }

    /**
     * 处理大数据量
     */
    public void dealHugeData() {
        // Under 1000 categories nothing changes. The bucket size is the category count divided by
        // 1000, rounded up: 2500 categories give a size of ceil(2.5) = 3, and so 833 full buckets
        // plus a final bucket of one, 834 points in all.
        if (category_array.length < 1000) {
            return;
        }
        int length = (int) Math.ceil((double) category_array.length / 1000);
        AverageFunction ave = new AverageFunction();
        List cateNameList = new ArrayList();
        List value2DList = new ArrayList();

        for (int i = 0; i < series_array.length; i++) {
            List currentList = new ArrayList();
            value2DList.add(currentList);
            ave.reset();
            boolean isNull = false;
            for (int j = 0; j < category_array.length; j++) {
                // Every cell goes into the running average, but a single null or empty cell makes
                // the result for its whole bucket null.
                ave.addData(series_value_2D[i][j]);
                if (StableUtils.isNull(series_value_2D[i][j])
                        || StringUtils.isEmpty(Utils.objectToString(series_value_2D[i][j]))) {
                    isNull = true;
                }
                // A bucket closes after every length categories, or at the last category even when
                // that bucket is shorter.
                if (j == category_array.length - 1 || (j + 1) % length == 0) {
                    if (isNull) {
                        currentList.add(null);
                    } else {
                        currentList.add(ave.getResult());
                    }
                    // 每组统计完后重新开始计算平均值
                    ave.reset();
                    isNull = false;
                }
            }
        }

        for (int j = 0; j < category_array.length; j++) {
            if (j == category_array.length - 1 || (j + 1) % length == 0) {
                // Each bucket is labelled with the last category it covers, so the label count
                // equals the number of buckets.
                cateNameList.add(category_array[j]);
            }
        }

        for (int i = 0; i < value2DList.size(); i++) {
            List currentList = (List) value2DList.remove(i);
            value2DList.add(i, currentList.toArray());
        }
        // series_array is kept as it is, because bucketing reduces only the number of categories.
        this.category_array = cateNameList.toArray();
        this.series_value_2D = (Object[][]) value2DList.toArray(new Object[value2DList.size()][]);
    }
}
