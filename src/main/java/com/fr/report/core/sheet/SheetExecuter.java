package com.fr.report.core.sheet;

import com.fr.base.DataModelCreator;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameTableData;
import com.fr.general.data.DataModel;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Calculates one element case (a sheet, a block or a form element case) with the parameters of
 * the request. It keeps the data models of the table data it used, by name, until it releases
 * them.
 */
public abstract class SheetExecuter implements DataModelCreator {

    public Calculator calculator;
    protected Map parameterMap;
    /**
     * The data models made during the calculation, by table data name.
     */
    protected Map<String, DataModel> liveDataModelMap = new HashMap<String, DataModel>();

    protected SheetExecuter(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public abstract Calculator getCurrentCalculator();

    /**
     * Expands the cells.
     *
     * @return the time the calculation started
     */
    public abstract long execute4Expand(Actor actor);

    /**
     * The result of an expanded block of a poly report.
     */
    public abstract ResultBlock execute4Poly(Actor actor, long startTime);

    /**
     * The result of an expanded sheet.
     */
    protected abstract ResultECReport execute4ECReport(Actor actor, long startTime);

    /**
     * The result of an expanded form element case.
     */
    public abstract ResultECReport execute4FormElementCase(Actor actor, long startTime);

    public DataModel createDBDataModel(DBTableData tableData, String sql) {
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(tableData, sql);
    }

    /**
     * The data model of the named table data, made once per calculation; the empty model when
     * no table data has the name.
     */
    protected DataModel __s_name2ResultSet(String name) {
        // A null name or one no table data has gives the empty model, so callers need no null
        // check.
        DataModel model = __us_name2ResultSet(name);
        return model == null ? DataModel.EMPTY_DATAMODEL : model;
    }

    /**
     * The data model of the named table data, made once per calculation; null when no table data
     * has the name.
     */
    protected DataModel __us_name2ResultSet(String name) {
        if (name == null) {
            return null;
        }
        // One model per name, reused by each reference until releaseTableData.
        DataModel model = liveDataModelMap.get(name);
        if (model == null) {
            TableData tableData = new NameTableData(name).createTableData(calculator);
            if (tableData == null) {
                return null;
            }
            model = tableData.createDataModel(calculator);
            // Kept so releaseTableData releases it.
            liveDataModelMap.put(name, model);
        }
        return model;
    }

    /**
     * A new data model of the named table data, with the parameters given taking their values in
     * a calculator of their own; the empty model when no table data has the name.
     */
    protected DataModel __us_name2New_ResultSet(String name, Map params) {
        // This model is not put in liveDataModelMap, so releaseTableData does not release it; the
        // caller holds it.
        TableData tableData = new NameTableData(name).createTableData(calculator);
        if (tableData == null) {
            return DataModel.EMPTY_DATAMODEL;
        }
        // A calculator of its own, with the table data source of the sheet's calculator; only
        // params give parameter values.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(TableDataSource.class, calculator.getAttribute(TableDataSource.class));
        c.pushNameSpace(ParameterMapNameSpace.create(params));
        return tableData.createDataModel(c);
    }

    /**
     * The name of the data set and the model already made for it: a name made for a data set
     * with parameters (name_$_index) gives its model, any other name gives none.
     *
     * @return the name and the model, or null as the model
     */
    protected Object[] dealWithDsName(String dsName) {
        DataModel model = null;
        // "_$_" must come after at least one character: "ds1_$_0" is looked up, while "ds1", a
        // name starting with "_$_" or null gives no model.
        if (dsName != null && dsName.indexOf("_$_") > 0) {
            model = liveDataModelMap.get(dsName);
        }
        return new Object[]{dsName, model};
    }

    /**
     * Releases every data model made during the calculation.
     */
    public void releaseTableData() {
        Iterator it = liveDataModelMap.values().iterator();
        while (it.hasNext()) {
            DataModel model = (DataModel) it.next();
            // Each release is tried on its own, so one that fails does not stop the rest.
            try {
                model.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Cleared so a later calculation makes new models.
        liveDataModelMap.clear();
    }
}
