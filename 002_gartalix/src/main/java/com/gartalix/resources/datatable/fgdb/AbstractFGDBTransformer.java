package com.gartalix.resources.datatable.fgdb;

import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.SpatialInfo;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.fgdb.FGDBDialect;
import com.gartalix.resources.dialect.fgdb.FGDBResourcesDataOutput;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;
import com.gartalix.type.TypeFGDBGeometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;

/**
 * Turns a GDAL OGR layer into T rows through the subclass mapping. The Cursor holds the feature
 * most recently read.
 */
public abstract class AbstractFGDBTransformer<T> {
  /**
   * 获取转换器
   * @return
   */
  abstract protected ResultSetMapping<T, Cursor> getMapping();

  /**
   * 建立查询结果的字段名和类型的映射
   *
   * @param layer
   * @param typeMap
   * @param dialect
   * @param queryFieldArray
   * @param spatialFieldName
   * @return
   * @throws DataAccessException
   */
  LinkedHashMap<String, Type> createTypeLinkedMap(Layer layer, Map<String, Type> typeMap, IDialect dialect, String[] queryFieldArray, String spatialFieldName)
      throws DataAccessException {
    // Result order follows queryFieldArray. A column's type is found by its GDAL type name, first
    // in typeMap and then from the dialect.
    LinkedHashMap<String, Type> typeLink = new LinkedHashMap<>();
    try {
      int columnCount = layer.GetLayerDefn().GetFieldCount();
      // A null typeMap is treated as empty, so every type comes from the dialect.
      if (typeMap == null) {
        typeMap = new HashMap<>();
      }
      LinkedHashMap<String, Type> newTypeMap = new LinkedHashMap<>();
      for (int i = 0; i < columnCount; i++) {
        String name = layer.GetLayerDefn().GetFieldDefn(i).GetName();
        String typeName = layer.GetLayerDefn().GetFieldDefn(i).GetTypeName();
        Type type = typeMap.get(typeName);
        if (type == null) {
          type = dialect.getTypeByName(typeName);
        }
        newTypeMap.put(name, type);
      }
      for (int i = 0; i < queryFieldArray.length; i++) {
        String fieldName = queryFieldArray[i];
        Type type = newTypeMap.get(fieldName);
        // The geometry is not among the layer's attribute fields, so the spatial field is given
        // TypeFGDBGeometry here. Any other unmatched name fails, wrapped as DataAccessException.
        if (type == null) {
          if (fieldName.equals(spatialFieldName)) {
            typeLink.put(spatialFieldName,
                TypeFGDBGeometry.INSTANCE
            );
            continue;
          } else {
            throw new RuntimeException("查询结果找不到字段 " + fieldName + " 的对应类型");
          }
        } else {
          typeLink.put(fieldName, type);
        }

      }
      return typeLink;
    } catch (Exception e) {
      UException.printStackTrace(e);
      throw new DataAccessException(e);
    }
  }

  /**
   * The value of a result field of the current feature: the geometry, or the attribute field of
   * that name (null when unset).
   */
  protected static Object readField(AbstractFGDBTransformer<?>.Cursor cursor, Map<String, Type> typeMap, String name) {
    Feature feature = cursor.getValue();
    Type type = typeMap.get(name);
    try {
      if (type instanceof TypeFGDBGeometry) {
        return FGDBResourcesDataOutput.INSTANCE.columnGeometry(feature, 0);
      }
      int index = feature.GetFieldIndex(name);
      return feature.IsFieldSetAndNotNull(index) ? type.output(FGDBResourcesDataOutput.INSTANCE, feature, index) : null;
    } catch (Exception e) {
      throw new DataAccessException(e);
    }
  }

  /**
   * FGDB 数据源下未实现，返回 null
   *
   * @param dialect
   * @param layer
   * @param typeMap
   * @return
   * @throws DataAccessException
   */
  public List<T> extractData(FGDBDialect dialect, Layer layer, Map<String, Type> typeMap) throws DataAccessException {
    return null;
  }

  /**
   * 将FGDB的查询结果转成迭代器，
   *
   * @param dialect
   * @param layer
   * @param typeMap
   * @param scrollStatement
   * @return
   * @throws DataAccessException
   */
  public IScroll<T> extractDataScroll(FGDBDialect dialect, Layer layer, Map<String, Type> typeMap, final FGDBScrollStatement scrollStatement)
      throws DataAccessException {
    final int firstResult = scrollStatement.getFirstResult();
    final int maxResults = scrollStatement.getMaxResults();
    final Cursor cursor = new Cursor();
    final ResultSetMapping<T, Cursor> mapping = this.getMapping();
    SpatialInfo spatialInfo = scrollStatement.getTable().spatialInfo();
    String spatialFieldName = null;
    if (spatialInfo != null) {
      spatialFieldName = spatialInfo.getSpatialField();
    }
    final Map<String, Type> typeMapLink = this.createTypeLinkedMap(layer, typeMap, dialect, scrollStatement.queryFields, spatialFieldName);
    // -1 means no offset. Otherwise firstResult features are read and dropped before the scroll
    // exists, so the cursor index starts at firstResult.
    if (firstResult != -1) {
      while (cursor.getCursorIndex() < firstResult) {
        layer.GetNextFeature();
        cursor.cursorIndexGoNext();
      }
    }
    return new IScroll<T>() {

      @Override
      public boolean hasNext() {
        try {
          // Each call reads a feature, so calling hasNext twice skips a row. next maps only the
          // feature stored by the last successful hasNext.
          Feature feature = layer.GetNextFeature();
          if (feature == null) {
            return false;
          }
          // maxResults is compared with an index that already counts the skipped rows, so it acts
          // as an end index. For example, first 10 and max 15 return rows 10 to 14, five rows.
          // -1 means no limit; an end at or before the first result gives no rows.
          if (maxResults != -1 && cursor.getCursorIndex() >= maxResults) {
            return false;
          }
          cursor.cursorIndexGoNext();
          cursor.setValue(feature);
          return true;
        } catch (Exception e) {
          UException.printStackTrace(e);
          throw new DataAccessException(e);
        }
      }

      @Override
      public T next() {
        return mapping.mapping(cursor, typeMapLink, dialect);
      }

      @Override
      public void close() throws IOException {
        // The scroll owns the SQL result layer: the data source that made it releases it on close.
        scrollStatement.dataSource.ReleaseResultSet(layer);
        layer.delete();
      }
    };
  }

  /**
   * cursorIndex counts every feature consumed, including the skipped ones.
   */
  public class Cursor {
    int cursorIndex = 0;
    Feature value;

    public int getCursorIndex() {
      return cursorIndex;
    }

    public void setValue(Feature value) {
      this.value = value;
    }

    public Feature getValue() {
      return value;
    }

    public void cursorIndexGoNext() {
      cursorIndex++;
    }
  }
}
