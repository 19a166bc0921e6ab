package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SE extends SheetExecuter {
	private TemplateReport tplReport;
	private FamilyMember[][] genealogy;
	
	private Object[][] boxCE2Array2D(BoxCE[] cate, BoxCE[] series, BoxCE[] value) {
        /**
          如果是只有类别没有系列的情况

          "类别/系列   x1  x2  x3"   -> 这一行其实已经合并了两个单元格
          "类别        1   2   3"

          三个都有（合并到一行）

          "类别/系列   x1  x2  x3"
          "系列        y1  y2  y3"
          "             1   2   3"

          三个都有（没合并）

          "类别/系列   x1   x2  x3"
          "系列        y1   y2  y3"
          "            z1   z2  z3"
          "类别        1    2   3"


          两个都有（没合并）

           "类别/系列   x1     x2"
           "             1      2"


           只有系列
           "类别/系列   x1"
           "系列         1"

       由于现在系列和值可能交叉了,建成这样的东西吧:
        value_array_2d =
            [ value11, value12, value13
              value21, value22, value23
              value31, value32, value33 ]

        */
        //由于可能存在跨行或者跨列的情况，这里的cateNum和seriesNum分别为parser中的各个box对应的类别和系列的数目 这里主要是得到不同的类别和系列的值
        //用于构建value_array_2d。
		List categoryNameList = new ArrayList();
		List categoryList = new ArrayList();
		int len = cate.length;
		for(int i = 0; i < len; i++) {
			// 如果类别名称是真正的数据而不是PE,就不要了
            if(cate[i].getValue() instanceof Primitive) {
            } else {
            	categoryNameList.add(cate[i].getValue());
				// Each box stands for as many value positions as its span grew beyond the template
				// cell, plus one. For example, a box spanning 3 columns from a 1-column cell with
				// equal row spans gives 3-1+1-1+1 = 3 entries. Category value lists stay aligned
				// with value positions this way.
				int cateNum = cate[i].getColumnSpan() - cate[i].getBeFrom().get_ce_from().getColumnSpan() + cate[i].getRowSpan() - cate[i].getBeFrom().get_ce_from().getRowSpan() + 1;
            	for(int j = 0; j < cateNum; j++) {
            		categoryList.add(cate[i].getValue());
            	}           	
            }
		}

		ListSet seriesSet = new ListSet();
		List seriesList = new ArrayList();
		int len1 = series.length;
		for(int i = 0; i < len1; i++) {
	        if(!(series[i].getValue() instanceof Primitive)) {
	        }
	        seriesSet.add(series[i].getValue());	        	
	        // Same span rule as for categories, so seriesList has one entry per value position a
	        // series box covers.
	        int seriesNum = series[i].getColumnSpan() - series[i].getBeFrom().get_ce_from().getColumnSpan() + series[i].getRowSpan() - series[i].getBeFrom().get_ce_from().getRowSpan() + 1;
	        for(int j = 0; j < seriesNum; j++) {
	        	seriesList.add(series[i].getValue());
	        }
		}

		List seriesNameList = new ArrayList(seriesSet);

		/*keep the sequence of category*/
		ListSet cateSet = new ListSet();
		for (Iterator it = categoryNameList.iterator(); it.hasNext();) {
			cateSet.add(it.next());
		}
		categoryNameList = new ArrayList(cateSet);

		// Rows are series and columns are categories, each taken once in first-seen order. Every
		// later branch writes into this shape or replaces it.
		Object[][] result = new Object[seriesNameList.size()][categoryNameList.size()];

		int seriesCount = seriesNameList.size();
		int cateCount = categoryNameList.size();
        int len2 = value.length;
        // With at most one category the result collapses to a single column per series, even when
        // more values than series exist.
        if(seriesCount <= len2 && cateCount <= 1) { //只有系列,多个值放到一行,如：
            // 类别/系列  系列1   系列2  系列3
            //  值       值1     值2    值3

            //例如这样的模板
            // 类别/系列  系列1   系列2  系列3
            //   a         值1   值4    值5
            //   b		 值2   值6    值7
            //   刷新后会变成这样：
            // 类别/系列   系列1   系列1  系列2	 系列2	系列3	系列3
            //    a         值1	  值2    值4     值6    值5
            //    b         值2	  值2    值6     值6	值7

            //变成二维后的值如下：
    		//   系列1   系列1  系列2	 系列2	系列3	系列3
            //   值1	  值2    值4     值6    值5
            //   值2	  值2    值6     值6	值7

            //需要过滤重复的系列
        	result = new Object[seriesCount][1];
        	// This is bounded by seriesList as well, so seriesList.get never reads past the
        	// expanded series entries.
        	for(int i = 0; i < len2 && i < seriesList.size(); i++) {
                // With exactly one value per series, values map by index. Otherwise each value
                // goes to the row of its series name, and a later value of the same series
                // overwrites an earlier one.
                if (seriesCount == len2){
                    result[i][0] = dealChartValueFormula(value[i].getValue());
                } else {
                	int row = seriesNameList.indexOf(seriesList.get(i));
					if(row >= 0) {	                	
		                if(value[i].getValue() instanceof Primitive) {
		                	//不用赋值	                
		                } else {
		                	result[row][0] = dealChartValueFormula(value[i].getValue());
		                }
                    }
                }
            }
        } else if(cateCount == len2 && seriesCount <= 1){ //只有类别,只有一个系列,多个值放到一行           
//            类别/系列  a     b      
//            系列     值1   值2
            result = new Object[1][cateCount];
            for (int i = 0; i < len2; i++) { 	               
                result[0][i] = dealChartValueFormula(value[i].getValue());
            }
        } else if(seriesList.size() == len2 && categoryList.size() == len2){
            for (int i = 0; i < len2; i++) {
            	int row = seriesNameList.indexOf(seriesList.get(i));
            	int col = categoryNameList.indexOf(categoryList.get(i));
                // 系列名称可能重复, seriesNameList中只保留一份, 找不到对应的行列时跳过
                if(row >=0 && col >= 0) {
                	if(value[i].getValue() instanceof Primitive) {
	                	//不用赋值	                
	                } else {
	            		result[row][col] = dealChartValueFormula(value[i].getValue());
	            	}
                }
            }
        } else if(cate.length > 0 && value.length > 0 && (cate[0].equals(value[0].getLeftPE()) || cate[0].equals(value[0].getUpPE()))){
            int k = 0;
			int series_len = seriesNameList.size();
            for (int i = 0; i < series_len; i++) {
                int cate_len = categoryNameList.size();
                for (int j = 0; j < cate_len; j++) {
                	if(k < value.length) {
	                    if(value[k].getValue() instanceof Primitive) {
	                    	//不用赋值	                
	                } else {
	                    	result[i][j] = dealChartValueFormula(value[k].getValue());
	                    }
	                }
                	// k advances even when a value is skipped, keeping later values at their
                	// positions.
                	k++;
                }

            }
        } else{

            // Otherwise values are taken category by category and fill the matrix column-major.
            int k = 0;
			int cate_len = categoryNameList.size();
            for (int i = 0; i < cate_len; i++) {
                int series_len = seriesNameList.size();
                for (int j = 0; j < series_len; j++) {
                	if(k < value.length) {
	                	if(value[k].getValue() instanceof Primitive) {
	                    	//不用赋值	                
	                	} else {
	                    	result[j][i] = dealChartValueFormula(value[k].getValue());
	                	}
                	}
                	k++;
                }
            }
        }
        return result;
	}
	
	/**
	 * A cached formula result is preferred over re-evaluating the content. An evaluation error is
	 * logged and yields null instead of propagating.
	 */
	private Object dealChartValueFormula(Object value) {
		Object result = null;
		if(value instanceof Formula) {
			Formula formula = (Formula) value;
			try {
				if(formula.getResult() != null) {
                    result  = formula.getResult();
                } else {
                    result = calculator.evalValue(((Formula) value).getContent());
                }
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			result = value;
		}
		
		return result;
	}
	
	private BoxCE[] collectAndSortAsBoxArray(FArray array, boolean merge) {
		if(array == null || array.length() == 0) {
			return new BoxCE[0];
		}
		// With merge, a HashSet drops boxes that appear in more than one element. The sort below
		// restores a stable order.
		Collection box_set = merge ? new HashSet() : new ArrayList();					
		for(int i = 0, len = array.length(); i < len; i++) {
			// Elements that are not BoxCE arrays are ignored.
			if(array.elementAt(i) instanceof BoxCE[]) {
				BoxCE[] resolveBox = (BoxCE[]) array.elementAt(i);
				List list = Arrays.asList(resolveBox);
				if(list.size() > 0) {
					box_set.addAll(list);		
				}
			}
		}
		
		BoxCE[] res_array = (BoxCE[])box_set.toArray(new BoxCE[box_set.size()]);
		// 先按行, 再按列排序
		Arrays.sort(res_array, new Comparator() {
			public int compare(Object o1, Object o2) {
				BoxCE box1 = (BoxCE)o1;
				BoxCE box2 = (BoxCE)o2;
				
				int delta = box1.getRow() - box2.getRow();
				return delta != 0 ? delta : box1.getColumn() - box2.getColumn();
			}
		});						
		return res_array;		
	}
	
	void refresh_be_array_relation(BE[] be_array) {
		// New BE lists are gathered per cell across all BEs first, then installed once, so one
		// BE's pass does not see another's partial result.
		Map ce_belist_map = new HashMap();
		for(int bi = 0, len = be_array.length; bi < len; bi++) {
			refresh_be_relation(be_array[bi], ce_belist_map);
		}
		setNewBeArray(ce_belist_map);
	}

	private void setNewBeArray(Map ce_belist_map) {
		for(Iterator entryIt = ce_belist_map.entrySet().iterator();entryIt.hasNext();){
			Map.Entry entry = (Map.Entry)entryIt.next();
			CellElement ce = (CellElement)entry.getKey();
			List sub_be_list = (List)entry.getValue();
			BEB beb = getBEB5BEB2D(ce.getColumn(), ce.getRow(), true);
			// Cells with no BEB are skipped and keep their old array.
			if(beb != null){
				beb.set_be_array((BE[])sub_be_list.toArray(new BE[sub_be_list.size()]));
			}
		}
	}
	
	void refresh_be_relation(BE current_be, Map ce_belist_map){
		Map ancient_currents_map = new HashMap();
		// The map links each original BE to its copies: a BE array when it expanded, or a BoxCE
		// array for a non-expanding BE. posterity fills in the descendants.
		ancient_currents_map.put(current_be, current_be.ce_array);
		int times = current_be.ce_array.length;
		current_be.posterity(ancient_currents_map, times, ce_belist_map);
		
		for(Iterator entryIt = ancient_currents_map.entrySet().iterator();entryIt.hasNext();){
			Map.Entry entry = (Map.Entry)entryIt.next();
			BE ancient_be = (BE)entry.getKey();
			Object entry_value = entry.getValue();
			//这里有两种情况,值可能是一个BE[]或者一个BoxCE[]
			boolean left = true;
			if(entry_value instanceof BE[]){//扩展
				BE[] current_be_array = (BE[])entry_value;
				int len = ancient_be.sons == null ? 0 : ancient_be.sons.length;
				for(int j = 0; j < len; j++) {
					BE[] sons_array = (BE[])ancient_currents_map.get(ancient_be.sons[j]);
					// 当行扩展, 而列是单元格的, 那么, left及up会有超过一个.
					if(ancient_be.sons[j].left == ancient_be) {
						left = true;
					} else {
						left = false;
					}
					for (int i = 1; i < times; i++) {//从1开始,0已经搞定了
						// Copy i of the parent takes copy i of each son, so the son array must
						// have at least times entries.
						current_be_array[i].sons[j] = sons_array[i];
						if(left) {
							// 根据重建后的sons引用, 重新设置left指针
							sons_array[i].setLeftPE(current_be_array[i]);
						} else {
							sons_array[i].setUpPE(current_be_array[i]);
						}
					}
				}				
				//孩子跟新爹的关系.
				PE pe_parent = ancient_be.left;
				// Parents inside the map are rewired by their own entry. Only parents outside the
				// copied subtree are pointed at the new array here.
				if(pe_parent instanceof BE && !ancient_currents_map.containsKey(pe_parent)){
					((BE)pe_parent).replace_son_be(ancient_be, current_be_array);
				}
				pe_parent = ancient_be.up;
				if(pe_parent instanceof BE && !ancient_currents_map.containsKey(pe_parent)){
					((BE)pe_parent).replace_son_be(ancient_be, current_be_array);
				}

			}else{//连续BE（非扩展）的情况时。
				BoxCE[] boxs = (BoxCE[])entry_value;	
				int len = ancient_be.sons == null ? 0 : ancient_be.sons.length;	
				// The sons are interleaved per copy at index i*len+j. With 2 sons and 3 copies
				// this gives [s0c0, s1c0, s0c1, s1c1, s0c2, s1c2].
				BE[] new_sons = new BE[len * times];
				for(int j = 0; j < len; j++) {
					BE[] sons_array = (BE[])ancient_currents_map.get(ancient_be.sons[j]);

					// 当行扩展, 而列是单元格的, 那么, left及up会有超过一个.
					if(ancient_be.sons[j].left == ancient_be) {
						left = true;
					} else {
						left = false;
					}
					
					for(int i = 0; i < times; i++) {
						new_sons[i * len + j] = sons_array[i];
						if(left) {
							// 根据重建后的sons引用, 重新设置left指针
							sons_array[i].setLeftPE(boxs[i]);
						} else {
							sons_array[i].setUpPE(boxs[i]);
						}
					}					
				}		

				ancient_be.sons = new_sons;

			}
		}
	}
	
	private void ex(final Box2DCase boxer2D, final boolean isAllListMode) {
		List[] floor_array = cc_genealogy_hi(isAllListMode);
		// Floors run from level 0 upward, so a member always expands after its parents.
		for(int fi = 0, len = floor_array.length; fi < len; fi++) {
			ex_cc_floor(floor_array[fi], boxer2D);
		}
	}

	/**
	 * 执行优先级,未必按层(hi)来. 级别相同的可以被分成三组(行,列,稳定) 稳定是指既行也列的.
	 * 
	 * 例如: 
	 * 
	 * 级别   成员
	 *
	 *           1:   v    h         线
	 *           
	 *   			2:  v    h     线
	 *                
	 * 				3: (s)(v) h     面 
	 *                
	 * 				 4:   v  h     线
	 *                
	 * 				5:  v    h     线
	 * 
	 * 3: v不能和3:h一起执行,但是可以和2:v 1:h执行. 但3: h还是要求排在2:v, 1:h后面.
	 * 
	 * @param floor 需要排列的同级别的家族成员
	 */
	private void ex_cc_floor(List floor, Box2DCase boxer2D){

		List v_member_list = new ArrayList(); 
		List h_member_list = new ArrayList(); 
		List s_member_list = new ArrayList();
		for(int ei = 0, elen = floor.size(); ei < elen; ei++) {
			FamilyMember member = (FamilyMember)floor.get(ei);
			// Direction 0 goes to the v list, 1 to the h list, and anything else to the s list.
			// Within a floor, rows run first, then columns, then the steady group.
			switch(member.current.getCellExpandAttr().getDirection()) {
				case 0: {
					v_member_list.add(member);
					break;
				}
				case 1: {
					h_member_list.add(member);
					break;
				}
				default: {
					s_member_list.add(member);
				}
			}
		}
		ROW_HELPER.lets_do_ex(cc_static_ce_list(v_member_list, boxer2D), boxer2D);
		COL_HELPER.lets_do_ex(cc_static_ce_list(h_member_list, boxer2D), boxer2D);
		ex_steady(cc_static_ce_list(s_member_list, boxer2D), boxer2D);
	}
	
	/*
	 * 把同一层次的扩展成员按各个BE所在的行列归类到StaticCEList中.
	 *
	 * @param member_list 同一层次的向同一个方向（水平 竖直或者都有）扩展的成员
	 * @return static_ce_list 把同一层次的所有扩展的成员进行归类
	 */
	private List cc_static_ce_list(List member_list, Box2DCase boxer2D) {
		List static_ce_lists = new ArrayList();
		for(Iterator it = member_list.iterator(); it.hasNext();) {
			FamilyMember member = (FamilyMember)it.next();

			BE[] be_array =
				getBEB5BEB2D(member.current.getColumn(), member.current.getRow(), false).get_be_array();
			Map rectcelist2D_Map = new HashMap();
			Rect member_rect = member.getRect();
			for(int bi = 0, len = be_array.length; bi < len; bi++){
				BE be = be_array[bi];

				int be_column = COL_HELPER.__be_row_or_column(be, member.current.getColumn(), boxer2D);
				int be_row = ROW_HELPER.__be_row_or_column(be, member.current.getRow(), boxer2D);
				// BEs landing on the same column and row share one StaticCEList. Their cell arrays
				// are all pushed into it.
				StaticCEList rectcelist = (StaticCEList)rectcelist2D_Map.get(ColumnRow.valueOf(be_column, be_row));
				if(rectcelist == null){
					rectcelist = new StaticCEList(be_column,
														  be_row,
													      COL_HELPER.__be_row_or_column(be, member_rect.left, boxer2D),
													      ROW_HELPER.__be_row_or_column(be, member_rect.top, boxer2D),
													      COL_HELPER.__be_row_or_column(be, member_rect.right, boxer2D),
		                                                  ROW_HELPER.__be_row_or_column(be, member_rect.bottom, boxer2D)

					);
					rectcelist2D_Map.put(ColumnRow.valueOf(be_column, be_row), rectcelist);
					static_ce_lists.add(rectcelist);
				}else{
					//即使重复也不打断循环
					System.out.println("Warning: ex_cc_floor, duplecate location:"+ColumnRow.valueOf(be_column, be_row));
				}
				rectcelist.push_ce_array(be.ce_array);//将be 对应单元格数组填入表格
			}

		}
		return static_ce_lists;
	}

	private List[] cc_genealogy_hi(boolean isAllListMode) {//金字塔型.
		List floor_list = new ArrayList();

		Map member_hi_map = new HashMap();
		for(int ri = 0, rlen = genealogy.length; ri < rlen; ri++){
			FamilyMember[] row = genealogy[ri];
			for(int ci = 0, clen = row.length; ci < clen; ci++){
				FamilyMember member = row[ci];//依次取家族成员
				if(member != null) {
					cc_member_hi(member, member_hi_map, floor_list, isAllListMode);
				}
			}
		}
		
		return (List[])floor_list.toArray(new List[floor_list.size()]);
	}
	
	private Rect cc_member_rect (FamilyMember member, Map member_rect_map) {
		Rect rect = member.getRect();
		member_rect_map.put(member, rect);
		return rect;		
	}	

	// 计算成员所在的层次, 并把成员放入对应层
	private int cc_member_hi(FamilyMember member, Map member_hi_map, List floor_list, boolean isAllListMode){
		// Levels are memoised, so a member reached through several children is computed once and
		// put on only one floor.
		Integer hi = (Integer)member_hi_map.get(member);
		if(hi != null) {
			return hi.intValue();
		}
		int res = 0;
		// In all-list mode parents are ignored and every member lands on floor 0.
		if((!isAllListMode) && member.leftParent != null){

			// A member's level is one more than its deeper parent. A left parent at 0 and an up
			// parent at 2 give level 3.
			res = Math.max(res, cc_member_hi(member.leftParent, member_hi_map, floor_list, false) + 1);

		}
		if((!isAllListMode) && member.upParent != null){

			res = Math.max(res, cc_member_hi(member.upParent, member_hi_map, floor_list, false) + 1);

		}
		//记录.
		member_hi_map.put(member, new Integer(res));
		// 保证floor存在
		while(floor_list.size() <= res) {
			floor_list.add(new ArrayList());
		}
		((List)floor_list.get(res)).add(member);
		
		return res;
	}

	public TemplateReport getTplReport() {
		return tplReport;
	}
}
