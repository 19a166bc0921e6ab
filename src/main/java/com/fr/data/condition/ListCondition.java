/*
 * Holds an ordered list of JoinCondition entries, each pairing a condition with a join code (0 for
 * and, 1 for or), and combines them strictly left to right with no precedence. eval folds boolean
 * results in list order, and evalTableData folds arrays of row numbers: an and narrows the current
 * result, and an or unions a fresh result into it. dependence, modColumnRow, formula2Value,
 * buidExecuteSequenceList and analyzeCorrelative pass the same call to each entry in order. XML
 * reading and writing keep the join codes, but the JSON form stores only the inner conditions and
 * reads them back as CommonConditions joined with and.
 */
package com.fr.data.condition;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Condition链表，按join方式(0为与，1为或)依次组合各个condition.
 */
public class ListCondition extends AbstractCondition{
    /**
     * Raw list whose elements every method casts to JoinCondition, so nothing else may be put in
     * it.
     */
    private List joinConditionList = null;

    /**
     * 构造ListCondition.
     */
    public ListCondition() {
        joinConditionList = new ArrayList();
    }

    /**
     * The caller's list is stored by reference, so later adds or clears on this object also change
     * that list.
     */
    public ListCondition(List conditionList) {
        this.joinConditionList = conditionList;
    }

    /**
     * 获取链表中join Condition的数目.
     *    @return 链表中join Condition的数目。
     */
    public int getJoinConditionCount() {
        return joinConditionList.size();
    }

    /**
     * 以与(0)的join方式加入Condition到此链表.
     *    @param condition	加入链表的Condition
     *    @see JoinCondition
     */
    public void addCondition(Condition condition) {
        this.addJoinCondition(new JoinCondition(0, condition));
    }

    /**
     * 设定join方式和Condition到链表.
     *    @param join	加入Condition时候的join方式
     *    @param condition	加入链表的Condition
     *    @see JoinCondition
     */
    public void addJoinCondition(int join, Condition condition) {
        this.addJoinCondition(new JoinCondition(join, condition));
    }

    /**
     * 加入JoinCondition到链表.
     *    @param joinCondition	要加入的join条件
     *    @see JoinCondition
     */
    public void addJoinCondition(JoinCondition joinCondition) {
        // A null condition, or a ListCondition with no entries, is dropped without notice, so
        // adding it has no effect on evaluation or serialization.
        Condition condition = joinCondition.getCondition();
        if (condition == null) {
            return;
        }

        if ((condition instanceof ListCondition)
            && ((ListCondition) condition).getJoinConditionCount() == 0) {
            return;
        }

        this.joinConditionList.add(joinCondition);
    }

    /**
     * 获取JoinCondition根据索引.
     *    @param index 索引值
     *    @return 返回指定的index处的JoinCondition
     *    @see JoinCondition
     *    @see #addJoinCondition(JoinCondition)
     *    @see #getJoinConditionCount()
     */
    public JoinCondition getJoinCondition(int index) {
        // An out-of-range index gives null instead of throwing, so callers looping up to
        // getJoinConditionCount() are the ones relying on non-null results.
        if (index >= 0 && index < joinConditionList.size()) {
            return (JoinCondition) joinConditionList.get(index);
        }
        return null;
    }

    /**
     * 设置JoinCondition根据索引.
     *    @param index 索引值
     *    @param joinCondition 用来替代的JoinCondition
     */
    public void setJoinCondition(int index, JoinCondition joinCondition) {
        // Unlike addJoinCondition, this applies no filtering, and List.set throws
        // IndexOutOfBoundsException for a bad index.
        this.joinConditionList.set(index, joinCondition);
    }

    /**
     * 清除链表中所有的JoinCondition.
     */
    public void clearJoinConditions() {
        this.joinConditionList.clear();
    }

    /**
     *	汇总所有Condition的依赖.
     *	@param ca 公式计算器
     *	@return 依赖数组
     */
    @Override
    public String[] dependence(CalculatorProvider ca) {
        // Starts empty and concatenates each condition's array in list order; repeated names are
        // kept, not merged.
        String[] dep = new String[0];
        Iterator ite = this.joinConditionList.iterator();
        while (ite.hasNext()) {
            Condition co = ((JoinCondition) ite.next()).getCondition();
            dep = (String[]) ArrayUtils.addAll(dep, co.dependence(ca));
        }
        return dep;
    }

    @Override
    public void modColumnRow(ModColumnRowProvider mod) {
        for (Object aJoinConditionList : this.joinConditionList) {
            ((JoinCondition) aJoinConditionList).getCondition().modColumnRow(mod);
        }
    }

    @Override
    public void formula2Value(Calculator c) {
        Iterator ite = this.joinConditionList.iterator();
        while (ite.hasNext()) {
            JoinCondition jc = (JoinCondition) ite.next();
            // Each inner condition must be an AbstractCondition, otherwise the cast throws
            // ClassCastException.
            AbstractCondition ac = (AbstractCondition) jc.getCondition();
            ac.formula2Value(c);
        }
    }

    @Override
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        Iterator ite = this.joinConditionList.iterator();
        while (ite.hasNext()) {
            JoinCondition jc = (JoinCondition) ite.next();
            AbstractCondition ac = (AbstractCondition) jc.getCondition();
            ac.buidExecuteSequenceList(list, calculator);
        }
    }

    /**
     *	判断Object是否符合条件.
     *	@param obj 要判断的对象
     *	@param calculator 公式计算器
     *   @return 是否符合条件
     */
    @Override
    public boolean eval(Object obj, CalculatorProvider calculator) {
        return this.inner_eval(obj, calculator);
    }

    /**
     *	@param calculator 公式计算器
     */
    @Override
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        int size = this.getJoinConditionCount();
        for (int i = 0; i < size; i++) {
            JoinCondition jc = this.getJoinCondition(i);
            // Delegates to the JoinCondition itself rather than to its inner condition.
            jc.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    /**
     * 查询符合条件的数据, 返回的是符合条件的数组的行号的整数数组.
     * @param resultSet 要遍历的数据
     * @param sourceIndices 外宗已过滤得到的数据行号
     * @param currentColumnIndex 当前列号
     * @param calculator 公式计算器
     * @return 符合Condition的插叙结果集
     */
     @Override
     public int[] evalTableData(DataModel resultSet, int[] sourceIndices, final int currentColumnIndex,
             CalculatorProvider calculator) {
         // The parent's filter may narrow the incoming rows or leave them null; the or branch
         // below reuses this value.
         sourceIndices = super.getFilterRows(resultSet, currentColumnIndex, sourceIndices, calculator);
         int[] res = new int[0];
         if (resultSet == null) return res;
         int rowCount = 0;
         try {
             // If the row count fails, the error is logged and rowCount stays 0, so with no source
             // rows the result is empty.
             rowCount = resultSet.getRowCount(); //非IndexDataModel取出所有的RowCount
         } catch (TableDataException e) {
             FRLogger.getLogger().error(e.getMessage(), e);
         }
         if (sourceIndices == null) { //有些没有getFilterRows的子类
             res = IntList.range(rowCount);
         } else {
             res = sourceIndices;
         }
         int conditionCount = this.getJoinConditionCount();
         for (int ci = 0; ci < conditionCount; ci++) {
             JoinCondition joinCondition = this.getJoinCondition(ci);
             Condition condition = joinCondition.getCondition();
             // The first entry is treated as and whatever its code, and an and passes the current
             // result into the next condition so it only filters those rows. Example: A gives
             // {1,2}, "or B" with B giving {5} makes {1,2,5}, then "and C" keeps only rows of
             // {1,2,5} that C accepts, i.e. (A or B) and C.
             if (ci == 0 || joinCondition.getJoin() == 0) { //*********Result与上一个闭包的结果求交集
                 // While the result still spans every row of an index data set, a CommonCondition
                 // first uses its own getFilterRows on the original source rows to fit the index
                 // structure.
                 if (condition instanceof CommonCondition
                         && resultSet instanceof IndexDataModel //索引数据集
                         && res.length == rowCount) { //索引数据集且没有Join到ListCondition之前的condition,即第一个conditio.
                     //转化为IndexDataModel标准结构的条件
                     res = ((AbstractCondition) condition).getFilterRows(resultSet, currentColumnIndex, sourceIndices, calculator);
                 }
                 res = condition.evalTableData(resultSet, res, currentColumnIndex, calculator);
             } else if (joinCondition.getJoin() == 1) {  //*********Result与上一个闭包的结果求并集
                 // An or evaluates the condition against the source rows, not the current result,
                 // then unions the two arrays; any join code other than 0 or 1 after the first
                 // entry is skipped.
                 res = IntList.unionArray(res, condition.evalTableData(resultSet, sourceIndices, currentColumnIndex, calculator));
             }
         }
         return res;
     }

    /**
     * Obj是否符合条件.
     *	@param obj 要判断的对象
     *    @param calculator 公式计算器
     *    @return 是否符合条件
     */
    private boolean inner_eval(Object obj, CalculatorProvider calculator) {
        int count = this.getJoinConditionCount();
        // An empty list matches every object.
        if (count <= 0) {
            return true;
        }

        boolean result = false;
        for (int i = 0; i < count; i++) {
            JoinCondition joinCondition = this.getJoinCondition(i);
            int join = joinCondition.getJoin();
            Condition condition = joinCondition.getCondition();

            // The first entry's join code is ignored; later entries rely on Java's short-circuit
            // operators, so once a false result meets an and, or a true result meets an or, that
            // condition is not evaluated.
            if (i == 0) {
                result = condition.eval(obj, calculator);
            } else if (join == 0) { //取交集
                result = result && condition.eval(obj, calculator);
            } else {
                result = result || condition.eval(obj, calculator);
            }
        }

        return result;
    }


    /**
     * 返回Condition的字符描述.
     * @return Condition的字符描述.
     */
    @Override
    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append('(');
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition joinCondition = (JoinCondition) this.joinConditionList.get(i);
            // The connector comes from the entry after it, so "(A or B and C)" reads left to
            // right, not by and-before-or precedence.
            if (i != 0) {
                if (joinCondition.getJoin() == 0) {
                    sBuf.append(" and ");
                } else {
                    sBuf.append(" or ");
                }
            }
            // A null condition prints nothing, but its connector is still written.
            if (joinCondition.getCondition() != null) {
                sBuf.append(joinCondition.getCondition().toString());
            }
        }
        sBuf.append(')');
        return sBuf.toString();
    }

    /**
     * 判断两个Condition是否相等.
     * @param obj 被比较的object
     * @return 两个Condition是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ListCondition)) {
            return false;
        }
        ListCondition newCondition = (ListCondition) obj;
        if (newCondition.getJoinConditionCount() != this.getJoinConditionCount()) {
            return false;
        }
        // Comparison is positional: the same conditions in a different order are not equal.
        for (int index = 0; index < this.getJoinConditionCount(); index++) {
            if (!ComparatorUtils.equals(newCondition.getJoinCondition(index), this.getJoinCondition(index))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 读取Condition.
     * @param reader 输入流
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The attribute pass empties the list, so reading into an existing object replaces its
        // entries rather than appending.
        if (reader.isAttr()) {
            this.clearJoinConditions();
        }

        if (reader.isChildNode()
                && reader.getTagName().equals("JoinCondition")) {
            JoinCondition joinCondition = new JoinCondition();
            // The entry is added before its content is read, and it bypasses the null and empty
            // checks of addJoinCondition.
            joinConditionList.add(joinCondition);
            reader.readXMLObject(joinCondition);
        }
    }

    /**
     * 输出Condition.
     * @param writer 输出流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        int count = this.getJoinConditionCount();
        for (int i = 0; i < count; i++) {
            JoinCondition joinCondition = this.getJoinCondition(i);
            // Each entry writes itself, join code included, in list order, which is what readXML
            // restores.
            joinCondition.writeXML(writer);
        }
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone would leave both objects sharing one list, so a new list of cloned entries
		// is built to let the copy change independently.
		ListCondition newCondition = (ListCondition)super.clone();

		List newJoinConditionList = new ArrayList();
		for (int index = 0; index < this.getJoinConditionCount(); index++) {
			newJoinConditionList.add(this.getJoinCondition(index).clone());
		}
		newCondition.joinConditionList = newJoinConditionList;

		return newCondition;
	}

    @Override
    public JSONObject createJSON() throws Exception{
        JSONObject jo = super.createJSON();
        // The key is left out when the list is empty, and join codes are not written, so or joins
        // are not kept in this form.
        if ( this.getJoinConditionCount() > 0){
            JSONArray ja = new JSONArray();
            for ( int i = 0; i < this.getJoinConditionCount(); i++){
                ja.put(this.getJoinCondition(i).getCondition().createJSON());
            }
            jo.put("commonconditions", ja);
        }
        return jo;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // A missing array means no entries; each element becomes a CommonCondition added with and,
        // appended after any existing entries.
        JSONArray ja = jo.optJSONArray("commonconditions");
        int len = ja == null ? 0 : ja.length();
        for ( int i = 0; i < len; i++ ){
            CommonCondition cc = new CommonCondition();
            cc.parseJSON(ja.getJSONObject(i));
            this.addCondition(cc);
        }
    }

}
