/*
 * Turns a stored script body and its parameters into client-side JavaScript text. actionJS emits
 * an FR.$import call for each import path and then a call of a function built from the content.
 * createJSONObject puts a similar call under "script", wrapped in FR.tc on mobile devices. Both
 * render the text with TemplateUtils.renderParameter4Tpl against a context of paraMap plus the
 * parameter values, falling back to the unrendered text if rendering throws. readXML and writeXML
 * persist the imports and content, and equals and clone cover the same two pieces of state.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptImpl extends AbstractJavaScript {

    /**
     * Created lazily by addJSImort; null means no imports, and clearJSImports sets it back to
     * null.
     */
    private List jsImportList = null;
    private String content;

    // 会默认加在最后一位的默认参数
    private String defaultPara;

    public JavaScriptImpl() {
    }

    public void setDefaultPara(String defaultPara) {
        this.defaultPara = defaultPara;
    }

    public JavaScriptImpl(String js) {
        this.content = js;
    }

    public String actionJS(Repository repo) {
        StringBuilder sb = new StringBuilder();
        int len = getJSImportSize();
        for (int i = 0; i < len; i++) {
            sb.append("FR.$import(\"").append(CodeUtils.javascriptEncode(getJSImport(i))).append("\"").append(", 'js'); ");
        }

        if (StringUtils.isNotBlank(content)) {
            // Both flags are true here, so the call is quoted into a string literal and emitted as
            // ";return eval(...);".
            sb.append(createContentFunction(repo, true, true));
        }

        String tpl = sb.toString();
        try {
            return TemplateUtils.renderParameter4Tpl(tpl, createContext());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return tpl;
    }

    public JSONObject createJSONObject(Repository repo) throws JSONException {
        final JSONObject jo = new JSONObject();
        jo.put("type", "javascript");

        final StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(content)) {
            // On non-mobile devices this yields the quoted call followed by ";" with no eval or
            // return.
            sb.append(createJavaScriptResultString(repo, false));
        }
        try {
            jo.put("script", TemplateUtils.renderParameter4Tpl(sb.toString(), createContext()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            jo.put("script", sb.toString());
        }
        return jo;
    }

    private String createJavaScriptResultString(Repository repo, boolean withEva) {
        // On mobile the unquoted call is placed inside eval within an FR.tc callback, and
        // arguments is reassigned to the outer function's arguments so the wrapped code still sees
        // the caller's arguments.
        if (repo != null && repo.getDevice().isMobile()) {
            // 手机设备用try catch包裹住自己的回调事件，防止事件触发的时候
            // 上一次堆栈卡在eval执行的js方法里导致eval无法正常返回，后续代码无法正常执行
            return "(function(e){var as=arguments; return FR.tc(function(){arguments=as;" + createContentFunction(repo, true, false) + "}, this)})();";
        }
        return createContentFunction(repo, withEva, true);
    }

    private Map<Object, Object> createContext() {
        Map<Object, Object> context = new HashMap<Object, Object>();
        // paraMap goes in first, so a parameter with the same name replaces its entry.
        context.putAll(paraMap);
        ParameterProvider[] parameters = getParameters();
        for (int i = 0, len = parameters.length; i < len; i++) {
            Object obj = parameters[i].getValue();
            if (obj instanceof Formula) {
                // A formula with no cached result stays in the map as the Formula object itself.
                obj = ((Formula) obj).getResult() != null ? ((Formula) obj).getResult() : obj;
            }
            context.put(parameters[i].getName(), obj);
        }
        return context;
    }

    /**
     * 把content包装成带参数的function并绑定参数值调用, withEva为true时外层再包一层eval.
     *
     * @param repo
     * @return 生成的脚本.
     */
    private String createContentFunction(Repository repo, boolean withEva, boolean isDoQuote) {
        // For parameters a and b and defaultPara e this builds
        // "(function(a,b,e){try{body\n}catch(ex){...}}).createDelegate(this, [va,vb],
        // 0).apply(this, arguments)".
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("(function(");
        ParameterProvider[] parameters = getParameters();
        for (int i = 0, len = parameters.length; i < len; i++) {
            if (i != 0) {
                stringBuffer.append(',');
            }
            stringBuffer.append(parameters[i].getName());
        }

        if (defaultPara != null) {
            // The comma is only needed when at least one parameter name precedes the default name.
            stringBuffer.append(parameters.length > 0 ? "," : "").append(defaultPara);
        }


        // The newline after the content keeps a trailing line comment in the body from swallowing
        // the closing brace and the catch clause.
        stringBuffer.append("){try{").append(content == null ? StringUtils.EMPTY : content + "\n")
                .append("}catch(ex){FR.Msg").append(".toast(FR").append(".i18nText('Custom')+'JS'+FR.i18nText('Error')+' : '+ex.message);}})");
        stringBuffer.append(".createDelegate(this, [");
        dealWithParameter(repo, stringBuffer, parameters.length);
        stringBuffer.append("], 0).apply(this, arguments)");
        // With quoting, the whole call becomes a JSON string literal that eval parses at run time;
        // without it, the call is emitted as plain code.
        Object resultString = isDoQuote ? quoteFrObject(stringBuffer.toString()) : stringBuffer.toString();
        if (withEva) {
            return ";return eval(" + resultString + ");";
        }
        return resultString + ";";
    }

    private void dealWithParameter(Repository repo, StringBuffer stringBuffer, int len) {
        // len is the parameter count, so exactly one value is written per parameter name and none
        // for defaultPara.
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                stringBuffer.append(',');
            }
            Object obj = parameters[i].getValue();
            if (obj instanceof Formula) {
                Calculator ca = Calculator.createCalculator();
                if (repo != null) {
                    // Report parameters from the repository and the object's paraMap are both made
                    // visible to the formula through separate namespaces.
                    NameSpace req_ns = ParameterMapNameSpace.create(repo.getReportParameterMap());
                    ca.pushNameSpace(req_ns);
                }
                if (!paraMap.isEmpty()) {
                    ca.pushNameSpace(ParameterMapNameSpace.create(paraMap));
                }
                Object formulaResult = ((Formula) obj).getResult();
                // The evaluated value is cached on the formula with setResult, so later calls
                // reuse it instead of re-evaluating; an evaluation error is only logged and leaves
                // the result null.
                if (formulaResult == null) {
                    try {
                        ((Formula) obj).setResult(ca.evalValue((Formula) obj));
                    } catch (UtilEvalError e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }

                Object v = quoteFrObject(((Formula) obj).getResult());

                // A null quoted result becomes the string literal "null", so the evaluator
                // receives the formula text, that value and the recalculation flag.
                obj = "(FR.formulaEvaluator(" + quoteFrObject(((Formula) obj).getContent()) + ", " + (v == null ? JSONObject.quote("null") : v) + "," + (shouldRecalculate() ? "true" : "false") + "))()";
            } else {
                obj = quoteFrObject(obj);
            }
            stringBuffer.append(obj);
        }
    }

    public int getJSImportSize() {
        // Treats a null list as empty so callers can loop without a null check.
        return jsImportList == null ? 0 : jsImportList.size();
    }

    public String getJSImport(int index) {
        // When no list exists, the empty string is returned for any index.
        return jsImportList == null ? StringUtils.EMPTY : (String) jsImportList.get(index);
    }

    public void addJSImort(String jsImport) {
        if (jsImportList == null) {
            jsImportList = new ArrayList();
        }
        jsImportList.add(jsImport);
    }

    public void clearJSImports() {
        if (jsImportList != null) {
            jsImportList.clear();
            jsImportList = null;
        }
    }

    /**
     * 返回js的content
     */
    public String getContent() {
        return this.content;
    }

    /**
     * 设置js中的content
     */
    public void setContent(String content) {
        this.content = content;
    }

    // 对于FArray,直接用[obj, obj, obj]的形式quote,
    // 该形式可以包括含有FArray的情况,而直接调用quote(value)无法处理该情况
    private Object quoteFrObject(Object obj) {
        // Null stays null and is later appended as the text null.
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return JSONObject.quote((String) obj);
        }
        if (obj instanceof FArray) {
            FArray arrayData = (FArray) obj;
            FArray newArrayData = new FArray();
            for (int i = 0; i < arrayData.length(); i++) {
                newArrayData.add(quoteFrObject(arrayData.elementAt(i)));
            }
            // Elements are quoted first, so a nested FArray turns into a nested bracketed list.
            return "[" + newArrayData + "]";
        }
        if (obj instanceof Date) {
            // A Date becomes its toString text in double quotes, which then falls through to the
            // checks below.
            obj = '"' + obj.toString() + '"';
        }
        // Primitive values and anything whose text is empty are turned into null.
        if ((obj instanceof Primitive) || ComparatorUtils.equals("", obj.toString())) {
            obj = null;
        }
        return obj;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isAttr()) {
            // The attribute pass clears earlier imports so that reading the same object twice does
            // not duplicate them.
            this.clearJSImports();
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Content")) {
                String tmpVal = null;
                // A Content element with no value leaves the current content unchanged.
                if ((tmpVal = reader.getElementValue()) != null) {
                    setContent(tmpVal);
                }
            } else if (tagName.equals("JSImport")) {
                String tmpVal = null;
                if ((tmpVal = reader.getElementValue()) != null) {
                    addJSImort(tmpVal);
                }
            }
        }
    }


    /**
     * 输出XML
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0, len = getJSImportSize(); i < len; i++) {
            // Imports are written before Content, one JSImport element per entry and none when the
            // list is null.
            writer.startTAG("JSImport").textNode(getJSImport(i)).end();
        }

        writer.startTAG("Content").textNode(getContent()).end();
    }

    /**
     * 判断两个javascript是否相等
     *
     * @param obj 要比较的Object
     * @return 如果object等于本JS则返回true
     */
    public boolean equals(Object obj) {
        if (obj instanceof JavaScriptImpl && super.equals(obj)) {
            // Lists are compared element by element in order, so the same imports in a different
            // order make the objects unequal.
            return ComparatorUtils.equals(this.getContent(), ((JavaScriptImpl) obj).getContent())
                && ComparatorUtils.equals(jsImportList, ((JavaScriptImpl) obj).jsImportList);
        }
        return false;
    }

    /**
     * 克隆函数
     *
     * @return 返回克隆的对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        JavaScriptImpl cloned = (JavaScriptImpl) super.clone();

        if (jsImportList != null) {
            // The clone gets its own list, so adding or clearing imports on one copy does not
            // change the other.
            cloned.jsImportList = new ArrayList();
            cloned.jsImportList.addAll(jsImportList);
        }

        return cloned;
    }
}
