package com.fr.report.poly;

import com.fr.form.event.OB;
import com.fr.report.block.Block;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;

import java.util.Map;

/**
 * Block的包装类. 主要使它作为主体是实现OB.
 */
public interface TemplateBlock extends Block, OB {

    /**
     * 包装类, 需要有个PolyBlock的SequenceAttr.
     * 
     * @param blockAttr 块属性
     */
    void setBlockAttr(PolyBlockAttr blockAttr);
    

    /**
     * 新建一个执行器.
     * @param rpt 报表
     * @param parameterMap 参数
     * @param sequenceExecuter 序列执行器
     * @return 执行器
     */
    SheetExecuter createExecuter(TemplateReport rpt, Map parameterMap, BlockSequenceExecuter sequenceExecuter);
}
