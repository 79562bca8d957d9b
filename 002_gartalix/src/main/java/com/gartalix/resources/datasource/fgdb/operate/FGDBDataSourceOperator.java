/*
 * Carries out table-level operations on an FGDB data source and is registered as the operator for
 * the fgdb data source type. Listing tables and checking for a table are answered by the
 * connection's GDAL shell. Dropping and creating tables are queued as Cmd objects on the
 * connection's ESRI shell, and the caller waits for each command's promise. For schemas, schemas
 * returns null and hasSchema answers true for any name.
 */
package com.gartalix.resources.datasource.fgdb.operate;

import com.gartalix.resources.Constants;
import com.gartalix.resources.datasource.IDataSourceOperator;
import com.gartalix.resources.datasource.fgdb.Cmd;
import com.gartalix.resources.datasource.fgdb.FGDBDataSource;
import com.gartalix.resources.datasource.fgdb.FGDB_ESRIShell;
import com.gartalix.resources.datatable.dao.DataAccessException;
import com.gartalix.resources.datatable.operate.ATableOperator;
import com.gartalix.resources.datatable.operate.TableSchemaBean;

import java.util.List;
import java.util.concurrent.ExecutionException;

@ATableOperator(
    name = "fgdb",
    type = Constants.DATA_SOURCE_TYPE.fgdb
)
public class FGDBDataSourceOperator implements IDataSourceOperator<FGDBDataSource> {
  @Override
  public String[] tables(FGDBDataSource dataSource) {
    // The table list comes from the GDAL shell, not from the ESRI shell that drop and create write
    // through.
    return dataSource.connection().getGDALShell().getTables();
  }

  @Override
  public void drop(FGDBDataSource dataSource, String tableName) {
    // Blocks until the queued command's promise completes. A failure inside the command surfaces
    // as ExecutionException and is rethrown as DataAccessException, as is an interrupt while
    // waiting, with the thread's interrupt flag set again.
    FGDB_ESRIShell shell = dataSource.connection().getESRIShell();
    // The command carries only the table name as its argument.
    Cmd cmd = new Cmd(Cmd.CMD_TYPE.droptable, tableName);
    shell.addCmd(cmd);
    try {
      cmd.getPromise().get();
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
      throw new DataAccessException(e);
    } catch (ExecutionException e) {
      e.printStackTrace();
      throw new DataAccessException(e);
    }
  }

  @Override
  public void createTableBySchemaBean(FGDBDataSource dataSource, TableSchemaBean tableSchemaBean) {
    FGDB_ESRIShell shell = dataSource.connection().getESRIShell();
    // Same queue-and-wait path as drop, but the whole schema bean is the command's argument, so
    // columns and types come from it.
    Cmd cmd = new Cmd(Cmd.CMD_TYPE.createtable, tableSchemaBean);
    shell.addCmd(cmd);
    try {
      cmd.getPromise().get();
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
      throw new DataAccessException(e);
    } catch (ExecutionException e) {
      e.printStackTrace();
      throw new DataAccessException(e);
    }
  }

  @Override
  public List<String> schemas(FGDBDataSource dataSource) {
    return null;
  }

  @Override
  public Boolean hasSchema(FGDBDataSource dataSource, String schema) {
    // Any schema name is accepted without a lookup.
    return true;
  }

  @Override
  public Boolean hasTable(FGDBDataSource dataSource, String tableName) {
    // Existence is checked through the GDAL shell, the same shell that tables lists from.
    return dataSource.connection().getGDALShell().hasTable(tableName);
  }
}
