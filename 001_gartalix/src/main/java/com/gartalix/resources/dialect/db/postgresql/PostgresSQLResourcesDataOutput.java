/*
 * Reads PostgreSQL column values for the framework's types, overriding only geometry reads and
 * inheriting the rest from AbstractResourcesDataOutput.
 */
package com.gartalix.resources.dialect.db.postgresql;

import com.gartalix.diagnose.Log4jUtil;
import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.resources.dialect.db.AbstractResourcesDataOutput;
import com.gartalix.spatial.Geom;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresSQLResourcesDataOutput extends AbstractResourcesDataOutput implements IResourcesDataOutput<ResultSet, Integer>{
  private static Logger logger = LoggerFactory.getLogger(PostgresSQLResourcesDataOutput.class);

  public Constants.DATA_SOURCE_TYPE getDataSourceType() {
    return Constants.DATA_SOURCE_TYPE.postgreSQL;
  }


  /**
   * PostGIS returns geometry as hex-encoded text, which is wrapped in a Geom tagged hexwkb. SQL
   * NULL gives null. On failure the error is logged only when diagnostics are enabled, and the
   * same exception is rethrown.
   */
  @Override
  public Geom columnGeometry(ResultSet output, Integer indexOrLabelName) throws Exception {
    try{
      String hex = output.getString(indexOrLabelName);
      if(hex==null){
        return null;
      }
      return new Geom(com.gartalix.spatial.Constants.SPATIAL_TYPE.hexwkb,hex);
    }catch (Exception ex){
      if(Log4jUtil.isDiagnoseEnable()){
        logger.error("解析空间图形字段出错："+ex.getMessage(),ex);
      }
      throw ex;
    }
  }
}
