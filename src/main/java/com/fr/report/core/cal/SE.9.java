package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SE extends SheetExecuter {
	private FamilyMember[][] genealogy;
	private BEB[][] be_beb_2D;
	private BoxFactory boxFactory;
	private static final Object BE_CC_ROWS_MAP;

	private SOURCE xsource = new SOURCE();

	public class SEDataSetFunction extends DataSetFunction {

		/**
		 * 解析数据集函数
		 */
		public Object resolveFunction(String dsName, Node[] con_array, char mark) {

			return __fn__(dsName, con_array, mark, nsource);
		}

		public Object resolveXFunction(String dsName, Node[] con_array,
				char mark) {
			return __fn__(dsName, con_array, mark, xsource);
		}
		
		/**
		 * Steps run in a fixed order: resolve the dataset, filter with argument 2, sort, evaluate
		 * argument 1 on the remaining rows, then expand. Argument 4 sorts by its own expression.
		 * Argument 3 alone sorts by the result values.
		 */
		private Object __fn__(String dsName, Node[] con_array, char mark, SOURCE source) {
			if (con_array.length == 0) {
				return null;
			}

			BE current_be = last_cur_cc_BE();
			Object[] res = resolveRelationResultSet(dsName, current_be);
			dsName = (String)res[0];
			DataModel dataModel = (DataModel)res[1];

			try {
				if (dataModel == null || dataModel.getColumnCount() == 0
						|| dataModel.getRowCount() == 0) {
					return null;
				}
			} catch (TableDataException e) {
				return null;
			}

			current_cc_PE();
			int[] sourceRows = source.getSourceRows(dataModel);
			Map be_cc_rows_map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);

			if (current_be != null) {
				current_be.setSourceDSName(dsName);
				current_be.setSourceResultSet(dataModel);
				// The unfiltered rows are recorded first, and the filtered rows overwrite them
				// below. An empty filter result is still stored before null is returned.
				be_cc_rows_map.put(current_be, sourceRows);
			}

			SingleRowNameSpace ns = new SingleRowNameSpace(dataModel, -1, null);
			calculator.pushNameSpace(ns);

			if (con_array.length > 1) {
				// 第二个参数为过滤条件
				sourceRows = fn_source_filter(con_array[1], sourceRows, ns,
						calculator);
				if (current_be != null) {
					be_cc_rows_map.put(current_be, sourceRows);
				}
				if (sourceRows.length == 0) {
					return null;
				}
			}

			boolean need_sort = false;
			boolean sort_order = true;
			if (con_array.length > 2) {
				try {
					// 代表的意思是true++,false--，为null时也为false
					sort_order = Boolean.TRUE.equals(calculator
							.evalValue(con_array[2]));
				} catch (UtilEvalError e) {
					String message = "error happens at calculate formula\nformula expression is "
							+ con_array[2]
							+ "\nerror message is "
							+ e.getMessage();
					FRContext.getLogger().error(message, e);
				}
				need_sort = true;
			}
			if (con_array.length > 3) {

				// Positions are sorted instead of row numbers, and rows are then picked by
				// position. Sorted positions {2,0,1} over rows {7,3,9} give {9,7,3}.
				ArraySerialComparatorUseRowIndex com1 = new ArraySerialComparatorUseRowIndex(
						new Node[] { con_array[3] },
						new boolean[] { sort_order }, sourceRows, calculator,
						ns);
				Integer[] sort_target = new Integer[sourceRows.length];
				for (int i = 0, len = sort_target.length; i < len; i++) {
					sort_target[i] = new Integer(i);
				}
				Arrays.sort(sort_target, com1);
				int[] new_source_rows = new int[sourceRows.length];
				for (int i = 0, len = sourceRows.length; i < len; i++) {
					new_source_rows[i] = sourceRows[sort_target[i].intValue()];
				}
				// 数组串行重新分配
				sourceRows = new_source_rows;
				// The row order is now final, so the sort by result values below must not run.
				need_sort = false;
			}

			Object[] result_array = fn_cc_ex_result(con_array[0], sourceRows,
					dataModel, ns, calculator);
			// The namespace stays pushed until this point because the filter, the sort expression
			// and the result expression all read row values through it.
			calculator.removeNameSpace(ns);
			// 没有排序表达式时按结果数组本身排序
			if (need_sort) {
				// Rows and results are permuted with the same positions so that index i keeps
				// pairing a row with its value.
				ArraySerialComparatorUseArrayIndex com1 = new ArraySerialComparatorUseArrayIndex(
						result_array, sort_order);
				int sourceRow_len = sourceRows.length;
				Integer[] sort_target = new Integer[sourceRow_len];
				for (int i = 0, len = sort_target.length; i < len; i++) {
					sort_target[i] = new Integer(i);
				}
				Arrays.sort(sort_target, com1);
				int[] new_source_rows = new int[sourceRow_len];
				Object[] new_result_array = new Object[sourceRow_len];
				for (int i = 0; i < sourceRow_len; i++) {
					new_source_rows[i] = sourceRows[sort_target[i].intValue()];
					new_result_array[i] = result_array[sort_target[i]
							.intValue()];
				}
				// 数组串行重新分配
				sourceRows = new_source_rows;
				result_array = new_result_array;
			}

			// Mark 'G' merges neighbouring equal values into one expanded cell. Any other mark
			// gives one cell per row.
			if ('G' == mark) {
				return fn_gmark_rebuild_result(result_array, sourceRows, current_be, boxFactory);
			}

			return fn_smark_rebuild_result(result_array, sourceRows, current_be, boxFactory);
		}

		public Object resolveColumnCount(String dsName, Node[] con_array) {
			DataModel resultSet = __us_name2ResultSet(dsName);
			try {
				return new Integer(resultSet.getColumnCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// A dataset error is logged and counts as zero columns.
				return new Integer(0);
			}
		}

		public Object resolveColumnName(String dsName, Node[] con_array) {

			if (con_array.length == 0 || con_array[0] == null) {
				return "";
			}

			Node index_ex = con_array[0];
			Object ex_result = null;
			try {
				ex_result = calculator.evalValue(index_ex);
			} catch (UtilEvalError e) {
				String message = "error happens at calculate formula\nformula expression is "
						+ index_ex + "\nerror message is " + e.getMessage();
				FRContext.getLogger().error(message, e);
			}
			String res_name = null;
			if (ex_result instanceof Number) {
				// 转成0开始
				int columnIndex = ((Number) ex_result).intValue() - 1;
				// 返回给定索引数据集名称的列名
				DataModel resultSet = __us_name2ResultSet(dsName);
				try {
					res_name = resultSet.getColumnName(columnIndex);
				} catch (TableDataException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			// 取不到列名时返回表达式本身
			if (res_name == null) {
				res_name = index_ex.toString();
			}
			return res_name;
		}

		/**
		 * 处理数据集名并取得对应的数据集
		 * 
		 * @param dsName
		 * @param be
		 * @return [处理后的数据集名,数据集]
		 */
		private Object[] resolveRelationResultSet(String dsName, BE be) {

			// Lookup order: whatever dealWithDsName already resolved, then the source kept on the
			// BE, then the dataset by name.
			Object[] res = dealWithDsName(dsName);
			dsName = (String)res[0];
			if (res[1] == null) {
				res[1] = cc_be_source_resultset(be, dsName);
			}
			if (res[1] == null) {
				res[1] = __s_name2ResultSet(dsName);
			}
			return res;
		}

		/**
		 * 数据集函数取列值
		 * 
		 * @param dsName
		 * @param con_array
		 * @return
		 */
		public Object resolveColumn(String dsName, Node[] con_array) {
			if (con_array.length < 1) {
				return null;
			}
			BE current_be = last_cur_cc_BE();
			Object[] res = resolveRelationResultSet(dsName, current_be);
			dsName = (String)res[0];
			DataModel resultSet = (DataModel)res[1];

			int columnIndex = fn_cc_column_index(con_array[0], resultSet,
					calculator);

			int[] sourceRows = null;
			PE current_pe = current_cc_PE();
			// Row sources are tried in order. A RowsDataModel attribute counts only when it is
			// this same model instance. After that comes the current box, then every row when
			// there is no current PE, then the current BE.
			if ((RowsDataModel)calculator.getAttribute(RowsDataModel.class) != null
					&& resultSet == ((RowsDataModel)calculator
							.getAttribute(RowsDataModel.class))) {
				sourceRows = ((RowsDataModel)calculator
						.getAttribute(RowsDataModel.class)).getRows();
			} else if (current_pe instanceof BoxCE) {
				sourceRows = cc_ce_source((BoxCE)current_pe, resultSet);
			} else if (current_pe == null) {
				if (resultSet != null) {
					try {
						sourceRows = IntList.getRangeFromCache(resultSet
								.getRowCount());
					} catch (TableDataException e) {
						FRContext.getLogger().error(e.getMessage(), e);
						sourceRows = new int[0];
					}
				} else {
					sourceRows = new int[0];
				}
			} else {
				sourceRows = cc_be_source((BE)current_pe, resultSet);
			}
			current_be.setSourceDSName(dsName);
			current_be.setSourceResultSet(resultSet);
			Map be_cc_rows_map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);
			be_cc_rows_map.put(current_be, sourceRows);
			Object[] result_array = new Object[sourceRows.length];
			for (int i = 0, len = result_array.length; i < len; i++) {
				result_array[i] = DataCoreUtils.getTableDataValue(resultSet,
						sourceRows[i], columnIndex);
			}

			return fn_smark_rebuild_result(result_array, sourceRows, current_be, boxFactory);
		}

		public Object resolveValue(String dsName, Node[] con_array) {
			if (con_array.length < 2) {
				return null;
			}

			DataModel resultSet = __us_name2ResultSet(dsName);

			Node row_idx_ex = con_array[0];
			Node col_idx_ex = con_array[1];
			int rowIndex = Integer.MIN_VALUE;
			try {
				// 行索引
				if (row_idx_ex != null) {
					Object row_result = calculator.evalValue(row_idx_ex);
					if (row_result instanceof Number) {
						// The row is 1-based. A missing or non-numeric row leaves MIN_VALUE.
						rowIndex = ((Number) row_result).intValue() - 1;
					}
				}
			} catch (UtilEvalError e) {
				String message = "error happens at calculate formula\nformula expression is "
						+ row_idx_ex + "\nerror message is " + e.getMessage();
				FRContext.getLogger().error(message, e);
			}
			int columnIndex = fn_cc_column_index(col_idx_ex, resultSet,
					calculator);

			return DataCoreUtils.getTableDataValue(resultSet, rowIndex,
					columnIndex);
		}

	}

	/**
	 * 
	 * @param result_array
	 * @param sourceRows
	 * @param current_be
	 *            有可能为空
	 * @param boxFactory
	 * @return
	 */
	private static Object fn_gmark_rebuild_result(Object[] result_array,
			int[] sourceRows, BE current_be, BoxFactory boxFactory) {

		List res_list = new ArrayList();
		List int_array_list = new ArrayList();
		Object last_obj = null;
		// 合并相同(格子数组)
		IntList last_ilist = new IntList();
		// Only neighbouring equal values merge. Values [A,A,B,A] on rows [4,5,6,7] give results
		// [A,B,A] with row groups {4,5},{6},{7}. The first value always opens a group, even when
		// it is null.
		for (int i = 0, len = result_array.length; i < len; i++) {

			Object current_obj = result_array[i];
			if (i == 0) {
				last_obj = current_obj;
				res_list.add(current_obj);
				last_ilist.add(sourceRows[i]);
			} else if (ComparatorUtils.equals(last_obj, current_obj)) {
				last_ilist.add(sourceRows[i]);
			} else {
				int_array_list.add(last_ilist.toArray());
				last_obj = current_obj;

				res_list.add(current_obj);
				last_ilist.clear();
				last_ilist.add(sourceRows[i]);
			}
		}
		// The group still open after the loop is closed here. On empty input this adds one empty
		// group, but it is never read because res_list is empty.
		int_array_list.add(last_ilist.toArray());

		// Boxes are built only when the BE has none yet, so the first evaluation for a BE fixes
		// its expansion.
		if (current_be != null && current_be.ce_array == null) {

			BoxCE[] ce_array = new BoxCE_Extend[res_list.size()];
			for (int i = 0, len = ce_array.length; i < len; i++) {

				ce_array[i] = boxFactory.createBoxCEExtend(
						(int[])int_array_list.get(i), Primitive.NULL,
						current_be);
			}
			current_be.ce_array = ce_array;
		}
		return new FArray(res_list);
	}
	
	/**
	 * 不合并相同值,每行生成一个扩展格
	 * 
	 * @param result_array
	 * @param sourceRows
	 * @param current_be
	 * @param boxFactory
	 * @return
	 */
	private static Object fn_smark_rebuild_result(Object[] result_array,
			int[] sourceRows, BE current_be, BoxFactory boxFactory) {
		List res_list = new ArrayList();
		for (int i = 0, len = result_array.length; i < len; i++) {
			res_list.add(result_array[i]);
		}
		if (current_be != null && current_be.ce_array == null) {
			// There is one box per source row, each holding just that row.
			BoxCE[] ce_array = new BoxCE_Extend[sourceRows.length];
			for (int i = 0, len = ce_array.length; i < len; i++) {
				ce_array[i] = boxFactory.createBoxCEExtend(
						new int[] { sourceRows[i] }, Primitive.NULL,
						current_be);
			}
			current_be.ce_array = ce_array;
		}
		return new FArray(res_list);
	}

	/**
	 * @param con
	 *            (1-n)
	 * @param resultSet
	 * @param calculator
	 * @return
	 */
	private static int fn_cc_column_index(Node con, DataModel resultSet,
			Calculator calculator) {
		int columnIndex = Integer.MIN_VALUE;

		Object col_result = null;
		try {
			if (con != null) {
				col_result = calculator.evalValue(con);
				if (col_result instanceof Number) {
					// 列索引1开始
					columnIndex = ((Number) col_result).intValue() - 1;// 提前减1
				} else if (col_result != null) {

					String columnName = col_result.toString();
					try {
						for (int i = 0, len = resultSet.getColumnCount(); i < len; i++) {
							if (ComparatorUtils.tableDataColumnNameEquals(
									columnName, resultSet.getColumnName(i))) {
								columnIndex = i;
								break;
							}
						}
					} catch (TableDataException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		} catch (UtilEvalError e) {
			String message = "error happens at calculate formula\nformula expression is "
					+ con + "\nerror message is " + e.getMessage();
			FRContext.getLogger().error(message, e);
		}
		return columnIndex;
	}

	/**
	 * 根据PE位置找父格
	 * 
	 * @param columnrow
	 */
	private BoxCE resolveCEParentColumnRow(ColumnRow columnrow) {

		BoxCE target_ce = null;
		BoxCE box;
		if ((box = current_cc_Box()) != null) {
			target_ce = findCEParent(box, columnrow);
		} else {
			PE cur_pe = current_cc_PE();

			if (cur_pe instanceof BoxCE) {
				target_ce = findCEParent((BoxCE) cur_pe, columnrow);
			} else if (cur_pe instanceof BE) {
				target_ce = findBEParent((BE) cur_pe, columnrow);
			}
		}
		return target_ce;
	}

	/**
	 * 
	 * @param be
	 * @param columnrow
	 * @return
	 */
	private static BoxCE findBEParent(BE be, ColumnRow columnrow) {
		// 左，优先匹配
		BoxCE res = findCEParent((BoxCE) be.left, columnrow);
		if (res != null) {
			return res;
		}
		// 上
		return findCEParent((BoxCE) be.up, columnrow);
	}

	/**
	 * 从开始格子上找
	 * 
	 * @param ce
	 * @return
	 */
	private static BoxCE findCEParent(BoxCE ce, ColumnRow columnrow) {
		if (ce == null) {
			return null;
		}
		BE be_from = ce.getBeFrom();
		CellElement ce_from = be_from.get_ce_from();
		// A box matches when its origin BE comes from the template cell at columnrow. Otherwise
		// the search climbs from that BE.
		if (ce_from.getColumn() == columnrow.column
				&& ce_from.getRow() == columnrow.row) {
			return ce;
		}
		return findBEParent(be_from, columnrow);
	}

	/**
	 * 获取位置与结果索引对应的表
	 * 
	 * @return
	 */
	private Map cc_columnrow_index_map_default() {
		Map columnrow_index_map = new HashMap();
		PE cur_pe = current_cc_PE();
		if (cur_pe instanceof BoxCE) {
			cc_ce_location((BoxCE) cur_pe, columnrow_index_map);
		} else if (cur_pe instanceof BE) {
			cc_be_location((BE) cur_pe, columnrow_index_map);
		} else {
			BoxCE location_ce = current_cc_Box();
			if (location_ce != null) {
				this.cc_ce_location(location_ce, columnrow_index_map);
			}
		}
		return columnrow_index_map;
	}

	// 处理BE左边或上面的格
	private void cc_be_location(BE be, Map parent_index_map) {
		cc_ce_location((BoxCE) be.left, parent_index_map);
		cc_ce_location((BoxCE) be.up, parent_index_map);
	}

	/**
	 * 结果索引与格子位置对应
	 * 
	 * @param ce
	 * @param parent_index_map
	 */
	private void cc_ce_location(BoxCE ce, Map parent_index_map) {
		if (ce == null) {
			return;
		}
		// 结果表上的索引
		int index = ce.get_result_index();
		CellElement ce_from = ce.getBeFrom().get_ce_from();
		// Ancestors are keyed by template position. The left chain is walked before the up chain,
		// so a position reached both ways keeps the up chain's index.
		parent_index_map.put(ColumnRow.valueOf(ce_from.getColumn(),
				ce_from.getRow()), new Integer(index));

		this.cc_be_location(ce.getBeFrom(), parent_index_map);
	}

	/**
	 * 位置维度的索引
	 * 
	 * @param location
	 * @param default_columnrow_index_map
	 * @param column_row_path_list
	 * @return
	 */
	private static int[] cc_location_columnrow_path_indexs(
			ColumnRowLocation location, Map default_columnrow_index_map,
			List column_row_path_list) {
		LocationDim[] dims = location == null ? new LocationDim[0] : location
				.getDims();

		int path_len = column_row_path_list.size();
		int[] path_indexs = new int[path_len];
		for (int pi = 0, plen = path_len; pi < plen; pi++) {

			path_indexs[pi] = 0;
			ColumnRow columnrow = (ColumnRow) column_row_path_list.get(pi);
			LocationDim new_dim = null;
			for (int i = 0, len = dims.length; i < len; i++) {
				if (dims[i].getColumnrow().equals(columnrow)) {

					new_dim = dims[i];
					break;
				}
			}
			Integer current_index_Int = (Integer) default_columnrow_index_map.get(columnrow);// 找到当前位置索引
			if (new_dim == null) {// 没有重定向信息,就用当前索引
				if (current_index_Int != null) {
					path_indexs[pi] = current_index_Int;
				}
			} else {// 有位置重定向信息

				// 当前有值则按当前值,否则按默认0
				int current_index = (current_index_Int == null ? 0
						: current_index_Int.intValue());
				// Op 1 adds the offset and op 2 subtracts it. Any other op sets an absolute index,
				// except index 0, which keeps the current index.
				switch (new_dim.getOp()) {
				case 1:
					path_indexs[pi] = current_index + new_dim.getIndex(); // 增加：Add
					break;
				case 2:
					path_indexs[pi] = current_index - new_dim.getIndex(); // 减小：Reduce
					break;
				default:
					if (new_dim.getIndex() == 0) {
						path_indexs[pi] = current_index;
					} else {
						path_indexs[pi] = new_dim.getIndex();
					}
				}
				// 0对应填MAX_VALUE
				if (path_indexs[pi] == 0) {
					// A redirect that lands on 0 becomes MAX_VALUE, because 0 in a path means "all
					// parents" to getChildBeList, while MAX_VALUE exceeds any ce_array length and
					// selects nothing. For example, current index 2 with op 2 and index 2 gives 0,
					// which becomes MAX_VALUE. Without a redirect, 0 stays 0 and keeps meaning
					// all.
					path_indexs[pi] = Integer.MAX_VALUE;
				}
			}
		}
		return path_indexs;
	}

	BE[] cc_be_array_from_one_side(int[] parent_indexs, BE[] resources,
			boolean isLeft) {
		// 算完如果是全0则
		boolean is_all = true;
		for (int i = 0, len = parent_indexs.length; i < len; i++) {
			if (parent_indexs[i] != 0) {
				is_all = false;
				break;
			}
		}
		if (is_all) {
			return resources;// 不需要过滤
		}
		if (resources.length < 1) {
			return resources;
		}
		List match_list = new ArrayList();

		boolean match = true;
		FamilyMember[] parents = null;
		for (int i = 0, len = resources.length; i < len; i++) {
			BoxCE ce = (isLeft ? (BoxCE) resources[i].left
					: (BoxCE) resources[i].up);
			// 匹配第一个
			for (int pi = parent_indexs.length - 2; pi >= 0; pi--) {
				if (parent_indexs[pi] != 0 && ce == null) {
					match = false;
					break;
				}
				if (ce != null) {
					ce = (isLeft ? (BoxCE) ce.getBeFrom().left : (BoxCE) ce
							.getBeFrom().up);
				}
			}
			if (match) {
				parents = getParentsPath(resources[i], isLeft);
				break;
			}
			// The reset is needed because match carries over between candidates.
			match = true;// reset
		}
		if (parents == null) {
			return new BE[0];// 未匹配到对应的值
		}
		return getBeArrayFromPath(parents, parent_indexs, isLeft);
	}

	BE[] getBeArrayFromPath(FamilyMember[] parents, int[] path, boolean isLeft) {
		int[] tmpPath = new int[path.length];
		List list = new ArrayList();
		getBeArrayFromPath0(parents, tmpPath, path, list, 0, isLeft);
		return (BE[])list.toArray(new BE[list.size()]);
	}

	private void getBeArrayFromPath0(FamilyMember[] parents, int[] tmpPath,
			int[] path, List list, int pathIndex, boolean isLeft) {
		if (pathIndex < path.length - 1) {
			// The last slot of tmpPath stays 0. getBeFromPathSpecific0 never reads the last
			// level's index; it returns the BEs it has reached.
			tmpPath[pathIndex] = path[pathIndex];
			this.getBeArrayFromPath0(parents, tmpPath, path, list,
					pathIndex + 1, isLeft);
		} else {
			List bes = getBeFromPathSpecific(parents, tmpPath, isLeft);
			list.addAll(bes);
		}
	}

	List getBeFromPathSpecific(FamilyMember[] parents, int[] path,
			boolean isLeft) {
		// parents and path must pair level by level.
		if (parents.length != path.length) {
			throw new ArrayIndexOutOfBoundsException("找be时长度不相符");
		}
		FamilyMember root = parents[0];
		BE[] roots = getBeArray(root);
		List list = new ArrayList();
		List bes = getBeFromPathSpecific0(Arrays.asList(roots), parents,
				path, 0, isLeft);
		if (bes != null) {
			list.addAll(bes);
		}
		return list;
	}

	private List getBeFromPathSpecific0(List curBe, FamilyMember[] parents,
			int[] path, int pathIndex, boolean isLeft) {
		// Each level narrows to the sons of the chosen parent boxes. An empty level ends the
		// search with null.
		if (pathIndex < parents.length - 1) {
			int parent_index = path[pathIndex];
			List sons = this.getChildBeList(curBe,
					parents[pathIndex + 1], parent_index, isLeft);
			if (sons == null || sons.size() == 0) {
				return null;
			}
			return getBeFromPathSpecific0(sons, parents, path, ++pathIndex,
					isLeft);
		} else {
			List ret = new ArrayList();
			ret.addAll(curBe);
			return ret;
		}
	}

	List getChildBeList(List parents, FamilyMember sonFm,
			int parent_index, boolean isLeft) {
		if (parents == null || parents.size() == 0) {
			return null;
		}
		if (parents.size() == 1) {
			return getChildBeList((BE) parents.get(0),
					sonFm, parent_index, isLeft);
		}
		List result = new ArrayList();
		for (int i = 0; i < parents.size(); i++) {
			List beList = getChildBeList((BE) parents.get(i),
					sonFm, parent_index, isLeft);
			if (beList != null) {
				result.addAll(beList);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param parent
	 * @param sonFm
	 * @param parent_index
	 *            0代表所有父格，负数从末尾倒数
	 * @param isLeft
	 * @return
	 */
	List getChildBeList(BE parent, FamilyMember sonFm, int parent_index,
			boolean isLeft) {

		// A negative index counts back from the end. With 5 boxes, -1 becomes 5, which picks
		// ce_array[4], and -6 becomes 0, which returns null. Positive indexes are 1-based, and one
		// past the length returns null.
		int valid_index = parent_index;
		if (valid_index < 0) {
			valid_index = valid_index + parent.ce_array.length + 1;
			if (valid_index < 1) {
				return null;
			}
		}

		// ce_array数组是从0开始的
		if (valid_index < 0 || parent.ce_array.length < valid_index) {
			return null;
		}

		// The raw argument is tested here, not valid_index, so only an explicit 0 collects the
		// sons of every box.
		if (parent_index == 0) {

			ArrayList retList = new ArrayList();

			for (int i = 0; i < parent.ce_array.length; i++) {
				retList.addAll(this.findSonBe(parent.ce_array[i], sonFm, isLeft));
			}
			return retList;
		} else {
			BoxCE boxCe = parent.ce_array[(valid_index - 1)];
			return this.findSonBe(boxCe, sonFm, isLeft);
		}
	}

	private List findSonBe(BoxCE boxCe, FamilyMember sonFm, boolean isLeft) {
		if (!isLeft) {
			throw new UnsupportedOperationException("isLeft must be true now");
		}
		List sonBes = boxCe.getLeftSonBes();
		List result = new ArrayList();
		for (int i = 0; i < sonBes.size(); i++) {
			BE be = (BE) sonBes.get(i);
			// Sons are matched by template cell identity, not equality.
			if (be.beb.ce_from == sonFm.current) {
				result.add(be);
			}
		}
		return result;
	}

	FamilyMember getFamilyMember(BE be) {
		CellElement ce = be.get_ce_from();
		return getFamilyMember(ce.getRow(), ce.getColumn());
	}
	
	FamilyMember getFamilyMember(int row, int col) {
		// The grid is indexed row first, unlike ColumnRow's column-then-row order.
		FamilyMember fm = genealogy[row][col];
		return fm;
	}

	private BE[] getBeArray(FamilyMember fm) {
		// This grid is also indexed row first.
		BEB beb = be_beb_2D[fm.current.getRow()][fm.current.getColumn()];
		return beb.be_array;
	}

}
