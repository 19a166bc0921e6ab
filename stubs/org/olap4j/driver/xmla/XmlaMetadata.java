// Part of the stand-in for the olap4j XMLA driver (org.olap4j:olap4j-xmla), which no Maven registry
// serves: the connection and metadata objects, answering only the methods listed here.
package org.olap4j.driver.xmla;

import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.impl.ArrayNamedListImpl;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.NamedList;
import org.olap4j.metadata.Schema;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection or metadata element. Besides getName, getUniqueName, equals (same kind and
 * unique name), hashCode and toString, it answers:
 * connection: getOlapCatalogs, getOlapSchema, unwrap, isWrapperFor, close, isClosed;
 * schema: getCubes; cube: getMeasures, getDimensions; dimension: getHierarchies;
 * hierarchy: getLevels; level: getMembers; member: getParentMember.
 * Each list is asked from the server once per element; other methods throw
 * UnsupportedOperationException.
 */
final class XmlaMetadata implements InvocationHandler {

    private interface Answer {
        Object get() throws OlapException;
    }

    private interface Maker {
        Object make(Map<String, String> row);
    }

    private final Class<?> type;
    private final String name;
    private final String uniqueName;
    private final Map<String, Answer> answers = new HashMap<String, Answer>();
    private final Map<String, Object> cache = new HashMap<String, Object>();
    private final Object proxy;

    private XmlaMetadata(Class<?> type, String name, String uniqueName) {
        this.type = type;
        this.name = name;
        this.uniqueName = uniqueName;
        this.proxy = Proxy.newProxyInstance(XmlaMetadata.class.getClassLoader(), new Class<?>[]{type}, this);
    }

    static OlapConnection connection(final XmlaClient client, final String catalog) {
        XmlaMetadata connection = new XmlaMetadata(OlapConnection.class, catalog, catalog);
        connection.answers.put("getOlapCatalogs", () -> list(client.discover("DBSCHEMA_CATALOGS", restrict()),
                row -> new XmlaMetadata(Catalog.class, row.get("CATALOG_NAME"), row.get("CATALOG_NAME")).proxy));
        connection.answers.put("getOlapSchema", () -> {
            String name = catalog;
            if (name == null) {
                List<Map<String, String>> catalogs = client.discover("DBSCHEMA_CATALOGS", restrict());
                if (catalogs.isEmpty()) {
                    throw new OlapException("The XMLA server has no catalog");
                }
                name = catalogs.get(0).get("CATALOG_NAME");
            }
            return schema(client, name);
        });
        return (OlapConnection) connection.proxy;
    }

    private static Object schema(final XmlaClient client, final String catalog) {
        XmlaMetadata schema = new XmlaMetadata(Schema.class, catalog, catalog);
        schema.answers.put("getCubes", () -> list(client.discover("MDSCHEMA_CUBES", restrict("CATALOG_NAME", catalog)),
                row -> cube(client, catalog, row.get("CUBE_NAME"))));
        return schema.proxy;
    }

    private static Object cube(final XmlaClient client, final String catalog, final String cube) {
        XmlaMetadata element = new XmlaMetadata(Cube.class, cube, "[" + cube + "]");
        element.answers.put("getMeasures", () -> list(client.discover("MDSCHEMA_MEASURES",
                restrict("CATALOG_NAME", catalog, "CUBE_NAME", cube)),
                row -> new XmlaMetadata(Measure.class, row.get("MEASURE_NAME"), row.get("MEASURE_UNIQUE_NAME")).proxy));
        element.answers.put("getDimensions", () -> list(client.discover("MDSCHEMA_DIMENSIONS",
                restrict("CATALOG_NAME", catalog, "CUBE_NAME", cube)), row -> {
            XmlaMetadata dimension = new XmlaMetadata(Dimension.class, row.get("DIMENSION_NAME"), row.get("DIMENSION_UNIQUE_NAME"));
            dimension.answers.put("getHierarchies", () -> list(client.discover("MDSCHEMA_HIERARCHIES",
                    restrict("CATALOG_NAME", catalog, "CUBE_NAME", cube, "DIMENSION_UNIQUE_NAME", dimension.uniqueName)), hrow -> {
                XmlaMetadata hierarchy = new XmlaMetadata(Hierarchy.class, hrow.get("HIERARCHY_NAME"), hrow.get("HIERARCHY_UNIQUE_NAME"));
                hierarchy.answers.put("getLevels", () -> list(client.discover("MDSCHEMA_LEVELS",
                        restrict("CATALOG_NAME", catalog, "CUBE_NAME", cube, "HIERARCHY_UNIQUE_NAME", hierarchy.uniqueName)), lrow -> {
                    XmlaMetadata level = new XmlaMetadata(Level.class, lrow.get("LEVEL_NAME"), lrow.get("LEVEL_UNIQUE_NAME"));
                    level.answers.put("getMembers", () -> list(client.discover("MDSCHEMA_MEMBERS",
                            restrict("CATALOG_NAME", catalog, "CUBE_NAME", cube, "LEVEL_UNIQUE_NAME", level.uniqueName)),
                            mrow -> member(client, catalog, cube, mrow)));
                    return level.proxy;
                }));
                return hierarchy.proxy;
            }));
            return dimension.proxy;
        }));
        return element.proxy;
    }

    private static Object member(final XmlaClient client, final String catalog, final String cube, Map<String, String> row) {
        XmlaMetadata member = new XmlaMetadata(Member.class, row.get("MEMBER_NAME"), row.get("MEMBER_UNIQUE_NAME"));
        final String parent = row.get("PARENT_UNIQUE_NAME");
        member.answers.put("getParentMember", () -> {
            if (parent == null || parent.length() == 0) {
                return null;
            }
            List<Object> found = list(client.discover("MDSCHEMA_MEMBERS",
                    restrict("CATALOG_NAME", catalog, "CUBE_NAME", cube, "MEMBER_UNIQUE_NAME", parent)),
                    prow -> member(client, catalog, cube, prow));
            return found.isEmpty() ? null : found.get(0);
        });
        return member.proxy;
    }

    private static Map<String, String> restrict(String... namesAndValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static NamedList<Object> list(List<Map<String, String>> rows, Maker maker) {
        NamedList<Object> list = new ArrayNamedListImpl<Object>() {
            public String getName(Object element) {
                return ((XmlaMetadata) Proxy.getInvocationHandler(element)).name;
            }
        };
        for (int i = 0; i < rows.size(); i++) {
            list.add(maker.make(rows.get(i)));
        }
        return list;
    }

    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if ("equals".equals(methodName)) {
            if (args[0] == null || !Proxy.isProxyClass(args[0].getClass())
                    || !(Proxy.getInvocationHandler(args[0]) instanceof XmlaMetadata)) {
                return Boolean.FALSE;
            }
            XmlaMetadata other = (XmlaMetadata) Proxy.getInvocationHandler(args[0]);
            return Boolean.valueOf(type == other.type && String.valueOf(uniqueName).equals(String.valueOf(other.uniqueName)));
        }
        if ("hashCode".equals(methodName)) {
            return Integer.valueOf(String.valueOf(uniqueName).hashCode());
        }
        if ("toString".equals(methodName) || "getUniqueName".equals(methodName)) {
            return uniqueName;
        }
        if ("getName".equals(methodName)) {
            return name;
        }
        if (type == OlapConnection.class) {
            if ("unwrap".equals(methodName)) {
                if (((Class<?>) args[0]).isInstance(proxy)) {
                    return proxy;
                }
                throw new SQLException("Not a wrapper for " + args[0]);
            }
            if ("isWrapperFor".equals(methodName)) {
                return Boolean.valueOf(((Class<?>) args[0]).isInstance(proxy));
            }
            // close does nothing and isClosed always answers false, so a closed connection still
            // reads metadata; a JDBC connection reports true from isClosed once it has been
            // closed.
            if ("close".equals(methodName)) {
                return null;
            }
            if ("isClosed".equals(methodName)) {
                return Boolean.FALSE;
            }
        }
        Answer answer = answers.get(methodName);
        if (answer == null) {
            throw new UnsupportedOperationException(type.getSimpleName() + "." + methodName + " is not supported here");
        }
        synchronized (cache) {
            if (!cache.containsKey(methodName)) {
                cache.put(methodName, answer.get());
            }
            return cache.get(methodName);
        }
    }
}
