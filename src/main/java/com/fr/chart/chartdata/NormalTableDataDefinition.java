/*
 * Abstract base for table-data chart definitions that name a category column and optional extra
 * category columns. initAllCateLabels looks up each named column in a DataModel, stores its index
 * in the transient fields and builds categoryLabels as the first-level labels repeated once per
 * combination of the other levels. getCategoryIndex then maps a row to a column position through
 * those fields, so initAllCateLabels must run first on the same DataModel. The category name and
 * extra level names round-trip through the "CategoryName" and "TableMoreCate" XML tags.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class NormalTableDataDefinition extends TableDataDefinition {
	private static final long serialVersionUID = -1211079023903447407L;

	/**
	 * Column indexes set by initAllCateLabels, -1 when a name is not a column; secondCol and
	 * thirdCol stay 0 when their level is absent.
	 */
	protected transient int firstLabelCol;

	protected transient int secondCol;
	protected transient int thirdCol;
	protected transient Object[] categoryLabels;
	protected transient Object[] secondLabels;
	protected transient Object[] thirdLabels;

	private String categoryName;
	private ArrayList moreCateLabels = new ArrayList();

	/**
	 * A name that matches a column adds that column's distinct values; otherwise the name itself
	 * becomes the single label, and -1 is returned.
	 */
	protected int add2ColumnListWithName(DataModel resultSet, List list,
										 String colName) throws TableDataException {
		int categoryIndex = DataCoreUtils.getColumnIndexByName(resultSet,
				colName);
		if (categoryIndex != -1) {
			list.addAll(Arrays.asList(BaseUtils.getDistinctValues(resultSet,
					categoryIndex)));
		} else {
			list.add(colName);
		}
		return categoryIndex;
	}

	protected void initAllCateLabels(DataModel resultSet)
			throws TableDataException {

		List categoryList = new ArrayList();
		firstLabelCol = add2ColumnListWithName(resultSet, categoryList,
				getCategoryName());
		Object[] firstCate = categoryList.toArray();

		List secondList = new ArrayList();
		if(getMoreCateWithIndex(0) != null){
			secondCol = add2ColumnListWithName(resultSet, secondList, Utils.objectToString(getMoreCateWithIndex(0)));
		}
		secondLabels = secondList.toArray(new Object[secondList.size()]);

		List thirdList = new ArrayList();
		if(getMoreCateWithIndex(1) != null){
			thirdCol = add2ColumnListWithName(resultSet, thirdList, Utils.objectToString(getMoreCateWithIndex(1)));
		}
		thirdLabels = thirdList.toArray(new Object[thirdList.size()]);

		int firstSize = firstCate.length;
		// secondLabels and thirdLabels are never null here, so an empty level leaves the product
		// unchanged; for example 3 first labels and 2 second labels give 6 labels
		// f0,f1,f2,f0,f1,f2.
		int secondSize = secondLabels != null ? secondLabels.length : 1;
		if (secondSize > 0){
			firstSize *= secondSize;
		}
		int thirdSize = thirdLabels != null ? thirdLabels.length : 1;
		if (thirdSize > 0){
			firstSize *= thirdSize;
		}
		categoryLabels = new Object[firstSize];

		for (int i = 0; i < firstSize; i++){
			categoryLabels[i] = firstCate[i%(firstCate.length)];
		}

	}

	protected int getCategoryIndex(DataModel resultSet, int rowIndex) throws TableDataException {

		Object categoryOb = resultSet.getValueAt(rowIndex, firstLabelCol);
		int firstIndex = check4IndexInObjects(categoryOb, categoryLabels);
		Object secondOb = resultSet.getValueAt(rowIndex, secondCol);
		int secondIndex = check4IndexInObjects(secondOb, secondLabels);
		Object thirdOb = resultSet.getValueAt(rowIndex, thirdCol);
		int thirdIndex = check4IndexInObjects(thirdOb, thirdLabels);

		// firstCount is the full product of the level sizes, because categoryLabels already holds
		// the repeated labels.
		int firstCount = categoryLabels == null ? 1 : categoryLabels.length;
		int secondCount = secondLabels == null ? 1 : secondLabels.length;
		int thirdCount = thirdLabels == null ? 1 : thirdLabels.length;

		if (thirdCount > 0 && secondCount > 0){
			// With 3 first, 2 second and 2 third labels, firstCount is 12 and the index is f + 3s
			// + 6t; an empty third level makes thirdCount 0 and falls to the next branch, f + 3s.
			return firstIndex + secondIndex*firstCount/(thirdCount*secondCount) + thirdIndex*firstCount/thirdCount;
		} else if (secondCount > 0){
			return firstIndex + secondIndex*firstCount/secondCount;
		} else {
			return firstIndex;
		}
	}

	/**
	 * Returns 0 when nothing matches, so an unknown value shares slot 0 with a real match at 0.
	 */
	private int check4IndexInObjects(Object comob, Object[] coms){

		for (int i = 0; i < coms.length; i++){
			if(ComparatorUtils.equals(comob, coms[i])){
				return i;
			}
		}
		return 0;
	}

	/**
	 * Label lists are built for each level up to cateIndex and the one at cateIndex is returned;
	 * an index out of range gives an empty array.
	 */
	protected Object[] getMoreLabelWithIndex(DataModel resultSet, int cateIndex) throws TableDataException {
		int size = getMoreCateSize();
		for (int i = 0; i < size; i++) {
			ArrayList moreLabels = new ArrayList();
			add2ColumnListWithName(resultSet, moreLabels, Utils.objectToString(getMoreCateWithIndex(i)));
			if (i == cateIndex){
				return moreLabels.toArray(new Object[moreLabels.size()]);
			}
		}
		return new Object[]{};
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}
	
	public void addMoreCate(String cateName) {
		moreCateLabels.add(cateName);
	}

	public int getMoreCateSize() {
		return moreCateLabels.size();
	}

	public Object getMoreCateWithIndex(int index) {
		return index < moreCateLabels.size() ? moreCateLabels.get(index) : null;
	}

	public void clearMoreCate(){
		moreCateLabels.clear();
	}

	/**
	 * Extra levels are written as "oneMoreCate" elements whose cateName attribute holds the name
	 * as a string.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.getCategoryName() != null) {
			writer.startTAG("CategoryName").attr("value", this.getCategoryName()).end();
		}
		if (!moreCateLabels.isEmpty()) {
			writer.startTAG("TableMoreCate");
			int size = moreCateLabels.size();
			for (int i = 0; i < size; i++) {
				writer.startTAG("oneMoreCate");
				writer.attr("cateName", Utils.objectToString(moreCateLabels.get(i)));
				writer.end();
			}
			writer.end();
		}
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("CategoryName", tagName)) {
				String tmpVal;
				if ((tmpVal=reader.getAttrAsString("value", null))!=null) {
					this.setCategoryName(tmpVal);
				}
			} else if (ComparatorUtils.equals("TableMoreCate", tagName)){
				// The list is cleared first so that reading again does not duplicate levels; a
				// missing cateName is read as an empty string.
				this.clearMoreCate();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("oneMoreCate", reader.getTagName())) {
							String cate = reader.getAttrAsString("cateName", "");
							addMoreCate(cate);
						}
					}
				});
			}

		}
	}

	public boolean equals(Object ob) {
		return (ob instanceof NormalTableDataDefinition
				&& ComparatorUtils.equals(((NormalTableDataDefinition) ob).categoryName,
				categoryName)
				&& ComparatorUtils.equals(((NormalTableDataDefinition) ob).moreCateLabels,
				moreCateLabels)
				&& super.equals(ob));
	}

	/**
	 * Only moreCateLabels is copied; categoryName is an immutable String shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		NormalTableDataDefinition newTableDefinition = (NormalTableDataDefinition)super.clone();
		newTableDefinition.moreCateLabels = (ArrayList)this.moreCateLabels.clone();
		return newTableDefinition;
	}
}
