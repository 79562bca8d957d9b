package com.gartalix.resources.datasource;

import com.gartalix.commons.reflect.ClassScanner;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datatable.FieldEncoder;
import com.gartalix.resources.datatable.ITable;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.ITableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the table and schema operations through the classes registered with @ATableOperator for
 * this source's type: the IDataSourceOperator for tables(), schemas(), hasSchema(), hasTable(),
 * drop() and table creation, and a new ITableOperator for each table asked for.
 */
public abstract class AbstractDataSource implements IDataSource {
    /**
     * Registered classes found so far, keyed by the interface wanted and the type.
     */
    private static final Map<String, Class<?>> OPERATOR_CLASSES = new ConcurrentHashMap<>();
    /**
     * Data source operators keep no state, so one instance serves each type.
     */
    private static final Map<Constants.DATA_SOURCE_TYPE, IDataSourceOperator<IDataSource>> DATA_SOURCE_OPERATORS = new ConcurrentHashMap<>();

    protected String id;
    protected Constants.DATA_SOURCE_TYPE dataSourceType;
    protected String version;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return dataSourceType;
    }

    @Override
    public String[] tables() {
        return dataSourceOperator().tables(this);
    }

    public List<String> schemas() {
        return dataSourceOperator().schemas(this);
    }

    @Override
    public Boolean hasSchema(String schema) {
        return dataSourceOperator().hasSchema(this, schema);
    }

    @Override
    public Boolean hasTable(String tableName) {
        return dataSourceOperator().hasTable(this, tableName);
    }

    @Override
    public void drop(String tableName) {
        dataSourceOperator().drop(this, tableName);
    }

    @Override
    public void createTableBySchemaBean(TableSchemaBean tableSchemaBean) {
        dataSourceOperator().createTableBySchemaBean(this, tableSchemaBean);
    }

    /**
     * A new table operator of this source's type, initialised on the table.
     */
    @Override
    public ITableOperator getTableOperator(String tableName) throws Exception {
        ITableOperator operator = (ITableOperator) newInstance(operatorClass(ITableOperator.class));
        operator.init(tableName, this, null);
        return operator;
    }

    @Override
    public ITable getTable(String tableName) throws Exception {
        return getTableOperator(tableName).getTable();
    }

    @Override
    public ITable getTable(String tableName, FieldEncoder fieldEncoder) throws Exception {
        return getTableOperator(tableName).getTable(fieldEncoder);
    }

    @Override
    public ITable getTable(String tableName, String[] retrieveFields) throws Exception {
        return getTableOperator(tableName).getTable(retrieveFields);
    }

    @SuppressWarnings("unchecked")
    protected IDataSourceOperator<IDataSource> dataSourceOperator() {
        return DATA_SOURCE_OPERATORS.computeIfAbsent(dataSourceType,
                type -> (IDataSourceOperator<IDataSource>) newInstance(operatorClass(IDataSourceOperator.class)));
    }

    /**
     * The class registered with @ATableOperator for this source's type that implements the
     * interface wanted (data source operators and table operators share the annotation).
     */
    protected Class<?> operatorClass(Class<?> wanted) {
        String key = wanted.getName() + '|' + dataSourceType.name();
        Class<?> found = OPERATOR_CLASSES.get(key);
        if (found != null) {
            return found;
        }
        for (Class<?> cls : ClassScanner.findAnnotated(ATableOperator.class)) {
            if (cls.getAnnotation(ATableOperator.class).type() == dataSourceType && wanted.isAssignableFrom(cls)
                    && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
                OPERATOR_CLASSES.put(key, cls);
                return cls;
            }
        }
        throw new UnsupportedOperationException("没有注册 " + dataSourceType + " 类型的 " + wanted.getSimpleName());
    }

    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("无法创建 " + cls.getName(), e);
        }
    }
}
