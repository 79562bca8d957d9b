/*
 * Turns the features of a GDAL layer into result rows. createTypeLinkedMap resolves an ordered
 * name-to-type map for the queried fields. extractDataScroll then skips to the first requested
 * feature and returns an IScroll that walks either a list of FIDs or the layer in order. The
 * scroll's hasNext reads a feature into a shared Cursor, next maps it through the subclass's
 * mapping, and close deletes the layer.
 */
package com.gartalix.resources.datatable.ogr;

import com.gartalix.exception.UException;
import com.gartalix.resources.datatable.SpatialInfo;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.dao.IScroll;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.resources.dialect.ogr.OgrDialect;
import com.gartalix.resources.dialect.ogr.OgrResourcesDataOutput;
import com.gartalix.resources.sql.ResultSetMapping;
import com.gartalix.type.Type;
import com.gartalix.type.TypeInteger;
import com.gartalix.type.TypeOgrGeometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;

public abstract class AbstractOgrTransformer<T> {
    /**
     * Shared read position for one scroll: it counts the features consumed, skipped ones included,
     * and holds the feature the mapping reads next.
     */
    public class Cursor {
        int cursorIndex = 0;//从0开始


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

        /**
         * 游标加1
         */
        public void cursorIndexGoNext() {
            cursorIndex++;
        }
    }


    /**
     * Layer fields are typed by their GDAL type name, first through typeMap and then through the
     * dialect. A queried name that is not a layer field becomes geometry if it is the spatial
     * field, integer if it is the id field, and otherwise fails. The result follows the query
     * order.
     */
    LinkedHashMap<String, Type> createTypeLinkedMap(Layer layer, Map<String, Type> typeMap, IDialect dialect, String[] queryFieldArray,String spatialFieldName,String idFieldName) throws DataAccessException {
        LinkedHashMap<String, Type> typeLink = new LinkedHashMap<>();
        try {
            int columnCount = layer.GetLayerDefn().GetFieldCount();
            // With no typeMap, every layer field's type comes from the dialect.
            if (typeMap == null) {
                typeMap = new HashMap<>();
            }
            LinkedHashMap<String, Type> newTypeMap = new LinkedHashMap<>();
            for (int i = 0; i < columnCount; ++i) {
                String name = layer.GetLayerDefn().GetFieldDefn(i).GetName();
                String typeName = layer.GetLayerDefn().GetFieldDefn(i).GetTypeName();

                //先尝试从系统默认类型或使用用户定义的转换类型，将外部类型转换为系统默认类型
                Type type = typeMap.get(typeName);
                if (type == null) {
                    //默认使用方言的类型注册
                    type = dialect.getTypeByName(typeName);
                }

                newTypeMap.put(name, type);
            }
            // Example: layer fields NAME (String) and AREA (Real), query [SHAPE, NAME], spatial
            // field SHAPE. The result is {SHAPE: geometry, NAME: the type registered for String};
            // AREA is left out.
            for (int i = 0; i < queryFieldArray.length; i++) {
                String fieldName = queryFieldArray[i];
                Type type = newTypeMap.get(fieldName);
                if (type == null) {
                    if (fieldName.equals(spatialFieldName)) {
                        typeLink.put(spatialFieldName, TypeOgrGeometry.INSTANCE);
                    } else if (fieldName.equals(idFieldName)) {
                        typeLink.put(idFieldName, TypeInteger.INSTANCE);
                    } else {
                        throw new RuntimeException("查询结果找不到字段 " + fieldName + " 的对应类型");
                    }
                } else {
                    typeLink.put(fieldName, type);
                }

            }
        } catch (Exception e) {
            UException.printStackTrace(e);
            throw new DataAccessException(e);
        }

        return typeLink;
    }

    /**
     * Supplied by each subclass; the scroll calls it once per next with the cursor, the resolved
     * type map and the dialect.
     */
    protected abstract ResultSetMapping<T,AbstractOgrTransformer<T>.Cursor> getMapping();

    /**
     * The value of one queried field of the cursor's feature: the geometry, the FID (kept outside
     * the attribute fields) or an attribute read by its type through OgrResourcesDataOutput.
     */
    protected static Object readField(AbstractOgrTransformer<?>.Cursor cursor, Map<String, Type> typeMap, String name) {
        Feature feature = cursor.getValue();
        Type type = typeMap.get(name);
        try {
            // Geometry always comes from geometry index 0, whatever the field name.
            if (type instanceof TypeOgrGeometry) {
                return OgrResourcesDataOutput.INSTANCE.columnGeometry(feature, 0);
            }
            int index = feature.GetFieldIndex(name);
            // Not an attribute field: the value is the feature's FID converted by the field's
            // type, which covers the id field.
            if (index == -1) {
                return type.toType(feature.GetFID());
            }
            return feature.IsFieldSetAndNotNull(index) ? type.output(OgrResourcesDataOutput.INSTANCE, feature, index) : null;
        } catch (Exception e) {
            throw new DataAccessException(e);
        }
    }

    public List<T> extractData(OgrDialect dialect, Layer rs, Map<String, Type> typeMap) throws DataAccessException {
     return null;
    }

    /**
     * Rows are read lazily, only when hasNext is called, and closing the scroll deletes the layer,
     * so the scroll owns the layer from here on.
     */
    public IScroll<T> extractDataScroll(OgrDialect dialect, Layer layer, Map<String, Type> typeMap, OgrScrollStatement scrollStatement) throws DataAccessException {
        int firstResult = scrollStatement.getFirstResult();
        final int maxResults = scrollStatement.getMaxResults();


        final AbstractOgrTransformer<T>.Cursor cursor = new Cursor();
        final ResultSetMapping<T, AbstractOgrTransformer<T>.Cursor> mapping = getMapping();

        SpatialInfo spatialInfo = scrollStatement.getTable().spatialInfo();
        String spatialFieldName = null;
        if (spatialInfo != null) {
            spatialFieldName = spatialInfo.getSpatialField();
        }

        String idField = scrollStatement.getTable().getIdField();

        LinkedHashMap<String, Type> typeMapLink = createTypeLinkedMap(layer, typeMap, dialect, scrollStatement.queryFields,spatialFieldName,idField);

        // A value of -1 means no skipping. With firstResult 10 and maxResults 20, ten features are
        // read and dropped here, the index reaches 10, and the sequential scroll returns at most
        // features 10 to 19.
        if (firstResult != -1) {
            while (cursor.getCursorIndex() < firstResult) {
                layer.GetNextFeature();
                cursor.cursorIndexGoNext();
            }
        }


        // With explicit FIDs, each feature is fetched by id in the iterator's order. maxResults is
        // not checked here, and the skip above does not change which features GetFeature returns.
        if (scrollStatement.getFids() != null) {
            Iterator<Long> iterator = scrollStatement.getFids().iterator();
            final IScroll<T> scroll = new IScroll<T>() {
                public boolean hasNext() {
                    boolean hasNext = iterator.hasNext();
                    if (hasNext) {
                        Feature feature=layer.GetFeature(iterator.next());
                        cursor.cursorIndexGoNext();
                        cursor.setValue(feature);
                    }
                    return hasNext;
                }

                public T next() {
                    return mapping.mapping(cursor, typeMapLink, dialect);
                }


                public void close() throws IOException {
                    layer.delete();
                }
            };

            return scroll;
        }

        // Sequential scroll: hasNext reads the next feature and must be called before every next,
        // since next only maps what the cursor already holds.
        final IScroll<T> scroll = new IScroll<T>() {
            public boolean hasNext() {
                Feature feature = null;
                try {
                    feature = layer.GetNextFeature();
                    if (feature == null) {
                        // No feature and none counted as read yet: reading is reset and retried
                        // once before the scroll reports itself empty.
                        if (layer.GetFeaturesRead() == 0) {
                            layer.ResetReading();
                            feature = layer.GetNextFeature();
                            System.out.println("reset reading");
                        }

                    }
                    // maxResults is an end index: the index already counts the skipped features.
                    if (feature == null || cursor.getCursorIndex() == maxResults) {
                        // A maxResults of -1 never equals the index, which starts at 0 and only
                        // grows, so in that case the whole layer is read.
                        return false;
                    }else{
                        cursor.cursorIndexGoNext();
                        cursor.setValue(feature);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UException.printStackTrace(e);
                    throw new DataAccessException(e);
                }



            }

            public T next() {
                return mapping.mapping(cursor, typeMapLink, dialect);
            }


            // Deletes the layer, the same as the FID scroll's close.
            public void close() throws IOException {
                layer.delete();
            }
        };


        return scroll;

    }

    public static void main(String[] args) {
        Long a=1L;
        int b=1;
        System.out.println(a==b);

    }


}
