/*
 * Describes a report cell bound to one column of a named data set, and turns that column's rows
 * into the groups the cell expands into. The eager path,
 * dealwith_condition_group_sort_select_result, filters row indexes by the condition and groups
 * them with the record grouper. It then sorts the groups by value or by a sort formula, picks a
 * subset through SelectCount, and finally replaces each group's value with the result formula.
 * dataIterator offers a lazy path that wraps the grouper's iterator and applies selection,
 * condition and result one group at a time, without sorting. The same fields also drive dependency
 * collection for recalculation, the cell's display text, deep cloning, and XML reading and
 * writing.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseScriptUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.TableData;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.DependenceProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 单元格数据
 */
public class DSColumn extends AbstractPainter implements DependenceProvider  {
	// 取DSName
	private String dsName;
	// 哪一列
	private TableDataColumn column;
	// 是否重新选择
	private boolean reselect = false; 
	// 条件
	private Condition condition;
	// 处理数据的方式. 是分组或者聚合
	private RecordGrouper grouper;

    //链接数据集的参数
    private Parameter[] parameters;
    
	/**
	 * 排序方式. 0 : 不排序; 1 : 升序; 2 : 降序
	 */
	private int order = 0;

	// 排序公式.
	private String sortFormula = null;
	// 排序比较器. 可以为空.
	private Comparator sortComparator = null;	
	// 选择几个数据, 在order之后进行. 可以为null, 表示全选.
	private SelectCount selectCount = null;
	// 结果如何处理.
	private String result = null;
	private boolean emptyFlag;
	
	public String getDSName(){
		return this.dsName;
	}
	
	public void setDSName(String dsName){
		this.dsName = dsName;
	}
	
    public Parameter[] getParameters(){
    	// Never returns null: a missing array yields a fresh empty one, so callers can loop
    	// without a check. The field itself stays null, which isAttrNotEmpty treats as having no
    	// parameters.
    	return this.parameters == null ? new Parameter[0] : this.parameters;
    }
    
    public void setParameters(Parameter[] parameters){
    	this.parameters = parameters;
    }
	
	public String getColumnName(){
		return TableDataColumn.getColumnName(this.column);
	}
	
	/**
	 * Replaces the column object with a new one built from the name rather than renaming the
	 * current column.
	 */
	public void setColumnName(String columnName){
		this.column = TableDataColumn.createColumn(columnName);
	}

	public TableDataColumn getColumn(){
		return this.column;
	}
	
	public void setColumn(TableDataColumn column){
		this.column = column;
	}
	
	public Condition getCondition(){
		return this.condition;
	}
	
	public void setCondition(Condition liteCondition){
		this.condition = liteCondition;
	}
	
	public RecordGrouper getGrouper(){
		// Lazily installs a FunctionGrouper, so the field is not null after any call here.
		// toString and writeXML read the field directly and see null until then.
		if(this.grouper == null){
			this.grouper = new FunctionGrouper();
		}
		return grouper;	
	}

	public void setGrouper(RecordGrouper grouper){
		this.grouper = grouper;
	}

	public int getOrder(){
		return this.order;
	}

	public void setOrder(int sort){
		this.order = sort;
	}
	
	public String getSortFormula(){
		return this.sortFormula;
	}

	public void setSortFormula(String sortFormula){
		this.sortFormula = sortFormula;
	}
	
	public boolean isReselect(){
		return this.reselect;
	}
	
	public void setReselect(boolean reselect){
		this.reselect = reselect;
	}
	
	public SelectCount getSelectCount(){
		return this.selectCount;
	}
	
	public void setSelectCount(SelectCount selectCount){
		this.selectCount = selectCount;
	}
	
	public String getResult(){
		return this.result;
	}

	public void setResult(String result){
		this.result = result;
	}
	
	/**
	 * 根据条件, order, sort, group, select, 找到数据记录的一个迭代器
	 * @param resultSet 原始数据
	 * @param columnIndex 列索引
	 * @param rows 所有行
	 * @param calculator 计算器
	 * @return 分组的迭代器
	 */
	public Iterator dataIterator(DataModel resultSet, int columnIndex, int[] rows, Calculator calculator){
		// Lazy counterpart of dealwith_condition_group_sort_select_result. The grouper yields
		// groups one at a time and DataIterator filters them. Order and sortFormula are not
		// applied on this path, and the condition is tested against each group's value instead of
		// filtering rows first.
		return new DataIterator(getGrouper().groupIterator(resultSet, columnIndex, rows, calculator),resultSet,calculator);
	}
	
	/**
	 * 处理自定义条件
	 * @param sourceResultSet 数据集对象
	 * @param columnIndex 列
	 * @param rows 行
	 * @param calculator 计算器
	 * @return 符合自定义设置的组分组数组
	 */
	public Group[] dealwith_condition_group_sort_select_result(
			DataModel sourceResultSet, int columnIndex, int[] rows, Calculator calculator){
		
		String colRow = calculator.getCurrentSheetColumnRow();
		// Only the condition filter is timed, and the time is reported under the current cell's
		// coordinate.
		long beginTime = System.nanoTime();
		/* 先过滤 */
		rows = (getCondition() == null) ? rows
				: getCondition().evalTableData(sourceResultSet, rows, columnIndex, calculator);
		
		// The steps below run in a fixed order: group, sort, select, then result. A "first N"
		// selection therefore counts in sorted order, and the result formula runs only for the
		// groups that are kept.
		PerformanceManager.getRecorder().addCellFilterTime(colRow, System.nanoTime() - beginTime);
		
		/* 过滤后结果作分组,分组后进行排序 */
		 return this.dealwith_result(
				 this.dealwith_select(
						 this.dealwith_sort(
								 getGrouper().group(sourceResultSet, columnIndex, rows, calculator), sourceResultSet, calculator)
						,calculator), sourceResultSet, calculator);
	}
	
	/**
	 * 处理排序
	 */
	private Group[] dealwith_sort(Group[] gs, DataModel sourceResultSet, Calculator calculator){
		/* 排序 */
		if (order==0) {
			// Order 0 keeps the grouper's own order and returns the same array.
			return gs;
		}
		// Each group is paired with its sort key, so the key is computed once per group rather
		// than on every comparison.
		GroupComparable[] group_comparable_array = new GroupComparable[gs.length];
		for(int i=0; i<group_comparable_array.length; i++) {
			Group group = gs[i];
			Object comparable = null;
			if (sortFormula == null) {
				// Without a sort formula, the key is the group's own value.
				comparable = group.getValue();
			} else {
				//为自定义分组添加数据集属性
				calculator.setAttribute(RowsDataModel.class, new RowsDataModel(sourceResultSet, group.getArray()));
				
				// The formula sees the group's first row and its value as the current row, or row
				// -1 when the group has no rows. The RowsDataModel attribute set above exposes all
				// of the group's rows.
				NameSpace ns = new SingleRowNameSpace(sourceResultSet, (group.getArray()==null || group.getArray().length<=0) ? -1 : group.getArray()[0], group.getValue());
				calculator.pushNameSpace(ns);
				// The leading '=' is stripped from the field itself, so after the first sort,
				// later calls and writeXML see the formula without it.
				if (sortFormula.length()>0 && sortFormula.charAt(0)=='=') {
					sortFormula = sortFormula.substring(1);
				}
				try {
					// On an evaluation error the key stays null and the error is only logged, so
					// the group still takes part in the sort.
					comparable = calculator.evalValue(this.sortFormula);
				} catch (UtilEvalError e) {
					String message = "error happens at DSColumn.sort\n" +
							"formula expression is " + this.sortFormula + "\n" +
							"error message is " + e.getMessage();
					FRContext.getLogger().error(message, e);
				}
				// The namespace and the attribute are removed for each group, so the next group's
				// evaluation does not see this group's rows.
				calculator.removeNameSpace(ns);
				
				//移除数据集属性
				calculator.removeAttribute(RowsDataModel.class);
			}
			group_comparable_array[i] = new GroupComparable(group, comparable);
		}
		// Arrays.sort on objects is stable, so groups with equal keys keep the grouper's relative
		// order. Order 1 sorts ascending, and any other nonzero order reverses the comparison.
		Arrays.sort(group_comparable_array, new GroupComparableComparator(this.sortComparator, order));
		for(int i=0; i<group_comparable_array.length; i++){
			// The sorted groups are written back into the caller's array, so gs is reordered in
			// place and also returned.
			gs[i] = group_comparable_array[i].group;
		}

		return gs;
	}

	/**
	 * 处理选择
	 */
	private Group[] dealwith_select(Group[] groups, Calculator calculator){
		// With no SelectCount, every group is kept.
		if(this.selectCount == null){
			return groups;
		}
		
		String content = this.selectCount.getFormulaCount();
		int count = -1;
		// count stays -1 when there is no count formula or evaluating it fails, and types 1 and 2
		// then keep all groups.
		if (StringUtils.isNotBlank(content)) {
			try {
				count = Integer.parseInt((calculator.evalValue(content)).toString());
			} catch (UtilEvalError e) {
				String message = "error happens at calculating DSColumn, SelectCount's formula" +
						"\nformula expression is " + content +
						"\nerror message is " + e.getMessage();
				FRContext.getLogger().error(message, e);
			}
		}
		Group[] dest;
		switch (this.selectCount.getType()) {
		// Type 1 keeps the first count groups: with 5 groups and count 3, it keeps indexes 0 to 2.
		// A count above the length is capped at 5.
		case 1:
			count = count < 0 ? groups.length : Math.min(count, groups.length);
			dest = new Group[count];

			System.arraycopy(groups, 0, dest, 0, count);
			break;
		// Type 2 keeps the last count groups: with 5 groups and count 3, it copies from index 2,
		// giving indexes 2 to 4.
		case 2:
			count = count < 0 ? groups.length : Math.min(count, groups.length);
			dest = new Group[count];

			System.arraycopy(groups, groups.length - count, dest, 0, count);
			break;
		// Type 3 keeps the odd 1-based positions: 5 groups give count 2+1=3 and indexes 0, 2 and
		// 4.
		case 3:
			count = groups.length/2+groups.length%2;
			dest = new Group[count];
			for (int i=0;i<count;i++) {
				dest[i] = groups[i*2];
			}
			break;
		// Type 4 keeps the even 1-based positions: 5 groups give count 2 and indexes 1 and 3.
		case 4:
			count = groups.length/2;
			dest = new Group[count];
			for (int i=0;i<count;i++) {
				dest[i] = groups[i*2+1];
			}
			break;
		default:
			// Any other type selects by an explicit list of positions.
			String serial = selectCount.getSerial();
			dest = dealWithSelectType_Default(serial, groups, calculator);
			break;
		}
		
		return dest;
	}
	
	/**
	 * Picks groups by a comma-separated list of 1-based positions, or by a formula starting with
	 * '=' whose text result is such a list.
	 */
	private Group[] dealWithSelectType_Default(String serial, Group[] groups, Calculator calculator){
		boolean isFormula;
		isFormula = (serial.length() > 0 && serial.charAt(0) == '=');
		
		if (StringUtils.isNotBlank(serial) && isFormula) {
			try {
				Map map = new HashMap();
				// The formula can refer to __count__, which is bound to the number of groups.
				map.put("__count__", new Integer(groups.length));
				NameSpace ns = ParameterMapNameSpace.create(map);
				
				calculator.pushNameSpace(ns);
				
				// If evaluation fails, the error is logged and serial keeps its '=' text for the
				// parsing below.
				serial = calculator.evalValue(serial.substring(1)).toString();
				
				calculator.removeNameSpace(ns);
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		
		int[] ints = IntList.toIntArrayDecimal(serial, ',');
		
		Group[] dest;
		// Positions outside 1..groups.length are dropped, while repeats and the given order are
		// kept: with 5 groups, "3,1,3,9" gives indexes 2, 0 and 2.
		if (ints!=null && ints.length>0) {
			List gList = new ArrayList();
			int len = ints.length;
			for (int i=0;i<len;i++) {
				int index = ints[i]-1;
				if (index<groups.length && index >=0) {
					gList.add(groups[index]);
				}
			}
			dest = new Group[gList.size()];
			gList.toArray(dest);
		} else {
			// A list that parses to nothing keeps all groups.
			dest = groups;
		}
		
		return dest;
	}

	/**
	 * 处理结果
	 */
	private Group[] dealwith_result(Group[] groups, DataModel rs, Calculator calculator){
		// The result formula is applied after selection, so it runs only for the groups that
		// remain.
		if (this.shouldCCGroupByResult()) {
			for(int ci=0; ci<groups.length; ci++){
				ccGroupByResult(groups[ci], rs, calculator);
			}
		}
		
		return groups;
	}
	
	/**
	 * Pairs a group with its precomputed sort key for the comparator below.
	 */
	private static final class GroupComparable {
		private Group group;
		private Object comparable;

		public GroupComparable(Group group, Object comparable) {
			this.group = group;
			this.comparable = comparable;
		}
	}
	
	/**
	 * 处理groups排序的 比较器内部类
	 */
	private static final class GroupComparableComparator implements Comparator {
		private Comparator comparator = null;
		private int order = 1;
		
		public GroupComparableComparator(Comparator comparator, int order){
			this.comparator = comparator;
			this.order = order;
		}
		
		/**
		 * Any argument that is not a GroupComparable compares as equal.
		 */
		public int compare(Object obj1, Object obj2){
			if(obj1 instanceof GroupComparable && obj2 instanceof GroupComparable){
				GroupComparable vobj1 = (GroupComparable)obj1;
				GroupComparable vobj2 = (GroupComparable)obj2;
				
				int result;
				if (this.comparator==null) {
					// Without a custom comparator, the general value comparison of ComparatorUtils
					// decides.
					result = ComparatorUtils.compare(vobj1.comparable, vobj2.comparable);
				} else {
					result = this.comparator.compare(vobj1.comparable, vobj2.comparable);
				}
				
				if (this.order==1) {
					return result;
				} else {
					return 0-result;
				}
			}
			
			return 0;
		}
	}
	
	/**
	 * 数据迭代器
	 */
	private class DataIterator implements Iterator{
		/**
		 * Streams groups from the grouper's iterator and applies SelectCount and the condition one
		 * group at a time. The fields below hold the filtering state for one pass.
		 */
		private Iterator groupIterator;
		private Calculator calculator;
		private DataModel resultSet;
		
		private Group curGroup = null;
		/**
		 * The 1-based position of the last group pulled from the grouper, counted before any
		 * filtering, so selection positions refer to the grouper's order.
		 */
		private int next_count = 0;
		/**
		 * The count from the SelectCount formula, where -1 means no limit.
		 */
		private int select_count = -1;
		private IntList selectList;
		
		DataIterator(Iterator iterator,DataModel resultSet,Calculator calculator){
			this.groupIterator = iterator;
			this.resultSet = resultSet;
			this.calculator = calculator;
			// Selection settings are evaluated once, when the iterator is created, not once per
			// group.
			if(DSColumn.this.selectCount != null){
				String content = DSColumn.this.selectCount.getFormulaCount();
				if(StringUtils.isNotBlank(content)){
					try {
						select_count = Integer.parseInt((calculator.evalValue(content)).toString());
					} catch (UtilEvalError e) {
						String message = "error happens at calculating DSColumn, SelectCount's formula" +
								"\nformula expression is " + content +
								"\nerror message is " + e.getMessage();
						FRContext.getLogger().error(message, e);
					}
				}
				
				String serial = DSColumn.this.selectCount.getSerial();
				
				boolean isFormula;
				isFormula = (serial.length() > 0 && serial.charAt(0) == '=');
				if (StringUtils.isNotBlank(serial) && isFormula) {
					try {
						// Unlike dealWithSelectType_Default, no __count__ variable is bound while
						// this serial formula is evaluated.
						serial = calculator.evalValue(serial.substring(1)).toString();
					}catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
				int[] ints = IntList.toIntArrayDecimal(serial, ',');
				
				// The position list is built for every SelectCount, but only the default type
				// consults it.
				selectList = new IntList();
				for (int i=0;i<ints.length;i++) {
					selectList.add(ints[i]);
				}
			}
		}
		
		/**
		 * Advances the underlying iterator until a group passes, and leaves that group in
		 * curGroup. Each call therefore consumes groups, so callers must call next exactly once
		 * after each true result.
		 */
		public boolean hasNext(){
			while(groupIterator.hasNext()){
				next_count++;
				
				curGroup = (Group)groupIterator.next();
				if (DSColumn.this.selectCount != null) {
					//直接添加选取条件
					switch (selectCount.getType()) {
					case 1:
						// Type 1 skips every group past the first select_count, but keeps reading
						// the rest of the grouper's iterator.
						if (select_count >= 0 && next_count>select_count) {
							curGroup = null;
							continue;
						}
						break;
					case 2:
						// Type 2 passes every group through on this path.
						break;
					case 3:
						// Type 3 keeps positions 1, 3, 5 and so on, and type 4 below keeps 2, 4,
						// 6, matching the eager path.
						if (next_count%2!=1) {
							curGroup = null;
							continue;
						}
						break;
					case 4:
						if (next_count%2!=0) {
							curGroup = null;
							continue;
						}
						break;
					default:
						// The default type keeps only the positions listed in the serial; for
						// example, serial "2,5" yields the 2nd and 5th groups.
						if (selectList!=null && !selectList.contain(next_count)) {
							curGroup = null;
							continue;
						}
						break;
					}					
				}
				
				// The condition is checked against the group's value only after selection, so
				// positions count groups before the condition removes any.
				if(DSColumn.this.condition == null ||
					DSColumn.this.condition.eval(curGroup.getValue(), calculator)){
					return true;
				}
				
				curGroup = null;
				
				continue;
			}
			
			return false;
		}

		public Object next() {
			// The result formula rewrites the group's value when the group is handed out, not in
			// hasNext, so the condition above sees the original value.
			if (DSColumn.this.shouldCCGroupByResult()) {
				ccGroupByResult(curGroup, resultSet, calculator);
			}
			
			return curGroup;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * 是否需要针对结果进行处理
	 * @return 需要为true，否则为false
	 */
	private boolean shouldCCGroupByResult() {
        // A result that is null, blank or just $$$ (with or without a leading '=') leaves group
        // values as grouped. For example, "=$$$" gives false and "=$$$*2" gives true.
        if (this.result == null) {
        	return false;
		}
        String result_formula = (this.result.length() > 0 && this.result.charAt(0) == '=') ? this.result.substring(1) : this.result;
        return !ComparatorUtils.equals("$$$", result_formula) && !StringUtils.isBlank(result_formula);
	}
	
	/**
	 * 根据结果集处理结果中结果的值
	 * @param group 分组
	 * @param model 数据集
	 * @param calc 计算器
	 */
	private void ccGroupByResult(Group group, DataModel model, Calculator calc) {
		NameSpace ns = null;
		// The group's first row and value are pushed as the formula's current row only when the
		// group has rows and a model is given. Otherwise the formula runs in the calculator's
		// existing scope.
		if (group.getArray() != null && group.getArray().length > 0 && model != null) {
			ns = new SingleRowNameSpace(model, group.getArray()[0], group.getValue());
			calc.pushNameSpace(ns);
		}
        try {
        	// On error, the group's value is left unchanged and only a log entry is written.
        	group.setValue(calc.evalValue(result));
		} catch (UtilEvalError e) {
			String message = "error happens at calculate formula\n" +
					"formula expression is " + result +
					"\nerror message is " + e.getMessage();
			FRContext.getLogger().error(message, e);
		}
		// The namespace is popped only if it was pushed, which keeps the calculator's stack
		// balanced.
		if (ns != null) {
			calc.removeNameSpace(ns);
		}
	}
	
	/**
	 * 单元格格式中填写内容的表示方式.
	 * @param g  画笔
	 * @param width   宽
	 * @param height   高
	 * @param resolution  分辨率
	 * @param style  样式
	 */
	public void paint(Graphics g, int width, int height, int resolution, Style style) {
		// Paints the toString text with the cell's style.
		Style.paintCellStyleString((Graphics2D)g,width, height, this.toString(), style, resolution);
	}

	/**
	 * 依赖
	 * @param ca 计算器
	 */
	public String[] dependence(CalculatorProvider ca) {
		// Collects variable names from four sources in turn: the data set's own parameters, this
		// column's parameters, the condition and the sort formula. Names are not deduplicated.
		ArrayList<String> allDeps = new ArrayList<String>();
		dependenceFromTabledata(ca, allDeps);
		dependenceFromPara(allDeps);
		dependenceFromCondition(allDeps, ca);
		dependenceFromFormula(allDeps);
		return allDeps.toArray(new String[allDeps.size()]);
	}
	
	/**
	 * 计算在取单元格值时，依赖多少个数据集，及其对应的参数
	 * @param ca  计算器
	 * @param allDeps  依赖列表
	 */
	private void dependenceFromTabledata(CalculatorProvider ca, ArrayList<String> allDeps) {
		String dsName = getDSName();
		if (StringUtils.isEmpty(dsName)) {
			return;
		}
		
		//尝试获取TableDataSource, 可能为空
		TableDataSource tds = (TableDataSource)ca.getAttribute(TableDataSource.class);		
		if(tds == null){
			return;
		}
		
		// The report's own data sources take precedence. Only a name not found there is looked up
		// in the global DatasourceManager, and an unknown name adds nothing.
		TableData tabledata = tds.getTableData(dsName);
		if (tabledata == null) {
			DatasourceManager dm = DatasourceManager.getInstance();
			tabledata = dm.getTableData(dsName);
			if (tabledata == null) {
				return;
			}
		}
		// The provider must be a Calculator here, as the cast requires.
		ParameterProvider[] paras = tabledata.getParameters((Calculator)ca);
		int len = ArrayUtils.getLength(paras);
		for (int i=0; i<len; i++) {
			addSinglePara(paras[i], allDeps);
		}
	}
	
	/**
	 * 找到单一参数
	 */
	private void addSinglePara(ParameterProvider para, ArrayList<String> allDeps) {
		// Parameters without a name are skipped.
		if (para == null || para.getName() == null) {
			return;
		}
		allDeps.add(para.getName());
	}
	
	/**
	 * 将自有的参数添加到allDeps中去
	 * @param allDeps 依赖列表
	 */
	private void dependenceFromPara(ArrayList<String> allDeps) {
		int len = ArrayUtils.getLength(parameters);
		for (int i=0; i<len; i++) {
			addSinglePara(parameters[i], allDeps);
		}
	}
	
	/**
     * 将条件的依赖添加到allDeps中去
	 */
	private void dependenceFromCondition(ArrayList<String> allDeps, CalculatorProvider ca) {
		if (condition == null) {
			return;
		}
		String[] conditionDeps = condition.dependence(ca);
		allDeps.addAll(Arrays.asList(conditionDeps));
	}
	
	private void dependenceFromFormula(ArrayList<String> allDeps) {
		if (StringUtils.isEmpty(sortFormula)) {
			return;
		}
		String[] formulaDeps = new String[0];
		// A leading '=' is stripped before parsing, matching how dealwith_sort evaluates the
		// formula.
		formulaDeps = BaseScriptUtils.getDependenceByFormula(this.sortFormula.charAt(0) == '=' ? this.sortFormula.substring(1) : this.sortFormula);
		allDeps.addAll(Arrays.asList(formulaDeps));
	}

	/**
	 * toString 是显示的对象
	 */
	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer();

		// The text is dsName and a dot, then (R) when reselect is set, then the column's string
		// form wrapped by grouper type. The wrapping is S(...) for a FunctionGrouper with divide
		// mode 1 or a MonoGrouper, and the function display name for a SummaryGrouper. An
		// IndexGrouper shows the bare column, and anything else gets G(...), including a grouper
		// that is still null.
		sbuf.append(dsName).append('.');

		if (reselect) {
			sbuf.append("(R)");
		}

		if (grouper instanceof FunctionGrouper
				&& ((FunctionGrouper)grouper).getDivideMode() == 1) {
			sbuf.append("S(");
			sbuf.append(column);
			sbuf.append(')');
		} else if (this.grouper instanceof MonoGrouper) {
			sbuf.append("S(");
			sbuf.append(column);
			sbuf.append(')');
		} else if (grouper instanceof SummaryGrouper) {
			sbuf.append(
					DataCoreUtils.getFunctionDisplayName(((SummaryGrouper)grouper).getFunction())).append('(');
			sbuf.append(column);
			sbuf.append(')');
		} else if (grouper instanceof IndexGrouper) {
			sbuf.append(column);
		} else {
			sbuf.append('G').append('(');
			sbuf.append(column);
			sbuf.append(')');
		}

		return sbuf.toString();
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException{
    	// Column, condition, grouper, selectCount and each parameter are cloned. sortComparator is
    	// not cloned here, so the copy keeps whatever reference super.clone gives it.
    	DSColumn c = (DSColumn)super.clone();
		if(this.column != null)
			c.column = (TableDataColumn)this.column.clone();
		if(this.condition != null)
			c.condition = (Condition)this.condition.clone();
		if(this.grouper != null)
			c.grouper = (RecordGrouper)this.grouper.clone();
		if (this.selectCount != null) {
			c.selectCount = (SelectCount)this.selectCount.clone();
		}
		if (this.parameters != null) {
			c.parameters = new Parameter[this.parameters.length];
			for(int i=0; i < this.parameters.length; i++){
				c.parameters[i] = (Parameter)this.parameters[i].clone();
			}
		}
	    return c;
    }
    
	@Override
	public void readXML(XMLableReader reader) {
		// Called once per child element: each known tag fills its field, and unknown tags are
		// ignored.
		if(reader.isChildNode()){
		    String tmpName = reader.getTagName();
			if("Attributes".equals(tmpName)){
				readAttributes(reader);
			} else if ("Condition".equals(tmpName)) {
				this.condition = DataCoreXmlUtils.readXMLCondition(reader);
			} else if (tmpName.equals("Complex")) {
				// Missing attributes fall back to order 0 and no reselect, which are the values
				// writeXML omits.
				setOrder(reader.getAttrAsInt("order", 0));
				setReselect(reader.getAttrAsBoolean("reselect", false));
			} else if ("Result".equals(tmpName)) {
				result = reader.getElementValue();
			} else if ("SortFormula".equals(tmpName)) {
				readSortFormula(reader);
			} else if("Comparator".equals(tmpName)){
			    sortComparator = DataCoreXmlUtils.readXMLComparator(reader);
			} else if("SelectCount".equals(tmpName)){
				this.selectCount = new SelectCount();
				reader.readXMLObject(this.selectCount);
			} else if("RG".equals(tmpName)){
				this.grouper = ReportXMLUtils.readXMLRecordGrouper(reader);
			} else if("Parameters".equals(tmpName)){
				final List tmpParameterList = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
				    public void readXML(XMLableReader reader){
				    	if("Parameter".equals(reader.getTagName())){
				    		tmpParameterList.add(BaseXMLUtils.readParameter(reader));
				    	}
				    }				    
				});
				
                // An empty Parameters element leaves any earlier parameters as they are.
                if(tmpParameterList == null || tmpParameterList.isEmpty()){
                	return;
                }
                
                this.parameters = new Parameter[tmpParameterList.size()];
                tmpParameterList.toArray(this.parameters);
			} else if ("Object".equals(tmpName) || "O".equals(tmpName)) {
				// The Object or O tag carries the result as a serialized Formula, whose text
				// becomes result.
				this.result = ((Formula)GeneralXMLTools.readObject(reader)).getContent();
			} else if ("GC".equals(tmpName)) {
				// GC and RG both load the record grouper, and whichever comes later wins.
				this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(reader));
			}
		}
	}
	
	private void readAttributes(XMLableReader reader){
		String tmpVal;
		// dbName is read first, so a dsName attribute on the same element replaces it.
		if((tmpVal = reader.getAttrAsString("dbName", null)) != null){
			this.setDSName(tmpVal);
		} 
		if((tmpVal = reader.getAttrAsString("dsName", null)) != null){
			String[] nameAddress = tmpVal.split("\\.");//兼容形如a.b的旧数据
			// For a value like "a.b" the part after the dot becomes the data set name. When no
			// columnName attribute is present, the value is the data set "a" and its column "b",
			// and the column attribute is not read. Values with more than one dot are kept whole.
			if(nameAddress.length == 2){
				this.setDSName(nameAddress[1]);
				if (StringUtils.isEmpty(reader.getAttrAsString("columnName", null))) {
					this.setDSName(nameAddress[0]);
					column = TableDataColumn.createColumn(nameAddress[1]);
					return;
				}
			} else {
				this.setDSName(tmpVal);
			}
		} 
		// The column comes from the attributes of the same Attributes element.
		this.column = TableDataColumn.readXML(reader);
	}
	
	private void readSortFormula(XMLableReader reader) {
		// Plain element text is preferred. Only when it is absent is a nested Object or O child
		// read, keeping a Formula's content or otherwise the object's string form.
		sortFormula = reader.getElementValue();
		
		if (sortFormula == null) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if ("Object".equals(tagName) || "O".equals(tagName)) {
							Object obj = GeneralXMLTools.readObject(reader);
							if (obj instanceof Formula) {
								DSColumn.this.sortFormula = ((Formula)obj).getContent();
							} else {
								DSColumn.this.sortFormula = obj + "";
							}
						}
					}
				} 
			});
		}
	}
		
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// The data set name is always written as dsName, so files written here go through the
		// dsName branch of readAttributes.
		writer.startTAG("Attributes").attr("dsName", this.getDSName());
		TableDataColumn.writeXML(writer, this.column);
		writer.end();
		DataCoreXmlUtils.writeXMLCondition(writer, condition);
		writer.startTAG("Complex");

		if(getOrder() != 0){
			writer.attr("order", getOrder());
		}

		if(isReselect()){
			writer.attr("reselect", "true");
		}
		writer.end();
		
		if(this.grouper != null)
			GeneralXMLTools.writeXMLable(writer, this.grouper, "RG");
		// An empty sort formula is not written.
		if (this.sortFormula != null && this.sortFormula.length() > 0) {
			writer.startTAG("SortFormula").textNode(sortFormula).end();
		}
		// A comparator is written only if it is XMLable, and any other comparator is not saved.
		if(this.sortComparator instanceof XMLable){
		    DataCoreXmlUtils.writeXMLComparator(writer, sortComparator);
		}
		if (this.selectCount != null) {
			this.selectCount.writeXML(writer);
		}
		
		if (this.result != null) {
			writer.startTAG("Result").textNode(this.result).end();
		}
		
		StableXMLUtils.writeParameters(writer, parameters);
	}
	
	/**
	 * DSColumn的以下参数不为空或不为0
	 * 1. reselect
	 * 2. condition
	 * 3. parameters
	 * 4. order
	 * 5. sortFormula
	 * 6. sortComparator
	 * 7. selectCount
	 * 8. result
	 */
	public boolean isAttrNotEmpty() {
		// A condition whose text is () and a result of exactly $$$ count as empty. dsName, column
		// and grouper are not considered.
		return reselect || 
			   (condition != null && !"()".equals(condition.toString())) ||
			   parameters != null ||
			   order != 0 ||
			   sortFormula != null ||
			   sortComparator != null ||
			   selectCount != null ||
			   (result != null && !"$$$".equals(result));
	}
	
	@Override
	public boolean equals(Object o){
		if(this == o){
			return true;
		}
		
		// Compares exactly the fields writeXML persists, each through ComparatorUtils.equals or
		// ==.
		return o instanceof DSColumn
			&& ComparatorUtils.equals(this.dsName, ((DSColumn)o).dsName)
			&& ComparatorUtils.equals(this.column, ((DSColumn)o).column)
			&& this.reselect == ((DSColumn)o).reselect
			&& ComparatorUtils.equals(this.condition, ((DSColumn)o).condition)
			&& ComparatorUtils.equals(this.grouper, ((DSColumn)o).grouper)
			&& ComparatorUtils.equals(this.parameters, ((DSColumn)o).parameters)
			&& this.order == ((DSColumn)o).order
			&& ComparatorUtils.equals(this.sortFormula, ((DSColumn)o).sortFormula)
			&& ComparatorUtils.equals(this.sortComparator, ((DSColumn)o).sortComparator)
			&& ComparatorUtils.equals(this.selectCount, ((DSColumn)o).selectCount)
			&& ComparatorUtils.equals(this.result, ((DSColumn)o).result);	
	}
}
